/*
 * Collects the app's shared constants: request and result codes passed between screens,
 * identity-document and business-type codes with their display names, and per-region server
 * address tables. The region tables are two levels deep: SERVER_URL_MAP maps an area code to a
 * small map keyed by APP_SERVER or TEST_APP_SERVER, and AREA_CODE_MAP gives the same area codes a
 * display name. Several values are computed once, when the class is first loaded: the storage
 * paths, XINAN_APPKEY from GsConfig, PROTOCOL from GsConfig.AREA and INDEX_URL from a stored app
 * version. Later changes to those sources are not seen while the process lives. getBusiTypeByCode,
 * LAW_ICON and LAW_ITEM turn business-type codes into display text or icons.
 */
package com.obrilio.zsgs.bean;

import android.os.Environment;
import android.text.TextUtils;

import com.obrilio.zsgs.R;
import com.fentador.qcdzhapp.config.GsConfig;
import com.obrilio.zsgs.utils.SystemUtil;
import com.fentador.qcdzhapp.utils.XinAnUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Constant {

    /**
     * Built from the external storage root at class load, so it names a folder under shared
     * storage; DATABASE_FILENAME is the file expected inside it. Building the string does not
     * create the folder.
     */
    public static final String DATABASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/zsgs/database";
    public static final String DATABASE_FILENAME = "baseDB.db";
    /**
     * Pattern for a four-digit year, two-digit month and two-digit day joined by dots.
     */
    public static final String DATE_STYLE = "yyyy.MM.dd";
    /**
     * Ends with a slash so a file name can be appended directly, unlike DATABASE_PATH, which has
     * no trailing slash.
     */
    public static final String SDPATH = Environment.getExternalStorageDirectory().getPath()
            + "/zsgs/";
    /**
     * 随应用打包的文件（assets）
     */
    public static final String ASSET_PATH = "file:///android_asset";
    public static final String CONKEY = "http://app.method";
    public static final String BJCA_STR = "北京CA签名";
    public static final String BJCA_FINDBACK_KEYWORD = "找回";
    public static final String TEMP_URL = "/template/app/appQygl/index.html";
    /**
     * Threshold for getEnter: a stored "app_version" of 2 or more selects the newer entry page.
     */
    public static final int APP_VERSION = 2;

    /**
     * These three request codes step by 100 (399, 499, 599).
     */
    public static final int TAKE_PICTURE_FRONT = 399;
    public static final int TAKE_PICTURE_BACK = 499;
    public static final int TAKE_PICTURE_FACE = 599;
    public static final int CANCEL = 99;
    /**
     * Same value as TAKE_PICTURE_FRONT, so a switch cannot list both as separate cases, and a
     * result handler cannot tell them apart by the number alone.
     */
    public static final int QRCODE_XINAN = 399;
    public static final int XINAN_SIGN_FAIL = 998;
    public static final int XINAN_SIGN_CANCEL = 997;
    /**
     * XINAN_SIGN_SUCC equals XINAN_SIGN_CODE (999), and HAND_SIGN_CODE equals HAND_SIGN_SUCC
     * (899), so one number serves as both the request and its success result.
     */
    public static final int XINAN_SIGN_SUCC = 999;
    /**
     * The signing result arrives as text, so success is checked by string equality with "0", not
     * by number.
     */
    public static final String XINAN_CODE_SUCC = "0";
    public static final int BJCA_SIGN_CODE = 1099;
    public static final int XINAN_SIGN_CODE = 999;
    public static final int HAND_SIGN_CODE = 899;
    public static final int RE_REGISTER_BJCA = 29;
    public static final int SJ_EXIT_CODE = 90;
    public static final int TENCENT_END_DATE_CODE = 79;
    public static final int IDENTIFY_FAIL = 9;
    public static final int INSATLL_CODE = 10086;
    public static final int OCR_IDENTILY = 89;
    public static final int IDENTIFY_SUCC = 10;
    public static final int HAND_SIGN_SUCC = 899;
    public static final int GET_PHOTO = 59;
    public static final int GET_PHOTO_SUCC = 80;
    public static final int GET_PHOTO_FAIL = 81;
    public static final int GET_PHOTO_CANCEL = 82;
    /**
     * 0x45 is 69 in decimal, which lies in a gap between the 59–62 and 70–72 groups below.
     */
    public static final int OFFLINE_CODE = 0x45;
    /**
     * Front ID-card results use 60, 61 and 62 for success, failure and cancel; the back uses 70–72
     * and GET_PHOTO_* uses 80–82 in the same last-digit order.
     */
    public static final int GET_IDCARD_FRONT_SUCC = 60;
    public static final int GET_IDCARD_FRONT_FAIL = 61;
    public static final int GET_IDCARD_FRONT_CANCEL = 62;
    public static final int IDENTITY_CANCEL = 8;
    public static final int GET_IDCARD_BACK_SUCC = 70;
    public static final int GET_IDCARD_BACK_FAIL = 71;
    public static final int GET_IDCARD_BACK_CANCEL = 72;
    /**
     * Same value as CERT_SUSS (199), so these two codes cannot be told apart.
     */
    public static final int CHECK_REAL = 199;
    /**
     * PHONE_CHECK is the request (200). Its results break the last-digit pattern above: cancel
     * 201, fail 202, success 203. 200 is also TACK_FACEPIC_SUCC.
     */
    public static final int PHONE_CHECK = 200;
    public static final int PHONE_CHECK_SUCCESS = 203;
    public static final int PHONE_CHECK_CANCEL = 201;
    public static final int PHONE_CHECK_FAIL = 202;
    public static final int CHECK_REAL2 = 299;
    public static final int CERT_SUSS = 199;
    /**
     * 0xC6 is 198 and 0xC5 is 197, so failure and cancel sit just below CERT_SUSS at 199.
     */
    public static final int CERT_FAIL = 0xC6;
    public static final int CERT_CANCEL = 0xC5;
    public static final String CERT_CANCEL_MSG = "认证取消";

    public static final String ZERO_STR = "0";
    public static final String TRUE_STR = "true";
    public static final String FALSE_STR = "false";

    public static final int PHOTO_WIDTH = 720;
    /**
     * 500 * 1024 is 512,000, that is 500 KiB when read as bytes.
     */
    public static final int PHOTO_SIZE = 500 * 1024;
    public static final int TACK_FACEPIC_SUCC = 200;

    /**
     * Each card-type name has a code on the next line; CARD_TYPE_MAP pairs them from code to name,
     * for example "55" to the Hong Kong and Macao permit name.
     */
    public static final String CARD_TYPE_SFZ = "中华人民共和国居民身份证";
    public static final String CARD_TYPE_SFZ_CODE = "10";
    public static final String CARD_TYPE_GA = "港澳居民来往大陆通行证";
    public static final String CARD_TYPE_GA_CODE = "55";
    public static final String CARD_TYPE_HQ = "华侨护照";
    public static final String CARD_TYPE_HQ_CODE = "62";
    public static final String CARD_TYPE_TW = "台湾居民来往大陆通行证";
    public static final String CARD_TYPE_TW_CODE = "57";
    public static final String CARD_TYPE_WGR = "外国护照";
    public static final String CARD_TYPE_WGR_CODE = "40";

    public static final String LAUCH = "lauch";
    public static final String SIGN_TIP = "signTips";
    public static final String PHONE_LOGIN = "isPhoneFlag";
    public static final String NO_USERNAME = "isNoUserNameRegister";
    public static final String XINAN_STR = "信安CA签名";
    public static final String FDD_STR = "法大大签名";
    public static final String XJCA_STR = "新疆CA签名";
    public static final String HAND_STR = "手写签名";
    /**
     * Read from GsConfig once when this class is loaded, not on each use.
     */
    public static final String XINAN_APPKEY = GsConfig.getXinAnKey();
    /**
     * Flags compared as text, "Y" for enabled and "N" for disabled.
     */
    public static final String ENABLE_TYPE = "Y";
    public static final String DISENABLE_TYPE = "N";

    /**
     * Being a compile-time constant, it is inlined into the classes that read it, so changing it
     * requires recompiling them as well.
     */
    public static final boolean CERT_NEW_SDK = true;

    /**
     * Six-digit region codes. A province ends in 0000 and its cities share its first two digits,
     * for example AREA_CODE_HEF 340100 lies under AREA_CODE_AH 340000.
     */
    public static final String AREA_CODE_HA = "410000";
    public static final String AREA_CODE_AH = "340000";
    public static final String AREA_CODE_HEF = "340100";
    public static final String AREA_CODE_MASHAN = "340500";
    public static final String AREA_CODE_WHU = "340200";
    public static final String AREA_CODE_BZHOU = "341600";
    public static final String AREA_CODE_SUZHOU = "341300";
    public static final String AREA_CODE_HUAINAN = "340400";
    public static final String AREA_CODE_HUANGSHAN = "341000";
    public static final String AREA_CODE_HI = "460000";
    public static final String AREA_CODE_HK = "460001";
    public static final String AREA_CODE_SX = "140000";
    public static final String AREA_CODE_TY = "140100";
    public static final String AREA_CODE_NX = "640000";
    public static final String AREA_CODE_QH = "630000";
    public static final String AREA_CODE_XJ = "650000";
    public static final String AREA_CODE_XZ = "540000";

    public static final String AREA_CODE_HLJ = "230000";
    public static final String AREA_CODE_MDJ = "231000";
    public static final String AREA_CODE_QQHE = "230200";

    public static final String AREA_CODE_HEB = "230100";
    public static final String AREA_CODE_HEBPF = "230108";
    public static final String AREA_CODE_GZ = "520000";
    public static final String AREA_CODE_GX = "450000";
    public static final String AREA_CODE_BEIHAI = "450500";
    public static final String AREA_CODE_NN = "450100";
    public static final String AREA_CODE_HB = "420000";

    /**
     * These two are three-digit codes, not six-digit region codes, yet they are looked up in the
     * same maps as the regions above.
     */
    public static final String AREA_CODE_OBRILIO = "001";
    public static final String AREA_CODE_JS = "002";

    /**
     * Each region map uses double-brace initialization: an anonymous HashMap subclass whose
     * instance initializer adds two entries. APP_SERVER and TEST_APP_SERVER are declared further
     * down, but as compile-time string constants they are inlined, so these keys are set
     * correctly.
     */
    private static final Map<String, String> HA_MAP = new HashMap<String, String>() {{
        put(APP_SERVER, "http://203.0.113.1:9080");
        put(TEST_APP_SERVER, "http://203.0.113.2:9080");
    }};
    private static final Map<String, String> AH_MAP = new HashMap<String, String>() {{
        put(APP_SERVER, "http://203.0.113.3:7700");
        put(TEST_APP_SERVER, "http://203.0.113.3:9083");
    }};
    private static final Map<String, String> HF_MAP = new HashMap<String, String>() {{
        put(APP_SERVER, "http://203.0.113.4:8081");
        put(TEST_APP_SERVER, "http://203.0.113.3:9083");
    }};
    private static final Map<String, String> BZHOU_MAP = new HashMap<String, String>() {{
        put(APP_SERVER, "http://203.0.113.5:9080");
        put(TEST_APP_SERVER, "http://203.0.113.3:9083");
    }};
    private static final Map<String, String> MASHAN_MAP = new HashMap<String, String>() {{
        put(APP_SERVER, "http://area-server-a.example:9080");
        put(TEST_APP_SERVER, "http://203.0.113.3:9083");
    }};
    private static final Map<String, String> WHU_MAP = new HashMap<String, String>() {{
        put(APP_SERVER, "http://203.0.113.6:9080");
        put(TEST_APP_SERVER, "http://203.0.113.3:9083");
    }};
    private static final Map<String, String> HUAINAN_MAP = new HashMap<String, String>() {{
        put(APP_SERVER, "http://203.0.113.7:9080");
        put(TEST_APP_SERVER, "http://203.0.113.8:9080");
    }};
    private static final Map<String, String> HUANGSHAN_MAP = new HashMap<String, String>() {{
        put(APP_SERVER, "http://203.0.113.9:9080");
        put(TEST_APP_SERVER, "http://203.0.113.3:9083");
    }};
    private static final Map<String, String> SUZHOU_MAP = new HashMap<String, String>() {{
        put(APP_SERVER, "http://203.0.113.10:9080");
        put(TEST_APP_SERVER, "http://203.0.113.3:9083");
    }};
    private static final Map<String, String> HI_MAP = new HashMap<String, String>() {{
        put(APP_SERVER, "http://203.0.113.11:9087");
        put(TEST_APP_SERVER, "http://203.0.113.12:8086");
    }};

    private static final Map<String, String> HK_MAP = new HashMap<String, String>() {{
        put(APP_SERVER, "http://203.0.113.13:7099");
        put(TEST_APP_SERVER, "http://203.0.113.12:8086");
    }};

    private static final Map<String, String> SX_MAP = new HashMap<String, String>() {{
        put(APP_SERVER, "http://203.0.113.14:9080");
        put(TEST_APP_SERVER, "http://203.0.113.14:9088");
    }};
    private static final Map<String, String> TY_MAP = new HashMap<String, String>() {{
        put(APP_SERVER, "http://area-server-b.example:9080");
        put(TEST_APP_SERVER, "http://203.0.113.14:9088");
    }};

    private static final Map<String, String> NX_MAP = new HashMap<String, String>() {{
        put(APP_SERVER, "http://203.0.113.15:9071");
        put(TEST_APP_SERVER, "http://203.0.113.15:9074");
    }};

    private static final Map<String, String> QH_MAP = new HashMap<String, String>() {{
        put(APP_SERVER, "http://203.0.113.16:9045");
        put(TEST_APP_SERVER, "http://203.0.113.17:9082");
    }};

    private static final Map<String, String> GZ_MAP = new HashMap<String, String>() {{
        put(APP_SERVER, "http://203.0.113.18:9081");
        put(TEST_APP_SERVER, "http://203.0.113.19:9080");
    }};

    private static final Map<String, String> XZ_MAP = new HashMap<String, String>() {{
        put(APP_SERVER, "http://203.0.113.20:8100");
        put(TEST_APP_SERVER, "http://172.29.7.26:9081");
    }};

    private static final Map<String, String> HLJ_MAP = new HashMap<String, String>() {{
        put(APP_SERVER, "http://203.0.113.21:80");
        put(TEST_APP_SERVER, "http://203.0.113.22:9080");
    }};
    /**
     * Both keys name the same server, so choosing the test entry changes nothing for this area;
     * NN_MAP and JS_MAP behave the same.
     */
    private static final Map<String, String> MDJ_MAP = new HashMap<String, String>() {{
        put(APP_SERVER, "http://203.0.113.23:9088");
        put(TEST_APP_SERVER, "http://203.0.113.23:9088");
    }};

    private static final Map<String, String> QQHE_MAP = new HashMap<String, String>() {{
        put(APP_SERVER, "http://203.0.113.24:9081");
        put(TEST_APP_SERVER, "http://203.0.113.23:9088");
    }};

    private static final Map<String, String> HEB_MAP = new HashMap<String, String>() {{
        put(APP_SERVER, "http://203.0.113.24:9083");
        put(TEST_APP_SERVER, "http://203.0.113.23:9088");
    }};

    private static final Map<String, String> HEBPF_MAP = new HashMap<String, String>() {{
        put(APP_SERVER, "http://203.0.113.24:8077");
        put(TEST_APP_SERVER, "http://203.0.113.23:9088");
    }};

    private static final Map<String, String> GX_MAP = new HashMap<String, String>() {{
        put(APP_SERVER, "http://203.0.113.25:9080");
        // This URL has no port, so the HTTP default port 80 applies; BEIHAI_MAP and the production
        // entry of HB_MAP work the same way.
        put(TEST_APP_SERVER, "http://172.26.130.187");
    }};

    private static final Map<String, String> BEIHAI_MAP = new HashMap<String, String>() {{
        put(APP_SERVER, "http://203.0.113.26:9080");
        put(TEST_APP_SERVER, "http://172.26.130.187");
    }};

    private static final Map<String, String> NN_MAP = new HashMap<String, String>() {{
        put(APP_SERVER, "http://203.0.113.27:30189");
        put(TEST_APP_SERVER, "http://203.0.113.27:30189");
    }};

    private static final Map<String, String> HB_MAP = new HashMap<String, String>() {{
        put(APP_SERVER, "http://area-server-c.example");
        put(TEST_APP_SERVER, "http://203.0.113.28:9082");
    }};

    //TOPNET地区
    private static final Map<String, String> OBRILIO_MAP = new HashMap<String, String>() {{
        put(APP_SERVER, "http://203.0.113.29:9080");
        put(TEST_APP_SERVER, "http://192.168.3.135:9081");
    }};

    //技术中心
    private static final Map<String, String> JS_MAP = new HashMap<String, String>() {{
        put(APP_SERVER, "http://203.0.113.29:8083");
        put(TEST_APP_SERVER, "http://203.0.113.29:8083");
    }};
    /**
     * 默认协议
     */
    public final static String PROTOCOL = getProtocol();
    /**
     * 区域对应地址
     */
    public static final Map<String, Map<String, String>> SERVER_URL_MAP = new HashMap<String, Map<String, String>>() {{

        // Lookups are exact string matches. Each inner map holds only the APP_SERVER and
        // TEST_APP_SERVER keys. AREA_CODE_XJ has a display name in AREA_CODE_MAP but no entry
        // here, so get(AREA_CODE_XJ) returns null, as does any unknown code.
        put(AREA_CODE_HA, HA_MAP);
        put(AREA_CODE_AH, AH_MAP);
        put(AREA_CODE_HEF, HF_MAP);
        put(AREA_CODE_MASHAN, MASHAN_MAP);
        put(AREA_CODE_WHU, WHU_MAP);
        put(AREA_CODE_BZHOU, BZHOU_MAP);
        put(AREA_CODE_HUAINAN, HUAINAN_MAP);
        put(AREA_CODE_SUZHOU, SUZHOU_MAP);
        put(AREA_CODE_HUANGSHAN, HUANGSHAN_MAP);
        put(AREA_CODE_HI, HI_MAP);
        put(AREA_CODE_HK, HK_MAP);
        put(AREA_CODE_SX, SX_MAP);
        put(AREA_CODE_TY, TY_MAP);
        put(AREA_CODE_NX, NX_MAP);
        put(AREA_CODE_QH, QH_MAP);

        put(AREA_CODE_XZ, XZ_MAP);
        put(AREA_CODE_HLJ, HLJ_MAP);
        put(AREA_CODE_MDJ, MDJ_MAP);
        put(AREA_CODE_HEB, HEB_MAP);
        put(AREA_CODE_HEBPF, HEBPF_MAP);
        put(AREA_CODE_QQHE, QQHE_MAP);
        put(AREA_CODE_GZ, GZ_MAP);
        put(AREA_CODE_GX, GX_MAP);
        put(AREA_CODE_BEIHAI, BEIHAI_MAP);
        put(AREA_CODE_NN, NN_MAP);
        put(AREA_CODE_HB, HB_MAP);
        put(AREA_CODE_OBRILIO, OBRILIO_MAP);
        put(AREA_CODE_JS, JS_MAP);

    }};
    /**
     * Holds 29 names against 28 entries in SERVER_URL_MAP (the extra one is XJ). HashMap iteration
     * order is unspecified, so a list built by iterating this map will not follow the order
     * written here.
     */
    public static final Map<String, String> AREA_CODE_MAP = new HashMap<String, String>() {{
        put(AREA_CODE_HA, "河南");
        put(AREA_CODE_AH, "安徽");
        put(AREA_CODE_HEF, "合肥");
        put(AREA_CODE_MASHAN, "马鞍山");
        put(AREA_CODE_WHU, "芜湖");
        put(AREA_CODE_BZHOU, "亳州");
        put(AREA_CODE_SUZHOU, "宿州");
        put(AREA_CODE_HUAINAN, "淮南");
        put(AREA_CODE_HUANGSHAN, "黄山");
        put(AREA_CODE_HI, "海南");
        put(AREA_CODE_HK, "海口");
        put(AREA_CODE_SX, "山西");
        put(AREA_CODE_TY, "太原");
        put(AREA_CODE_NX, "宁夏");
        put(AREA_CODE_QH, "青海");
        put(AREA_CODE_XJ, "新疆");
        put(AREA_CODE_XZ, "西藏");

        put(AREA_CODE_HLJ, "黑龙江");
        put(AREA_CODE_MDJ, "牡丹江");
        put(AREA_CODE_QQHE, "齐齐哈尔");
        put(AREA_CODE_HEB, "哈尔滨");
        put(AREA_CODE_HEBPF, "哈尔滨平房");
        put(AREA_CODE_GZ, "贵州");
        put(AREA_CODE_GX, "广西");
        put(AREA_CODE_NN, "南宁");
        put(AREA_CODE_BEIHAI, "北海");
        put(AREA_CODE_HB, "湖北");

        put(AREA_CODE_OBRILIO, "obrilio");
        put(AREA_CODE_JS, "技术中心");
    }};

    /**
     * Calls the static getInstance of XinAnUtil through reflection. For a static method, invoke
     * ignores its target argument, and the returned instance is kept only in a local variable.
     */
    public void test() {
        try {
            // 通过反射获取XinAnUtil实例
            XinAnUtil util = (XinAnUtil) XinAnUtil.class.getMethod("getInstance")
                    .invoke(XinAnUtil.class);
        } catch (Exception e) {
            // A missing method surfaces as NoSuchMethodException, and an exception thrown inside
            // getInstance arrives wrapped in InvocationTargetException; either one is printed
            // rather than rethrown.
            e.printStackTrace();
        }
    }

    /**
     * 不同关区不同协议
     */
    private static String getProtocol() {
        String area = GsConfig.AREA;
        if (TextUtils.equals(AREA_CODE_SX, area)) {
            return "https://";
        } else {
            return "http://";
        }
    }
    /**
     * 根据应用版本选择入口
     */
    private static String getEnter() {
        // Defaults to 0 when nothing is stored, so 0 >= 2 fails and the template page is chosen; a
        // stored 2 or 3 passes and selects the action URL.
        int appVersion = SystemUtil.getSharedInt("app_version",0);
        String indexUrl;
        if(appVersion>=APP_VERSION){
            indexUrl = "/wechatApp/index.action";
        }else{
            // Same path as TEMP_URL.
            indexUrl = "/template/app/appQygl/index.html";
        }
        return indexUrl;
    }

    /**
     * The only keys of every per-region map above; GO_SERVER, SIGN_NEW_SERVER and their test twins
     * are not keys in any map here.
     */
    public final static String APP_SERVER = "app_server";
    public final static String TEST_APP_SERVER = "test_app_server";
    public static final String GO_SERVER = "go_server";
    public static final String TEST_GO_SERVER = "test_go_server";
    public static final String SIGN_NEW_SERVER = "sign_new_server";
    public static final String TEST_SIGN_NEW_SERVER = "test_sign_new_server";
    /**
     * Fixed at class load through getEnter. Updating the stored app_version later does not change
     * it until the class is loaded again in a new process.
     */
    public static final String INDEX_URL = getEnter();

    /**
     * Maps code to name only; finding a code from a name means scanning the entries.
     */
    public static final HashMap<String, String> CARD_TYPE_MAP = new HashMap<String, String>() {{
        put(CARD_TYPE_SFZ_CODE, CARD_TYPE_SFZ);
        put(CARD_TYPE_GA_CODE, CARD_TYPE_GA);
        put(CARD_TYPE_HQ_CODE, CARD_TYPE_HQ);
        put(CARD_TYPE_TW_CODE, CARD_TYPE_TW);
        put(CARD_TYPE_WGR_CODE, CARD_TYPE_WGR);
    }};

    public static final String SIGN_SERVER = "sign_server";
    public static final String TEST_SIGN_SERVER = "test_sign_server";
    /**
     * Path suffixes; SIGN_GET fetches the certificate and picture or signature, and SIGN_LOAD
     * sends them back.
     */
    public static final String SIGN_GET = "/getCertAndPicOrSign";
    public static final String SIGN_LOAD = "/recCertAndPicOrSign";
    public static final String MSG_TYPE_SIGN = "sign";
    public static final String MSG_TYPE_LOGIN = "login";
    public static final String MSG_TYPE_REALAUTH = "relAuth";
    /**
     * These codes overlap in value with BJCA_TYPE and XINAN_TYPE below ("2" and "1"), so a value
     * alone does not show which set it came from.
     */
    public static final String MSG_CODE_SIGN_BJCA = "2";
    public static final String MSG_CODE_SIGN_HAND = "0";
    public static final String MSG_CODE_SIGN_XINAN = "1";
    public static final String BJCA_TYPE = "2";
    public static final String XINAN_TYPE = "1";
    public static final String XJCA_MODEL = "k";
    public static final String PICTURE_TAKEN_FROM_QRCODE = "qrCode";
    public static final String PICTURE_TAKEN_FROM_REAL_CERTIFY = "realCertify";
    public static final String PICTURE_TAKEN_FROM_WEBPAGE = "webPage";
    /**
     * Two-digit strings compared as text, so "2" would not match FLOWTYPE_ONLINE.
     */
    public static final String FLOWTYPE_ONLINE = "02";
    public static final String FLOWTYPE_OFFLINE = "01";
    public static final String PDF_TYPE_SQS = "sqs";
    public static final String PDF_TYPE_GZS = "gzs";
    public static final String PDF_TYPE_HZTZS = "hztzs";
    public static final String PDF_TYPE_CNS = "CNS";

    /**
     * Two-digit link codes, a separate set from the PDF_TYPE_* names above; "04" has no matching
     * PDF_TYPE.
     */
    public static final String PDF_LINK_SQS = "01";
    public static final String PDF_LINK_HZTZS = "02";
    public static final String PDF_LINK_GZS = "03";
    public static final String PDF_LINK_BHTZS = "04";
    /**
     * Model codes mix digits and letters ("10", "8", "k", "g"), so they can only be compared as
     * strings.
     */
    public static final String YYZZ_MODEL = "10";
    public static final String BJCA_MODEL = "8";
    public static final String XINAN_MODEL = "3";
    public static final String FDD_MODEL = "g";
    public static final String HAND_MODEL = "4";
    public static final String POLICE_CODE = "3";
    public static final String TENCENT_APP_ID_HI = "YOUR_TENCENT_APP_ID_HI";
    public static final String TENCENT_APP_ID_SX = "YOUR_TENCENT_APP_ID_SX";
    public static final String TENCENT_IDENTITY_SDK_URL_DEBUG = "https://iauth-sandbox.wecity.qq.com/new/cgi-bin/";
    public static final String TENCENT_IDENTITY_SDK_URL_RELEASE = "https://iauth.wecity.qq.com/new/cgi-bin/";
    public static final String SILENT_LIVE_SUCC = "TOPIIMS200";

    /**
     * 认证方式
     */
    public static final String CERT_BANK_CODE = "1";
    /**
     * Keys of CERT_TYPE. The *_CODE values below number the same methods differently (the
     * CERT_TENCENT_CODE is "2" but TENCENT_CODE is "5"), so the two sets cannot be swapped.
     */
    public static final String CERT_TENCENT_CODE = "2";
    public static final String CERT_POLICE_CODE = "3";
    public static final String CERT_SRRZ_CODE = "4";
    public static final String CERT_SILENT_CODE = "5";

    public static final String BANK_CODE = "2";
    public static final String TENCENT_CODE = "5";
    public static final String SILENT_CODE = "7";
    public static final String SRRZ_CODE = "6";

    public static final String ALIPAY_CODE = "4";
    /**
     * Character count of a mainland resident ID number.
     */
    public static final int SFZ_CODE_LENGTH = 18;
    /**
     * LinkedHashMap keeps insertion order, so iterating it lists the methods from code "1" to "5"
     * in the order written.
     */
    public static final LinkedHashMap<String, String> CERT_TYPE = new LinkedHashMap<String, String>(5) {{
        put(CERT_BANK_CODE, "银行卡认证");
        put(CERT_TENCENT_CODE, "腾讯认证");
        put(CERT_POLICE_CODE, "公安认证");
        put(CERT_SRRZ_CODE, "腾讯慧眼(南宁)");
        put(CERT_SILENT_CODE, "国家政务认证");
    }};

    /**
     * Both flags are "0" and are compared as strings.
     */
    public static final String NATURAL_PERSION_FLAG = "0";
    public static final String UNSIGNED_FLAG = "0";
          /*法律事务-start*/
    /*1=名称登记,*/
    public static final String TYPE_MC = "01";
    /*2=设立登记,*/
    public static final String TYPE_SL = "02";
    public static final String TYPE_QYKB ="qykb";
    /*3=变更登记,*/
    public static final String TYPE_BG = "03";
    /*4=注销登记,*/
    public static final String TYPE_ZX = "04";
     /*8=名称变更登记,*/
    public static final String TYPE_BM = "08";
    /*11=备案登记,*/
    public static final String TYPE_QSZ = "11";
    /*12=简易注销*/
    public static final String TYPE_JYZX = "12";
    /*21=企业名称自主申报,*/
    public static final String TYPE_ZZ = "21";
    /*23=个体户简易登记,*/
    public static final String TYPE_JY = "23";
    /*34 = 债权人公告*/
    public static final String TYPE_ZQR = "34";

    /**
     * Maps to the same name as TYPE_QSZ "11" in getBusiTypeByCode, but it has no entry in LAW_ICON
     * or LAW_ITEM.
     */
    public static final String TYPE_QSZ2 = "33";
    private static final String TYPE_MC_STR = "企业名称预先核准";
    private static final String TYPE_SL_STR = "设立登记";
    private static final String TYPE_BG_STR = "变更登记";
    private static final String TYPE_ZX_STR = "注销登记";
    private static final String TYPE_BM_STR = "变名登记";
    private static final String TYPE_QSZ_STR = "清算组备案";
    private static final String TYPE_JYZX_STR = "简易注销";
    private static final String TYPE_ZZ_STR = "企业名称自主申报";
    private static final String TYPE_JY_STR = "个体户简易登记";
    private static final String TYPE_QYKB_STR = "企业开办";
    private static final String TYPE_ZQR_STR = "债权人公告";

    /*法律事务-end*/
    public static final Map<String, Integer> LAW_ICON = new HashMap<String, Integer>(10) {{
        // "13", "14", "15" and "99" are written as literals without named constants. get returns
        // null for any code not listed, such as "21", so callers need a fallback icon.
        put(TYPE_MC, R.drawable.law_mcdj);
        put(TYPE_SL, R.drawable.law_sldj);
        put(TYPE_BG, R.drawable.law_bgdj);
        put(TYPE_ZX, R.drawable.law_zxdj);
        put(TYPE_BM, R.drawable.law_mcbgdj);
        put(TYPE_QSZ, R.drawable.law_badj);
        put("13", R.drawable.law_gqczsl);
        put("14", R.drawable.law_gqczbg);
        put("15", R.drawable.law_gqczzx);
        put("99", R.drawable.law_other);
    }};

    /**
     * Switching on a String compares with equals, so the match is exact and case-sensitive. For
     * example "33" and "11" both give the filing name, while "13" gives "" even though LAW_ITEM
     * names it. For some codes the text differs from LAW_ITEM: "08" gives 变名登记 here but 名称变更
     * there.
     */
    public static String getBusiTypeByCode(String code) {
        String busiType;
        // A null code throws NullPointerException here, because a string switch calls hashCode on
        // its value.
        switch (code) {
            case TYPE_MC:
                busiType = TYPE_MC_STR;
                break;
            case TYPE_QSZ2:
            case TYPE_QSZ:
                busiType = TYPE_QSZ_STR;
                break;
            case TYPE_JY:
                busiType = TYPE_JY_STR;
                break;
            case TYPE_SL:
                busiType = TYPE_SL_STR;
                break;
            case TYPE_ZZ:
                busiType = TYPE_ZZ_STR;
                break;
            case TYPE_JYZX:
                busiType = TYPE_JYZX_STR;
                break;
            case TYPE_QYKB:
                busiType = TYPE_QYKB_STR;
                break;
            case TYPE_BG:
                busiType = TYPE_BG_STR;
                break;
            case TYPE_ZX:
                busiType = TYPE_ZX_STR;
                break;
            case TYPE_BM:
                busiType = TYPE_BM_STR;
                break;
            case TYPE_ZQR:
                busiType = TYPE_ZQR_STR;
                break;
            default:
                // Unknown codes give an empty string rather than null, so callers can display the
                // result directly.
                busiType = "";
                break;
        }
        return busiType;
    }

    /**
     * Covers the same ten codes as LAW_ICON, so both maps must be updated together when a code is
     * added. Labels differ from getBusiTypeByCode for some codes: "11" reads 备案登记 here but 清算组备案
     * there.
     */
    public static final Map<String, String> LAW_ITEM = new HashMap<String, String>(10) {{
        put(TYPE_MC, "名称登记");
        put(TYPE_SL, "设立登记");
        put(TYPE_BG, "变更登记");
        put(TYPE_ZX, "注销登记");
        put(TYPE_BM, "名称变更");
        put(TYPE_QSZ, "备案登记");
        put("13", "股权出质设立");
        put("14", "股权出质变更");
        put("15", "股权出质注销");
        put("99", "其他材料");
    }};

    public static final String SUCCESS_STR = "success";
}
