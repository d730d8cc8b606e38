/*
 * Two steps of the SMS-code login. sendMsg asks the server to text a code for an account. login
 * then submits that code through LoginModel.login and chains straight into LoginModel.getToken, so
 * the caller receives a token only after both requests succeed and the session is stored.
 */
package com.fentador.qcdzhapp.login.dao;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.fentador.qcdzhapp.bean.BaseInfo;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.google.gson.Gson;
import com.obrilio.zsgs.bean.Api;
import com.obrilio.zsgs.utils.LogUtil;

import java.util.HashMap;

/**
 * 无用户名登录（手机号或证件号 + 短信验证码）的接口。
 */
public class LoginModelHeNan {

    /**
     * 短信验证码登录：先登录校验（yhdl），再获取并保存登录信息（hqtoken）。
     *
     * @param type     "1" account 是输入的手机号或证件号；"2" account 是发送验证码时返回的用户名
     * @param account  账号
     * @param code     短信验证码
     * @param callback 成功返回 token
     */
    public static void login(String type, String account, String code, final MessageCallback<String, String> callback) {
        HashMap<String, String> params = new HashMap<>(3);
        params.put("loginType", type);
        params.put("username", account);
        params.put("phoneCode", code);
        // Failures from either step reach the caller unchanged. The username from yhdl is never
        // passed on; only the token from hqtoken is.
        LoginModel.login(params, new MessageCallback<String, String>() {
            @Override
            public void success(String username) {
                LoginModel.getToken(username, callback);
            }

            @Override
            public void fail(String errorInfo) {
                callback.fail(errorInfo);
            }
        });
    }

    /**
     * 向账号（手机号或证件号）绑定的手机发送登录验证码（fsdx）。
     * 返回的 msg 是提示，或与输入不同的用户名；phone 是接收短信的手机号。
     *
     * @param activity 发起的页面，页面已关闭时不再回调
     * @param type     作为 isTelOrNumber 提交，"1" 表示按手机号或证件号查找用户
     * @param account  手机号或证件号
     * @param callback 回调
     */
    public static void sendMsg(final Activity activity, String type, String account, final MessageCallback<BaseInfo, String> callback) {
        String url = AppUtils.getInstance().getUrl(Api.PHONE_CODE);
        HashMap<String, String> params = new HashMap<>(2);
        params.put("username", account);
        params.put("isTelOrNumber", type);
        AppUtils.getInstance().doVolley(url, params, new Handler(msg -> {
            // Replies for a finishing activity are dropped without any callback; a null activity
            // never suppresses them.
            if (activity != null && activity.isFinishing()) {
                return true;
            }
            String value = msg.getData().getString("value");
            LogUtil.e("登录验证码发送返回值：" + value);
            if (msg.what != 1) {
                // A server message is kept with a suffix, so "x" becomes "x，短信发送失败".
                callback.fail(TextUtils.isEmpty(value) ? "网络异常，短信发送失败" : value + "，短信发送失败");
                return true;
            }
            try {
                BaseInfo info = new Gson().fromJson(value, BaseInfo.class);
                // Gson returns null for an empty reply, which counts as a plain send failure.
                if (info == null) {
                    callback.fail("短信发送失败");
                } else if (info.isSuccess()) {
                    callback.success(info);
                } else {
                    callback.fail(TextUtils.isEmpty(info.getMsg()) ? "短信发送失败" : info.getMsg());
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.fail("数据异常，短信发送失败");
            }
            return true;
        }));
    }
}
