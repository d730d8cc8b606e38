/* Stand-in for the closed BJCA signet SDK (cn.org.bjca.signet.component.core): synchronous queries of
   the users and the device id kept on the device. */
package cn.org.bjca.signet.component.core.activity;

import android.content.Context;

import cn.org.bjca.signet.component.core.SignetStore;
import cn.org.bjca.signet.component.core.bean.results.GetDeviceIdResult;
import cn.org.bjca.signet.component.core.bean.results.GetUserListResult;

public final class SignetToolApi {

    private SignetToolApi() {
    }

    /** msspId to name of every user registered or found back on this device. */
    public static GetUserListResult getUserList(Context context) {
        return new GetUserListResult(SignetStore.OK, "", SignetStore.users(context));
    }

    public static GetDeviceIdResult getDeviceId(Context context) {
        String id = SignetStore.deviceId(context);
        if (id.isEmpty()) {
            return new GetDeviceIdResult(SignetStore.NO_USER, "无法读取设备信息", "");
        }
        return new GetDeviceIdResult(SignetStore.OK, "", id);
    }
}
