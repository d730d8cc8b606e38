/*
 * Device query response. Gson fills scueess from whichever of the three accepted keys appears and
 * leaves it false when none does; if several appear, the last one read wins. obj holds entries
 * with an id and a registration time.
 */
package com.fentador.qcdzhapp.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 北京CA设备信息（queryMssgUserMobile.action 的返回值），Kotlin 中读作 isScueess / obj。
 */
public class NewBjcaDeviceBean {

    /** 成功标志；服务端的键名拼写不一，三种都接受 */
    @SerializedName(value = "scueess", alternate = {"success", "succss"})
    private boolean scueess;
    /**
     * Null when the response has no obj key, which is different from an empty list.
     */
    private List<ObjBean> obj;

    public boolean isScueess() {
        return scueess;
    }

    public List<ObjBean> getObj() {
        return obj;
    }

    public static class ObjBean {
        /** 设备id */
        private String id;
        /** 登记时间，yyyy-MM-dd HH:mm:ss */
        private String date;

        public String getId() {
            return id;
        }

        public String getDate() {
            return date;
        }
    }
}
