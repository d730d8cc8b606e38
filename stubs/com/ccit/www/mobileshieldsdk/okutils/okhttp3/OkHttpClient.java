/* Stand-in for the okhttputils copy bundled in the CCIT mobile-shield SDK (com.ccit.www.mobileshieldsdk.okutils), a closed SDK: only the members the app calls. */
package com.ccit.www.mobileshieldsdk.okutils.okhttp3;

import java.util.concurrent.TimeUnit;

/** The SDK's repackaged client type: a thin holder of a real okhttp3.OkHttpClient. */
public class OkHttpClient {
    private final okhttp3.OkHttpClient delegate;

    private OkHttpClient(okhttp3.OkHttpClient delegate) {
        this.delegate = delegate;
    }

    /** The okhttp3 client that carries the calls. */
    public okhttp3.OkHttpClient delegate() {
        return delegate;
    }

    public static class Builder {
        private final okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();

        public Builder connectTimeout(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        public Builder readTimeout(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        public OkHttpClient build() {
            return new OkHttpClient(builder.build());
        }
    }
}
