package com.fentador.qcdzhapp.enums;

/**
 * 实名认证方式，决定 saveRealCert 保存的认证记录类型。
 */
public enum CertRealType {
    /** 银行卡认证 */
    BANK_CERT,
    /** 支付宝认证 */
    ALIPAY_CERT,
    /** 静默活体认证 */
    SILENT_LIVE_CERT,
    /** 公安认证 */
    POLICE_CERT,
    /** 腾讯认证 */
    TENCENT_CERT,
    /** 南宁实人认证 */
    NN_SRRZ
}
