package com.ixnodor.agent.app.mobile.events;

import java.util.List;

/**
 * Base of the agent's event records. Each record writes itself as one JSON object; string values
 * are escaped here (quotes, backslashes and control characters; "/" is left as it is, so stored
 * text can still be found by plain search).
 */
public class EventBase {
    /** The quote used by the records that build their JSON by hand. */
    public static final String q = "\"";

    /** JSON string content for v; null gives an empty string. */
    public static String esc(String v) {
        if (v == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(v.length() + 16);
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            switch (c) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                default:
                    appendCtl(sb, c);
            }
        }
        return sb.toString();
    }

    /** Escapes only control characters, for text whose quotes the caller has escaped already. */
    public static String escCtl(String v) {
        if (v == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(v.length() + 16);
        for (int i = 0; i < v.length(); i++) {
            appendCtl(sb, v.charAt(i));
        }
        return sb.toString();
    }

    private static void appendCtl(StringBuilder sb, char c) {
        switch (c) {
            case '\n':
                sb.append("\\n");
                break;
            case '\r':
                sb.append("\\r");
                break;
            case '\t':
                sb.append("\\t");
                break;
            case '\b':
                sb.append("\\b");
                break;
            case '\f':
                sb.append("\\f");
                break;
            default:
                if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
        }
    }

    /** Builds one JSON object, keys in the order they are added. */
    protected static class Json {
        private final StringBuilder sb = new StringBuilder("{");

        private Json key(String k) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append(q).append(k).append(q).append(':');
            return this;
        }

        public Json str(String k, String v) {
            key(k).sb.append(q).append(esc(v)).append(q);
            return this;
        }

        /** A string already escaped for quotes by its producer. */
        public Json escaped(String k, String v) {
            key(k).sb.append(q).append(escCtl(v)).append(q);
            return this;
        }

        public Json num(String k, long v) {
            key(k).sb.append(v);
            return this;
        }

        public Json num(String k, double v) {
            key(k).sb.append(Double.isNaN(v) || Double.isInfinite(v) ? "0" : String.valueOf(v));
            return this;
        }

        public Json bool(String k, boolean v) {
            key(k).sb.append(v);
            return this;
        }

        /** A list of JSON objects, written as an array. */
        public Json objects(String k, List<String> items) {
            key(k).sb.append('[');
            if (items != null) {
                boolean first = true;
                for (String item : items) {
                    if (item == null || item.trim().equals("")) {
                        continue;
                    }
                    if (!first) {
                        sb.append(',');
                    }
                    sb.append(item);
                    first = false;
                }
            }
            sb.append(']');
            return this;
        }

        /** A JSON value (object, array or literal) written as it is; null gives null. */
        public Json raw(String k, String json) {
            key(k).sb.append(json == null ? "null" : json);
            return this;
        }

        @Override
        public String toString() {
            return sb.toString() + "}";
        }
    }
}
