/* Stand-in for the okhttputils copy bundled in the CCIT mobile-shield SDK (com.ccit.www.mobileshieldsdk.okutils), a closed SDK: only the members the app calls. */
package com.ccit.www.mobileshieldsdk.okutils.okhttputils.builder;

import com.ccit.www.mobileshieldsdk.okutils.okhttputils.request.RequestCall;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

/** Builds a form POST (application/x-www-form-urlencoded); parameters keep their order. */
public class PostFormBuilder {
    private String url;
    private final List<String[]> params = new ArrayList<>();

    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    /** A null value is sent as an empty one. */
    public PostFormBuilder addParams(String key, String value) {
        params.add(new String[]{key, value == null ? "" : value});
        return this;
    }

    /** okhttp3 refuses a missing or unparsable URL here, at once. */
    public RequestCall build() {
        FormBody.Builder form = new FormBody.Builder();
        for (String[] p : params) {
            form.add(p[0], p[1]);
        }
        return new RequestCall(new Request.Builder().url(url).post(form.build()).build());
    }
}
