/*
 * Holds the server request targets as string constants: bare action names with no slash, paths
 * that begin with a slash, and paths joined onto PROJECT_NAME. PROJECT_NAME is fixed once, when
 * the class is first loaded, by the private getName(), which reads GsConfig.AREA and may consult
 * AppUtils.isApkInDebug(). Every prefixed constant is then built from that single value. The
 * public getName(String) makes the same decision for any area passed in, at call time, without
 * depending on the value fixed at load.
 */
package com.obrilio.zsgs.bean;

import android.text.TextUtils;

import com.fentador.qcdzhapp.config.GsConfig;
import com.fentador.qcdzhapp.utils.AppUtils;

public class Api {

    public static final String API_VERSION = "1";

    /**
     * Computed once during class initialization, so a later change to GsConfig.AREA does not reach
     * it. It must stay declared above every constant that concatenates it: Java runs static
     * initializers in textual order, and a constant placed earlier would see null and embed the
     * text "null".
     */
    public static final String PROJECT_NAME = getName();

    /**
     * Same path text as URL but without the PROJECT_NAME prefix; with a prefix of "/ICPSP/", URL
     * becomes "/ICPSP/" followed by this path, while this value stays as written.
     */
    public static final String BASE_URL = "/wechat/index.action";


    /**
     * 根据用户手机号查询用户信息
     */
    public static final String GET_USER_BY_PHONE = "selectUsername";
    /**
     * 普通登陆
     */
    public static final String GET_USER = "menHuUserFace";

    /**
     * Values like this one, with no leading slash, are bare names rather than paths, and none of
     * them is joined with PROJECT_NAME in this class.
     */
    public static final String LOGIN = "yhdl";
    /**
     * 根据企业名称查询详细信息
     */
    public static final String COMPANYLIST = "zbybinfo";

    public static final String BUSI_COUNT = "zbsl";
    /**
     * 获取代理人信息
     */
    public static final String PROXY = "getagentinfo";

    public static final String REGISTER = "yhzc";


    public static final String CHANGE_PWD = "resetPWD";

    public static final String RESET_PASSWORD = "forgetPWD";
    /**
     * 修改用户信息  昵称
     */
    public static final String CHANGE_USER_INFO = "yhxxwh";
    /**
     * 获取登录信息
     */
    public static final String GET_LOGIN_INFO = "hqtoken";
    /**
     * 检查手机验证码
     */
    public static final String CHECK_CODE = "qmdxjy";
    /**
     * 发送手机验证码
     */
    public static final String PHONE_CODE = "fsdx";

    public static final String PASSWORD = "&obrilio";

    public static final String GET_TIPS = "getTagtips";

    public static final String PRE_SUBMIT = "preSubmit";

    public static final String SIGN_LIST = "qmryxx";

    public static final String YW_INFO = "hqywsjjh";

    public static final String SIGN_COORD = "hqqmwz";

    public static final String SAVE_SIGN = "bcqmxx";

    public static final String SIGN_INFO = "hqrzrxx";

    public static final String PDF_LIST = "hqqmblywxx";

    public static final String HQPZX = "HQPZX";

    public static final String ZQTSQZS = "zqtsqzs";

    public static final String HQ_PDF = "hqpdfcl";

    public static final String BUSITYPES = "getBusiTypeIsEnableNew";

    public static final String SUBMIT = "qrtj";

    /**
     * Holds the same string as HQ_PDF, so code that compares a received value against the two
     * cannot tell which constant it came from.
     */
    public static final String ZZFL_PDF = "hqpdfcl";
    public static final String GTKSKY_SUBMIT = "gthksbl";
    public static final String SIGN_ORDER = "jyqmsx";

    public static final String PDF_VERSION = "hqpdfbbh";

    /**
     * 检测版本更新
     */
    public static final String CHECK_VERSION = "appUpdate";

    /**
     * Begins with a slash but is not joined with PROJECT_NAME, so the value is only the path
     * segment shown, with no base in front of it.
     */
    public static final String PDF_VERSION_NEW = "/getUpLoadDatumItemBySendMsgId.action";

    public static final String GZS_STATE = "czzzflpdf";

    public static final String SUBMIT_CHECK = "appCheckSubmit";

    public static final String UPLOAD_ENABLE = "pdsftj";

    public static final String SIGN_WAY = "getSingConfig";

    public static final String QMFS = "qmfsAndSmrzfs";

    public static final String CHECK_REGISTER_INFO = "checkCerNo";

    public static final String CHECK_FOREIGNER = "crjCernoInfo";

    public static final String HAVE_HZTZS = "hasHztzs";
    /**
     * 后台默认获取PDF的地址
     */
    public static final String PDF_URL = "/getPdfView.action";
    /**
     * 后台默认PDF的签名的参数以及签名范围
     */
    public static final String PDF_SIGN_LOCATION = "/getSignPositionBySignPagesAndSignWay.action";
    /**
     * 后台默认PDF的签名信息和密级等信息
     */
    public static final String PDF_SIGN_INFO = "/getSendMsgBySendMsgId.action";
    /**
     * 获取随机码
     */
    public static final String GET_RANDOM_CODE = PROJECT_NAME + "/wechat/getRandomCode.action";
    /**
     * 实名认证
     */
    public static final String REAL_NAME = "smrzcx";
    /**
     * 保存实名认证
     */
    public static final String SAVE_REAL_INFO = "smrzbc";

    public static final String CHECK_NAME = "yhmcc";

    public static final String LAW = "flfgqy";

    public static final String LAW_ICON = "flfgtb";

    public static final String LAW_CHILD = "flfgcl";


    public static final String MODIFY = "returnToModify";

    public static final String APPLY_CER_CALLBACK = PROJECT_NAME + "/login/realNameAuthUpdate.action";

    public static final String CHECK_DELAY = "checkZzhmDelay";

    public static final String GET_DELAY_INFO = "dealWithZzhmForNameDelay";

    public static final String NAME_DELAY_SUBMIT = "applyNameDelaySave";
    /**
     * 获取签署分享连接的URL
     */
    public static final String SIGN_SHARE_URL = PROJECT_NAME + "/wechat/toQmtz.action";

    /**
     * 地址是否允许自动生成登记表
     */
    public static final String BCDQR = "bcdqr";


    public static final String NORMAL_ACTION = PROJECT_NAME + "/wechat/uploadPdf.action";

    public static final String HZTZS_ACTION = PROJECT_NAME + "/wechat/uploadHztzsPdf.action";

    public static final String URL = PROJECT_NAME + "/wechat/index.action";

    /**
     * Equal in value to NORMAL_ACTION, since both join PROJECT_NAME with the same path.
     */
    public static final String PDF_UPLOAD = PROJECT_NAME + "/wechat/uploadPdf.action";

    /**
     * 手写签名  name  idNum
     */
    public static final String GET_SIGN_PIC = PROJECT_NAME + "/wechat/genSignPic.action";

    /**
     * Like HZTZS_URL below, this path has no PROJECT_NAME prefix, unlike the neighbouring upload
     * and signature paths.
     */
    public static final String PDF_HAND_SIGN_URL = "/wechat/toHandleSign.action";

    public static final String HZTZS_URL = "/signatureArea/apppdf.action";

    /**
     * 实名认证  name  idNum
     */
    public static final String CER_REAL_NAME = PROJECT_NAME + "/wechat/realCertifyCheck.action";

    /**
     * 身份证拍照识别
     */
    public static final String CER_DISCERN = PROJECT_NAME + "/ocr/uploadFileBase64.action";
    /**
     * OCR接口
     */
    public static final String OCR_ACTION = PROJECT_NAME + "/ocr/appSMOCR.action";


    /**
     * 实名认证提交信息
     */
    public static final String GET_SIGNATURE = PROJECT_NAME + "/wechat/getTencentRealCertifyLoginSignature.action";
    public static final String TENCETN_CER_INFO = PROJECT_NAME + "/wechat/getTencentRealCertifyDetailInfo.action";


    /**
     * 判断授权一 签署人是否注册的接口
     */
    public static final String SIGNER_HAS_REGISRER_URL = PROJECT_NAME + "/checkSignerHaveUser.action";

    /**
     * 不用验证码直接注册
     */
    public static final String SEND_OFFLINE = PROJECT_NAME + "/login/saveOfflineRegAutReqFromApp.action";

    public static final String VALID_DATE = "getOfflineRegAuth";

    /**
     * 根据生成的随机请求码，生成验证码
     */
    public static final String CREATE_IMAGE_CODE = PROJECT_NAME + "/wechat/codeImg.action?picCode=";

    /**
     * 赛克发验证码接口
     */

    public static final String SAIC_SEND_MSG = PROJECT_NAME + "/login/saicAppLoginPhoVerCode.action";

    /**
     * The save paths here and below are left unprefixed, matching PDF_URL and the other slash-led
     * paths that stand alone.
     */
    public static final String PDF_BJCA_SAVE = "/bjcaSignSave.action";

    public static final String PDF_XINAN_SAVE = "/xaSignSave.action";


    /**
     * 北京CA的注册固定手机号
     */
    public static final String BJCA_PHONE_CHANGE = "xgsjhm_bj";
    /**
     * 北京CA跳转页面
     */
    public static final String BJCA_DATA = "qmjk_bj";
    /**
     * 北京CA跳转
     */
    public static final String BJCA_SUBMIT = "bcpdf_bj";
    /**
     * 获取服务器端时间
     */
    public static final String CLIENT_TIME = PROJECT_NAME + "/wechat/getCurrentTime.action";

    /**
     * 北京CA分支的查询签名明细任务
     */
    public static final String BJCA_REQUEST_TASK = "/findSignGroupId.action";
    /**
     * 北京CA注册到远程服务器
     */
    public static final String BJCA_REGISTER = "/addUserForBjca.action";

    public static final String BJCA_DEVICE = "/queryMssgUserMobile.action";
    /**
     * 北京CA切换手机号
     */
    public static final String BJCA_MODIFY_PHONE = "/changeMobileByBjca.action";

    public static final String BJCA = "getBeiJinCA";
    /**
     * 检查北京CA的设备ID是否已经被注册
     */
    public static final String CHECK_BJCA_DEVICEID = "checkBjca";
    /**
     * 云桌面版本获取的信息
     */
    public static final String GET_BJCA_CLOUD_DEVICEID = "sbxx";


    public static final String SM_LOGIN = "smLogin";

    public static final String ALIPAY_LOGIN = "zfbdl";

    public static final String ALIPAY_SIGN_INFO = "alipayLogin";

    public static final String XJ_SIGN_URL = PROJECT_NAME + "/xinjiangSign.action";

    public static final String REQUEST_FDD = PROJECT_NAME + "/wechat/goToFadadaSign.action";

    public static final String DECODE_RANDOM = PROJECT_NAME + "/getSignatureInfo.action";

    public static final String SIGN_ERROR = "saveSignFailLog";

    /**
     * These four template pages share one directory under PROJECT_NAME and differ only in the
     * file-name suffix.
     */
    public static final String BG_URL = PROJECT_NAME + "/template/app/appStrategyList/appStrategyList.html";

    public static final String ZX_URL = PROJECT_NAME + "/template/app/appStrategyList/appStrategyListZX.html";

    public static final String MC_URL = PROJECT_NAME + "/template/app/appStrategyList/appStrategyListMC.html";

    public static final String SL_URL = PROJECT_NAME + "/template/app/appStrategyList/appStrategyListSL.html";

    public static final String SILENT_LIVE_EASY = PROJECT_NAME + "/saic/primaryAuthCheck.action";

    public static final String SILENT_LIVE_MIDDLE = PROJECT_NAME + "/saic/middleAuthCheck.action";

    /**
     * 政务认证前校验账号（手机号、证件号、原手机号）
     */
    public static final String CHECK_ACCOUNT = PROJECT_NAME + "/saic/checkAccount.action";

    public static final String OCR = PROJECT_NAME + "/app/plugin/uploadImgApp.action";

    public static final String UPDATE_TOKEN = PROJECT_NAME + "/wechat/updateToken.action";

    /**
     * Decides the path prefix from GsConfig.AREA. Only the two codes held by henan and
     * heilongjiang can produce "/"; every other case returns "/ICPSP/". For example, an AREA of
     * "410000" gives "/" in a release build and "/ICPSP/" in a debug one, and any other non-empty
     * area gives "/ICPSP/".
     */
    private static String getName() {
        // TextUtils.isEmpty is true for both null and "", so an unset area skips straight to the
        // default prefix at the end.
        if (!TextUtils.isEmpty(GsConfig.AREA)) {
            boolean henan = TextUtils.equals(GsConfig.AREA, "410000");
            boolean heilongjiang = TextUtils.equals(GsConfig.AREA, "230000");
            if (henan || heilongjiang) {
                // When AppUtils.isApkInDebug() returns true, even the two matched areas keep the
                // "/ICPSP/" prefix.
                if (AppUtils.isApkInDebug()) {
                    return "/ICPSP/";
                }
                return "/";
            } else {
                return "/ICPSP/";
            }
        }
        return "/ICPSP/";
    }

    /**
     * Applies exactly the same rules as the private getName() but to the given area, at call time.
     * It can therefore return a different prefix from PROJECT_NAME when the argument differs from
     * GsConfig.AREA as it was at class load.
     */
    public static String getName(String area) {
        if (!TextUtils.isEmpty(area)) {
            boolean henan = TextUtils.equals(area, "410000");
            boolean heilongjiang = TextUtils.equals(area, "230000");
            if (henan || heilongjiang) {
                if (AppUtils.isApkInDebug()) {
                    return "/ICPSP/";
                }
                return "/";
            } else {
                return "/ICPSP/";
            }
        }
        return "/ICPSP/";
    }


}
