/* Stand-in for the okhttputils library (com.zhy.http.okhttp), not served by any registry: only the members the app calls. */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Base of the request callbacks. parseNetworkResponse runs on the HTTP thread; onError,
 * onResponse and inProgress are called on the Android main thread.
 */
public abstract class Callback<T> {

    /** Turns a successful (2xx) response into the value handed to onResponse. */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    /** Download progress: fraction done (0..1) and the total size in bytes. */
    public void inProgress(float progress, long total) {
    }

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response);
}
