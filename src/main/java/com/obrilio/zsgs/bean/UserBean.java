/*
 * Models a user result: a success flag, a token, identifying strings for an enterprise and a
 * nested EntUserBean with account and enterprise details. Gson reads it from JSON through field
 * names and @SerializedName. Each member only stores or returns its field. In EntUserBean,
 * weiXinId and alipayId turn null into an empty string both when set and when read; every other
 * getter at either level can return null.
 */
package com.obrilio.zsgs.bean;

import com.google.gson.annotations.SerializedName;

public class UserBean {

    private boolean success;
    /**
     * Plain String with no default; getToken returns null when the reply had no token.
     */
    private String token;

    private String entName;             //杭州团体 用户注册成功后得到的字段
    private String regNo;               //杭州团体 用户注册成功后得到的字段
    /**
     * The annotation fixes the JSON key as uniScId, so renaming the Java field keeps reading the
     * same key. The nested EntUserBean uses uniScID for its field of the same name.
     */
    @SerializedName("uniScId")          //杭州团体 用户注册成功后得到的字段
    private String uniScId;             //杭州团体 用户注册成功后得到的字段
    /**
     * Like regNo, independent of the EntUserBean field of the same name. The two are bound from
     * different levels of the reply, and nothing here keeps them equal.
     */
    private String userFrom;            //用来区分 用户注册成功后得到的字段
    private String flowTypeSign;        //宁波老网上開業签名流程 是否进行签名 与外部流程结合
    /**
     * Null when the reply has no entUser object, so code reading nested values such as
     * getEntUser().getUsername() must check it first.
     */
    private EntUserBean entUser;        //旧版 用户注册成功后得到的字段

    /**
     * Stored and returned as a String, not a boolean, so a flag value is compared as text, for
     * example "true".equals(getFlowTypeSign()).
     */
    public String getFlowTypeSign() {
        return flowTypeSign;
    }

    public void setFlowTypeSign(String flowTypeSign) {
        this.flowTypeSign = flowTypeSign;
    }

    public EntUserBean getEntUser() {
        return entUser;
    }

    public void setEntUser(EntUserBean entUser) {
        this.entUser = entUser;
    }

    public String getUserFrom() {
        return userFrom;
    }

    public void setUserFrom(String userFrom) {
        this.userFrom = userFrom;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getEntName() {
        return entName;
    }

    public void setEntName(String entName) {
        this.entName = entName;
    }

    public String getRegNo() {
        return regNo;
    }

    public void setRegNo(String regNo) {
        this.regNo = regNo;
    }

    public String getUniScId() {
        return uniScId;
    }

    public void setUniScId(String uniScId) {
        this.uniScId = uniScId;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Nested account record. All fields are Strings, including ones like isRead and newEnt, so
     * their values are compared as text; only weiXinId and alipayId have null defaults.
     */
    public static class EntUserBean {
        private String ageaddr;
        private String agepostcode;
        private String weiXinId;//微信id
        private String alipayId;
        private String bsnum;
        /**
         * Gson matches names case-sensitively by default. Without this annotation the JSON key
         * cerDN would not fill cerDn, and getCerDn() would return null.
         */
        @SerializedName("cerDN")
        private String cerDn;
        private String elename;
        private String elepaper;
        private String elepapernumber;
        private String email;
        private String gender;
        private String id;
        private String incaddr;
        private String incemail;
        private String incname;
        private String incphone;
        private String inctype;
        private String isRead;
        private String itemcode;
        private String leRep;
        private String legCerNo;
        private String legCerType;
        private String marpid;
        private String newEnt;
        private String password;
        private String regNo;
        private String tel;
        /**
         * Here the JSON key is uniScID with a capital D, unlike the outer UserBean, which reads
         * uniScId. A nested object sending uniScId leaves this field null.
         */
        @SerializedName("uniScID")
        private String uniScId;
        private String userFrom;
        private String userType;
        private String username;

        /**
         * Both accessors map null to "", so setAlipayId(null) followed by getAlipayId() returns an
         * empty string, and weiXinId behaves the same way.
         */
        public String getAlipayId() {
            return alipayId == null ? "" : alipayId;
        }

        public void setAlipayId(String alipayId) {
            this.alipayId = alipayId == null ? "" : alipayId;
        }

        public String getWeiXinId() {
            return weiXinId == null ? "" : weiXinId;
        }

        public void setWeiXinId(String weiXinId) {
            this.weiXinId = weiXinId == null ? "" : weiXinId;
        }

        public String getAgeaddr() {
            return ageaddr;
        }

        public void setAgeaddr(String ageaddr) {
            this.ageaddr = ageaddr;
        }

        public String getAgepostcode() {
            return agepostcode;
        }

        public void setAgepostcode(String agepostcode) {
            this.agepostcode = agepostcode;
        }

        public String getBsnum() {
            return bsnum;
        }

        public void setBsnum(String bsnum) {
            this.bsnum = bsnum;
        }

        public String getCerDn() {
            return cerDn;
        }

        public void setCerDn(String cerDn) {
            this.cerDn = cerDn;
        }

        public String getElename() {
            return elename;
        }

        public void setElename(String elename) {
            this.elename = elename;
        }

        public String getElepaper() {
            return elepaper;
        }

        public void setElepaper(String elepaper) {
            this.elepaper = elepaper;
        }

        public String getElepapernumber() {
            return elepapernumber;
        }

        public void setElepapernumber(String elepapernumber) {
            this.elepapernumber = elepapernumber;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getIncaddr() {
            return incaddr;
        }

        public void setIncaddr(String incaddr) {
            this.incaddr = incaddr;
        }

        public String getIncemail() {
            return incemail;
        }

        public void setIncemail(String incemail) {
            this.incemail = incemail;
        }

        public String getIncname() {
            return incname;
        }

        public void setIncname(String incname) {
            this.incname = incname;
        }

        public String getIncphone() {
            return incphone;
        }

        public void setIncphone(String incphone) {
            this.incphone = incphone;
        }

        public String getInctype() {
            return inctype;
        }

        public void setInctype(String inctype) {
            this.inctype = inctype;
        }

        public String getIsRead() {
            return isRead;
        }

        public void setIsRead(String isRead) {
            this.isRead = isRead;
        }

        public String getItemcode() {
            return itemcode;
        }

        public void setItemcode(String itemcode) {
            this.itemcode = itemcode;
        }

        public String getLeRep() {
            return leRep;
        }

        public void setLeRep(String leRep) {
            this.leRep = leRep;
        }

        public String getLegCerNo() {
            return legCerNo;
        }

        public void setLegCerNo(String legCerNo) {
            this.legCerNo = legCerNo;
        }

        public String getLegCerType() {
            return legCerType;
        }

        public void setLegCerType(String legCerType) {
            this.legCerType = legCerType;
        }

        public String getMarpid() {
            return marpid;
        }

        public void setMarpid(String marpid) {
            this.marpid = marpid;
        }

        public String getNewEnt() {
            return newEnt;
        }

        public void setNewEnt(String newEnt) {
            this.newEnt = newEnt;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getRegNo() {
            return regNo;
        }

        public void setRegNo(String regNo) {
            this.regNo = regNo;
        }

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        public String getUniScId() {
            return uniScId;
        }

        public void setUniScId(String uniScId) {
            this.uniScId = uniScId;
        }

        public String getUserFrom() {
            return userFrom;
        }

        public void setUserFrom(String userFrom) {
            this.userFrom = userFrom;
        }

        public String getUserType() {
            return userType;
        }

        public void setUserType(String userType) {
            this.userType = userType;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }
}
