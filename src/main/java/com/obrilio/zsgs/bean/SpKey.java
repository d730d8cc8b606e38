/*
 * Gathers string key names as public static final constants, so every use of a key shares one
 * spelling; the side comments say what value each key stands for. The class has no state or
 * methods. The text of a key often differs from its constant name: for example NEW_VERSION_TYPE is
 * no_title_type and SIGN_CERT is cert_before_sign. Tracing a key therefore means searching for
 * both the constant and its text.
 */
package com.obrilio.zsgs.bean;

public class SpKey {
    /**
     * Key texts must stay unique across the class, because two constants with equal text would
     * address one and the same stored value.
     */
    public static final String CONFIG = "config";                   //全局配置
    public static final String USER = "user";                       //用户信息
    public static final String ISLOGIN = "isLogin";                 //判断是否登录
    public static final String LOGIN_TYPE = "loginType";            //用户登录流程
    public static final String NEWXINAN = "newXinAn";               //新安
    public static final String ONE_CERT_XINAN = "one_xinAn";        //新安一证通
    public static final String XINAN_YET = "xinAn_yet";             //新安是否签名
    public static final String XINAN_URL = "xinAn_newSign_url";     //新安认证url
    public static final String XINAN_MSG = "xinAn_msg";             //新安提示信息
    public static final String BJCA_MSG = "bj_msg";                 //北京CA提示信息
    public static final String BJCA_APPID = "bjca_appId";           //北京CA电子签章appid
    /**
     * This key and every other NOTIFY_ key store true to hide their prompt, so a true value
     * suppresses the prompt rather than showing it.
     */
    public static final String NOTIFY_ZX = "notifyZx";              //是否显示注销提示（true 隐藏）
    public static final String NOTIFY_BG = "notifyBg";              //是否显示变更提示（true 隐藏）
    /**
     * The constant is named KEY but its text is detailInfoPassKey, so any lookup written as a
     * literal must use that full text.
     */
    public static final String KEY = "detailInfoPassKey";
    public static final String FOWWORD_INDEX = "forwordIndex";
    public static final String TOPIIMSCHECK = "topiimsCheck";
    public static final String NOTIFY_SL = "notifySl";              //是否显示受理成功提示（true 隐藏）
    public static final String NOTIFY_QSZ = "notifyQsz";            //是否显示签收证提示（true 隐藏）
    public static final String NOTIFY_MC = "notifyMc";              //是否显示名称登记提示（true 隐藏）
    public static final String NOTIFY_BM = "notifyBm";              //是否显示备案提示（true 隐藏）
    public static final String NOTIFY_GTKSKY = "notifyGtksky";      //是否显示个体网上开业提示（true 隐藏）
    public static final String SERVER_URL = "serverUrl";            //当前服务器地址（切换地区会变）
    /**
     * A separate key from SERVER_URL, so changing the value under serverUrl does not change
     * goServerUrl; each must be written on its own.
     */
    public static final String SERVER_URL_GO = "goServerUrl";        //当前服务器地址（go服务）
    public static final String AREA_CODE = "areaCode";
    public static final String APP_VERSION = "app_version";
    /**
     * Kept apart from APP_VERSION under its own text, so the two stored values are independent.
     */
    public static final String VERSION_CODE = "versionCode";
    public static final String NEW_VERSION_TYPE = "no_title_type";             //集团版本(关于信息（不显示标题）)
    /**
     * Distinct from USER, USER_NAME and USER_NUMBER; each has its own key text, so none of their
     * values is derived from another.
     */
    public static final String USER_ID = "userId";

    //发起审批流程(true 签名,false 非签名)
    public static final String FLOW_TYPE_SIGN = "flowTypeSign";
    //发起审批流程(true 新版,false 老版)
    public static final String FLOW_TYPE = "flowType";
    public static final String USER_NAME = "userName";
    public static final String NO_USERNAME = "noUserName";
    public static final String USER_NUMBER = "userNumber";
    public static final String PARENTLEGYC = "parentLegYc";
    public static final String TX_APPID = "appTxId";
    public static final String ALIPAY_LOGIN = "zfbLogin";
    public static final String HAND_WRITE = "handWrite";

    public static final String VIDEO_CERT = "record_before_sign";           //签名前录制视频证明
    public static final String CERT_SEND_OFFLINE = "cert_send_offline";     //异地注册邮寄地址字典值
    public static final String CERT_AND_SEND_OFFLINE = "cert_and_send_offline";     //签名拍照页面，邮寄地址选项

    public static final String SIGN_CERT = "cert_before_sign";              //签字签章前拍照留证
    public static final String CERT_TEST = "cert_test";                     //是否开启查看现场 照片 页面
    public static final String CERT_DATA_MSG = "cert_data_msg";             //现场证明页面 提示信息
    public static final String CERT_WAY = "cert_way";                       //现场证明的方式
    public static final String SIGN_FAIL_TAG = "sign_fail_tag";             //签名失败是否必须现场证明
    public static final String WEIXIN_SIGN = "weiXin_sign";                 //移动端微信支付
    public static final String ZZHM_DELAY = "zzhm_can_delay";               //组织机构代码证补证是否可以延期
    public static final String SIGN_URL = "signUrl";                        //签字签章
    public static final String SMS_VER_TIME = "sms_verification_time";      //短信验证适用时间  1立即生效2立即撤销
    public static final String VALIDATE_TIME = "validate_time";             //短信验证时间（分钟）
    public static final String PRE_AUDIT = "isPreAudit";                    //是否 预审
    public static final String PRE_AUDIT_ZX = "isPreAuditZX";               //注销预审
    public static final String PRE_AUDIT_BG = "isPreAuditBG";               //变更预审
    public static final String GET_ID_PHOTO = "get_id_photo";               //是否采集法人身份证照片
    public static final String SIGNONETOMORE = "signOneToMore";             //法人显示什么：一个或多个
    public static final String SHOW_CERT_DATE = "show_cert_date";               //证照保存时间
    public static final String REG_ZW = "register_zw";              //ccb  注册字号
    public static final String SILENT_GET_PHOTO = "silent_get_photo";           //默认或证件照获取方式展示
    /**
     * The text is the bare word name. No other key here uses it, and adding one with the same text
     * would make both constants read and write the same value.
     */
    public static final String ENT_NAME = "name";
    public static final String SELECOMPANY_REPLACE = "selfCompany_replace";   //代递 页面 以及办理事项名称
    /**
     * Shares its side comment with SELECOMPANY_REPLACE but has different text, replace versus
     * selfCompany_replace, so the two hold separate values.
     */
    public static final String REPLACE = "replace";                   //代递 页面 以及办理事项名称

    /**
     * Its text is the same as the token field name in UserBean.
     */
    public static final String TOKEN = "token";
    public static final String XINAN_FREEZE_OLD = "xinAn_freeze_old";   //新安老用户冻结
    public static final String MAX_IMAGE_SIZE = "max_image_size";   //最大图片尺寸

    public static final String OPEN_BUSITYPE = "open_busiType";// 网上开业
    public static final String NN_PWD = "nnpwd";
    public static final String COMPLEX_PWS = "complex_pwd";
    public static final String MENU_ORDER = "menu_order";
    public static final String LOGIN_CODE_MODEL = "login_code_model";

    public static final String ZONGJU_LOGIN = "zongju_login";   //总局登录（宁波使用）
    public static final String SMART_AGENT_URL = "smart_agent_url";   //智能自助辅助平台接口
    public static final String AD_URL = "ad_server_url";    //ad服务器地址
    public static final String FR_COMPANY_PHONE = "fr_company_phone";//法人今日创建新的企业数量
    public static final String CREDIT_QUERY_URL = "credit_query_url";    //征信查询入口
    public static final String REGISTER_ENABLE = "register_enable";    //新安无法注册是否可以继续签名
    public static final String REGISTER_DISCERN = "register_discern";   // 鉴别是否注册 nn  要求认证和注册一致（如果是false 要注册期区别认证与否） 宁波用于 签名、审批
    public static final String SIGN_APPLY = "sign_apply";   //开启上报接口

    public static final String FORBID_REGISTER = "forbid_register";   //nn  禁止注册
    public static final String FORBID_REGISTER_URL = "forbid_register_url";   //nn  禁止注册css顶部web.css
    public static final String PDF_SUBMIT_NOTIFY = "pdf_submit_notify";   //提交时间提醒
    public static final String REPLACE_CODE = "replace_code";   //代递销售编码

    public static final String FORBID_CHANGE_PASSWORD = "forbid_change_password"; //密码变更  1：管理员员 2：管理员管理局  空 都有

    public static final String ID_FRONT_NOTIFY = "id_front_notify";   //身份证正面照拍摄提醒提醒
    public static final String ID_BACK_NOTIFY = "id_back_notify";   //身份证反面照拍摄提醒

    public static final String SIGNER_MUST_REGIST = "signer_must_regist";   //签名人必须注册才可以签名，否则会新注册

    public static final String REGIST_APPLY = "registApply"; // 注册申请表 中文转编码
    /**
     * 是否补充杭州团体版三个签名
     */
    public static final String HZTZS_SIGN_FLAG = "hztzs_sign_flag";
}
