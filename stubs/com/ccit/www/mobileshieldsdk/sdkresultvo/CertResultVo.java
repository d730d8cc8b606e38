/* Stand-in for the closed CCIT mobile shield SDK (com.ccit.www.mobileshieldsdk): result of a certificate query. */
package com.ccit.www.mobileshieldsdk.sdkresultvo;

public class CertResultVo {
    private final String resultCode;
    private final String resultDesc;

    public CertResultVo(String resultCode, String resultDesc) {
        this.resultCode = resultCode;
        this.resultDesc = resultDesc == null ? "" : resultDesc;
    }

    /** "0" on success, otherwise the error code. */
    public String getResultCode() {
        return resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }
}
