/* Stand-in for the OkGo library (com.lzy.okgo), not served by any registry: only the members the app calls. */
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;

/**
 * A request being built: URL, parameters, headers and tag. execute sends it through OkGo's
 * okhttp3 client and reports on the main thread: onSuccess for a 2xx response whose body
 * converted, onError otherwise (a response with another status carries its code). A cancelled
 * call (OkGo.cancelTag) reports nothing.
 */
public abstract class Request<T, R extends Request<T, R>> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected final String url;
    protected final LinkedHashMap<String, String> params = new LinkedHashMap<>();
    protected final LinkedHashMap<String, String> headers = new LinkedHashMap<>();
    protected Object tag;

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    private R self() {
        return (R) this;
    }

    public R params(Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    this.params.put(e.getKey(), e.getValue());
                }
            }
        }
        return self();
    }

    public R headers(HttpHeaders headers) {
        if (headers != null) {
            for (String name : headers.getNames()) {
                this.headers.put(name, headers.get(name));
            }
        }
        return self();
    }

    public R tag(Object tag) {
        this.tag = tag;
        return self();
    }

    /** Builds the okhttp3 request; a URL okhttp3 cannot parse is a MalformedURLException. */
    private okhttp3.Request generateRequest() throws MalformedURLException {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            throw new MalformedURLException("bad url: " + url);
        }
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        for (Map.Entry<String, String> e : headers.entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        if (tag != null) {
            builder.tag(tag);
        }
        return build(httpUrl, builder);
    }

    /** Sets URL and method (with parameters) on the builder, whose headers and tag are set. */
    protected abstract okhttp3.Request build(HttpUrl httpUrl, okhttp3.Request.Builder builder);

    public void execute(final Callback<T> callback) {
        okhttp3.Request request;
        try {
            request = generateRequest();
        } catch (MalformedURLException e) {
            deliverError(callback, -1, e);
            return;
        }
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled()) {
                    deliverError(callback, -1, e);
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                int code = response.code();
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + code + " " + response.message()
                                + " for " + response.request().url());
                    }
                    T body = callback.convertResponse(response);
                    if (!call.isCanceled()) {
                        deliver(callback, new Response<>(body, code, null), true);
                    }
                } catch (Exception e) {
                    if (!call.isCanceled()) {
                        deliverError(callback, code, e);
                    }
                } finally {
                    response.body().close();
                }
            }
        });
    }

    private void deliverError(Callback<T> callback, int code, Throwable e) {
        deliver(callback, new Response<T>(null, code, e), false);
    }

    private void deliver(final Callback<T> callback, final Response<T> response, final boolean ok) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
                callback.onFinish();
            }
        });
    }
}
