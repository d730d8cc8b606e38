/* Stand-in for the OkGo library (com.lzy.okgo), not served by any registry: only the members the app calls. */
package com.lzy.okgo.model;

/**
 * Outcome of a request: the converted body on success, or the exception on failure. code() is the
 * HTTP status, or -1 when no response arrived.
 */
public final class Response<T> {
    private final T body;
    private final int code;
    private final Throwable exception;

    public Response(T body, int code, Throwable exception) {
        this.body = body;
        this.code = code;
        this.exception = exception;
    }

    public T body() {
        return body;
    }

    public int code() {
        return code;
    }

    public Throwable getException() {
        return exception;
    }
}
