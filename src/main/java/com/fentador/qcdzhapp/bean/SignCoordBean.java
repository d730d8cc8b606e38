/*
 * Mutable counterpart of the coordinate response, without success or msg. Each setter stores one
 * string unchecked, so nothing here enforces that x1 and y1 lie right of and below x0 and y0, or
 * that the page number is numeric.
 */
package com.fentador.qcdzhapp.bean;

/**
 * 由签名位置接口算出的签名框：页码与左上角 (x0, y0)、右下角 (x1, y1)。
 */
public class SignCoordBean {

    private String pageNum;
    private String x0;
    private String y0;
    private String x1;
    private String y1;

    public String getPageNum() {
        return pageNum;
    }

    public void setPageNum(String pageNum) {
        this.pageNum = pageNum;
    }

    public String getX0() {
        return x0;
    }

    public void setX0(String x0) {
        this.x0 = x0;
    }

    public String getY0() {
        return y0;
    }

    public void setY0(String y0) {
        this.y0 = y0;
    }

    public String getX1() {
        return x1;
    }

    public void setX1(String x1) {
        this.x1 = x1;
    }

    public String getY1() {
        return y1;
    }

    public void setY1(String y1) {
        this.y1 = y1;
    }
}
