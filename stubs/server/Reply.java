/* Stands in for the app's own server (which cannot be had here): the answer a handler of the
   replacement server gives (JSON by default, or raw bytes for downloads and images). */
package server;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Reply {

    public static final String JSON_TYPE = "application/json;charset=UTF-8";

    public final int status;
    public final String contentType;
    private final byte[] body;
    /** Extra response headers (e.g. Content-Disposition). */
    public final Map<String, String> headers = new LinkedHashMap<>();

    public Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body == null ? new byte[0] : body;
    }

    /** Adds a response header and returns this reply. */
    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public byte[] body() {
        return body.clone();
    }

    byte[] rawBody() {
        return body;
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** HTTP 200 with the value written as JSON. */
    public static Reply json(Object value) {
        return new Reply(200, JSON_TYPE, Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    /** {"success":true, ...more} */
    public static Reply ok(Object... moreKeysAndValues) {
        Map<String, Object> map = Json.obj("success", true);
        map.putAll(Json.obj(moreKeysAndValues));
        return json(map);
    }

    /** {"success":false,"msg":msg, ...more} */
    public static Reply fail(String msg, Object... moreKeysAndValues) {
        Map<String, Object> map = Json.obj("success", false, "msg", msg);
        map.putAll(Json.obj(moreKeysAndValues));
        return json(map);
    }

    public static Reply bytes(int status, String contentType, byte[] body) {
        return new Reply(status, contentType, body);
    }

    public static Reply text(int status, String text) {
        return new Reply(status, "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }
}
