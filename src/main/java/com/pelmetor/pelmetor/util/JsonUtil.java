/*
 * Parses the whole text again on every call and returns the caller's default instead of throwing.
 */
package com.pelmetor.pelmetor.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one value of a JSON object text, or the default when it is missing or unreadable.
 */
public class JsonUtil {

	public static int getInt(String json, String key, int defaultValue) {
		try {
			// A number held as a string, such as "5", also reads as 5; a non-numeric value gives
			// the default.
			return new JSONObject(json).getInt(key);
		} catch (JSONException e) {
			return defaultValue;
		}
	}

	/** An object or array value comes back as its JSON text. */
	public static String getString(String json, String key, String defaultValue) {
		try {
			return new JSONObject(json).getString(key);
		} catch (JSONException e) {
			return defaultValue;
		}
	}
}
