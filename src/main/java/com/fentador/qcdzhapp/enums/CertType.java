package com.fentador.qcdzhapp.enums;

/**
 * 申请的证书类型。
 */
public enum CertType {
    /** 信安CA */
    XINAN_CERT,
    /** 北京CA */
    BJCA_CERT
}
