/*
 * Wraps one Activity; the static factory builds a new controller on every call and caches nothing.
 */
package com.fentador.qcdzhapp.kotlin.login

import android.app.Activity

/**
 * 登录页面（LoginActivityKt）的控制器，按页面创建。
 */
class LoginController private constructor(val activity: Activity) {

    companion object {
        @JvmStatic
        fun instance(activity: Activity): LoginController = LoginController(activity)
    }
}
