/* Stand-in for the closed BJCA signet SDK (cn.org.bjca.signet.component.core): the device id. */
package cn.org.bjca.signet.component.core.bean.results;

public class GetDeviceIdResult {
    private final String errCode;
    private final String errMsg;
    private final String deviceId;

    public GetDeviceIdResult(String errCode, String errMsg, String deviceId) {
        this.errCode = errCode;
        this.errMsg = errMsg == null ? "" : errMsg;
        this.deviceId = deviceId == null ? "" : deviceId;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
