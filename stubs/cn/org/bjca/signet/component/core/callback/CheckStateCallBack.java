/* Stand-in for the closed BJCA signet SDK (cn.org.bjca.signet.component.core): a key state query for
   SignetCoreApi.useCoreFunc; the answer comes to onCheckKeyStateResult on the main thread. */
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.results.UserStateResult;

public abstract class CheckStateCallBack {
    private final Context context;
    private final String msspId;

    public CheckStateCallBack(Context context, String msspId) {
        this.context = context;
        this.msspId = msspId;
    }

    public Context getContext() {
        return context;
    }

    public String getMsspId() {
        return msspId;
    }

    public abstract void onCheckKeyStateResult(UserStateResult result);
}
