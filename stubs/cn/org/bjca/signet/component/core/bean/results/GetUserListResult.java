/* Stand-in for the closed BJCA signet SDK (cn.org.bjca.signet.component.core): the users on the device. */
package cn.org.bjca.signet.component.core.bean.results;

import java.util.HashMap;

public class GetUserListResult {
    private final String errCode;
    private final String errMsg;
    private final HashMap<String, String> userListMap;

    public GetUserListResult(String errCode, String errMsg, HashMap<String, String> userListMap) {
        this.errCode = errCode;
        this.errMsg = errMsg == null ? "" : errMsg;
        this.userListMap = userListMap == null ? new HashMap<String, String>() : userListMap;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    /** msspId to user name. */
    public HashMap<String, String> getUserListMap() {
        return userListMap;
    }
}
