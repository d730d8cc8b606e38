/*
 * Offers two helpers for the signing flow through one shared instance that is created on first
 * use. The first shows a confirm-style dialog and reports its two buttons to a MessageCallback.
 * The second checks whether a certificate number is registered: it answers at once from a stored
 * flag, or it asks the app server and maps the asynchronous reply onto the callback. Neither
 * method keeps state between calls, and results always come back through the callback rather than
 * as a return value.
 */
package com.obrilio.zsgs.utils;

import com.fentador.qcdzhapp.utils.AppUtils;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obrilio.zsgs.bean.Api;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.obrilio.zsgs.weigt.NotifyDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PdfSignUtil {

    private static PdfSignUtil util;

    private PdfSignUtil(){

    }

    /**
     * Synchronized so that two threads calling at the same moment cannot both see null and each
     * build a separate instance.
     */
    public static synchronized PdfSignUtil getUtil(){
        if (util == null) {
            util = new PdfSignUtil();
        }
        return util;
    }

    public void showNotify(Context context, String content, final MessageCallback<String,String> callback){

        // Empty input ends the call silently: no dialog is shown and the callback is never
        // invoked.
        if (context == null || TextUtils.isEmpty(content)) {
            return;
        }

        NotifyDialog dialog = new NotifyDialog(context,true,content);

        dialog.show();

        // With a null callback the dialog is still shown but no listener is attached. Otherwise
        // cancel reports fail with "CANCEL" and confirm reports success with "OK".
        if (callback != null) {
            dialog.setLister(new NotifyDialog.OnLister() {
                @Override
                public void cancel() {
                    callback.fail("CANCEL");
                }

                @Override
                public void affirm() {
                    callback.success("OK");
                }
            });
        }
    }

    private static final String SUCCESS_STR = "success";

    public void hasRegistered(String signServer, final String cerNo, MessageCallback<String,String> callback){
        // The stored flag defaults to false, so unless it has been set true the check succeeds at
        // once without any network request. callback is dereferenced in both branches, so it must
        // be non-null here, unlike in showNotify.
        if (SystemUtil.getSharedBoolean("signer_must_regist",false)) {
            String signUrl = AppUtils.getInstance().getAppserver(signServer) + Api.SIGNER_HAS_REGISRER_URL;
            HashMap<String, String> params = new HashMap<>(1);
            params.put("cerNo", cerNo);
            // Handler(Callback) binds to the looper of the calling thread, so this branch must run
            // on a thread that has one, and the reply is handled on that thread.
            AppUtils.getInstance().doVolley(signUrl, params, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    String value = message.getData().getString("value");
                    LogUtil.e(String.format("%s获取到的注册信息：%s", cerNo, value));
                    // A what of 1 carries the response body under "value". A what of 2 passes
                    // value straight to fail as the error text. Any other code gets a fixed
                    // message.
                    switch (message.what) {
                        case 1:
                            try {
                                JSONObject resultObj = new JSONObject(value);
                                // A missing success field counts as not registered. The server's
                                // msg is used as the error text when it is present, otherwise a
                                // fixed default.
                                if (resultObj.optBoolean(SUCCESS_STR, false)) {
                                    callback.success("用户已注册");
                                } else {
                                    String error = resultObj.optString("msg", "获取注册信息失败");
                                    callback.fail(error);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.fail("数据异常，获取注册信息失败");
                            }
                            break;

                        case 2:
                            callback.fail(value);
                            break;

                        default:
                            callback.fail("未知异常，获取注册信息失败");
                            break;
                    }
                    // Returning true tells the Handler that the message has been consumed.
                    return true;
                }
            }));
        } else {
            callback.success("未开启签名注册要求");
        }

    }
}
