package com.fentador.qcdzhapp.callback;

/**
 * Result of an asynchronous job: success with its value, or fail with the reason.
 */
public interface MessageCallback<S, F> {
    void success(S s);

    void fail(F f);
}
