/* Stand-in for the closed BJCA signet SDK (cn.org.bjca.signet.component.core): a registration request
   for SignetCoreApi.useCoreFunc; the answer comes to onRegisterResult on the main thread. */
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.results.RegisterResult;
import cn.org.bjca.signet.component.core.enums.RegisterType;

public abstract class RegisterCallBack {
    private final Context context;
    private final String registerCode;
    private final RegisterType registerType;

    public RegisterCallBack(Context context, String registerCode, RegisterType registerType) {
        this.context = context;
        this.registerCode = registerCode;
        this.registerType = registerType;
    }

    public Context getContext() {
        return context;
    }

    public String getRegisterCode() {
        return registerCode;
    }

    public RegisterType getRegisterType() {
        return registerType;
    }

    public abstract void onRegisterResult(RegisterResult result);
}
