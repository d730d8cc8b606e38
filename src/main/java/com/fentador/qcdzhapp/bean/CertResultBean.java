/*
 * Immutable result: all three values are fixed in the single constructor, and the phone is exposed
 * through getPhone.
 */
package com.fentador.qcdzhapp.bean;

/**
 * 实名认证保存成功后交给 CertCallBack 的结果：手机号、姓名、证件号。
 */
public class CertResultBean {

    private final String phone;
    private final String name;
    private final String paperNumber;

    public CertResultBean(String phone, String name, String paperNumber) {
        this.phone = phone;
        this.name = name;
        this.paperNumber = paperNumber;
    }

    public String getPhone() {
        return phone;
    }
}
