/* Stand-in for the OkGo library (com.lzy.okgo), not served by any registry: only the members the app calls. */
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;

/** A POST: parameters go in an application/x-www-form-urlencoded body. */
public class PostRequest<T> extends Request<T, PostRequest<T>> {

    public PostRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request build(HttpUrl httpUrl, okhttp3.Request.Builder builder) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            form.add(e.getKey(), e.getValue());
        }
        return builder.url(httpUrl).post(form.build()).build();
    }
}
