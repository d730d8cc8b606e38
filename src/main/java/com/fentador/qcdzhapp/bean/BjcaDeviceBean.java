/*
 * Device list response holding a success flag and entries with an id and a registration time
 * string. Nothing here initializes data, so it stays null unless the parser sets it.
 */
package com.fentador.qcdzhapp.bean;

import java.util.List;

/**
 * 服务端登记的北京CA设备列表（checkBjca 的返回值）。
 */
public class BjcaDeviceBean {

    private boolean success;
    private List<DataBean> data;

    public boolean isSuccess() {
        return success;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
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
