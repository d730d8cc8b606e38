/* Stand-in for the closed XinAn common library (com.seldebex.commonlibsinterface): the settings handed to
   the soft-key provider, as name/value pairs. */
package com.seldebex.commonlibsinterface.bean;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProviderParams {

    private final Map<String, String> params = new LinkedHashMap<>();

    /** Sets one provider setting; returns this bean. */
    public ProviderParams put(String name, String value) {
        if (name != null) {
            params.put(name, value == null ? "" : value);
        }
        return this;
    }

    /** The settings in the provider's text form: name=value pairs joined by ';', in the order set. */
    public String toStrings() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append(';');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return "ProviderParams{" + toStrings() + "}";
    }
}
