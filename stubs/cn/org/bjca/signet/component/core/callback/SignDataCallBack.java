/* Stand-in for the closed BJCA signet SDK (cn.org.bjca.signet.component.core): a request to sign data
   with a user's key, for SignetCoreApi.useCoreFunc; the answer comes to onSignDataResult on the main thread. */
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.results.SignDataResult;

public abstract class SignDataCallBack {
    private final Context context;
    private final String msspId;
    private final String data;

    public SignDataCallBack(Context context, String msspId, String data) {
        this.context = context;
        this.msspId = msspId;
        this.data = data;
    }

    public Context getContext() {
        return context;
    }

    public String getMsspId() {
        return msspId;
    }

    public String getData() {
        return data;
    }

    public abstract void onSignDataResult(SignDataResult result);
}
