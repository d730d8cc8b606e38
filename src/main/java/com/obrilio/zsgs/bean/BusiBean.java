/*
 * Holds one business-type entry as three strings. Two of them are read and written with null
 * turned into "", and toString prints all three.
 */
package com.obrilio.zsgs.bean;

public class BusiBean {


    /**
     * resname : 内（外）资合并（新设合资）
     * name : 8
     * busiType : 03
     */

    private String resname;
    /**
     * name has plain accessors with no null guard, so it can stay null, while resname and busiType
     * never come back as null.
     */
    private String name;
    private String busiType;

    public String getResname() {
        return resname == null ? "" : resname;
    }

    public void setResname(String resname) {
        this.resname = resname == null ? "" : resname;
    }

    public String getBusiType() {
        return busiType == null ? "" : busiType;
    }

    public void setBusiType(String busiType) {
        this.busiType = busiType == null ? "" : busiType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Prints the raw fields, so a field that was never set shows as "null" here even where its
     * getter would return "".
     */
    @Override
    public String toString() {
        return "BusiBean{" +
                "name='" + name + '\'' +
                ", busiType='" + busiType + '\'' +
                ", resname='" + resname + '\'' +
                '}';
    }
}
