/* Stand-in for the OkGo library (com.lzy.okgo), not served by any registry: only the members the app calls. */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

/**
 * Base of the request callbacks. convertResponse runs on the HTTP thread; onSuccess, onError, onFinish and
 * downloadProgress are delivered on the Android main thread.
 */
public abstract class Callback<T> {

    /** Turns a successful (2xx) okhttp3 response into the body value. */
    public abstract T convertResponse(okhttp3.Response response) throws Exception;

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
    }

    public void downloadProgress(Progress progress) {
    }

    /** Runs after onSuccess or onError. */
    public void onFinish() {
    }
}
