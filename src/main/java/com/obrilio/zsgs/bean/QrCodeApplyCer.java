/*
 * Holds eight text values for one record, with a getter and setter for each and no other logic.
 * Every setter stores an empty string in place of null, and every getter also returns an empty
 * string for a null field. Callers can therefore use the values without null checks, even when a
 * field was never set.
 */
package com.obrilio.zsgs.bean;

public class QrCodeApplyCer {

    private String name;
    private String paper;
    private String paperNumber;
    private String url;
    private String time;
    private String area;
    private String signature;
    private String phone;

    /**
     * The getter repeats the null check because a field that no setter has touched still holds
     * Java's default null, for example right after construction.
     */
    public String getName() {
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public String getPaper() {
        return paper == null ? "" : paper;
    }

    public void setPaper(String paper) {
        this.paper = paper == null ? "" : paper;
    }

    public String getPaperNumber() {
        return paperNumber == null ? "" : paperNumber;
    }

    public void setPaperNumber(String paperNumber) {
        this.paperNumber = paperNumber == null ? "" : paperNumber;
    }

    public String getUrl() {
        return url == null ? "" : url;
    }

    public void setUrl(String url) {
        this.url = url == null ? "" : url;
    }

    public String getTime() {
        return time == null ? "" : time;
    }

    public void setTime(String time) {
        this.time = time == null ? "" : time;
    }

    public String getArea() {
        return area == null ? "" : area;
    }

    public void setArea(String area) {
        this.area = area == null ? "" : area;
    }

    public String getSignature() {
        return signature == null ? "" : signature;
    }

    public void setSignature(String signature) {
        this.signature = signature == null ? "" : signature;
    }

    public String getPhone() {
        return phone == null ? "" : phone;
    }

    public void setPhone(String phone) {
        this.phone = phone == null ? "" : phone;
    }
}
