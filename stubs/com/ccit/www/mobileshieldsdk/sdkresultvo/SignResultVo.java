/* Stand-in for the closed CCIT mobile shield SDK (com.ccit.www.mobileshieldsdk): result of signature. */
package com.ccit.www.mobileshieldsdk.sdkresultvo;

public class SignResultVo {
    private final String resultCode;
    private final String resultDesc;
    private final String signData;
    private final String signCert;
    private final String businessNo;

    public SignResultVo(String resultCode, String resultDesc, String signData, String signCert, String businessNo) {
        this.resultCode = resultCode;
        this.resultDesc = resultDesc == null ? "" : resultDesc;
        this.signData = signData == null ? "" : signData;
        this.signCert = signCert == null ? "" : signCert;
        this.businessNo = businessNo == null ? "" : businessNo;
    }

    /** "0" on success, otherwise the error code. */
    public String getResultCode() {
        return resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    /** Base64 SHA256withRSA signature of the given bytes ("" on failure). */
    public String getSignData() {
        return signData;
    }

    /** Base64 DER certificate of the signing key ("" on failure). */
    public String getSignCert() {
        return signCert;
    }

    /** The business number given to signature. */
    public String getBusinessNo() {
        return businessNo;
    }
}
