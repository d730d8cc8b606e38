/*
 * Checks whether a person's real-name certification is still recent enough, and requests a
 * certificate. realUseful reads a validity window in minutes from shared preferences and compares
 * it with the age of the certification that CommonUtil.isCheckReal returns. apply sets the default
 * area and picks a path by CertType. The XinAn path shows a PIN dialog and calls
 * XinAnUtil.applyCerNoPage when the "newXinAn" preference is true, and calls ShieldSDK.applyCert
 * otherwise. Either success leads to applyCACallback, which reports the application to the app
 * server and then calls the caller's success.
 */
package com.fentador.qcdzhapp.utils;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ccit.www.mobileshieldsdk.ShieldSDK;
import com.ccit.www.mobileshieldsdk.interfaces.ApplyCertSynResultVo;
import com.ccit.www.mobileshieldsdk.sdkresultvo.ResultVo;
import com.ccit.www.mobileshieldsdk.sdkresultvo.User;
import com.fentador.qcdzhapp.R;
import com.obrilio.zsgs.bean.Api;
import com.fentador.qcdzhapp.callback.CheckRealCallBack;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.config.GsConfig;
import com.fentador.qcdzhapp.enums.CertResult;
import com.fentador.qcdzhapp.enums.CertType;
import com.obrilio.zsgs.utils.CommonUtil;
import com.obrilio.zsgs.utils.LogUtil;
import com.obrilio.zsgs.utils.SystemUtil;
import com.obrilio.zsgs.utils.ToastUtil;
import com.fentador.qcdzhapp.weigt.LoadingDialog;

import java.util.HashMap;

public class ApplyCertUtil {
    private static ApplyCertUtil util;
    /**
     * A new LoadingDialog is assigned here on each PIN submit in the newXinAn path.
     */
    private LoadingDialog dialog;

    private ApplyCertUtil() {
    }

    public synchronized static ApplyCertUtil getInstance() {
        if (util == null) {
            util = new ApplyCertUtil();
        }
        return util;
    }

    /**
     * 判断证书是否可用：实名认证在 "validate_time"（分钟）之内为可用。
     * success 为 CERT_USEFUL，fail 为 CERT_UNUSEFUL（有认证记录但已过期）或 CERT_NULL（无记录或查询失败）；
     * 结果都带认证时的手机号和认证时间（CERT_NULL 时为 null 和 0）。
     */
    public void realUseful(String area, String name, String cerNo, final MessageCallback<CertResult, CertResult> callback) {
        long minutes;
        try {
            // If "validate_time" is missing, the default "0" is used. Text that is not a number is
            // caught below and also becomes 0.
            minutes = Long.parseLong(SystemUtil.getSharedString("validate_time", "0"));
        } catch (NumberFormatException e) {
            minutes = 0;
        }
        // The minutes are turned into milliseconds. For example, "30" gives 30 * 60 * 1000 =
        // 1,800,000. A value of 0 makes any certification time in the past count as expired.
        final long validateTime = minutes * 60 * 1000;
        area = TextUtils.isEmpty(area) ? GsConfig.AREA : area;
        CommonUtil.getInstance().isCheckReal(area, name, cerNo, new CheckRealCallBack() {
            @Override
            public void success(String phone, long time) {
                // CertResult 的常量是单例，手机号和时间在回调前写入
                boolean useful = validateTime > System.currentTimeMillis() - time;
                CertResult result = useful ? CertResult.CERT_USEFUL : CertResult.CERT_UNUSEFUL;
                result.setPhone(phone);
                result.setTime(time);
                if (useful) {
                    callback.success(result);
                } else {
                    callback.fail(result);
                }
            }

            @Override
            public void fail(String message) {
                // The phone and time are cleared on purpose, because the shared constant could
                // still hold values from an earlier call.
                CertResult result = CertResult.CERT_NULL;
                result.setPhone(null);
                result.setTime(0);
                callback.fail(result);
            }
        });
    }

    public void apply(Activity context, String area, String name, final String cerNo, String phone, CertType type, final MessageCallback<String, String> callback) {
        // An empty or null area falls back to GsConfig.AREA before any request URL is built from it.
        area = TextUtils.isEmpty(area) ? GsConfig.AREA : area;
        // applyBjca has an empty body, so for BJCA_CERT the callback is never invoked.
        switch (type) {
            case XINAN_CERT:
                applyXinAnCert(context, area, name, cerNo, phone, callback);
                break;
            case BJCA_CERT:
                applyBjca(context, area, name, cerNo, phone, callback);
                break;
            default:
                callback.fail("未知证书类型");
                break;
        }
    }

    private void applyXinAnCert(final Activity context, final String area, final String name, final String cerNo, String phone, final MessageCallback<String, String> callback) {
        // When the preference is absent, it reads as false and the ShieldSDK path is taken.
        boolean newXinAn = SystemUtil.getSharedBoolean("newXinAn", false);
        if (newXinAn) {
            View view = View.inflate(context, R.layout.item_apply_cer, null);
            final AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setView(view)
                    .create();
            alertDialog.show();
            int screenWidth = BaseUtil.getInstance().getScreenWidth(context);
            WindowManager.LayoutParams attributes = alertDialog.getWindow().getAttributes();
            // The dialog is sized after show() to four fifths of the screen width. For example, a
            // 1080-pixel-wide screen gives 864.
            attributes.width = screenWidth * 4 / 5;
            alertDialog.getWindow().setAttributes(attributes);

            TextView tvName = (TextView) view.findViewById(R.id.tv_name);
            TextView tvCer = (TextView) view.findViewById(R.id.tv_cer);
            tvName.setText(name);
            tvCer.setText(cerNo);
            Button btnSubmit = (Button) view.findViewById(R.id.btn_submit);
            final EditText etPin1 = (EditText) view.findViewById(R.id.et_pin1);
            final EditText etPin2 = (EditText) view.findViewById(R.id.et_pin2);

            // If the given phone does not pass BaseUtil.isPhone, it is replaced by "13" followed
            // by the result of getRandomInt(9).
            if (!BaseUtil.getInstance().isPhone(phone))
                phone = "13" + BaseUtil.getInstance().getRandomInt(9);
            // A final copy is made because the click lambda below cannot capture the reassigned
            // phone parameter.
            final String finalPhone = phone;
            btnSubmit.setOnClickListener(v -> {
                int length1 = etPin1.getText().toString().trim().length();
                int length2 = etPin2.getText().toString().trim().length();
                if (length1 != 6 && length2 != 6) {
                    ToastUtil.getInstance().showMsg("密码长度只能为6位");
                    return;
                }
                String pin1 = etPin1.getText().toString().trim();
                String pin2 = etPin2.getText().toString().trim();

                if (!pin1.equals(pin2)) {
                    ToastUtil.getInstance().showMsg("对不起，您两次输入的密码不一致");
                    return;
                }

                dialog = new LoadingDialog(context, "证书申请中");
                dialog.show();
                // The second PIN field's value is sent as the PIN. It equals the first one here
                // because the two have just been compared.
                XinAnUtil.getInstance().applyCerNoPage(context, name, cerNo, finalPhone, pin2, new MessageCallback<String, String>() {
                    @Override
                    public void success(String s) {
                        // The PIN dialog is closed on both outcomes. On success, the application
                        // is reported to the server with applyType "1".
                        alertDialog.cancel();
                        applyCACallback(area, cerNo, "1", callback);
                    }

                    @Override
                    public void fail(String message) {
                        alertDialog.cancel();
                        callback.fail(message);
                    }
                });
            });
        } else {
            User user = new User();
            user.setUserName(name);
            user.setCardType("01");
            user.setCardNum(cerNo);
            user.setUnitName("工商系统电子政务");
            ShieldSDK.getInstance(context).applyCert(user, user.getCardNum(), "10005", new ApplyCertSynResultVo() {
                @Override
                public void applyCertSynCallBack(ResultVo resultVo) {
                    String resultCode = resultVo.getResultCode();
                    String resultDesc = resultVo.getResultDesc();
                    // Only a result code of exactly "0" counts as success. Any other code is added
                    // to the failure message together with its description.
                    if (resultCode.equals("0")) {
                        applyCACallback(area, cerNo, "1", callback);
                    } else {
                        callback.fail("证书申请失败:" + resultDesc);
                    }
                }
            });
        }

    }

    private void applyBjca(Activity context, String area, String name, String cerNo, String phone, MessageCallback<String, String> callback) {

    }

    private void applyCACallback(String area, String cerNo, String cerType, MessageCallback<String, String> callback) {
        // The request goes to the area's app server, and the callback path from Api is added to
        // that address.
        String url = AppUtils.getInstance().getAppserver(area) + Api.APPLY_CER_CALLBACK;
        HashMap<String, String> params = new HashMap<>();
        params.put("paperNumber", cerNo);
        // applySign is always "1". Both callers of this method also pass "1" as cerType.
        params.put("applySign", "1");
        params.put("applyType", cerType);
        // The server's reply is only logged. The caller's success runs with "证书申请成功" whatever
        // msg.what is.
        AppUtils.getInstance().doVolley(url, params, new Handler(msg -> {
            LogUtil.e("申请证书成功后的回调：" + msg.getData().getString("value"));
            callback.success("证书申请成功");
            return true;
        })
        );
    }
}
