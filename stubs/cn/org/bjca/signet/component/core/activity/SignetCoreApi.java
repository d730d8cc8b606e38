/* Stand-in for the closed BJCA signet SDK (cn.org.bjca.signet.component.core): runs a request against
   the users kept on the device (SignetStore) instead of the BJCA server, and answers on the main thread. */
package cn.org.bjca.signet.component.core.activity;

import java.nio.charset.StandardCharsets;

import cn.org.bjca.signet.component.core.SignetStore;
import cn.org.bjca.signet.component.core.bean.results.FindBackUserResult;
import cn.org.bjca.signet.component.core.bean.results.RegisterResult;
import cn.org.bjca.signet.component.core.bean.results.SignDataResult;
import cn.org.bjca.signet.component.core.bean.results.UserStateResult;
import cn.org.bjca.signet.component.core.callback.CheckStateCallBack;
import cn.org.bjca.signet.component.core.callback.FindBackUserCallBack;
import cn.org.bjca.signet.component.core.callback.RegisterCallBack;
import cn.org.bjca.signet.component.core.callback.SignDataCallBack;

public final class SignetCoreApi {

    private SignetCoreApi() {
    }

    /** Registers with the code: a new user with its key pair and certificate on the device. */
    public static void useCoreFunc(final RegisterCallBack callBack) {
        RegisterResult result;
        try {
            String msspId = SignetStore.register(callBack.getContext(), callBack.getRegisterCode());
            result = new RegisterResult(SignetStore.OK, "", msspId);
        } catch (SignetStore.Failure f) {
            result = new RegisterResult(f.code, f.getMessage(), "");
        }
        final RegisterResult answer = result;
        SignetStore.post(() -> callBack.onRegisterResult(answer));
    }

    /** Finds back the user by name and id number, with a new key pair on this device. */
    public static void useCoreFunc(final FindBackUserCallBack callBack) {
        FindBackUserResult result;
        try {
            String msspId = SignetStore.findBack(callBack.getContext(), callBack.getName(),
                    callBack.getIdCardNumber());
            result = new FindBackUserResult(SignetStore.OK, "", msspId);
        } catch (SignetStore.Failure f) {
            result = new FindBackUserResult(f.code, f.getMessage(), "");
        }
        final FindBackUserResult answer = result;
        SignetStore.post(() -> callBack.onFindBackResult(answer));
    }

    /** Signs the data (UTF-8) with the user's key. */
    public static void useCoreFunc(final SignDataCallBack callBack) {
        SignDataResult result;
        try {
            String data = callBack.getData() == null ? "" : callBack.getData();
            String[] signed = SignetStore.sign(callBack.getContext(), callBack.getMsspId(),
                    data.getBytes(StandardCharsets.UTF_8));
            result = new SignDataResult(SignetStore.OK, "", signed[0], signed[1]);
        } catch (SignetStore.Failure f) {
            result = new SignDataResult(f.code, f.getMessage(), "", "");
        }
        final SignDataResult answer = result;
        SignetStore.post(() -> callBack.onSignDataResult(answer));
    }

    /** Reports whether the user's certificate is usable. */
    public static void useCoreFunc(final CheckStateCallBack callBack) {
        UserStateResult result;
        try {
            String state = SignetStore.state(callBack.getContext(), callBack.getMsspId());
            result = new UserStateResult(SignetStore.OK, "", state);
        } catch (SignetStore.Failure f) {
            result = new UserStateResult(f.code, f.getMessage(), f.code);
        }
        final UserStateResult answer = result;
        SignetStore.post(() -> callBack.onCheckKeyStateResult(answer));
    }
}
