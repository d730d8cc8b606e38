/* Stand-in for the closed BJCA signet SDK (cn.org.bjca.signet.sdk): hands an old-generation result,
   carried in an Intent, to the SignetCallBack it is meant for. */
package cn.org.bjca.signet.sdk;

import android.app.Activity;
import android.content.Intent;

public final class MessageControler {

    static final String EXTRA_TYPE = "cn.org.bjca.signet.sdk.type";
    static final String EXTRA_STATUS = "cn.org.bjca.signet.sdk.status";
    static final String EXTRA_MSG = "cn.org.bjca.signet.sdk.msg";
    static final String EXTRA_MSSP_ID = "cn.org.bjca.signet.sdk.msspId";
    static final String EXTRA_SIGNATURE = "cn.org.bjca.signet.sdk.signature";
    static final String EXTRA_CERT = "cn.org.bjca.signet.sdk.cert";

    static final String TYPE_REGISTER = "register";
    static final String TYPE_FIND_BACK = "findBackUser";
    static final String TYPE_SIGN_DATA = "signData";
    static final String TYPE_SIGN_DOCU = "signDocu";

    private MessageControler() {
    }

    /**
     * Passes the SDK result in data to the activity when it implements SignetCallBack. Returns whether
     * data was an SDK result; other intents are left alone.
     */
    public static boolean messageHandle(Activity activity, Intent data) {
        if (!(activity instanceof SignetCallBack)) {
            return false;
        }
        return dispatch((SignetCallBack) activity, data);
    }

    static boolean dispatch(SignetCallBack target, Intent data) {
        String type = data == null ? null : data.getStringExtra(EXTRA_TYPE);
        if (type == null) {
            return false;
        }
        ResultEntity result = new ResultEntity(data.getStringExtra(EXTRA_STATUS), data.getStringExtra(EXTRA_MSG),
                data.getStringExtra(EXTRA_MSSP_ID), data.getStringExtra(EXTRA_SIGNATURE),
                data.getStringExtra(EXTRA_CERT));
        switch (type) {
            case TYPE_REGISTER:
                target.registerCallBack(result);
                return true;
            case TYPE_FIND_BACK:
                target.findBackUserCallBack(result);
                return true;
            case TYPE_SIGN_DATA:
                target.signDataCallBack(result);
                return true;
            case TYPE_SIGN_DOCU:
                target.signDocuCallBack(result);
                return true;
            default:
                return false;
        }
    }
}
