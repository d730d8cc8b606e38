/*
 * Groups a success flag, a SignPersonBean payload and a message into one result object.
 */
package com.obrilio.zsgs.bean;

import com.fentador.qcdzhapp.bean.SignPersonBean;
import android.text.TextUtils;

public class QrCodeSignBean {

    private boolean success;
    private SignPersonBean object;
    private String msg;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public SignPersonBean getObject() {
        return object;
    }

    public void setObject(SignPersonBean object) {
        this.object = object;
    }

    public String getMsg() {
        // TextUtils.isEmpty is true for both null and "", so an unset or blank msg yields the
        // fixed fallback text.
        return TextUtils.isEmpty(msg) ? "获取签名信息失败" : msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

}
