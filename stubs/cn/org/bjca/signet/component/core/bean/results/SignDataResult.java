/* Stand-in for the closed BJCA signet SDK (cn.org.bjca.signet.component.core): result of signing data. */
package cn.org.bjca.signet.component.core.bean.results;

public class SignDataResult {
    private final String errCode;
    private final String errMsg;
    private final String signature;
    private final String cert;

    public SignDataResult(String errCode, String errMsg, String signature, String cert) {
        this.errCode = errCode;
        this.errMsg = errMsg == null ? "" : errMsg;
        this.signature = signature == null ? "" : signature;
        this.cert = cert == null ? "" : cert;
    }

    /** "0x00000000" on success, otherwise the error code. */
    public String getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    /** Base64 SHA256withRSA signature of the data ("" on failure). */
    public String getSignature() {
        return signature;
    }

    /** Base64 DER certificate of the signing key ("" on failure). */
    public String getCert() {
        return cert;
    }
}
