/*
 * Holds a configuration response as a success flag plus a nested SysConstantsBean with dozens of
 * string-valued settings. Gson (whose @SerializedName annotation is used here) fills the private
 * fields by reflection. It uses each field name as the JSON key unless an annotation gives
 * another, so renaming an unannotated field changes which key it reads. Many getters return a
 * fixed default while a field is still null, so callers can compare the result without a null
 * check. Several setters also replace null, but not always with the value the matching getter
 * would default to.
 */
package com.obrilio.zsgs.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Neither accessor of this outer object substitutes a value, so callers must check success and a
 * null sysConstants themselves.
 */
public class ConfigBean {

    /**
     * As a primitive boolean this reads false when the JSON has no success key, the same as an
     * explicit false.
     */
    private boolean success;
    /**
     * Stays null when the JSON has no sysConstants key or its value is null, and getSysConstants
     * passes that null straight through.
     */
    private SysConstantsBean sysConstants;

    public SysConstantsBean getSysConstants() {
        return sysConstants;
    }

    public void setSysConstants(SysConstantsBean sysConstants) {
        this.sysConstants = sysConstants;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Declared static so it can be created without an outer ConfigBean instance. The fields are
     * spread across several blocks, which does not affect mapping because Gson matches by name,
     * not position. Flags are strings, not booleans. Most getters default to "N", and
     * getParentLegYc defaults to "Y", so callers compare with string equality.
     */
    public static class SysConstantsBean {

        /**
         * Read from the JSON key appId_BJ rather than the field name; getAppidBj returns a fixed
         * literal while this is null.
         */
        @SerializedName("appId_BJ")
        private String appidBj;
        /**
         * Gson matches keys case-sensitively, so only the exact key CAHandWrite fills this field.
         */
        @SerializedName("CAHandWrite")
        private String cahandwrite;
        /**
         * Filled from the key ForwordNoIndex spelled exactly so; getForwordNoIndex gives "N" until
         * a value arrives.
         */
        @SerializedName("ForwordNoIndex")
        private String forwordNoIndex;
        private String appLoginWay;//登录方式
        private String appQmfs;
        private String appSmrzfs;
        private String appTxId;
        private String useNewXinAnCa;
        /**
         * The class declares no setter for this field, so only reflective assignment or
         * deserialization fills it. getScanLocalQrCode returns "N" until then.
         */
        private String scanLocalQrCode;
        /**
         * Kept as a string, and getAppVersion returns "0" when absent. Any numeric comparison
         * therefore has to parse the result and never receives null.
         */
        private String appVersion;

        /**
         * The setter stores null unchanged, so after setIsAllowInputzw(null) this getter falls
         * back to "N" again.
         */
        public String getIsAllowInputzw() {
            return (isAllowInputzw == null ? "N" : isAllowInputzw);
        }

        public void setIsAllowInputzw(String isAllowInputzw) {
            this.isAllowInputzw = isAllowInputzw;
        }

        public String getIsComplexPwd() {
            return (isComplexPwd == null ? "N" : isComplexPwd);
        }

        public void setIsComplexPwd(String isComplexPwd) {
            this.isComplexPwd = isComplexPwd;
        }

        /**
         * Free-text style settings such as this one default to an empty string, not "N", so a
         * check for absence is isEmpty() rather than a comparison with "N".
         */
        public String getNewAppBusiType() {
            return newAppBusiType == null ? "" : newAppBusiType;
        }

        public void setNewAppBusiType(String newAppBusiType) {
            this.newAppBusiType = newAppBusiType;
        }

        public String getTopiimsCheck() {
            return topiimsCheck == null ? "N" : topiimsCheck;
        }

        public void setTopiimsCheck(String topiimsCheck) {
            this.topiimsCheck = topiimsCheck;
        }


        public String getIsPreAuditZx() {
            return isPreAuditZx == null ? "N" : isPreAuditZx;
        }

        public void setIsPreAuditZx(String isPreAuditZx) {
            this.isPreAuditZx = isPreAuditZx;
        }

        public String getIsPreAuditBg() {
            return isPreAuditBg == null ? "N" : isPreAuditBg;
        }

        public void setIsPreAuditBg(String isPreAuditBg) {
            this.isPreAuditBg = isPreAuditBg;
        }

        public String getIsPreAudit() {
            return isPreAudit == null ? "N" : isPreAudit;
        }

        public void setIsPreAudit(String isPreAudit) {
            this.isPreAudit = isPreAudit;
        }

        /**
         * When the key is missing this returns "0", which callers can treat as the lowest version.
         */
        public String getAppVersion() {
            return appVersion == null ? "0" : appVersion;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public String getMustUseCollectTel() {
            return mustUseCollectTel == null ? "N" : mustUseCollectTel;
        }

        public void setMustUseCollectTel(String mustUseCollectTel) {
            this.mustUseCollectTel = mustUseCollectTel;
        }

        public String getMenuOrderWx() {
            return menuOrderWx == null ? "" : menuOrderWx;
        }

        public void setMenuOrderWx(String menuOrderWx) {
            this.menuOrderWx = menuOrderWx;
        }

        /**
         * Defaults to "0" when absent; the value stays a string and must be parsed by the caller.
         */
        public String getFreeForSmsVer() {
            return freeForSmsVer == null ? "0" : freeForSmsVer;
        }

        public void setFreeForSmsVer(String freeForSmsVer) {
            this.freeForSmsVer = freeForSmsVer;
        }

        /**
         * Returns the text "500" when the key is absent. A non-numeric value from the server
         * passes through unchanged, so parsing it can fail at the caller.
         */
        public String getUploadBusiFileImgSize() {
            return uploadBusiFileImgSize == null ? "500" : uploadBusiFileImgSize;
        }

        public void setUploadBusiFileImgSize(String uploadBusiFileImgSize) {
            this.uploadBusiFileImgSize = uploadBusiFileImgSize;
        }

        public String getSubmitPrompt() {
            return submitPrompt == null ? "" : submitPrompt;
        }

        public void setSubmitPrompt(String submitPrompt) {
            this.submitPrompt = submitPrompt;
        }

        public String getSaicAppUserRegFree() {
            return saicAppUserRegFree == null ? "N" : saicAppUserRegFree;
        }

        public void setSaicAppUserRegFree(String saicAppUserRegFree) {
            this.saicAppUserRegFree = saicAppUserRegFree;
        }

        public String getSaicAppLogin() {
            return saicAppLogin == null ? "N" : saicAppLogin;
        }

        public void setSaicAppLogin(String saicAppLogin) {
            this.saicAppLogin = saicAppLogin;
        }

        /**
         * Defaults to "1" rather than "N", because this setting holds a choice of login way, not a
         * yes/no flag.
         */
        public String getAppLoginWay() {
            return appLoginWay == null ? "1" : appLoginWay;
        }

        public void setAppLoginWay(String appLoginWay) {
            this.appLoginWay = appLoginWay;
        }

        public String getAuthValidEntTime() {
            return authValidEntTime == null ? "N" : authValidEntTime;
        }

        public void setAuthValidEntTime(String authValidEntTime) {
            this.authValidEntTime = authValidEntTime;
        }

        public String getShowOfflineRegAuReq() {
            return showOfflineRegAuReq == null ? "N" : showOfflineRegAuReq;
        }

        public void setShowOfflineRegAuReq(String showOfflineRegAuReq) {
            this.showOfflineRegAuReq = showOfflineRegAuReq;
        }

        public String getOfflineRegAutReq() {
            return offlineRegAutReq == null ? "N" : offlineRegAutReq;
        }

        public void setOfflineRegAutReq(String offlineRegAutReq) {
            this.offlineRegAutReq = offlineRegAutReq;
        }

        public String getSignerNeedHaveUser() {
            return signerNeedHaveUser == null ? "N" : signerNeedHaveUser;
        }

        public void setSignerNeedHaveUser(String signerNeedHaveUser) {
            this.signerNeedHaveUser = signerNeedHaveUser;
        }

        public String getForbidRegisterUrl() {
            return forbidRegisterUrl == null ? "" : forbidRegisterUrl;
        }

        public void setForbidRegisterUrl(String forbidRegisterUrl) {
            this.forbidRegisterUrl = forbidRegisterUrl;
        }

        public String getForbidRegister() {
            return forbidRegister == null ? "" : forbidRegister;
        }

        public void setForbidRegister(String forbidRegister) {
            this.forbidRegister = forbidRegister;
        }

        public String getCompanyCanUseEntRepSign() {
            return companyCanUseEntRepSign == null ? "N" : companyCanUseEntRepSign;
        }

        public void setCompanyCanUseEntRepSign(String companyCanUseEntRepSign) {
            this.companyCanUseEntRepSign = companyCanUseEntRepSign;
        }

        public String getSmartAgentUrl() {
            return smartAgentUrl == null ? "" : smartAgentUrl;
        }

        public void setSmartAgentUrl(String smartAgentUrl) {
            this.smartAgentUrl = smartAgentUrl;
        }

        public String getSilentGetPhoto() {
            return silentGetPhoto == null ? "N" : silentGetPhoto;
        }

        public void setSilentGetPhoto(String silentGetPhoto) {
            this.silentGetPhoto = silentGetPhoto;
        }

        public String getIsDdLicenseAutograph() {
            return isDdLicenseAutograph == null ? "N" : isDdLicenseAutograph;
        }

        public void setIsDdLicenseAutograph(String isDdLicenseAutograph) {
            this.isDdLicenseAutograph = isDdLicenseAutograph;
        }

        /**
         * While appidBj is null this returns a fixed literal, never null; setAppidBj(null)
         * restores that literal on the next call.
         */
        public String getAppidBj() {
            return appidBj == null ? "YOUR_BJCA_APP_ID" : appidBj;
        }

        public void setAppidBj(String appidBj) {
            this.appidBj = appidBj;
        }

        public String
        getOneXinAnCert
                () {
            return oneXinAnCert == null ? "N" : oneXinAnCert;
        }

        /**
         * The setter turns null into "", so getOneXinAnCert returns "N" only while the field was
         * never assigned. For example, setOneXinAnCert(null) followed by getOneXinAnCert() yields
         * "", not "N". The same split applies to xinanSendMsg, bjcasendmsg, nnpwd, useNewXinAnCa
         * and forwordNoIndex below.
         */
        public void setOneXinAnCert(String oneXinAnCert) {
            this.oneXinAnCert = oneXinAnCert == null ? "" : oneXinAnCert;
        }

        public String getXinanSendMsg() {
            return xinanSendMsg == null ? "N" : xinanSendMsg;
        }

        public void setXinanSendMsg(String xinanSendMsg) {
            this.xinanSendMsg = xinanSendMsg == null ? "" : xinanSendMsg;
        }

        public String getBjcasendmsg() {
            return bjcasendmsg == null ? "N" : bjcasendmsg;
        }

        public void setBjcasendmsg(String bjcasendmsg) {
            this.bjcasendmsg = bjcasendmsg == null ? "" : bjcasendmsg;
        }

        public String getAppTxId() {
            return appTxId == null ? "" : appTxId;
        }

        /**
         * Here both the getter and the setter map null to "", so the two paths agree and
         * getAppTxId never returns null.
         */
        public void setAppTxId(String appTxId) {
            this.appTxId = appTxId == null ? "" : appTxId;
        }

        /**
         * Returns a fixed literal while the field is null, but after setNnpwd(null) the field
         * holds "" and that empty string is returned instead.
         */
        public String getNnpwd() {
            return nnpwd == null ? "YOUR_NNPWD" : nnpwd;
        }

        public void setNnpwd(String nnpwd) {
            this.nnpwd = nnpwd == null ? "" : nnpwd;
        }

        /**
         * This getter and the notify accessors below all use "" on both the read and the write
         * side. Their results are therefore never null, and an absent value reads as empty.
         */
        public String getCertSignUrlApp() {
            return certSignUrlApp == null ? "" : certSignUrlApp;
        }

        public void setCertSignUrlApp(String certSignUrlApp) {
            this.certSignUrlApp = certSignUrlApp == null ? "" : certSignUrlApp;
        }

        public String getRegistApply() {
            return registApply == null ? "" : registApply;
        }

        public void setRegistApply(String registApply) {
            this.registApply = registApply == null ? "" : registApply;
        }

        public String getNotifyMc() {
            return notifyMc == null ? "" : notifyMc;
        }

        public void setNotifyMc(String notifyMc) {
            this.notifyMc = notifyMc == null ? "" : notifyMc;
        }

        public String getNotifySl() {
            return notifySl == null ? "" : notifySl;
        }

        public void setNotifySl(String notifySl) {
            this.notifySl = notifySl == null ? "" : notifySl;
        }

        public String getNotifyBg() {
            return notifyBg == null ? "" : notifyBg;
        }

        public void setNotifyBg(String notifyBg) {
            this.notifyBg = notifyBg == null ? "" : notifyBg;
        }

        public String getNotifyQsz() {
            return notifyQsz == null ? "" : notifyQsz;
        }

        public void setNotifyQsz(String notifyQsz) {
            this.notifyQsz = notifyQsz == null ? "" : notifyQsz;
        }

        public String getNotifyBm() {
            return notifyBm == null ? "" : notifyBm;
        }

        public void setNotifyBm(String notifyBm) {
            this.notifyBm = notifyBm == null ? "" : notifyBm;
        }

        public String getNotifyZx() {
            return notifyZx == null ? "" : notifyZx;
        }

        public void setNotifyZx(String notifyZx) {
            this.notifyZx = notifyZx == null ? "" : notifyZx;
        }

        public String getNotifyGtksky() {
            return notifyGtksky == null ? "" : notifyGtksky;
        }

        public void setNotifyGtksky(String notifyGtksky) {
            this.notifyGtksky = notifyGtksky == null ? "" : notifyGtksky;
        }

        /**
         * getUseNewXinAnCa defaults to "N", while setUseNewXinAnCa(null) stores "" and so makes
         * the getter return "" afterwards.
         */
        public String getUseNewXinAnCa() {
            return useNewXinAnCa == null ? "N" : useNewXinAnCa;
        }

        public String getScanLocalQrCode() {
            return scanLocalQrCode == null ? "N" : scanLocalQrCode;
        }

        public void setUseNewXinAnCa(String useNewXinAnCa) {
            this.useNewXinAnCa = useNewXinAnCa == null ? "" : useNewXinAnCa;
        }

        public String getForwordNoIndex() {
            return forwordNoIndex == null ? "N" : forwordNoIndex;
        }

        public void setForwordNoIndex(String forwordNoIndex) {
            this.forwordNoIndex = forwordNoIndex == null ? "" : forwordNoIndex;
        }

        public String getCahandwrite() {
            return cahandwrite == null ? "N" : cahandwrite;
        }

        /**
         * Unlike its neighbours, this setter normalises null to "N", the same value the getter
         * uses. The flag therefore reads "N" whether it was never set or was set to null.
         */
        public void setCahandwrite(String cahandwrite) {
            this.cahandwrite = cahandwrite == null ? "N" : cahandwrite;
        }

        /**
         * The only getter here whose default is "Y", so this setting counts as on when the key is
         * absent.
         */
        public String getParentLegYc() {
            return parentLegYc == null ? "Y" : parentLegYc;
        }

        public void setParentLegYc(String parentLegYc) {
            this.parentLegYc = parentLegYc;
        }

        /**
         * Declared after its accessors; Gson reads it from the key parentLeg_yc.
         */
        @SerializedName("parentLeg_yc")
        private String parentLegYc;

        private String isNoUserNameRegister;

        /**
         * Filled from the JSON key xz_policUrl, so the field name content does not appear in the
         * JSON. getContent returns null when the key is absent.
         */
        @SerializedName("xz_policUrl")
        private String content;
        private String username;
        private String registerRealName;
        private String mustUseCollectTel;//是否必须完善领取代办人信息
        @SerializedName("menuOrderWX")
        private String menuOrderWx;//关闭微信公众号
        private String uploadBusiFileImgSize;//经营场所图片尺寸
        private String isPreAudit;//是否开启预审核
        @SerializedName("isPreAudit_bg")
        private String isPreAuditBg;//是否开启预审核
        @SerializedName("isPreAudit_zx")
        private String isPreAuditZx;//是否开启预审核
        private String submitPrompt;//上传场所提示词
        private String oneSignToMorePlace;

        /**
         * This and several accessors below, including getContent, getUsername, getAppQmfs,
         * getPassword and getIsUseEntRepSignature, return the raw field. They can yield null, so
         * callers need their own null check.
         */
        public String getIsNoUserNameRegister() {
            return isNoUserNameRegister;
        }

        public void setIsNoUserNameRegister(String isNoUserNameRegister) {
            this.isNoUserNameRegister = isNoUserNameRegister;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getRegisterRealName() {
            return registerRealName;
        }

        public void setRegisterRealName(String registerRealName) {
            this.registerRealName = registerRealName;
        }

        /**
         * Defaults to "N" when absent, while the setter stores null as given.
         */
        public String getOneSignToMorePlace() {
            return oneSignToMorePlace == null ? "N" : oneSignToMorePlace;
        }

        public void setOneSignToMorePlace(String oneSignToMorePlace) {
            this.oneSignToMorePlace = oneSignToMorePlace;
        }

        /**
         * Reads the loginToIfly field declared further down and gives "N" while it is null.
         */
        public String getLoginToIfly() {
            return loginToIfly == null ? "N" : loginToIfly;
        }

        public void setLoginToIfly(String loginToIfly) {
            this.loginToIfly = loginToIfly;
        }

        public String getAppQmfs() {
            return appQmfs;
        }

        public void setAppQmfs(String appQmfs) {
            this.appQmfs = appQmfs;
        }

        public String getUserCenterCanUseModel() {
            return userCenterCanUseModel;
        }

        public void setUserCenterCanUseModel(String userCenterCanUseModel) {
            this.userCenterCanUseModel = userCenterCanUseModel;
        }

        public String getCutImgSize() {
            return cutImgSize;
        }

        public void setCutImgSize(String cutImgSize) {
            this.cutImgSize = cutImgSize;
        }

        public String getHztzsShowGdjlb() {
            return hztzsShowGdjlb;
        }

        public void setHztzsShowGdjlb(String hztzsShowGdjlb) {
            this.hztzsShowGdjlb = hztzsShowGdjlb;
        }

        public String getZfbLogin() {
            return zfbLogin;
        }

        public void setZfbLogin(String zfbLogin) {
            this.zfbLogin = zfbLogin;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getDetailInfoPassKey() {
            return detailInfoPassKey;
        }

        public void setDetailInfoPassKey(String detailInfoPassKey) {
            this.detailInfoPassKey = detailInfoPassKey;
        }

        public String getZzhmCanDelay() {
            return zzhmCanDelay == null ? "N" : zzhmCanDelay;
        }

        public void setZzhmCanDelay(String zzhmCanDelay) {
            this.zzhmCanDelay = zzhmCanDelay;
        }

        /**
         * Defaults to "0" when the key is absent, so a caller parsing it as a number gets zero
         * rather than an error.
         */
        public String getValiditeTime() {
            return validiteTime == null ? "0" : validiteTime;
        }

        public void setValiditeTime(String validiteTime) {
            this.validiteTime = validiteTime;
        }

        public String getIsUseEntRepSignature() {
            return isUseEntRepSignature;
        }

        public void setIsUseEntRepSignature(String isUseEntRepSignature) {
            this.isUseEntRepSignature = isUseEntRepSignature;
        }

        /**
         * These two fields sit between the accessor blocks; their position does not change how
         * they are mapped.
         */
        private String loginToIfly;
        private String userCenterCanUseModel;

        public String getAppSmrzfs() {
            return appSmrzfs;
        }

        public void setAppSmrzfs(String appSmrzfs) {
            this.appSmrzfs = appSmrzfs;
        }

        private String topiimsCheck;
        /**
         * Read from the key isAllowInputZW, whose upper-case ZW differs from the field name.
         */
        @SerializedName("isAllowInputZW")
        private String isAllowInputzw;
        private String newAppBusiType;
        private String cutImgSize;
        private String freeForSmsVer;
        private String smartAgentUrl;
        /**
         * Mapped from hztzsShowGDJLB; getHztzsShowGdjlb returns the raw value, null included.
         */
        @SerializedName("hztzsShowGDJLB")
        private String hztzsShowGdjlb;
        private String detailInfoPassKey;
        private String silentGetPhoto;
        private String saicAppUserRegFree;
        private String saicAppLogin;//是否走企名网
        private String offlineRegAutReq;

        private String showOfflineRegAuReq;
        private String authValidEntTime;//授权书是否开启起止时间
        private String signerNeedHaveUser;//经办人是否必须为申报人

        private String forbidRegisterUrl;
        private String forbidRegister;
        private String companyCanUseEntRepSign;//是否企业可自签授权书

        private String isComplexPwd;
        private String isDdLicenseAutograph;
        private String oneXinAnCert;
        private String xinanSendMsg;
        /**
         * Read from the key BJCASendMsg; the getter defaults to "N" and the setter maps null to
         * "".
         */
        @SerializedName("BJCASendMsg")
        private String bjcasendmsg;
        private String nnpwd;
        private String certSignUrlApp;
        private String registApply;
        private String notifyMc;
        private String notifySl;
        private String notifyBg;
        private String notifyQsz;
        private String notifyBm;
        private String notifyZx;
        private String notifyGtksky;
        private String zfbLogin;
        private String password;
        private String zzhmCanDelay;
        private String validiteTime;
        private String isUseEntRepSignature;
    }
}
