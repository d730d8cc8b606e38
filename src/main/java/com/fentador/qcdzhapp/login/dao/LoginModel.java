/*
 * Wraps three login calls. Each is posted through AppUtils.doVolley with a Handler that reads the
 * reply from the message's "value" string, treats any what other than 1 as a network failure, and
 * reports one success or failure to a MessageCallback. login only checks credentials and returns a
 * username, and getToken must follow with that username to fetch the session and store it in
 * shared preferences. smLogin later reads the stored token and user to confirm a web login.
 */
package com.fentador.qcdzhapp.login.dao;

import android.os.Handler;
import android.text.TextUtils;

import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.google.gson.Gson;
import com.obrilio.zsgs.bean.Api;
import com.obrilio.zsgs.bean.UserBean;
import com.obrilio.zsgs.utils.LogUtil;
import com.obrilio.zsgs.utils.SystemUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 登录相关接口：账号登录(yhdl)、获取登录信息(hqtoken，保存登录状态)、扫码登录(smLogin)。
 */
public class LoginModel {

    /**
     * smLogin 返回 needAuth=true（扫码登录前须实名认证）时的失败信息，可直接提示给用户
     */
    public static final String NEED_AUTH = "扫码登录前请先完成实名认证";

    /**
     * 登录校验（yhdl）。成功时回调要获取登录信息的用户名：返回值中有 username 时用它，否则用参数中的 username。
     *
     * @param params   登录参数，见各登录页面
     * @param callback 成功返回用户名，失败返回提示
     */
    public static void login(final HashMap<String, String> params, final MessageCallback<String, String> callback) {
        String url = AppUtils.getInstance().getUrl(Api.LOGIN);
        AppUtils.getInstance().doVolley(url, params, new Handler(msg -> {
            String value = msg.getData().getString("value");
            if (msg.what != 1) {
                callback.fail(TextUtils.isEmpty(value) ? "网络异常，登录失败" : value);
                return true;
            }
            try {
                JSONObject object = new JSONObject(value);
                if (object.optBoolean("success", false)) {
                    String username = object.optString("username");
                    // The reply's username is preferred over the request's. For example, request
                    // username u1 with reply username u2 yields u2, a reply without a username
                    // yields u1, and if neither is present the call fails.
                    if (TextUtils.isEmpty(username)) {
                        username = params.get("username");
                    }
                    if (TextUtils.isEmpty(username)) {
                        callback.fail("获取用户信息失败");
                    } else {
                        callback.success(username);
                    }
                } else {
                    callback.fail(object.optString("msg", "登录失败"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                callback.fail("数据异常，登录失败");
            }
            return true;
        }));
    }

    /**
     * 获取登录信息（hqtoken），成功后保存 token、用户信息和登录状态。
     *
     * @param userName 用户名
     * @param callback 成功返回 token
     */
    public static void getToken(String userName, final MessageCallback<String, String> callback) {
        String url = AppUtils.getInstance().getUrl(Api.GET_LOGIN_INFO);
        HashMap<String, String> params = new HashMap<>(1);
        params.put("userName", userName);
        AppUtils.getInstance().doVolley(url, params, new Handler(msg -> {
            String value = msg.getData().getString("value");
            if (msg.what != 1) {
                callback.fail(TextUtils.isEmpty(value) ? "网络异常，登录失败" : value);
                return true;
            }
            try {
                JSONObject object = new JSONObject(value);
                if (!object.optBoolean("success", false)) {
                    callback.fail(object.optString("msg", "登录失败,请稍后再试"));
                    return true;
                }
                // saveLoginInfo parses the value again. A missing token or entUser throws there,
                // which is caught below as a data error.
                String token = saveLoginInfo(value);
                callback.success(token);
            } catch (Exception e) {
                e.printStackTrace();
                callback.fail("数据异常，登录失败");
            }
            return true;
        }));
    }

    /**
     * 保存 hqtoken 的返回值：顶层有 token、entName、flowTypeSign，entUser 是用户信息。
     */
    private static String saveLoginInfo(String value) throws JSONException {
        JSONObject object = new JSONObject(value);
        String entUser = object.optString("entUser");
        // Gson maps the whole reply onto UserBean for the top-level fields and maps entUser
        // separately. entUser is stored as its raw JSON string so currentUsername can parse it
        // back.
        UserBean userBean = new Gson().fromJson(value, UserBean.class);
        UserBean.EntUserBean user = new Gson().fromJson(entUser, UserBean.EntUserBean.class);
        // Checked before any write, so an incomplete reply leaves previously stored login data
        // untouched and isLogin unchanged.
        if (TextUtils.isEmpty(userBean.getToken()) || user == null) {
            throw new JSONException("token or entUser missing");
        }
        SystemUtil.setSharedString("user", entUser);
        SystemUtil.setSharedString("token", userBean.getToken());
        SystemUtil.setSharedString("name", userBean.getEntName());
        SystemUtil.setSharedString("flowTypeSign", userBean.getFlowTypeSign());
        SystemUtil.setSharedString("userName", user.getElename());
        SystemUtil.setSharedString("userNumber", user.getElepapernumber());
        SystemUtil.setSharedString("userId", user.getId());
        SystemUtil.setSharedBoolean("isLogin", true);
        return userBean.getToken();
    }

    /**
     * 扫码登录（smLogin）：二维码中的参数（含 uId）加上当前用户的 token 和用户名，确认网页端登录。
     *
     * @param params   二维码解析出的参数
     * @param callback 成功返回提示；需要先实名认证时失败信息为 {@link #NEED_AUTH}
     */
    public static void smLogin(HashMap<String, String> params, final MessageCallback<String, String> callback) {
        // Copies the QR parameters so the caller's map is not modified; null becomes an empty map.
        HashMap<String, String> map = params == null ? new HashMap<>() : new HashMap<>(params);
        map.put("token", SystemUtil.getSharedString("token"));
        String username = currentUsername();
        // The username is sent only when the stored user JSON yields one.
        if (!TextUtils.isEmpty(username)) {
            map.put("username", username);
        }
        String url = AppUtils.getInstance().getUrl(Api.SM_LOGIN);
        LogUtil.e("扫码登录地址：" + url);
        AppUtils.getInstance().doVolley(url, map, new Handler(msg -> {
            String value = msg.getData().getString("value");
            LogUtil.e("扫码登录返回值：" + value);
            if (msg.what != 1) {
                callback.fail(TextUtils.isEmpty(value) ? "网络异常，登录失败" : value);
                return true;
            }
            try {
                JSONObject object = new JSONObject(value);
                if (object.optBoolean("success", false)) {
                    callback.success(object.optString("msg", "扫码登录成功"));
                } else if (object.optBoolean("needAuth", false)) {
                    callback.fail(NEED_AUTH);
                } else {
                    callback.fail(object.optString("msg", "扫码登录失败"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                callback.fail("数据异常，扫码登录失败");
            }
            return true;
        }));
    }

    /**
     * Parses the entUser JSON saved by saveLoginInfo. An empty or unparseable value gives null
     * instead of throwing.
     */
    private static String currentUsername() {
        String user = SystemUtil.getSharedString("user");
        if (TextUtils.isEmpty(user)) {
            return null;
        }
        try {
            UserBean.EntUserBean bean = new Gson().fromJson(user, UserBean.EntUserBean.class);
            return bean == null ? null : bean.getUsername();
        } catch (Exception e) {
            return null;
        }
    }
}
