/* Stand-in for the closed CCIT mobile shield SDK (com.ccit.www.mobileshieldsdk): result of getCert. */
package com.ccit.www.mobileshieldsdk.sdkresultvo;

public class CommonResultVo {
    private final String resultCode;
    private final String resultDesc;
    private final String signCert;

    public CommonResultVo(String resultCode, String resultDesc, String signCert) {
        this.resultCode = resultCode;
        this.resultDesc = resultDesc == null ? "" : resultDesc;
        this.signCert = signCert == null ? "" : signCert;
    }

    /** "0" on success, otherwise the error code. */
    public String getResultCode() {
        return resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    /** Base64 DER signing certificate ("" on failure). */
    public String getSignCert() {
        return signCert;
    }
}
