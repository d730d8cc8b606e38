/*
 * Carries signing data for a PDF: its path and version, a business id and link, a result code and
 * message, a list of integer lists for positions, and two nested beans. SendMsgBean holds one
 * signer's details and EntRepresentativeBean an enterprise representative's. @Keep on each class
 * tells shrinkers such as R8 to retain the class and its members, so access by member name through
 * reflection still finds them. Every accessor is a plain getter or setter, except two getters that
 * default a type code to "10".
 */
package com.obrilio.zsgs.bean;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class FddSignInfo {

    private String signType;
    private String busiId;
    private String pdfPath;
    private String pdfVersion;
    private SendMsgBean sendMsg;
    private EntRepresentativeBean entRepresentative;
    private String code;
    private String msg;
    private String busiLink;
    /**
     * Returned by getPostions as the same stored list reference, so changes a caller makes to it
     * show up in this object. The field is null when never set.
     */
    private List<List<Integer>> postions;

    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public String getBusiId() {
        return busiId;
    }

    public void setBusiId(String busiId) {
        this.busiId = busiId;
    }

    public String getPdfPath() {
        return pdfPath;
    }

    public void setPdfPath(String pdfPath) {
        this.pdfPath = pdfPath;
    }

    public String getPdfVersion() {
        return pdfVersion;
    }

    public void setPdfVersion(String pdfVersion) {
        this.pdfVersion = pdfVersion;
    }

    public SendMsgBean getSendMsg() {
        return sendMsg;
    }

    public void setSendMsg(SendMsgBean sendMsg) {
        this.sendMsg = sendMsg;
    }

    public EntRepresentativeBean getEntRepresentative() {
        return entRepresentative;
    }

    public void setEntRepresentative(EntRepresentativeBean entRepresentative) {
        this.entRepresentative = entRepresentative;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getBusiLink() {
        return busiLink;
    }

    public void setBusiLink(String busiLink) {
        this.busiLink = busiLink;
    }

    public List<List<Integer>> getPostions() {
        return postions;
    }

    public void setPostions(List<List<Integer>> postions) {
        this.postions = postions;
    }

    /**
     * The numeric fields are primitives, so a missing value reads as 0 and cannot be told apart
     * from an explicit zero.
     */
    @Keep
    public static class SendMsgBean {

        private String realNameAuth;
        private String signed;
        private int signOrder;
        private String signInfoType;
        private String name;
        private String position;
        private String mobtel;
        private String cerType;
        private String cerno;
        /**
         * A long, so a missing value reads as 0.
         */
        private long busId;
        private long timestamp;

        private int pageOrderNum;
        private String email;
        private String positionChange;
        private String positionName;
        private String keyWord;
        private long id;

        public long getBusId() {
            return busId;
        }

        public void setBusId(long busId) {
            this.busId = busId;
        }

        public String getCerno() {
            return cerno;
        }

        public void setCerno(String cerno) {
            this.cerno = cerno;
        }

        /**
         * Returns "10" while cerType is null. The setter stores null unchanged, so
         * setCerType(null) brings the "10" default back.
         */
        public String getCerType() {
            return cerType == null ? "10" : cerType;
        }


        public void setCerType(String cerType) {
            this.cerType = cerType;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getKeyWord() {
            return keyWord;
        }

        public void setKeyWord(String keyWord) {
            this.keyWord = keyWord;
        }

        public String getMobtel() {
            return mobtel;
        }

        public void setMobtel(String mobtel) {
            this.mobtel = mobtel;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getPageOrderNum() {
            return pageOrderNum;
        }

        public void setPageOrderNum(int pageOrderNum) {
            this.pageOrderNum = pageOrderNum;
        }

        public String getPosition() {
            return position;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public String getPositionChange() {
            return positionChange;
        }

        public void setPositionChange(String positionChange) {
            this.positionChange = positionChange;
        }

        public String getPositionName() {
            return positionName;
        }

        public void setPositionName(String positionName) {
            this.positionName = positionName;
        }

        public String getRealNameAuth() {
            return realNameAuth;
        }

        public void setRealNameAuth(String realNameAuth) {
            this.realNameAuth = realNameAuth;
        }

        public String getSignInfoType() {
            return signInfoType;
        }

        public void setSignInfoType(String signInfoType) {
            this.signInfoType = signInfoType;
        }

        public int getSignOrder() {
            return signOrder;
        }

        public void setSignOrder(int signOrder) {
            this.signOrder = signOrder;
        }

        public String getSigned() {
            return signed;
        }

        public void setSigned(String signed) {
            this.signed = signed;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }
    }

    @Keep
    public static class EntRepresentativeBean {

        private String entRepName;
        private String entRepCerNo;
        private String entRepType;

        public String getEntRepName() {
            return entRepName;
        }

        public void setEntRepName(String entRepName) {
            this.entRepName = entRepName;
        }

        public String getEntRepCerNo() {
            return entRepCerNo;
        }

        public void setEntRepCerNo(String entRepCerNo) {
            this.entRepCerNo = entRepCerNo;
        }

        /**
         * Uses the same "10" default as getCerType when the field is null, and setEntRepType(null)
         * restores it.
         */
        public String getEntRepType() {
            return entRepType == null ? "10" : entRepType;
        }

        public void setEntRepType(String entRepType) {
            this.entRepType = entRepType;
        }
    }
}
