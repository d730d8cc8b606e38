/*
 * Models a result that lists signers: a success flag, a message and a list of AllsignBean entries,
 * each describing one signer in text fields plus an optional nested ReplaceBean. Only getPosition,
 * getCerType and getRealNameAuth substitute a default for null. Every other getter, including the
 * outer getMsg, returns null for a field that was never filled. Apart from those defaults and
 * AllsignBean.toString, each method only reads or writes one field.
 */
package com.obrilio.zsgs.bean;

import java.util.List;

/**
 * 签名人bean
 */
public class SignPerson {
    
    private boolean success;
    private String msg;
    /**
     * getAllsign returns this same list object, not a copy, so adding or removing entries through
     * the returned list changes this bean; it is null until set.
     */
    private List<AllsignBean> allsign;
    
    public boolean isSuccess() {
        return success;
    }
    
    public void setSuccess(boolean success) {
        this.success = success;
    }
    
    /**
     * No fallback text here, unlike QrCodeSignBean and SignLocation, so msg can be null.
     */
    public String getMsg() {
        return msg;
    }
    
    public void setMsg(String msg) {
        this.msg = msg;
    }
    
    public List<AllsignBean> getAllsign() {
        return allsign;
    }
    
    public void setAllsign(List<AllsignBean> allsign) {
        this.allsign = allsign;
    }
    
    /**
     * One signer entry. Every field except entRepresentative is a String, so values such as
     * signOrder, signPeoNum or pageOrderNum sort and compare as text, where "10" comes before "9",
     * unless a caller parses them first.
     */
    public static class AllsignBean {
        
        private String busId;
        private String cerno;
        private String cernoKey;
        private String email;
        /**
         * Null when the entry has none. toString adds it by string concatenation, which prints
         * either null or ReplaceBean's inherited Object.toString, since ReplaceBean does not
         * override it.
         */
        private ReplaceBean entRepresentative;
        private String id;
        private String keyWord;
        private String mobtel;
        private String name;
        private String pageOrderNum;
        private String position;
        private String positionName;
        private String signInfoType;
        private String signOrder;
        private String signPeoNum;
        private String signed;
        private String timeKey;
        private String timestamp;
        private String cerType;     //证件类型 新安
        private String realNameAuth;    //是否 一证通验证
        
        /**
         * There is no setter, so realNameAuth gets a value only through a direct write to the
         * private field, such as reflective JSON binding performs. With no such write this always
         * returns "0".
         */
        public String getRealNameAuth() {
            return realNameAuth == null ? "0" : realNameAuth;
        }
        
        /**
         * The setter stores null unchanged, so after setCerType(null) the field is null again and
         * this getter returns "10"; only a non-null value overrides that default.
         */
        public String getCerType() {
            return cerType == null ? "10" : cerType;
        }
        
        public void setCerType(String cerType) {
            this.cerType = cerType;
        }
        
        public String getBusId() {
            return busId;
        }
        
        public void setBusId(String busId) {
            this.busId = busId;
        }
        
        public String getCerno() {
            return cerno;
        }
        
        public void setCerno(String cerno) {
            this.cerno = cerno;
        }
        
        public String getCernoKey() {
            return cernoKey;
        }
        
        public void setCernoKey(String cernoKey) {
            this.cernoKey = cernoKey;
        }
        
        public String getEmail() {
            return email;
        }
        
        public void setEmail(String email) {
            this.email = email;
        }
        
        public ReplaceBean getEntRepresentative() {
            return entRepresentative;
        }
        
        public void setEntRepresentative(ReplaceBean entRepresentative) {
            this.entRepresentative = entRepresentative;
        }
        
        public String getId() {
            return id;
        }
        
        public void setId(String id) {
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
        
        public String getPageOrderNum() {
            return pageOrderNum;
        }
        
        public void setPageOrderNum(String pageOrderNum) {
            this.pageOrderNum = pageOrderNum;
        }
        
        /**
         * The setter keeps null, but this getter maps it to "". After setPosition(null),
         * getPosition() returns an empty string while toString prints position='null'.
         */
        public String getPosition() {
            return position == null ? "" : position;
        }
        
        public void setPosition(String position) {
            this.position = position;
        }
        
        public String getPositionName() {
            return positionName;
        }
        
        public void setPositionName(String positionName) {
            this.positionName = positionName;
        }
        
        public String getSignInfoType() {
            return signInfoType;
        }
        
        public void setSignInfoType(String signInfoType) {
            this.signInfoType = signInfoType;
        }
        
        public String getSignOrder() {
            return signOrder;
        }
        
        public void setSignOrder(String signOrder) {
            this.signOrder = signOrder;
        }
        
        public String getSignPeoNum() {
            return signPeoNum;
        }
        
        public void setSignPeoNum(String signPeoNum) {
            this.signPeoNum = signPeoNum;
        }
        
        public String getSigned() {
            return signed;
        }
        
        public void setSigned(String signed) {
            this.signed = signed;
        }
        
        public String getTimeKey() {
            return timeKey;
        }
        
        public void setTimeKey(String timeKey) {
            this.timeKey = timeKey;
        }
        
        public String getTimestamp() {
            return timestamp;
        }
        
        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }
        
        /**
         * Prints raw field values, not getter results, so defaults do not show. With cerType unset
         * this prints cerType='null' though getCerType() returns "10", and realNameAuth='null'
         * though its getter returns "0".
         */
        @Override
        public String toString() {
            return "AllsignBean{" +
                    "busId='" + busId + '\'' +
                    ", cerno='" + cerno + '\'' +
                    ", cernoKey='" + cernoKey + '\'' +
                    ", email='" + email + '\'' +
                    ", entRepresentative=" + entRepresentative +
                    ", id='" + id + '\'' +
                    ", keyWord='" + keyWord + '\'' +
                    ", mobtel='" + mobtel + '\'' +
                    ", name='" + name + '\'' +
                    ", pageOrderNum='" + pageOrderNum + '\'' +
                    ", position='" + position + '\'' +
                    ", positionName='" + positionName + '\'' +
                    ", signInfoType='" + signInfoType + '\'' +
                    ", signOrder='" + signOrder + '\'' +
                    ", signPeoNum='" + signPeoNum + '\'' +
                    ", signed='" + signed + '\'' +
                    ", timeKey='" + timeKey + '\'' +
                    ", timestamp='" + timestamp + '\'' +
                    ", cerType='" + cerType + '\'' +
                    ", realNameAuth='" + realNameAuth + '\'' +
                    '}';
        }
        
        /**
         * Nested object held in AllsignBean.entRepresentative. Its six String fields have plain
         * accessors with no null defaults, and it defines no toString of its own.
         */
        public static class ReplaceBean {
            /**
             * busiId : d097b69a-5e8b-4f18-9924-8880d12cbbbe
             * entRepCerNo :
             * entRepName :
             * entRepType :
             * id :
             * sendMsgId :
             */
            
            private String busiId;
            private String entRepCerNo;
            private String entRepName;
            private String entRepType;
            /**
             * Independent of the enclosing AllsignBean.id; the two are separate fields read
             * through different getters.
             */
            private String id;
            private String sendMsgId;
            
            public String getBusiId() {
                return busiId;
            }
            
            public void setBusiId(String busiId) {
                this.busiId = busiId;
            }
            
            public String getEntRepCerNo() {
                return entRepCerNo;
            }
            
            public void setEntRepCerNo(String entRepCerNo) {
                this.entRepCerNo = entRepCerNo;
            }
            
            public String getEntRepName() {
                return entRepName;
            }
            
            public void setEntRepName(String entRepName) {
                this.entRepName = entRepName;
            }
            
            public String getEntRepType() {
                return entRepType;
            }
            
            public void setEntRepType(String entRepType) {
                this.entRepType = entRepType;
            }
            
            public String getId() {
                return id;
            }
            
            public void setId(String id) {
                this.id = id;
            }
            
            public String getSendMsgId() {
                return sendMsgId;
            }
            
            public void setSendMsgId(String sendMsgId) {
                this.sendMsgId = sendMsgId;
            }
        }
    }
}
