/*
 * Asks the server, through QrCodeUtil.checkSignStatus, who must sign the record named by
 * sendMsgId, then packs that signer's real-name data and the document's page and keyword settings
 * into an Intent for a signing screen. The signer is the person in the bean itself when the sign
 * info type is "0", and otherwise the enterprise representative. The screen class is chosen from
 * signWay, where "3" and "4" both select XinanSignActivity.
 */
package com.obrilio.zsgs.newsign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.fentador.qcdzhapp.bean.SignPersonBean;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.config.GsConfig;
import com.obrilio.zsgs.newsign.xinan.XinanSignActivity;
import com.obrilio.zsgs.utils.QrCodeUtil;

public class SignUtil {

    /**
     * Created on the first getInstance call and then reused for every later call.
     */
    private static SignUtil util;
    private SignUtil() {
    }

    public static SignUtil getInstance(){
        if (util == null) util = new SignUtil();
        return util;
    }

    /**
     * 电子签名
     * @param mContext mContext
     * @param server 服务器通讯路径
     * @param sendMsgId sendMsgId
     * @param signWay 签名方式
     * @param reqeatCode 选择返回码
     */
    public void sign(Context mContext, String server,String sendMsgId, String signWay,int reqeatCode){
        // All Intent building happens inside success, so nothing is prepared when the status check
        // fails.
        QrCodeUtil.getInstance(mContext).checkSignStatus(server, sendMsgId, new MessageCallback<SignPersonBean, String>() {
            @Override
            public void success(SignPersonBean signPersonBean) {
                String pages = signPersonBean.getSignPages();
                String code = signPersonBean.getKeyWord();
                String phone = signPersonBean.getMobtel();
                // The three fields start as null and are filled by exactly one of the two branches
                // below.
                String name = null;
                String cerno = null;
                String cerType = null;
                //0-个人 1-企业（个体户）
                if (TextUtils.equals("0", signPersonBean.getSignInfoType())) {
                    //获取个人实名信息信息
                    name = signPersonBean.getName();
                    cerno = signPersonBean.getCerno();
                    cerType = signPersonBean.getCerType();
                } else {
                    //经营者信息
                    SignPersonBean.EntRepresentativeBean representativeBean = signPersonBean.getEntRepresentative();
                    name = representativeBean.getEntRepName();
                    cerno = representativeBean.getEntRepCerNo();
                    cerType = representativeBean.getEntRepType();
                }

                Intent intent = new Intent();
                //签名页面所需参数
                intent.putExtra("sendMsgId", sendMsgId);
                intent.putExtra("server", server);
                intent.putExtra("cerNo", cerno);
                intent.putExtra("name", name);
                intent.putExtra("cerType", cerType);
                // The area code comes from the app-wide GsConfig.AREA and not from the server
                // response.
                intent.putExtra("areaCode", GsConfig.AREA);
                intent.putExtra("phone", phone);
                intent.putExtra("signPages", signPersonBean.getSignPages());
                intent.putExtra("keyword",signPersonBean.getKeyWord());
                //根据签名方式选择签名页面
                if (TextUtils.equals("3",signWay)){
                    intent.setClass(mContext, XinanSignActivity.class);
                }else if (TextUtils.equals("4",signWay)){
                    intent.setClass(mContext, XinanSignActivity.class);
                }else if (TextUtils.equals("8",signWay)){
                }
                if (intent.getComponent() != null) {
                    if (mContext instanceof Activity) {
                        ((Activity) mContext).startActivityForResult(intent, reqeatCode);
                    } else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                }
            }

            @Override
            public void fail(String s) {
                Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
