/*
 * Mutable holder filled field by field through setters. Every value is a plain string that stays
 * null until it is set, with no check on format or emptiness.
 */
package com.fentador.qcdzhapp.bean;

/**
 * 签名人的实名信息：姓名、证件号、证件类型、手机号。
 */
public class PersonInfo {

    private String name;
    private String cerNo;
    private String certType;
    private String phone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCerNo() {
        return cerNo;
    }

    public void setCerNo(String cerNo) {
        this.cerNo = cerNo;
    }

    public String getCertType() {
        return certType;
    }

    public void setCertType(String certType) {
        this.certType = certType;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
