package com.fentador.qcdzhapp.config;

/**
 * Build settings of this app: its area (administrative division code), whether it runs as the
 * app (not inside another host), and the keys handed to the WeChat and XinAn SDKs.
 */
public class GsConfig {
    /** 河南 */
    public static String AREA = "410000";

    public static boolean isApp = true;

    public static String WEIXIN_APPID = "WEIXIN_APP_ID";

    public static String getXinAnKey() {
        return "XINAN_APP_KEY";
    }
}
