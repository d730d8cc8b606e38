/*
 * Holds a list response: a message, a success flag and a list of DatasBean rows, each row made of
 * string fields plus an Object signPhone. Only leRepName normalises input; every other accessor
 * stores and returns values unchanged, so datas and most row fields may be null.
 */
package com.obrilio.zsgs.bean;

import java.util.List;

public class PdfListBean {

    private String msg;
    private boolean success;
    /**
     * datas is not initialised, so it is null until set. Check it before iterating, even when
     * success is true.
     */
    private List<DatasBean> datas;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<DatasBean> getDatas() {
        return datas;
    }

    public void setDatas(List<DatasBean> datas) {
        this.datas = datas;
    }

    public static class DatasBean {

        private String leRepName;
        private String signName;
        private String cerNo;
        private String busiType;
        private String busiState;
        private String busId;
        private String entName;
        /**
         * signPhone is an Object, so callers must check its runtime type before casting.
         */
        private Object signPhone;

        public String getLeRepName() {
            // Returns "" when the field is null, so this getter never returns null, even when the
            // field was filled by reflection without going through the setter.
            return leRepName == null ? "" : leRepName;
        }

        public void setLeRepName(String leRepName) {
            // Also turns null into "", so once this setter runs the field holds a non-null value.
            this.leRepName = leRepName == null ? "" : leRepName;
        }

        public String getCerNo() {
            return cerNo;
        }

        public void setCerNo(String cerNo) {
            this.cerNo = cerNo;
        }

        public Object getSignPhone() {
            return signPhone;
        }

        public void setSignPhone(Object signPhone) {
            this.signPhone = signPhone;
        }

        public String getBusiType() {
            return busiType;
        }

        public void setBusiType(String busiType) {
            this.busiType = busiType;
        }

        public String getEntName() {
            return entName;
        }

        public void setEntName(String entName) {
            this.entName = entName;
        }

        public String getBusiState() {
            return busiState;
        }

        public void setBusiState(String busiState) {
            this.busiState = busiState;
        }

        public String getSignName() {
            return signName;
        }

        public void setSignName(String signName) {
            this.signName = signName;
        }

        public String getBusId() {
            return busId;
        }

        public void setBusId(String busId) {
            this.busId = busId;
        }
    }
}
