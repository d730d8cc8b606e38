/* Stand-in for the closed BJCA signet SDK, old generation (cn.org.bjca.signet.sdk): the users and keys
   are kept on the device (SignetStore, shared with the new generation) instead of the BJCA server. Each
   call answers on the main thread through the SignetCallBack that the given context implements. */
package cn.org.bjca.signet.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import cn.org.bjca.signet.component.core.SignetStore;

public class SignetSDKInstance {

    /** Status of a successful call. */
    private static final String STATUS_OK = "0000";
    private static final Map<String, SignetSDKInstance> INSTANCES = new HashMap<>();

    private final String appId;

    private SignetSDKInstance(String appId) {
        this.appId = appId;
    }

    /** One instance per application id. */
    public static synchronized SignetSDKInstance getInstance(String appId) {
        String key = appId == null ? "" : appId;
        SignetSDKInstance instance = INSTANCES.get(key);
        if (instance == null) {
            instance = new SignetSDKInstance(key);
            INSTANCES.put(key, instance);
        }
        return instance;
    }

    /** msspId to name of every user on this device. */
    public HashMap<String, String> getUserList(Context context) {
        return SignetStore.users(context);
    }

    public String getDeviceId(Context context) {
        return SignetStore.deviceId(context);
    }

    /** Registers with the registration code; answers in registerCallBack. */
    public void register(Context context, String qrCode) {
        Intent result;
        try {
            String msspId = SignetStore.register(context, qrCode);
            result = success(MessageControler.TYPE_REGISTER, msspId, "", "");
        } catch (SignetStore.Failure f) {
            result = failure(MessageControler.TYPE_REGISTER, f, "");
        }
        deliver(context, result);
    }

    /** Finds back the user with this name and id number; answers in findBackUserCallBack. */
    public void findBackUser(Context context, String name, String idNumber) {
        Intent result;
        try {
            String msspId = SignetStore.findBack(context, name, idNumber);
            result = success(MessageControler.TYPE_FIND_BACK, msspId, "", "");
        } catch (SignetStore.Failure f) {
            result = failure(MessageControler.TYPE_FIND_BACK, f, "");
        }
        deliver(context, result);
    }

    /** Signs data (UTF-8) with the user's key; answers in signDataCallBack. */
    public void signData(Context context, String msspId, String data) {
        Intent result;
        try {
            String[] signed = SignetStore.sign(context, msspId, utf8(data));
            result = success(MessageControler.TYPE_SIGN_DATA, msspId, signed[0], signed[1]);
        } catch (SignetStore.Failure f) {
            result = failure(MessageControler.TYPE_SIGN_DATA, f, msspId);
        }
        deliver(context, result);
    }

    /**
     * Signs a document: data (UTF-8) followed by the bytes of the Base64 signature picture, so the
     * signature covers both; answers in signDocuCallBack.
     */
    public void signDocuInit(Context context, String msspId, String data, String picBase64) {
        Intent result;
        try {
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            byte[] text = utf8(data);
            content.write(text, 0, text.length);
            if (picBase64 != null && !picBase64.isEmpty()) {
                byte[] picture;
                try {
                    picture = Base64.decode(picBase64, Base64.DEFAULT);
                } catch (IllegalArgumentException e) {
                    throw new SignetStore.Failure(SignetStore.NO_CERT, "签名图片不是Base64数据");
                }
                content.write(picture, 0, picture.length);
            }
            String[] signed = SignetStore.sign(context, msspId, content.toByteArray());
            result = success(MessageControler.TYPE_SIGN_DOCU, msspId, signed[0], signed[1]);
        } catch (SignetStore.Failure f) {
            result = failure(MessageControler.TYPE_SIGN_DOCU, f, msspId);
        }
        deliver(context, result);
    }

    private static byte[] utf8(String s) {
        return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
    }

    private static Intent success(String type, String msspId, String signature, String cert) {
        return new Intent()
                .putExtra(MessageControler.EXTRA_TYPE, type)
                .putExtra(MessageControler.EXTRA_STATUS, STATUS_OK)
                .putExtra(MessageControler.EXTRA_MSG, "成功")
                .putExtra(MessageControler.EXTRA_MSSP_ID, msspId)
                .putExtra(MessageControler.EXTRA_SIGNATURE, signature)
                .putExtra(MessageControler.EXTRA_CERT, cert);
    }

    private static Intent failure(String type, SignetStore.Failure f, String msspId) {
        return new Intent()
                .putExtra(MessageControler.EXTRA_TYPE, type)
                .putExtra(MessageControler.EXTRA_STATUS, f.code)
                .putExtra(MessageControler.EXTRA_MSG, f.getMessage())
                .putExtra(MessageControler.EXTRA_MSSP_ID, msspId == null ? "" : msspId);
    }

    /** The result reaches the context on the main thread when it listens; otherwise nobody hears it. */
    private static void deliver(Context context, final Intent result) {
        if (context instanceof SignetCallBack) {
            final SignetCallBack target = (SignetCallBack) context;
            SignetStore.post(() -> MessageControler.dispatch(target, result));
        }
    }
}
