/* Stand-in for the closed BJCA signet SDK (cn.org.bjca.signet.component.core): key state of a user. */
package cn.org.bjca.signet.component.core.bean.results;

public class UserStateResult {
    private final String errCode;
    private final String errMsg;
    private final String userStateCode;

    public UserStateResult(String errCode, String errMsg, String userStateCode) {
        this.errCode = errCode;
        this.errMsg = errMsg == null ? "" : errMsg;
        this.userStateCode = userStateCode == null ? "" : userStateCode;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    /** "0" when the certificate is usable, otherwise the state code (no certificate, expired, ...). */
    public String getUserStateCode() {
        return userStateCode;
    }
}
