/* Stand-in for the closed BJCA signet SDK (cn.org.bjca.signet.component.core): result of a find-back. */
package cn.org.bjca.signet.component.core.bean.results;

public class FindBackUserResult {
    private final String errCode;
    private final String errMsg;
    private final String msspID;

    public FindBackUserResult(String errCode, String errMsg, String msspID) {
        this.errCode = errCode;
        this.errMsg = errMsg == null ? "" : errMsg;
        this.msspID = msspID == null ? "" : msspID;
    }

    /** "0x00000000" on success, otherwise the error code. */
    public String getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    /** The user's id on the device ("" on failure). */
    public String getMsspID() {
        return msspID;
    }
}
