/*
 * Runs a real-name identity check for the name and ID number passed in the launching intent, and
 * reports back through setResult: 199 with phone on success, 198 with msg on failure, 197 on
 * cancel. The steps run as a chain of asynchronous calls. initData checks the extras and builds an
 * AuthConfig.Builder. initTencent fetches a signature from the area's app server and starts the
 * auth SDK, then getDetectInfo fetches and decrypts the verified details. saveRealCertifyInfo
 * either saves them or first opens TencentCerEndDateActivity for an expiry date. The fields carry
 * state between these steps, and each terminal branch calls certSuccess, certFail or cancel, which
 * finish the activity.
 */
package com.fentador.qcdzhapp.certification.view;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.tencent.authsdk.AuthConfig;
import com.tencent.authsdk.AuthSDKApi;
import com.tencent.authsdk.callback.IdentityCallback;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.obrilio.zsgs.bean.Api;
import com.fentador.qcdzhapp.bean.CertResultBean;
import com.fentador.qcdzhapp.callback.CertCallBack;
import com.fentador.qcdzhapp.config.GsConfig;
import com.fentador.qcdzhapp.enums.CertRealType;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.obrilio.zsgs.utils.CommonUtil;
import com.obrilio.zsgs.utils.EncodeUtil;
import com.obrilio.zsgs.utils.LogUtil;
import com.obrilio.zsgs.utils.SystemUtil;
import com.fentador.qcdzhapp.weigt.LoadingDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 腾讯实名认证
 */
public class TencentCertActivity extends BaseActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    /**
     * Created in initData from the endpoint, appId and the package name of R; initTencent adds the
     * signature and scene ID before build(), so it cannot be built earlier.
     */
    private AuthConfig.Builder configBuilder;
    private LoadingDialog dialog;
    /**
     * Read from the shared preference appTxId; an empty value ends the activity in initData with
     * result 198.
     */
    private String appId;
    /**
     * Filled from the launching intent, except frontPic and backPic, which come from the decrypted
     * result; phone is overwritten by later steps.
     */
    private String name, cerNo, phone, areaCode, frontPic, backPic, data, validEndTime;
    private boolean backFlag = false;

    @Override
    protected int setViewId() {
        return R.layout.activity_web;
    }

    @Override
    protected void initView() {
        tvTitle.setText("腾讯认证");
    }

    @Override
    protected void initData() {
        // Extras read here are userName, idCardNumber, phone, areaCode, data and validEndTime.
        Intent intent = getIntent();
        name = intent.getStringExtra("userName");
        cerNo = intent.getStringExtra("idCardNumber");
        phone = intent.getStringExtra("phone");
        areaCode = intent.getStringExtra("areaCode");
        appId = SystemUtil.getSharedString("appTxId");
        // Missing name or ID ends with 198 before any network call; the return is needed because
        // finish() does not stop the rest of this method.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(cerNo)) {
            Intent customIntent = new Intent();
            customIntent.putExtra("msg", "认证信息不全");
            setResult(198, customIntent);
            finish();
            return;
        }

        if (TextUtils.isEmpty(appId)) {
            Intent customIntent = new Intent();
            customIntent.putExtra("msg", "当前地区appId为空");
            setResult(198, customIntent);
            finish();
            return;
        }

        // An empty areaCode falls back to GsConfig.AREA, which then selects the server base URL
        // through getAppserver.
        if (TextUtils.isEmpty(areaCode))
            areaCode = GsConfig.AREA;
        data = intent.getStringExtra("data");
        // Normalised to an empty string because data is forwarded to saveRealCert and to the
        // end-date screen.
        if (TextUtils.isEmpty(data))
            data = "";
        validEndTime = intent.getStringExtra("validEndTime");
        dialog = new LoadingDialog(this, "加载中");
        // Cancelling this first loading dialog aborts the whole flow with result 197.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                cancel();
            }
        });

        configBuilder = new AuthConfig.Builder("https://iauth.wecity.qq.com/new/cgi-bin/",
                 appId,
                R.class.getPackage().getName());
        initTencent();
    }


    @SuppressLint("HandlerLeak")
    private void initTencent() {
        if (dialog == null)
            dialog = new LoadingDialog(this, "加载中");
        dialog.show();
        LogUtil.e("启用的appId："+appId);

        // Requests a signature with an empty parameter map. The no-argument Handler runs on this
        // thread's looper; what==1 is treated as a received body under value, and anything else as
        // an error.
        String url = AppUtils.getInstance().getAppserver(areaCode)+ Api.GET_SIGNATURE;
        HashMap<String, String> params = new HashMap<>();
        AppUtils.getInstance().doVolley(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                closeDialog();
                Bundle bundle = msg.getData();
                String value = bundle.getString("value");
                if (msg.what == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(value);
                        if (jsonObject.optBoolean("success")) {
                            String signature = jsonObject.getString("signature");
                            LogUtil.e("已获取到签名");
                            // Scene ID case depends on appId: exactly "4596" gets the upper-case
                            // ID, and any other appId gets the lower-case one.
                            if(appId.equals("4596")){
                                configBuilder.signature(signature).sceneID("SMRZ");
                            }else {
                                //sid转小写
                                configBuilder.signature(signature).sceneID("smrz");
                            }

                            // The SDK callback intent carries extra_token and
                            // extra_identity_status; only a true status continues, passing the
                            // token to getDetectInfo, otherwise failure is reported with an empty
                            // message.
                            AuthSDKApi.startMainPage(TencentCertActivity.this, configBuilder.build(), new IdentityCallback() {
                                @Override
                                public void onIdentityResult(Intent data) {
                                    String token = data.getStringExtra("extra_token");
                                    boolean isSuccess = data.getBooleanExtra("extra_identity_status", false);
                                    if (isSuccess) {
                                        getDetectInfo(token);
                                    } else {
                                        certFail("");
                                    }
                                }
                            });
                        } else {
                            String mag = jsonObject.optString("msg", "认证失败");
                            certFail(mag);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        certFail("数据异常");
                    }
                } else {
                    // A null value means no body came back, so a fixed network message is used;
                    // otherwise the raw body becomes the message.
                    certFail(value == null ? "网络异常，请稍后再试" : value);
                }
            }
        });

    }

    @SuppressLint("HandlerLeak")
    private void getDetectInfo(String token) {
        // Replaces dialog; the new instance gets no OnCancelListener, so cancelling it does not
        // call cancel().
        dialog = new LoadingDialog(this, "认证信息生成中");
        dialog.show();
        String url = AppUtils.getInstance().getAppserver(areaCode)+Api.TENCETN_CER_INFO;
        // Sends the user's name and ID with the SDK token; the reply carries an encrypted payload
        // handled below.
        HashMap<String, String> params = new HashMap<>(3);
        params.put("name", name);
        params.put("idCardNumber", cerNo);
        params.put("token", token);
        AppUtils.getInstance().doVolley(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                closeDialog();
                Bundle bundle = msg.getData();
                String value = bundle.getString("value");
                if (msg.what == 1) {
                    LogUtil.e("已获取认证结果");
                    try {
                        JSONObject jsonObject = new JSONObject(value);
                        // Success is compared as the string "true", whereas initTencent uses
                        // optBoolean; optString renders a JSON boolean true as "true", so both
                        // forms pass.
                        if ("true".equals(jsonObject.optString("success"))) {
                            String secretKey = jsonObject.optString("secretKey");
                            String strEncrypted = jsonObject.optString("data");
                            // The reply carries its own secretKey next to the encrypted data;
                            // EncodeUtil.aesDecode turns them into the JSON text parsed below.
                            String decrypt = EncodeUtil.aesDecode(secretKey, strEncrypted);
                            LogUtil.e("认证结果解析后的内容："+decrypt);
                            // This broad catch covers decoding and parsing, including getString on
                            // a missing frontpic, backpic, ID, name or phone key, all reported as
                            // one message.
                            try {
                                JSONObject jsonObject1 = new JSONObject(decrypt);
                                String comparestatus = jsonObject1.optString("comparestatus");
                                // Only comparestatus "0" proceeds; any other value fails with
                                // comparemsg, or a default when that key is absent.
                                if ("0".equals(comparestatus)) {
                                    frontPic = jsonObject1.getString("frontpic");
                                    backPic = jsonObject1.getString("backpic");
                                    String idCardNumber = jsonObject1.getString("ID");
                                    String name = jsonObject1.getString("name");
                                    // phone is replaced by the verified phone, which is what gets
                                    // saved and returned.
                                    phone = jsonObject1.getString("phone");
                                    // The local name shadows the field, hence this.name; both the
                                    // verified name and ID must equal the ones passed in.
                                    if (name.equals(TencentCertActivity.this.name) && idCardNumber.equals(cerNo)) {
                                        saveRealCertifyInfo();
                                    } else {
                                        certFail("认证失败，签名人信息与认证人信息不符合");
                                    }

                                } else {
                                    certFail(jsonObject1.optString("comparemsg", "认证失败"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                certFail("解析认证结果失败");
                            }
                        } else {
                            certFail(jsonObject.optString("msg", "腾讯认证失败"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        certFail("数据异常");
                    }
                } else {
                    certFail(value == null ? "获取实名认证详细信息失败请稍后重试" : value);
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private void saveRealCertifyInfo() {
        // Either preference flag sends the user to TencentCerEndDateActivity, but only when the
        // caller gave no validEndTime; otherwise the info is saved directly.
        boolean show = SystemUtil.getSharedBoolean("show_cert_date", false);
        boolean offline = SystemUtil.getSharedBoolean("cert_and_send_offline", false);

        // Pictures are written to shared preferences under frontPic and backPic before either
        // branch runs.
        SystemUtil.setSharedString("frontPic", frontPic);
        SystemUtil.setSharedString("backPic", backPic);
        if ((show || offline) && TextUtils.isEmpty(validEndTime)) {
            Intent intent = new Intent(this, TencentCerEndDateActivity.class);
            intent.putExtra("userName", name);
            intent.putExtra("cerNo", cerNo);
            intent.putExtra("phone", phone);
            intent.putExtra("data", data);
            intent.putExtra("areaCode", areaCode);
            if (!TextUtils.isEmpty(validEndTime)) {
                intent.putExtra("validEndTime", validEndTime);
            }
            // Request code 79 is handled in onActivityResult.
            startActivityForResult(intent, 79);
        } else {
            saveCertInfo();
        }
    }

    /**
     * 提交认证信息
     */
    private void saveCertInfo() {
        dialog = new LoadingDialog(this, "实名信息保存中");
        dialog.show();
        // The pictures go in the extra params map; the other fields are separate arguments to
        // saveRealCert.
        HashMap<String, String> params = new HashMap<>(2);
        params.put("frontPic", frontPic);
        params.put("backPic", backPic);
        // An empty validEndTime passes through unchanged; otherwise getNewStyleDate reformats it
        // using the patterns yyyyMMdd and yyyy年MM月dd日 before saving.
        if (!TextUtils.isEmpty(validEndTime)) {
            validEndTime = AppUtils.getInstance().getNewStyleDate(validEndTime, "yyyyMMdd", "yyyy年MM月dd日");
        }
        CommonUtil.getInstance().saveRealCert(areaCode, name, cerNo, phone, data, validEndTime, params, CertRealType.TENCENT_CERT, new CertCallBack() {
            @Override
            public void success(CertResultBean certResultBean) {
                // Returns the phone from the save result rather than the local field.
                certSuccess(certResultBean.getPhone());
            }

            @Override
            public void fail(String msg) {
                certFail(msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String msg;
        // Only request 79 is handled. RESULT_OK succeeds with the returned phone, keeping the
        // field if no intent came back. RESULT_CANCELED maps to 197, code 1 to a save-failure
        // message, and any other code to a generic failure.
        if (requestCode == 79) {
            switch (resultCode) {
                case RESULT_OK:
                    if (data != null)
                        phone = data.getStringExtra("phone");
                    certSuccess(phone);
                    break;
                case RESULT_CANCELED:
                    cancel();
                    break;
                case 1:
                    msg = "认证信息保存失败";
                    if (data != null) {
                        msg = data.getStringExtra("msg");
                    }
                    // getStringExtra can return null even when data exists, so the default message
                    // is applied again.
                    certFail(msg != null ? msg : "认证信息保存失败");
                    break;
                default:
                    certFail("未知异常，保存实名信息失败");
                    break;
            }
        }
    }

    @OnClick(R.id.iv_close)
    public void onViewClicked() {
        cancel();
    }

    /**
     * 认证成功
     */
    private void certSuccess(String phone) {
        // The dialog is closed before finish so none stays showing on the finishing activity.
        closeDialog();
        Intent i = new Intent();
        i.putExtra("phone", phone);
        setResult(199, i);
        finish();
    }

    /**
     * 认证失败
     */
    private void certFail(String msg) {
        closeDialog();
        Intent i = new Intent();
        i.putExtra("msg", msg);
        setResult(198, i);
        finish();
    }

    /**
     * 取消认证
     */
    private void cancel() {
        closeDialog();
        setResult(197);
        finish();
    }

    private void closeDialog() {
        // The isShowing check makes repeat calls, or calls before any show, harmless.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }
}
