/*
 * Implemented by callers awaiting a record lookup; fail receives only a message string.
 */
package com.fentador.qcdzhapp.callback;

/**
 * 查询实名认证记录的回调：成功时给出认证时的手机号和认证时间（毫秒）。
 */
public interface CheckRealCallBack {
    void success(String phone, long time);

    void fail(String msg);
}
