package com.ixnodor.agent.app.util;

import org.json.JSONObject;

import java.util.Map;

/** JSON text of plain values. */
public class JsonSpread {
    /** The map as a JSON object ("{}" for null); values are written as their strings. */
    public static String map2Json(Map map) {
        JSONObject obj = new JSONObject();
        if (map != null) {
            for (Object o : map.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                if (e.getKey() == null) {
                    continue;
                }
                try {
                    obj.put(String.valueOf(e.getKey()), e.getValue() == null ? "" : String.valueOf(e.getValue()));
                } catch (Exception ignored) {
                }
            }
        }
        return obj.toString();
    }
}
