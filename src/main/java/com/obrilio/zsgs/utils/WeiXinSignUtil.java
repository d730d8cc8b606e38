/*
 * Opens a WeChat mini program page for e-business-license signing and passes parm in the page's
 * query. When no app id is configured it only shows a toast. The area code chooses between the
 * trial build and the release build.
 */
package com.obrilio.zsgs.utils;

import com.fentador.qcdzhapp.utils.AppUtils;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fentador.qcdzhapp.config.GsConfig;

/**
 * 电子营业执照微信签名
 */
public class WeiXinSignUtil {

    /**
     * Area codes that open the mini program's trial build instead of its release build.
     */
    private static final String TEST_CODE1 = "001";
    private static final String TEST_CODE2 = "002";

    /**
     * 跳转小程序电子营业执照签名
     */
    public static void licSign(String parm){

        String wx_appid = GsConfig.WEIXIN_APPID;
        // An empty app id means the feature is off for the configured area.
        if(TextUtils.isEmpty(wx_appid)){
            ToastUtil.getInstance().showMsg("电子营业执照签名当前地区未启用");
            return;
        }

        IWXAPI api = WXAPIFactory.createWXAPI(AppUtils.getInstance().getApp(), wx_appid);

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID";
        // parm is joined into the path as is, without URL encoding.
        req.path = "pages/main-company/company/company?parm="+parm;
        // 测试地区打开体验版(2), 其余打开正式版(0)
        if(TextUtils.equals(TEST_CODE1,GsConfig.AREA) || TextUtils.equals(TEST_CODE2,GsConfig.AREA)){
            req.miniprogramType = 2;
        }else{
            req.miniprogramType = 0;
        }
        LogUtil.e("跳转小程序和路径："+req.path);
        api.sendReq(req);
    }

}
