/* Stand-in for the okhttputils copy bundled in the CCIT mobile-shield SDK (com.ccit.www.mobileshieldsdk.okutils), a closed SDK: only the members the app calls. */
package com.ccit.www.mobileshieldsdk.okutils.okhttp3;

/** The SDK's repackaged call type, handed to onError: a thin holder of the okhttp3 call. */
public class Call {
    private final okhttp3.Call delegate;

    public Call(okhttp3.Call delegate) {
        this.delegate = delegate;
    }

    /** The okhttp3 call this stands for. */
    public okhttp3.Call delegate() {
        return delegate;
    }
}
