/*
 * Holds a registration reply of four strings, mapped from JSON by Gson. Three of the accessors
 * turn null into "".
 */
package com.obrilio.zsgs.bean;

import com.google.gson.annotations.SerializedName;

public class BjcaRegistBean {

    private String returnCode;
    private String authCode;
    private String msspId;
    /**
     * Gson reads this field from the JSON key userQRCode, whose spelling differs from the field
     * name.
     */
    @SerializedName("userQRCode")
    private String userQrCode;

    /**
     * Unlike the other three accessors, this one has no null guard, so it can return null.
     */
    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public String getAuthCode() {
        return authCode == null ? "" : authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode == null ? "" : authCode;
    }

    public String getMsspId() {
        return msspId == null ? "" : msspId;
    }

    public void setMsspId(String msspId) {
        this.msspId = msspId == null ? "" : msspId;
    }

    public String getUserQrCode() {
        return userQrCode == null ? "" : userQrCode;
    }

    public void setUserQrCode(String userQrCode) {
        this.userQrCode = userQrCode == null ? "" : userQrCode;
    }
}
