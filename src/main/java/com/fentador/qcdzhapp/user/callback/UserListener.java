/*
 * Callback pair that reports whether a user operation succeeded or failed.
 */
package com.fentador.qcdzhapp.user.callback;

/**
 * 用户操作（如退出登录）完成的回调。
 */
public interface UserListener {
    void success();

    void fail();
}
