/*
 * Read-only response carrying success, msg and the signature box. The page number and coordinates
 * stay strings, so any numeric use needs parsing first.
 */
package com.fentador.qcdzhapp.bean;

/**
 * 签名位置：页码 pagenum 与签名框的左上角 (x0, y0)、右下角 (x1, y1)，均为字符串。
 */
public class SignCoodr {

    private boolean success;
    private String msg;
    private String pagenum;
    private String x0;
    private String y0;
    private String x1;
    private String y1;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public String getPagenum() {
        return pagenum;
    }

    public String getX0() {
        return x0;
    }

    public String getY0() {
        return y0;
    }

    public String getX1() {
        return x1;
    }

    public String getY1() {
        return y1;
    }
}
