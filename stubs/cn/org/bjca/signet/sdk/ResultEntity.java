/* Stand-in for the closed BJCA signet SDK (cn.org.bjca.signet.sdk): result of an old-generation call. */
package cn.org.bjca.signet.sdk;

public class ResultEntity {
    private final String status;
    private final String msg;
    private final String msspID;
    private final String signature;
    private final String cert;

    public ResultEntity(String status, String msg, String msspID, String signature, String cert) {
        this.status = status;
        this.msg = msg == null ? "" : msg;
        this.msspID = msspID == null ? "" : msspID;
        this.signature = signature == null ? "" : signature;
        this.cert = cert == null ? "" : cert;
    }

    /** "0000" on success, otherwise the error code. */
    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getMsspID() {
        return msspID;
    }

    /** Base64 SHA256withRSA signature of a signing call ("" otherwise). */
    public String getSignature() {
        return signature;
    }

    /** Base64 DER certificate of the signing key ("" otherwise). */
    public String getCert() {
        return cert;
    }
}
