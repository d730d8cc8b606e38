/*
 * Login helpers shared through one lazily created instance. selectUser lets the user pick one of
 * several accounts in a dialog. aliPayAuth fetches signed order info from the server, runs
 * Alipay's blocking authV2 on a worker thread, and then reports the auth code back on the main
 * thread.
 */
package com.fentador.qcdzhapp.login.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.alipay.sdk.app.AuthTask;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.obrilio.zsgs.bean.Api;
import com.obrilio.zsgs.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * 登录工具：选择账号、支付宝授权。
 */
public class LoginUtil {

    private static final String REQUEST_SUCCESS_CODE = "9000";

    private static final String AUTH_SUCCESS_CODE = "200";

    private static LoginUtil instance;

    private LoginUtil() {
    }

    /**
     * Synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized LoginUtil getInstance() {
        if (instance == null) {
            instance = new LoginUtil();
        }
        return instance;
    }

    /**
     * 一个凭据对应多个账号时，弹出列表让用户选择一个。
     *
     * @param activity  当前页面
     * @param usernames 可选的用户名
     * @param callback  成功返回选中的用户名，取消或列表为空时失败
     */
    public void selectUser(Activity activity, List<String> usernames, final MessageCallback<String, String> callback) {
        if (usernames == null || usernames.isEmpty()) {
            callback.fail("获取用户失败");
            return;
        }
        // A null or finishing activity gets no dialog and no callback at all.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final String[] items = usernames.toArray(new String[0]);
        // 选中或取消只回调一次
        final boolean[] done = {false};
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("请选择账号")
                .setItems(items, (d, which) -> {
                    // done is set before dismiss, because dismissing triggers the dismiss
                    // listener, which would otherwise report a failure after the success.
                    done[0] = true;
                    d.dismiss();
                    callback.success(items[which]);
                })
                .setNegativeButton("取消", (d, which) -> d.cancel())
                .create();
        // Touching outside does not close the dialog; the back key still cancels it, which the
        // dismiss listener reports as 未选择账号.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(d -> {
            if (!done[0]) {
                done[0] = true;
                callback.fail("未选择账号");
            }
        });
        dialog.show();
    }

    /**
     * 支付宝授权：从服务端取授权参数（alipayLogin），调起支付宝授权，成功时返回授权码。
     *
     * @param activity 当前页面
     * @param callback 成功返回 auth_code
     */
    public void aliPayAuth(final Activity activity, final MessageCallback<String, String> callback) {
        String url = AppUtils.getInstance().getUrl(Api.ALIPAY_SIGN_INFO);
        AppUtils.getInstance().doVolley(url, null, new Handler(msg -> {
            String value = msg.getData().getString("value");
            // Any what other than 1 gives the same network message; the server text is not shown.
            if (msg.what != 1) {
                callback.fail("网络异常");
                return true;
            }
            try {
                JSONObject object = new JSONObject(value);
                String orderInfo = object.optString("orderInfo");
                // Both success and a non-empty orderInfo are required; otherwise the server msg,
                // or a default, is reported.
                if (!object.optBoolean("success", false) || TextUtils.isEmpty(orderInfo)) {
                    callback.fail(object.optString("msg", "获取签名信息失败"));
                    return true;
                }
                final Handler main = new Handler(Looper.getMainLooper());
                // authV2 会阻塞到支付宝界面结束，放到子线程调用
                new Thread(() -> {
                    Map<String, String> result = new AuthTask(activity).authV2(orderInfo, true);
                    // The result is posted to the main looper so the callback runs on the main
                    // thread, like the other paths.
                    main.post(() -> {
                        AuthResult authResult = new AuthResult(result, true);
                        LogUtil.e("支付宝授权结果：" + authResult);
                        // All three must hold: status 9000, result code 200 and a non-empty auth
                        // code. For example, status 9000 with any result code other than 200 still
                        // fails.
                        if (TextUtils.equals(authResult.getResultStatus(), REQUEST_SUCCESS_CODE)
                                && TextUtils.equals(authResult.getResultCode(), AUTH_SUCCESS_CODE)
                                && !TextUtils.isEmpty(authResult.getAuthCode())) {
                            callback.success(authResult.getAuthCode());
                        } else {
                            callback.fail("授权失败");
                        }
                    });
                }).start();
            } catch (JSONException e) {
                e.printStackTrace();
                callback.fail("签名信息数据异常");
            }
            return true;
        }));
    }
}
