/*
 * Turns JSON text into an instance of the given class with one shared Gson, returning null instead
 * of throwing on bad input.
 */
package com.pelmetor.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Reads the server's JSON into models.
 */
public class PelmeTorGsonUtil {
    /**
     * Gson keeps no per-call state, so one instance serves every caller.
     */
    private static final Gson gson = new Gson();

    /** The model read from json, or null when json is empty or does not fit. */
    public static <T> T getModelFromGson(String json, Class<T> cls) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return gson.fromJson(json, cls);
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }
}
