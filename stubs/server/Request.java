/* Stands in for the app's own server (which cannot be had here): one request as the replacement
   server's handlers see it (form fields, uploaded files, normalised path, action key). */
package server;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class Request {

    /** HTTP method, e.g. "POST" or "GET". */
    public final String method;
    /** Path as the client sent it, e.g. "/ICPSP//wechat/index.action". */
    public final String rawPath;
    /** Path with slashes collapsed and a leading "/ICPSP" dropped, e.g. "/wechat/index.action". */
    public final String path;
    /** The "action" query parameter for "/wechat/index.action", otherwise null. */
    public final String action;
    /** Query parameters, then form / multipart fields (a body field wins over a query one). */
    public final Map<String, String> params;
    /** Files of a multipart upload, in the order sent. */
    public final List<UploadedFile> files;
    /** Request headers (names as given by the JDK server). */
    public final Map<String, List<String>> headers;
    /** Base URL the client used, e.g. "http://127.0.0.1:40123" (from the Host header). */
    public final String baseUrl;

    Request(String method, String rawPath, String path, String action, Map<String, String> params,
            List<UploadedFile> files, Map<String, List<String>> headers, String baseUrl) {
        this.method = method;
        this.rawPath = rawPath;
        this.path = path;
        this.action = action;
        this.params = Collections.unmodifiableMap(params);
        this.files = Collections.unmodifiableList(files);
        this.headers = headers;
        this.baseUrl = baseUrl;
    }

    /** The parameter, or null when it was not sent. */
    public String param(String name) {
        return params.get(name);
    }

    /** The parameter trimmed, or "" when it was not sent. */
    public String text(String name) {
        String value = params.get(name);
        return value == null ? "" : value.trim();
    }

    /** True when the parameter was sent and is not blank. */
    public boolean has(String name) {
        return !text(name).isEmpty();
    }

    /** The first uploaded file of the given form field, or null. */
    public UploadedFile file(String field) {
        for (UploadedFile file : files) {
            if (file.field.equals(field)) return file;
        }
        return null;
    }

    @Override
    public String toString() {
        return method + " " + path + (action == null ? "" : " action=" + action) + " " + params.keySet();
    }
}
