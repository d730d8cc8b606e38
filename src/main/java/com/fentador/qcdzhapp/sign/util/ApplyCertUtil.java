package com.fentador.qcdzhapp.sign.util;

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
import com.fentador.qcdzhapp.bean.Api;
import com.fentador.qcdzhapp.callback.CheckRealCallBack;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.config.Config;
import com.fentador.qcdzhapp.enums.CertResult;
import com.fentador.qcdzhapp.enums.CertType;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.fentador.qcdzhapp.utils.CommonUtil;
import com.fentador.qcdzhapp.utils.LogUtil;
import com.fentador.qcdzhapp.utils.SystemUtil;
import com.fentador.qcdzhapp.utils.ToastUtil;
import com.fentador.qcdzhapp.utils.XinAnUtil;
import com.fentador.qcdzhapp.weigt.LoadingDialog;

import java.util.HashMap;

public class ApplyCertUtil {
    private static ApplyCertUtil util;
    private LoadingDialog dialog;

    private ApplyCertUtil() {
    }

    public synchronized static ApplyCertUtil getInstance() {
        if (util == null) {
            util = new ApplyCertUtil();
        }
        return util;
    }

    /*
     * 判断证书是否可用
     * */
    public void realUseful(String area, final String cerNo, String name, final MessageCallback<String, CertResult> callback) {
        // The stored "validate_time" is read as minutes and parsed with Long.parseLong, so a
        // non-numeric value throws here. The default "0" gives a window of 0 ms, and then every
        // certificate is reported as CERT_UNUSEFUL.
        String string = SystemUtil.getSharedString("validate_time", "0");
        long time = Long.parseLong(string);
        // Converts minutes to milliseconds. For example, 30 minutes gives 30 * 60 * 1000 =
        // 1,800,000 ms.
        final long validateTime = time * 60 * 1000;
        CommonUtil.getInstance().isCheckReal(cerNo, name, new CheckRealCallBack() {
            @Override
            public void success(String phone, long time) {
                long currentMills = System.currentTimeMillis();
                // This is the time elapsed since the real-name check, taking time as epoch
                // milliseconds. The certificate is usable only while that elapsed time is strictly
                // below validateTime.
                long realVerTimeMills = currentMills - time;
                if (validateTime > realVerTimeMills) {
                    callback.success(phone);
                } else {
                    // CERT_UNUSEFUL is an enum constant, so setPhone changes the one shared
                    // instance. The phone set here is still there on the next read until it is
                    // overwritten.
                    CertResult result = CertResult.CERT_UNUSEFUL;
                    result.setPhone(phone);
                    callback.fail(result);
                }
            }

            @Override
            public void fail(String message) {
                // Any failure of the real-name lookup, network errors included, is reported as
                // CERT_NULL.
                callback.fail(CertResult.CERT_NULL);
            }
        });
    }

    public void apply(Activity context, String area, String name, final String cerNo, String phone, CertType type, final MessageCallback<String, String> callback) {
        // An empty or null area falls back to Config.AREA before any request URL is built from it.
        area = TextUtils.isEmpty(area) ? Config.AREA : area;
        // BJCA_CERT is routed to the XinAn flow and XINAN_CERT to applyBjca. applyBjca has an
        // empty body, so for that type the callback is never invoked.
        switch (type) {
            case BJCA_CERT:
                applyXinAnCert(context, area, name, cerNo, phone, callback);
                break;
            case XINAN_CERT:
                applyBjca(context, area, name, cerNo, phone, callback);
                break;
            default:
                callback.fail("未知证书类型");
                break;
        }
    }

    private void applyXinAnCert(final Activity context, final String area, final String name, final String cerNo, String phone, final MessageCallback<String, String> callback) {
        // The shared flag "newXinAn" picks the PIN-dialog flow. Otherwise the ShieldSDK flow runs,
        // and it needs no user input.
        boolean newXinAn = SystemUtil.getSharedBoolean("newXinAn", false);
        if (newXinAn) {
            View view = View.inflate(context, R.layout.item_apply_cer, null);
            final AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setView(view)
                    .create();
            alertDialog.show();
            int screenWidth = BaseUtil.getInstance().getScreenWidth(context);
            WindowManager.LayoutParams attributes = alertDialog.getWindow().getAttributes();
            // The dialog width is set after show(), at four fifths of the screen. For example, a
            // 1080 px screen gives 864 px.
            attributes.width = screenWidth * 4 / 5;
            alertDialog.getWindow().setAttributes(attributes);

            TextView tvName = (TextView) view.findViewById(R.id.tv_name);
            TextView tvCer = (TextView) view.findViewById(R.id.tv_cer);
            tvName.setText(name);
            tvCer.setText(cerNo);
            Button btnSubmit = (Button) view.findViewById(R.id.btn_submit);
            final EditText etPin1 = (EditText) view.findViewById(R.id.et_pin1);
            final EditText etPin2 = (EditText) view.findViewById(R.id.et_pin2);

            // When the given phone does not pass isPhone, a value starting with "13" and built
            // from getRandomInt(9) is sent in its place.
            if (!BaseUtil.getInstance().isPhone(phone))
                phone = "13" + BaseUtil.getInstance().getRandomInt(9);
            final String finalPhone = phone;
            btnSubmit.setOnClickListener(v -> {
                int length1 = etPin1.getText().toString().trim().length();
                int length2 = etPin2.getText().toString().trim().length();
                // Input is rejected only when neither entry is 6 characters long. If just one of
                // them is 6, the equality check below decides.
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
                // The untrimmed text of etPin2 is sent, while the checks above compared trimmed
                // values.
                XinAnUtil.getInstance().applyCerNoPage(context, name, cerNo, finalPhone, etPin2.getText().toString(), new MessageCallback<String, String>() {
                    @Override
                    public void success(String s) {
                        // Both outcomes close the PIN dialog. The LoadingDialog stored in the
                        // dialog field is not dismissed on either path.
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
            // The card number is passed both inside User and as the second argument. Only result
            // code "0" counts as success.
            ShieldSDK.getInstance(context).applyCert(user, user.getCardNum(), "10005", new ApplyCertSynResultVo() {
                @Override
                public void applyCertSynCallBack(ResultVo resultVo) {
                    String resultCode = resultVo.getResultCode();
                    String resultDesc = resultVo.getResultDesc();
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

    /**
     * This reports the issued certificate to the area's app server. The callback reports success
     * whatever the server replies, and the response is only logged.
     */
    private void applyCACallback(String area, String cerNo, String cerType, MessageCallback<String, String> callback) {
        String url = AppUtils.getInstance().getAppserver(area) + Api.APPLY_CER_CALLBACK;
        HashMap<String, String> params = new HashMap<>();
        params.put("paperNumber", cerNo);
        params.put("applySign", "1");
        params.put("applyType", cerType);
        AppUtils.getInstance().doVolley(url, params, new Handler(msg -> {
            LogUtil.e("申请证书成功后的回调：" + msg.getData().getString("value"));
            callback.success("证书申请成功");
            return true;
        })
        );
    }
}
