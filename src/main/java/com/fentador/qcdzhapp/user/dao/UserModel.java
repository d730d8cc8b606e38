/*
 * Logs the user out on the device only, by overwriting each login-related shared preference with
 * false or null. It then reports completion through the optional listener.
 */
package com.fentador.qcdzhapp.user.dao;

import com.fentador.qcdzhapp.user.callback.UserListener;
import com.obrilio.zsgs.utils.SystemUtil;

/**
 * 用户数据层：退出登录。
 * 退出只在本地进行（服务端没有退出接口），清除登录时保存的登录状态、token 和用户信息。
 */
public class UserModel {

    /**
     * 退出登录，清除本地登录信息后回调 listener.success()；listener 可为 null。
     */
    public void quite(UserListener listener) {
        SystemUtil.setSharedBoolean("isLogin", false);
        SystemUtil.setSharedString("token", null);
        SystemUtil.setSharedString("user", null);
        // 登录时一并保存的用户标识
        SystemUtil.setSharedString("name", null);
        SystemUtil.setSharedString("userName", null);
        SystemUtil.setSharedString("userNumber", null);
        SystemUtil.setSharedString("userId", null);
        SystemUtil.setSharedString("flowTypeSign", null);
        // When a listener is given, its success() runs synchronously before quite returns. Callers
        // can therefore refresh the UI right after the call.
        if (listener != null) {
            listener.success();
        }
    }
}
