/* Stand-in for the jungle real-name verification library (com.jungle.authlibrary), a closed SDK not served by any registry: only the members the app calls. */
package com.jungle.authlibrary.util;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads one key of a JSON object text. */
public final class JSONUtils {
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
}
