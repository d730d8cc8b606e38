/* Stand-in for the closed BJCA signet SDK (cn.org.bjca.signet.component.core): a find-back request for
   SignetCoreApi.useCoreFunc; the answer comes to onFindBackResult on the main thread. */
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.results.FindBackUserResult;
import cn.org.bjca.signet.component.core.enums.IdCardType;

public abstract class FindBackUserCallBack {
    private final Context context;
    private final String name;
    private final String idCardNumber;
    private final IdCardType idCardType;

    public FindBackUserCallBack(Context context, String name, String idCardNumber, IdCardType idCardType) {
        this.context = context;
        this.name = name;
        this.idCardNumber = idCardNumber;
        this.idCardType = idCardType;
    }

    public Context getContext() {
        return context;
    }

    public String getName() {
        return name;
    }

    public String getIdCardNumber() {
        return idCardNumber;
    }

    public IdCardType getIdCardType() {
        return idCardType;
    }

    public abstract void onFindBackResult(FindBackUserResult result);
}
