/* Stand-in for the okhttputils copy bundled in the CCIT mobile-shield SDK (com.ccit.www.mobileshieldsdk.okutils), a closed SDK: only the members the app calls. */
package com.ccit.www.mobileshieldsdk.okutils.okhttputils.request;

import android.os.Handler;
import android.os.Looper;

import com.ccit.www.mobileshieldsdk.okutils.okhttputils.OkHttpUtils;
import com.ccit.www.mobileshieldsdk.okutils.okhttputils.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A built request. execute sends it asynchronously and reports on the Android main thread:
 * onResponse with the body text for a 2xx response, onError for a network failure or another
 * status.
 */
public class RequestCall {
    /** The builder offers no id, so every call carries the default id 0. */
    private static final int ID = 0;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    public void execute(final StringCallback callback) {
        OkHttpUtils.client().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(callback, call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.message()
                                + " for " + response.request().url());
                    }
                    final String body = response.body().string();
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(body, ID);
                        }
                    });
                } catch (IOException e) {
                    deliverError(callback, call, e);
                } finally {
                    response.body().close();
                }
            }
        });
    }

    private static void deliverError(final StringCallback callback, Call call, final Exception e) {
        final com.ccit.www.mobileshieldsdk.okutils.okhttp3.Call wrapped =
                new com.ccit.www.mobileshieldsdk.okutils.okhttp3.Call(call);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(wrapped, e, ID);
            }
        });
    }
}
