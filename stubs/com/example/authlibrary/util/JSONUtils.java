/* Stand-in for the authlibrary real-name verification SDK (com.example.authlibrary, Yitu face check), a closed SDK not served by any registry: only the members the app calls. */
package com.example.authlibrary.util;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/** JSON helpers: read one key of an object text, and write an object as JSON (Gson). */
public final class JSONUtils {
    private static final Gson GSON = new Gson();

    private JSONUtils() {
    }

    /**
     * The value of key in the JSON object text, converted to the default's type when the default
     * is an Integer or a String (objects and arrays give their JSON text); the default when the
     * text is not a JSON object, the key is missing or null, or the value does not convert.
     */
    public static Object get(String json, String key, Object defaultValue) {
        if (json == null || key == null) {
            return defaultValue;
        }
        Object value;
        try {
            JSONObject object = new JSONObject(json);
            if (!object.has(key) || object.isNull(key)) {
                return defaultValue;
            }
            value = object.get(key);
        } catch (JSONException e) {
            return defaultValue;
        }
        if (defaultValue instanceof Integer) {
            if (value instanceof Number) {
                return ((Number) value).intValue();
            }
            try {
                return Integer.valueOf(value.toString().trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        if (defaultValue instanceof String) {
            return value.toString();
        }
        return value;
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
