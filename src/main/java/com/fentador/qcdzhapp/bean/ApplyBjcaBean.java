/*
 * Read-only result of the registration-code request. Gson fills returnCode and the QR code string,
 * accepting either key spelling for the QR code.
 */
package com.fentador.qcdzhapp.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 北京CA注册码申请结果（addUserForBjca 返回的 obj）。
 */
public class ApplyBjcaBean {

    private String returnCode;
    /** 服务端字段名为 userQRCode */
    @SerializedName(value = "userQRCode", alternate = {"userQrCode"})
    private String userQrCode;

    public String getReturnCode() {
        return returnCode;
    }

    /** 缺失时返回 ""，调用方直接判断 isNotBlank() */
    public String getUserQrCode() {
        return userQrCode == null ? "" : userQrCode;
    }
}
