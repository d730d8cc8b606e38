/*
 * Holds one record's values as private fields with plain getters and setters and no other logic,
 * so each getter returns exactly what was last set or read from JSON. Under Gson each field is
 * matched to the JSON key of the same name, except contentuuid and markUuid, whose keys come from
 * @SerializedName. Primitive int fields read as 0 and reference fields as null when their key is
 * absent.
 */
package com.obrilio.zsgs.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The implicit no-arg constructor is the only constructor, and Gson uses it before setting fields,
 * so every int starts at 0.
 */
public class PdfInfoBean {

    private String apprReason;
    private String apprType;
    /**
     * browserType, like every other int field below, gives no way to tell a JSON 0 from a missing
     * key.
     */
    private int browserType;
    private String busType;
    private String busiId;
    private String busiType;
    private String cerno;
    private String codeType;
    /**
     * contentuuid and contentUuid are two separate fields. The first reads the key contentUUID
     * through this annotation; the second reads the key contentUuid by its own name. Gson rejects
     * a class in which two fields map to the same key, so annotating contentUuid with contentUUID
     * as well would make Gson throw when it builds the adapter.
     */
    @SerializedName("contentUUID")
    private String contentuuid;
    private String contentUuid;
    private String createDate;
    private String deptCode;
    private String desc;
    /**
     * Both effective dates are Object, so their runtime type follows the JSON: null when absent, a
     * String for quoted text and, by default, a Double for a number.
     */
    private Object effectiveEndDate;
    private Object effectiveStartDate;
    private int filePages;
    /**
     * finishRealNameNum, finishSignNameNum and tolalRealNameNum are set independently, and no
     * relation between them is checked here.
     */
    private int finishRealNameNum;
    private int finishSignNameNum;
    /**
     * hasDownLoadPdf is a String, not a boolean. A JSON true arrives as the text "true", so
     * callers must compare strings.
     */
    private String hasDownLoadPdf;
    private String id;
    private String idStr;
    /**
     * Reads the key markUUID. Because the annotation fixes the key, renaming the field or its
     * accessors does not change the JSON.
     */
    @SerializedName("markUUID")
    private String markUuid;
    private String modifyDate;
    private String name;
    private int noticeWaySign;
    /**
     * pagenum, startPage and filePages are separate ints with no range check, so startPage may be
     * 0 or exceed filePages as received.
     */
    private int pagenum;
    private int pdfSign;
    private String signRes;
    private String signWay;
    private int size;
    private int source;
    private int startPage;
    private int tolalRealNameNum;
    private String type;
    private String userId;
    /**
     * version is a plain int copied from JSON. Nothing in this class increments or compares it.
     */
    private int version;

    public String getApprReason() {
        return apprReason;
    }

    public void setApprReason(String apprReason) {
        this.apprReason = apprReason;
    }

    public String getApprType() {
        return apprType;
    }

    public void setApprType(String apprType) {
        this.apprType = apprType;
    }

    public int getBrowserType() {
        return browserType;
    }

    public void setBrowserType(int browserType) {
        this.browserType = browserType;
    }

    public String getBusType() {
        return busType;
    }

    public void setBusType(String busType) {
        this.busType = busType;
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

    public String getCerno() {
        return cerno;
    }

    public void setCerno(String cerno) {
        this.cerno = cerno;
    }

    public String getCodeType() {
        return codeType;
    }

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }

    /**
     * getContentuuid and getContentUuid differ only in letter case but return different fields.
     * Use getContentuuid for the contentUUID key and getContentUuid for the contentUuid key.
     */
    public String getContentuuid() {
        return contentuuid;
    }

    public void setContentuuid(String contentuuid) {
        this.contentuuid = contentuuid;
    }

    public String getContentUuid() {
        return contentUuid;
    }

    public void setContentUuid(String contentUuid) {
        this.contentUuid = contentUuid;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getDeptCode() {
        return deptCode;
    }

    public void setDeptCode(String deptCode) {
        this.deptCode = deptCode;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Object getEffectiveEndDate() {
        return effectiveEndDate;
    }

    public void setEffectiveEndDate(Object effectiveEndDate) {
        this.effectiveEndDate = effectiveEndDate;
    }

    public Object getEffectiveStartDate() {
        return effectiveStartDate;
    }

    public void setEffectiveStartDate(Object effectiveStartDate) {
        this.effectiveStartDate = effectiveStartDate;
    }

    public int getFilePages() {
        return filePages;
    }

    public void setFilePages(int filePages) {
        this.filePages = filePages;
    }

    public int getFinishRealNameNum() {
        return finishRealNameNum;
    }

    public void setFinishRealNameNum(int finishRealNameNum) {
        this.finishRealNameNum = finishRealNameNum;
    }

    public int getFinishSignNameNum() {
        return finishSignNameNum;
    }

    public void setFinishSignNameNum(int finishSignNameNum) {
        this.finishSignNameNum = finishSignNameNum;
    }

    public String getHasDownLoadPdf() {
        return hasDownLoadPdf;
    }

    public void setHasDownLoadPdf(String hasDownLoadPdf) {
        this.hasDownLoadPdf = hasDownLoadPdf;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdStr() {
        return idStr;
    }

    public void setIdStr(String idStr) {
        this.idStr = idStr;
    }

    public String getMarkUuid() {
        return markUuid;
    }

    public void setMarkUuid(String markUuid) {
        this.markUuid = markUuid;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNoticeWaySign() {
        return noticeWaySign;
    }

    public void setNoticeWaySign(int noticeWaySign) {
        this.noticeWaySign = noticeWaySign;
    }

    public int getPagenum() {
        return pagenum;
    }

    public void setPagenum(int pagenum) {
        this.pagenum = pagenum;
    }

    public int getPdfSign() {
        return pdfSign;
    }

    public void setPdfSign(int pdfSign) {
        this.pdfSign = pdfSign;
    }

    public String getSignRes() {
        return signRes;
    }

    public void setSignRes(String signRes) {
        this.signRes = signRes;
    }

    public String getSignWay() {
        return signWay;
    }

    public void setSignWay(String signWay) {
        this.signWay = signWay;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getStartPage() {
        return startPage;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    public int getTolalRealNameNum() {
        return tolalRealNameNum;
    }

    public void setTolalRealNameNum(int tolalRealNameNum) {
        this.tolalRealNameNum = tolalRealNameNum;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
