/* Stand-in for the okhttputils copy bundled in the CCIT mobile-shield SDK (com.ccit.www.mobileshieldsdk.okutils), a closed SDK: only the members the app calls. */
package com.ccit.www.mobileshieldsdk.okutils.okhttputils.callback;

import com.ccit.www.mobileshieldsdk.okutils.okhttp3.Call;

/** Hears a request on the Android main thread; id is the request's id (0: callers set none). */
public abstract class StringCallback {

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
