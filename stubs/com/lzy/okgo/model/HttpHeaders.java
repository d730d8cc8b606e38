/* Stand-in for the OkGo library (com.lzy.okgo), not served by any registry: only the members the app calls. */
package com.lzy.okgo.model;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Request headers, name to value, in insertion order. put/get/getNames exist so that a header set
 * can carry content to Request.headers.
 */
public class HttpHeaders {
    private final LinkedHashMap<String, String> headers = new LinkedHashMap<>();

    public void put(String name, String value) {
        if (name != null && value != null) {
            headers.put(name, value);
        }
    }

    public String get(String name) {
        return headers.get(name);
    }

    public Set<String> getNames() {
        return headers.keySet();
    }
}
