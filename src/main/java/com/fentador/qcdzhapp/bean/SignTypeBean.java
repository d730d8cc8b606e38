/*
 * Read-only response; success defaults to false and code to null when the keys are absent.
 */
package com.fentador.qcdzhapp.bean;

/**
 * 业务已选的签名方式（hqywqmfs 的返回值），code 为签名方式代码。
 */
public class SignTypeBean {

    private boolean success;
    private String code;

    public boolean isSuccess() {
        return success;
    }

    public String getCode() {
        return code;
    }
}
