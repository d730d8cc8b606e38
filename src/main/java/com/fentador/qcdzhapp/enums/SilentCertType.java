package com.fentador.qcdzhapp.enums;

/**
 * 静默活体认证的方式，作为 Intent 的 "type" 附加值传给认证页面。
 */
public enum SilentCertType {
    /** 经中间服务认证 */
    MIDDLE
}
