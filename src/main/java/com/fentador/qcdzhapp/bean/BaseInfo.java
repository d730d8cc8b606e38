/*
 * Read-only common response. Fields keep their defaults, false and null, when the matching keys
 * are absent.
 */
package com.fentador.qcdzhapp.bean;

/**
 * 通用返回：是否成功、提示信息，发送短信时还带回手机号。
 */
public class BaseInfo {

    private boolean success;
    private String msg;
    private String phone;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public String getPhone() {
        return phone;
    }
}
