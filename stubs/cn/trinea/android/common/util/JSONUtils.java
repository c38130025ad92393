/*
 * Stand-in for the JSONUtils of the trinea Android common library, which no registry serves:
 * only the members this app calls. Each returns the default when the JSON cannot be read or the
 * key is missing.
 */
package cn.trinea.android.common.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

    private static JSONObject parse(String json) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public static int getInt(JSONObject json, String key, int defaultValue) {
        if (json == null || StringUtils.isEmpty(key)) {
            return defaultValue;
        }
        try {
            return json.getInt(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static int getInt(String json, String key, int defaultValue) {
        return getInt(parse(json), key, defaultValue);
    }

    public static String getString(JSONObject json, String key, String defaultValue) {
        if (json == null || StringUtils.isEmpty(key) || json.isNull(key)) {
            return defaultValue;
        }
        try {
            return json.getString(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static String getString(String json, String key, String defaultValue) {
        return getString(parse(json), key, defaultValue);
    }

    public static JSONObject getJSONObject(JSONObject json, String key, JSONObject defaultValue) {
        if (json == null || StringUtils.isEmpty(key)) {
            return defaultValue;
        }
        try {
            return json.getJSONObject(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static JSONObject getJSONObject(String json, String key, JSONObject defaultValue) {
        return getJSONObject(parse(json), key, defaultValue);
    }

    public static JSONArray getJSONArray(JSONObject json, String key, JSONArray defaultValue) {
        if (json == null || StringUtils.isEmpty(key)) {
            return defaultValue;
        }
        try {
            return json.getJSONArray(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static JSONArray getJSONArray(String json, String key, JSONArray defaultValue) {
        return getJSONArray(parse(json), key, defaultValue);
    }
}
