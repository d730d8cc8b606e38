/*
 * Holds one query reply, read from JSON by Gson: a message, a success flag and a list of
 * InfoListBean entries, each describing one business record. The getters pass most values through
 * as they arrived, but a few substitute defaults for null. flowType becomes "02", and the three
 * Boolean flags become false. Callers read the list and then each entry's fields; no field depends
 * on another, and nothing here calls the server.
 */
package com.obrilio.zsgs.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CompanyList2 {

    /**
     * msg : 查询成功
     * success : true
     */

    private String msg;
    /**
     * A primitive, so when the reply lacks this key it reads as false, not null.
     */
    private boolean success;
    /**
     * Gson fills this from the key InfoList with a capital I; if that key is absent, the list
     * stays null rather than empty, so callers must check before iterating.
     */
    @SerializedName("InfoList")
    private List<InfoListBean> infoList;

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

    public List<InfoListBean> getInfoList() {
        return infoList;
    }

    public void setInfoList(List<InfoListBean> infoList) {
        this.infoList = infoList;
    }

    /**
     * One record of the list. Fields are almost all Strings, so flag-like values such as the "0"
     * shown for allowReSub or isBoHui in the sample must be compared as text.
     */
    public static class InfoListBean {
        /**
         * allowReSub : 0
         * busiType : 02
         * date : 20200107
         * entType : 1100
         * entTypeName : 内资公司
         * isBoHui : 0
         * isNextFlow : 0
         * jxbl : 0
         * nameState : 1
         * printNameDatum : C
         * showPrint : 0
         * state : 0
         * status : 0
         */
        private String allowReSub;
        private String blicId;
        private String busiId;
        private String busiType;
        /**
         * Kept as text; the sample value has eight digits and is never parsed here.
         */
        private String date;
        private String entType;
        private String entTypeName;
        private String isBoHui;
        private String isNextFlow;
        private String jxbl;
        private String name;
        private String nameId;
        private String nameRegOrgId;
        private String nameState;
        private String netId;
        private String orgname;
        private String printNameDatum;
        private String showPrint;
        private String sqr;
        private String state;
        private String status;
        private String userId;
        private String wh;
        private String wtUserId;
        private String flowType;
        /**
         * hasHztzs, hasDzyyzz and yzId are public, so code that reads them directly sees null
         * where the getters would give false.
         */
        public Boolean hasHztzs;
        public Boolean hasDzyyzz;
        public String yzId;
        private String hasWp;
        //是否不显示营业执照
        private Boolean noDisplayYyzz;
        //签名方式
        private String signWay;

        private String isEle;
        //名称预核准id
        private String namePreId;
        //企业名称一码通标识符
        private String nameMsh;

        /**
         * A null flowType is reported as "02", so callers never see null from this getter.
         */
        public String getFlowType() {
            return flowType == null ? "02" : flowType;
        }

        /**
         * Stores null unchanged; the getter then maps it back to "02" on the next read.
         */
        public void setFlowType(String flowType) {
            this.flowType = flowType;
        }


        /**
         * Turns a null flag into false, so a reply without this key reads as "no". The boxed
         * return type still allows callers to unbox it safely.
         */
        public Boolean getHasHztzs() {
            return hasHztzs == null ? false : hasHztzs;
        }

        public void setHasHztzs(Boolean hasHztzs) {
            this.hasHztzs = hasHztzs;
        }

        /**
         * Same null-to-false rule as getHasHztzs.
         */
        public Boolean getHasDzyyzz() {
            return hasDzyyzz == null ? false : hasDzyyzz;
        }

        public void setHasDzyyzz(Boolean hasDzyyzz) {
            this.hasDzyyzz = hasDzyyzz;
        }

        public String getYzId() {
            return yzId;
        }

        public void setYzId(String yzId) {
            this.yzId = yzId;
        }

        public String getHasWp() {
            return hasWp;
        }

        public void setHasWp(String hasWp) {
            this.hasWp = hasWp;
        }

        /**
         * Returns false when the key was missing. Because the setter takes a primitive, the field
         * can only be null if it was never set and never filled from JSON.
         */
        public Boolean isNoDisplayYyzz() {
            return noDisplayYyzz == null ? false : noDisplayYyzz;
        }

        public void setNoDisplayYyzz(boolean noDisplayYyzz) {
            this.noDisplayYyzz = noDisplayYyzz;
        }

        /**
         * No default here, unlike flowType, so signWay can be null when the reply omits it.
         */
        public String getSignWay() {
            return signWay;
        }

        public void setSignWay(String signWay) {
            this.signWay = signWay;
        }

        public String getBlicId() {
            return blicId;
        }

        public void setBlicId(String blicId) {
            this.blicId = blicId;
        }

        public String getNameMsh() {
            return nameMsh;
        }

        public void setNameMsh(String nameMsh) {
            this.nameMsh = nameMsh;
        }

        public String getNamePreId() {
            return namePreId;
        }

        public void setNamePreId(String namePreId) {
            this.namePreId = namePreId;
        }

        public String getIsEle() {
            return isEle;
        }

        public void setIsEle(String isEle) {
            this.isEle = isEle;
        }


        public String getAllowReSub() {
            return allowReSub;
        }

        public void setAllowReSub(String allowReSub) {
            this.allowReSub = allowReSub;
        }


        public String getBusiId() {
            return busiId;
        }

        public void setBusiId(String busiId) {
            this.busiId = busiId;
        }

        public String getBusiType() {
            return busiType;
        }

        public void setBusiType(String busiType) {
            this.busiType = busiType;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getEntType() {
            return entType;
        }

        public void setEntType(String entType) {
            this.entType = entType;
        }

        public String getEntTypeName() {
            return entTypeName;
        }

        public void setEntTypeName(String entTypeName) {
            this.entTypeName = entTypeName;
        }

        public String getIsBoHui() {
            return isBoHui;
        }

        public void setIsBoHui(String isBoHui) {
            this.isBoHui = isBoHui;
        }

        public String getIsNextFlow() {
            return isNextFlow;
        }

        public void setIsNextFlow(String isNextFlow) {
            this.isNextFlow = isNextFlow;
        }

        public String getJxbl() {
            return jxbl;
        }

        public void setJxbl(String jxbl) {
            this.jxbl = jxbl;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNameId() {
            return nameId;
        }

        public void setNameId(String nameId) {
            this.nameId = nameId;
        }

        public String getNameRegOrgId() {
            return nameRegOrgId;
        }

        public void setNameRegOrgId(String nameRegOrgId) {
            this.nameRegOrgId = nameRegOrgId;
        }

        public String getNameState() {
            return nameState;
        }

        public void setNameState(String nameState) {
            this.nameState = nameState;
        }

        public String getNetId() {
            return netId;
        }

        public void setNetId(String netId) {
            this.netId = netId;
        }

        public String getOrgname() {
            return orgname;
        }

        public void setOrgname(String orgname) {
            this.orgname = orgname;
        }

        public String getPrintNameDatum() {
            return printNameDatum;
        }

        public void setPrintNameDatum(String printNameDatum) {
            this.printNameDatum = printNameDatum;
        }

        public String getShowPrint() {
            return showPrint;
        }

        public void setShowPrint(String showPrint) {
            this.showPrint = showPrint;
        }

        public String getSqr() {
            return sqr;
        }

        public void setSqr(String sqr) {
            this.sqr = sqr;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getWh() {
            return wh;
        }

        public void setWh(String wh) {
            this.wh = wh;
        }

        public String getWtUserId() {
            return wtUserId;
        }

        public void setWtUserId(String wtUserId) {
            this.wtUserId = wtUserId;
        }

        /**
         * Prints raw field values rather than going through the getters, so a missing Boolean flag
         * shows as "null" where its getter returns false.
         */
        @Override
        public String toString() {
            return "InfoListBean{" +
                    "allowReSub='" + allowReSub + '\'' +
                    ", busiId='" + busiId + '\'' +
                    ", busiType='" + busiType + '\'' +
                    ", date='" + date + '\'' +
                    ", entType='" + entType + '\'' +
                    ", entTypeName='" + entTypeName + '\'' +
                    ", isBoHui='" + isBoHui + '\'' +
                    ", isNextFlow='" + isNextFlow + '\'' +
                    ", jxbl='" + jxbl + '\'' +
                    ", name='" + name + '\'' +
                    ", nameId='" + nameId + '\'' +
                    ", nameRegOrgId='" + nameRegOrgId + '\'' +
                    ", nameState='" + nameState + '\'' +
                    ", netId='" + netId + '\'' +
                    ", orgname='" + orgname + '\'' +
                    ", printNameDatum='" + printNameDatum + '\'' +
                    ", showPrint='" + showPrint + '\'' +
                    ", sqr='" + sqr + '\'' +
                    ", state='" + state + '\'' +
                    ", status='" + status + '\'' +
                    ", userId='" + userId + '\'' +
                    ", wh='" + wh + '\'' +
                    ", wtUserId='" + wtUserId + '\'' +
                    ", hasHztzs=" + hasHztzs +
                    ", hasDzyyzz=" + hasDzyyzz +
                    ", yzId='" + yzId + '\'' +
                    ", hasWp='" + hasWp + '\'' +
                    ", noDisplayYyzz=" + noDisplayYyzz +
                    ", signWay='" + signWay + '\'' +
                    ", blicId='" + blicId + '\'' +
                    ", nameMsh='" + nameMsh + '\'' +
                    ", namePreId='" + namePreId + '\'' +
                    ", isEle='" + isEle + '\'' +
                    '}';
        }
    }
}
