/*
 * Holds one response made of a boolean flag and three nested beans, NameStoreBean, NameDelayBean
 * and PrepareAppBean, each a set of private fields with getters and setters and no other logic.
 * The outer object only keeps references: each setter stores the object it is given and each
 * getter returns that same object, so changes made through a returned nested bean are seen by
 * every holder of it. Under Gson, fields are matched to JSON keys by name, and @SerializedName
 * overrides the key for four PrepareAppBean fields. No call order is required, and any part that
 * is not set stays null.
 */
package com.obrilio.zsgs.bean;

import com.google.gson.annotations.SerializedName;

/**
 * No constructor is declared, so the implicit no-arg constructor is the only one. Gson uses it to
 * create the instance before it sets fields, and new NameDelay() gives an object whose three
 * nested references are null and whose flag is false.
 */
public class NameDelay {

    /**
     * Primitive boolean, so when the JSON has no qxspFlag key Gson leaves it false, and false
     * cannot be told apart from an absent key. Only a Boolean wrapper would show the difference.
     */
    private boolean qxspFlag;
    /**
     * The three nested beans start null and stay null when their JSON key is missing, so callers
     * must check getNameStore(), getNameDelay() and getPrepareApp() before reading through them.
     */
    private NameStoreBean nameStore;
    private NameDelayBean nameDelay;
    private PrepareAppBean prepareApp;

    public boolean isQxspFlag() {
        return qxspFlag;
    }

    public void setQxspFlag(boolean qxspFlag) {
        this.qxspFlag = qxspFlag;
    }

    public NameStoreBean getNameStore() {
        return nameStore;
    }

    public void setNameStore(NameStoreBean nameStore) {
        this.nameStore = nameStore;
    }

    public NameDelayBean getNameDelay() {
        return nameDelay;
    }

    public void setNameDelay(NameDelayBean nameDelay) {
        this.nameDelay = nameDelay;
    }

    public PrepareAppBean getPrepareApp() {
        return prepareApp;
    }

    public void setPrepareApp(PrepareAppBean prepareApp) {
        this.prepareApp = prepareApp;
    }

    /**
     * Static nested class, so it can be built on its own with new NameDelay.NameStoreBean() and
     * needs no enclosing NameDelay.
     */
    public static class NameStoreBean {

        /**
         * agentCerType is spelled with a capital T here, while PrepareAppBean uses agentCertype.
         * Under Gson's default naming each field reads only the key spelled exactly like it, so
         * the two beans expect different JSON keys.
         */
        private String agentCerNo;
        private String agentCerType;
        private String agentName;
        private String allIndSign;
        private String entName;
        private String entTra;
        private String fromType;
        private String grpshForm;
        /**
         * id is kept as a String with no format check. NameDelayBean and PrepareAppBean each carry
         * their own id field, and nothing in this file compares or copies them.
         */
        private String id;
        private String industryCo;
        private String industryKind;
        private String industryPhy;
        private String industrySpe;
        /**
         * The only numeric field in this bean. A missing key leaves it 0, so callers of
         * getInputDateSign() see 0 and absent as the same value.
         */
        private int inputDateSign;
        private String nameDistCode;
        private String nameDistrict;
        private String namekey;
        /**
         * Declared as Object, so Gson's generic Object handling decides the runtime type: JSON
         * null stays null, a string becomes String, a number becomes Double by default, and an
         * object becomes a Map. Callers must test the type before casting.
         */
        private Object netTimestamp;
        private String orgForm;
        private String regOrg;
        private String regOrgid;
        private String remark;
        /**
         * savePerFrom and savePerTo are raw strings with no parsing or ordering check, so they are
         * stored exactly as received. PrepareAppBean has fields with the same names, and nothing
         * keeps the two pairs in step.
         */
        private String savePerFrom;
        private String savePerTo;
        /**
         * timeStamp is a String while netTimestamp is an Object, so the two are read differently
         * even when the JSON holds the same kind of value in both.
         */
        private String timeStamp;
        private String tradPiny;
        private String tradPyShort;

        public String getAgentCerNo() {
            return agentCerNo;
        }

        public void setAgentCerNo(String agentCerNo) {
            this.agentCerNo = agentCerNo;
        }

        public String getAgentCerType() {
            return agentCerType;
        }

        public void setAgentCerType(String agentCerType) {
            this.agentCerType = agentCerType;
        }

        public String getAgentName() {
            return agentName;
        }

        public void setAgentName(String agentName) {
            this.agentName = agentName;
        }

        public String getAllIndSign() {
            return allIndSign;
        }

        public void setAllIndSign(String allIndSign) {
            this.allIndSign = allIndSign;
        }

        public String getEntName() {
            return entName;
        }

        public void setEntName(String entName) {
            this.entName = entName;
        }

        public String getEntTra() {
            return entTra;
        }

        public void setEntTra(String entTra) {
            this.entTra = entTra;
        }

        public String getFromType() {
            return fromType;
        }

        public void setFromType(String fromType) {
            this.fromType = fromType;
        }

        public String getGrpshForm() {
            return grpshForm;
        }

        public void setGrpshForm(String grpshForm) {
            this.grpshForm = grpshForm;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getIndustryCo() {
            return industryCo;
        }

        public void setIndustryCo(String industryCo) {
            this.industryCo = industryCo;
        }

        public String getIndustryKind() {
            return industryKind;
        }

        public void setIndustryKind(String industryKind) {
            this.industryKind = industryKind;
        }

        public String getIndustryPhy() {
            return industryPhy;
        }

        public void setIndustryPhy(String industryPhy) {
            this.industryPhy = industryPhy;
        }

        public String getIndustrySpe() {
            return industrySpe;
        }

        public void setIndustrySpe(String industrySpe) {
            this.industrySpe = industrySpe;
        }

        public int getInputDateSign() {
            return inputDateSign;
        }

        public void setInputDateSign(int inputDateSign) {
            this.inputDateSign = inputDateSign;
        }

        public String getNameDistCode() {
            return nameDistCode;
        }

        public void setNameDistCode(String nameDistCode) {
            this.nameDistCode = nameDistCode;
        }

        public String getNameDistrict() {
            return nameDistrict;
        }

        public void setNameDistrict(String nameDistrict) {
            this.nameDistrict = nameDistrict;
        }

        public String getNamekey() {
            return namekey;
        }

        public void setNamekey(String namekey) {
            this.namekey = namekey;
        }

        /**
         * For a JSON value 1500 this returns Double 1500.0 under Gson's default number handling,
         * so a cast to Long throws ClassCastException. Convert through Number instead, after an
         * instanceof check.
         */
        public Object getNetTimestamp() {
            return netTimestamp;
        }

        public void setNetTimestamp(Object netTimestamp) {
            this.netTimestamp = netTimestamp;
        }

        public String getOrgForm() {
            return orgForm;
        }

        public void setOrgForm(String orgForm) {
            this.orgForm = orgForm;
        }

        public String getRegOrg() {
            return regOrg;
        }

        public void setRegOrg(String regOrg) {
            this.regOrg = regOrg;
        }

        public String getRegOrgid() {
            return regOrgid;
        }

        public void setRegOrgid(String regOrgid) {
            this.regOrgid = regOrgid;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getSavePerFrom() {
            return savePerFrom;
        }

        public void setSavePerFrom(String savePerFrom) {
            this.savePerFrom = savePerFrom;
        }

        public String getSavePerTo() {
            return savePerTo;
        }

        public void setSavePerTo(String savePerTo) {
            this.savePerTo = savePerTo;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public void setTimeStamp(String timeStamp) {
            this.timeStamp = timeStamp;
        }

        public String getTradPiny() {
            return tradPiny;
        }

        public void setTradPiny(String tradPiny) {
            this.tradPiny = tradPiny;
        }

        public String getTradPyShort() {
            return tradPyShort;
        }

        public void setTradPyShort(String tradPyShort) {
            this.tradPyShort = tradPyShort;
        }
    }

    /**
     * Static nested bean held by NameDelay.nameDelay. Its fields are independent of
     * NameStoreBean's even where the names repeat, such as id and remark.
     */
    public static class NameDelayBean {

        /**
         * createDate is an Object, so, like netTimestamp, its runtime type depends on the JSON: a
         * quoted value stays a String and a numeric one arrives as a Double by default.
         */
        private Object createDate;
        private String creater;
        /**
         * delyNum is text, not a number. Arithmetic on it needs an explicit parse such as
         * Integer.parseInt, which throws NumberFormatException on an empty or non-numeric value.
         */
        private String delyNum;
        private String id;
        /**
         * keepEndDateNew and keepEndDateOld are separate strings with no parsing. Nothing here
         * checks that the new value follows the old one or that either one is present.
         */
        private String keepEndDateNew;
        private String keepEndDateOld;
        /**
         * nameId is stored as given. Nothing in this file resolves it or checks it against any
         * other id field.
         */
        private String nameId;
        private String reason;
        private String remark;

        public Object getCreateDate() {
            return createDate;
        }

        public void setCreateDate(Object createDate) {
            this.createDate = createDate;
        }

        public String getCreater() {
            return creater;
        }

        public void setCreater(String creater) {
            this.creater = creater;
        }

        public String getDelyNum() {
            return delyNum;
        }

        public void setDelyNum(String delyNum) {
            this.delyNum = delyNum;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getKeepEndDateNew() {
            return keepEndDateNew;
        }

        public void setKeepEndDateNew(String keepEndDateNew) {
            this.keepEndDateNew = keepEndDateNew;
        }

        public String getKeepEndDateOld() {
            return keepEndDateOld;
        }

        public void setKeepEndDateOld(String keepEndDateOld) {
            this.keepEndDateOld = keepEndDateOld;
        }

        public String getNameId() {
            return nameId;
        }

        public void setNameId(String nameId) {
            this.nameId = nameId;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
    }

    /**
     * Static nested like the other two beans, so it can be created without a NameDelay. Its
     * entName, tradPiny, savePerFrom and savePerTo repeat names from NameStoreBean, but they are
     * separate copies and can hold different values.
     */
    public static class PrepareAppBean {

        private String address;
        private String agentCertype;
        /**
         * Maps the JSON key apprOrgID to apprOrgId. Without the annotation Gson would look for
         * apprOrgId, miss the uppercase key and leave the field null. The same key is used when
         * writing JSON, so output keeps the apprOrgID spelling.
         */
        @SerializedName("apprOrgID")
        private String apprOrgId;
        private String apprOrgName;
        private String busiAreaCode;
        private String businessArea;
        /**
         * Both business dates are Object, so an absent value is null and a present one may be a
         * String, a Double or a Map depending on the JSON. Read them with instanceof checks.
         */
        private Object businessEndDate;
        private Object businessStartDate;
        private String conGro;
        private String domDistrict;
        private String entName;
        private String enterpriseItemType;
        private String enterpriseType;
        private String genBusiArea;
        private String id;
        private String idCardNumber;
        private String idStr;
        private String industryTypeCode;
        private String industryTypeName;
        private String invType;
        /**
         * Reads the key investAmountUSD. The value stays a String, so amounts are never parsed or
         * rounded here, and any numeric work must parse it first.
         */
        @SerializedName("investAmountUSD")
        private String investAmountUsd;
        private String investmoneyCode;
        private String ip;
        /**
         * Reads the key isPCom into a String rather than a boolean, so getIsPcom() returns the raw
         * text and callers must compare it themselves. A JSON true becomes the String "true".
         */
        @SerializedName("isPCom")
        private String isPcom;
        private String itemIndustryTypeCode;
        private String itemIndustryTypeName;
        private String modifyDate;
        private String moneyType;
        private String nameMark;
        private String namePreNo;
        private String nameRevNo;
        private String nameStoreId;
        private String nationality;
        /**
         * netModifyDate is an Object while modifyDate is a String, so the two modification dates
         * go through different Gson paths and may differ in runtime type.
         */
        private Object netModifyDate;
        /**
         * regCapital and regCapitalUsd are two independent strings. Nothing converts one into the
         * other or keeps them equal when one of them is changed.
         */
        private String regCapital;
        /**
         * Reads and writes the key regCapitalUSD while the Java accessors are spelled
         * getRegCapitalUsd and setRegCapitalUsd. Renaming the field leaves the JSON key unchanged
         * as long as the annotation stays.
         */
        @SerializedName("regCapitalUSD")
        private String regCapitalUsd;
        /**
         * regOrgId has no annotation, so its key is exactly regOrgId. NameStoreBean spells its
         * counterpart regOrgid with a lowercase d, and the two keys do not match each other.
         */
        private String regOrgId;
        private String regOrgName;
        private String regionCode;
        private String regionName;
        private String savePerFrom;
        private String savePerTo;
        /**
         * seq and serialNum are Strings, so they sort as text: "10" comes before "9" unless the
         * values are parsed first.
         */
        private String seq;
        private String serialNum;
        /**
         * state accepts any string. No set of allowed values is enforced here.
         */
        private String state;
        private String tradPiny;
        private String useType;
        private String userId;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getAgentCertype() {
            return agentCertype;
        }

        public void setAgentCertype(String agentCertype) {
            this.agentCertype = agentCertype;
        }

        public String getApprOrgId() {
            return apprOrgId;
        }

        public void setApprOrgId(String apprOrgId) {
            this.apprOrgId = apprOrgId;
        }

        public String getApprOrgName() {
            return apprOrgName;
        }

        public void setApprOrgName(String apprOrgName) {
            this.apprOrgName = apprOrgName;
        }

        public String getBusiAreaCode() {
            return busiAreaCode;
        }

        public void setBusiAreaCode(String busiAreaCode) {
            this.busiAreaCode = busiAreaCode;
        }

        public String getBusinessArea() {
            return businessArea;
        }

        public void setBusinessArea(String businessArea) {
            this.businessArea = businessArea;
        }

        public Object getBusinessEndDate() {
            return businessEndDate;
        }

        public void setBusinessEndDate(Object businessEndDate) {
            this.businessEndDate = businessEndDate;
        }

        public Object getBusinessStartDate() {
            return businessStartDate;
        }

        public void setBusinessStartDate(Object businessStartDate) {
            this.businessStartDate = businessStartDate;
        }

        public String getConGro() {
            return conGro;
        }

        public void setConGro(String conGro) {
            this.conGro = conGro;
        }

        public String getDomDistrict() {
            return domDistrict;
        }

        public void setDomDistrict(String domDistrict) {
            this.domDistrict = domDistrict;
        }

        public String getEntName() {
            return entName;
        }

        public void setEntName(String entName) {
            this.entName = entName;
        }

        public String getEnterpriseItemType() {
            return enterpriseItemType;
        }

        public void setEnterpriseItemType(String enterpriseItemType) {
            this.enterpriseItemType = enterpriseItemType;
        }

        public String getEnterpriseType() {
            return enterpriseType;
        }

        public void setEnterpriseType(String enterpriseType) {
            this.enterpriseType = enterpriseType;
        }

        public String getGenBusiArea() {
            return genBusiArea;
        }

        public void setGenBusiArea(String genBusiArea) {
            this.genBusiArea = genBusiArea;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getIdCardNumber() {
            return idCardNumber;
        }

        public void setIdCardNumber(String idCardNumber) {
            this.idCardNumber = idCardNumber;
        }

        public String getIdStr() {
            return idStr;
        }

        public void setIdStr(String idStr) {
            this.idStr = idStr;
        }

        public String getIndustryTypeCode() {
            return industryTypeCode;
        }

        public void setIndustryTypeCode(String industryTypeCode) {
            this.industryTypeCode = industryTypeCode;
        }

        public String getIndustryTypeName() {
            return industryTypeName;
        }

        public void setIndustryTypeName(String industryTypeName) {
            this.industryTypeName = industryTypeName;
        }

        public String getInvType() {
            return invType;
        }

        public void setInvType(String invType) {
            this.invType = invType;
        }

        public String getInvestAmountUsd() {
            return investAmountUsd;
        }

        public void setInvestAmountUsd(String investAmountUsd) {
            this.investAmountUsd = investAmountUsd;
        }

        public String getInvestmoneyCode() {
            return investmoneyCode;
        }

        public void setInvestmoneyCode(String investmoneyCode) {
            this.investmoneyCode = investmoneyCode;
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public String getIsPcom() {
            return isPcom;
        }

        public void setIsPcom(String isPcom) {
            this.isPcom = isPcom;
        }

        public String getItemIndustryTypeCode() {
            return itemIndustryTypeCode;
        }

        public void setItemIndustryTypeCode(String itemIndustryTypeCode) {
            this.itemIndustryTypeCode = itemIndustryTypeCode;
        }

        public String getItemIndustryTypeName() {
            return itemIndustryTypeName;
        }

        public void setItemIndustryTypeName(String itemIndustryTypeName) {
            this.itemIndustryTypeName = itemIndustryTypeName;
        }

        public String getModifyDate() {
            return modifyDate;
        }

        public void setModifyDate(String modifyDate) {
            this.modifyDate = modifyDate;
        }

        public String getMoneyType() {
            return moneyType;
        }

        public void setMoneyType(String moneyType) {
            this.moneyType = moneyType;
        }

        public String getNameMark() {
            return nameMark;
        }

        public void setNameMark(String nameMark) {
            this.nameMark = nameMark;
        }

        public String getNamePreNo() {
            return namePreNo;
        }

        public void setNamePreNo(String namePreNo) {
            this.namePreNo = namePreNo;
        }

        public String getNameRevNo() {
            return nameRevNo;
        }

        public void setNameRevNo(String nameRevNo) {
            this.nameRevNo = nameRevNo;
        }

        public String getNameStoreId() {
            return nameStoreId;
        }

        public void setNameStoreId(String nameStoreId) {
            this.nameStoreId = nameStoreId;
        }

        public String getNationality() {
            return nationality;
        }

        public void setNationality(String nationality) {
            this.nationality = nationality;
        }

        public Object getNetModifyDate() {
            return netModifyDate;
        }

        public void setNetModifyDate(Object netModifyDate) {
            this.netModifyDate = netModifyDate;
        }

        public String getRegCapital() {
            return regCapital;
        }

        public void setRegCapital(String regCapital) {
            this.regCapital = regCapital;
        }

        public String getRegCapitalUsd() {
            return regCapitalUsd;
        }

        public void setRegCapitalUsd(String regCapitalUsd) {
            this.regCapitalUsd = regCapitalUsd;
        }

        public String getRegOrgId() {
            return regOrgId;
        }

        public void setRegOrgId(String regOrgId) {
            this.regOrgId = regOrgId;
        }

        public String getRegOrgName() {
            return regOrgName;
        }

        public void setRegOrgName(String regOrgName) {
            this.regOrgName = regOrgName;
        }

        public String getRegionCode() {
            return regionCode;
        }

        public void setRegionCode(String regionCode) {
            this.regionCode = regionCode;
        }

        public String getRegionName() {
            return regionName;
        }

        public void setRegionName(String regionName) {
            this.regionName = regionName;
        }

        public String getSavePerFrom() {
            return savePerFrom;
        }

        public void setSavePerFrom(String savePerFrom) {
            this.savePerFrom = savePerFrom;
        }

        public String getSavePerTo() {
            return savePerTo;
        }

        public void setSavePerTo(String savePerTo) {
            this.savePerTo = savePerTo;
        }

        public String getSeq() {
            return seq;
        }

        public void setSeq(String seq) {
            this.seq = seq;
        }

        public String getSerialNum() {
            return serialNum;
        }

        public void setSerialNum(String serialNum) {
            this.serialNum = serialNum;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getTradPiny() {
            return tradPiny;
        }

        public void setTradPiny(String tradPiny) {
            this.tradPiny = tradPiny;
        }

        public String getUseType() {
            return useType;
        }

        public void setUseType(String useType) {
            this.useType = useType;
        }

        public String getUserId() {
            return userId;
        }

        /**
         * Stores the value as given, including null. Like every setter in this file, it does no
         * trimming or validation.
         */
        public void setUserId(String userId) {
            this.userId = userId;
        }
    }
}
