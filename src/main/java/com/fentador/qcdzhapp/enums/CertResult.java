/*
 * Three outcomes of a real-name check, each with phone and millisecond-time fields behind plain
 * getters and setters. The fields live on the shared constant, so the last writer wins.
 */
package com.fentador.qcdzhapp.enums;

/**
 * 证书使用前实名认证检查的结果，附带实名认证时的手机号和认证时间（毫秒）。
 * 枚举常量是单例，phone/time 由检查方在回调前写入，读取方应在回调内立即取用。
 */
public enum CertResult {
    /** 实名认证在有效期内，可以使用证书 */
    CERT_USEFUL,
    /** 有实名认证记录，但已超过有效期 */
    CERT_UNUSEFUL,
    /** 没有实名认证记录或查询失败 */
    CERT_NULL;

    private String phone;
    private long time;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
