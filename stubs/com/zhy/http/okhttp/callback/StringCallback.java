/* Stand-in for the okhttputils library (com.zhy.http.okhttp), not served by any registry: only the members the app calls. */
package com.zhy.http.okhttp.callback;

import okhttp3.Response;

/** Hands the response body on as text (charset from the Content-Type, UTF-8 by default). */
public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response) throws Exception {
        return response.body().string();
    }
}
