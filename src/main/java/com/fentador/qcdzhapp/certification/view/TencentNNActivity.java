/*
 * Runs a second identity check through AuthNewResult and reports to the caller with the same
 * codes: 199 with phone, 198 with msg, 197 on cancel. initView reads the extras, and initData
 * opens CheckPhoneActivity. Result 203 from that screen carries the confirmed phone that starts
 * startAuth with ID, name, phone and password. parseCertresult checks the returned JSON, and
 * postRealCertifyInfo converts both pictures to Base64 in sequence. saveInfo then either saves
 * directly or opens TencentCerEndDateActivity, whose result returns as request 79.
 */
package com.fentador.qcdzhapp.certification.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jungle.authlibrary.AuthNewResult;
import com.jungle.authlibrary.util.JSONUtils;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.base.CheckPhoneActivity;
import com.fentador.qcdzhapp.bean.CertResultBean;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.callback.CertCallBack;
import com.fentador.qcdzhapp.config.GsConfig;
import com.fentador.qcdzhapp.enums.CertRealType;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.obrilio.zsgs.utils.CommonUtil;
import com.obrilio.zsgs.utils.LogUtil;
import com.obrilio.zsgs.utils.SystemUtil;
import com.fentador.qcdzhapp.weigt.LoadingDialog;

import java.util.HashMap;

public class TencentNNActivity extends BaseActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    private LoadingDialog dialog;
    /**
     * password comes only from the launching intent and is passed to startAuth; frontPic and
     * backPic are set from the auth result.
     */
    private String name, cerNo, phone, areaCode, frontPic, backPic, password, data, validEndTime;
    /**
     * Set one after the other by postRealCertifyInfo, so both hold values before saveInfo runs.
     */
    private String frontPicBase64, backPicBase64;

    @Override
    protected int setViewId() {
        return R.layout.activity_web;
    }

    @Override
    protected void initView() {
        tvTitle.setText("南宁腾讯认证");
        Intent intent = getIntent();
        name = intent.getStringExtra("userName");
        cerNo = intent.getStringExtra("idCardNumber");
        phone = intent.getStringExtra("phone");
        areaCode = intent.getStringExtra("areaCode");

        password = intent.getStringExtra("password");
        data = intent.getStringExtra("data");
        validEndTime = intent.getStringExtra("validEndTime");
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(cerNo) || TextUtils.isEmpty(password)) {
            certFail("认证信息不全");
        }
        if (TextUtils.isEmpty(areaCode))
            areaCode = GsConfig.AREA;
        if (TextUtils.isEmpty(data))
            data = "";
        dialog = new LoadingDialog(this, "加载中");
        // Cancelling this loading dialog aborts with result 197.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                certCancel();
            }
        });
    }

    @Override
    protected void initData() {
        // Phone confirmation comes first; its answer returns as request 200.
        Intent intent = new Intent(this, CheckPhoneActivity.class);
        intent.putExtra("phone", phone);
        startActivityForResult(intent, 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 200, code 201 means the phone step was cancelled, 203 carries the confirmed
        // phone and starts authentication, and any other code fails.
        if (requestCode == 200) {
            switch (resultCode) {
                case 201:
                    certCancel();
                    break;
                case 203:
                    phone = data.getStringExtra("phone");
                    try {
                        // The callback receives the auth result as JSON text; exceptions thrown
                        // while starting are reported as one fixed failure.
                        AuthNewResult.getInstance().startAuth(this, cerNo, name, phone, password, result -> {
                            LogUtil.e("认证返回：" + result);
                            parseCertresult(result);
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        certFail("南宁认证失败");
                    }
                    break;
                default:
                    certFail("未知错误");
                    break;
            }
        } else if (requestCode == 79) {
            switch (resultCode) {
                case RESULT_OK:
                    if (data != null)
                        phone = data.getStringExtra("phone");
                    certSucc(phone);
                    break;
                case RESULT_CANCELED:
                    certCancel();
                    break;
                case 1:
                    String msg = "认证信息保存失败";
                    if (data != null) {
                        msg = data.getStringExtra("msg");
                    }
                    certFail(msg != null ? msg : "认证信息保存失败");
                    break;
                default:
                    certFail("未知异常，保存实名信息失败");
                    break;
            }
        }
    }

    private void parseCertresult(String result) {
        // This dialog stays up through conversion and saving until a terminal method closes it.
        dialog = new LoadingDialog(this, "处理中");
        dialog.show();
        // Only State 0 succeeds; a missing State defaults to -1 and fails with Msg, or a default
        // text.
        int code = (Integer) JSONUtils.get(result, "State", -1);
        if (code == 0) {
            String content = (String) JSONUtils.get(result, "Content", "");
            if (!TextUtils.isEmpty(content)) {
                // Content is itself JSON text; LZZT must be "1" to continue, and a missing key
                // defaults to "2", which fails.
                String authSucc = (String) JSONUtils.get(content, "LZZT", "2");
                if (TextUtils.equals("1", authSucc)) {
                    String checkName = (String) JSONUtils.get(content, "name", "");
                    String checkId = (String) JSONUtils.get(content, "ID", "");
                    String checkPhone = (String) JSONUtils.get(content, "Mobile", "");
                    frontPic = (String) JSONUtils.get(content, "frontpic", "");
                    backPic = (String) JSONUtils.get(content, "backpic", "");
                    // The name and ID from the result must match the ones passed in; on a
                    // mismatch, saving still proceeds when GsConfig.AREA is "001".
                    if (TextUtils.equals(name, checkName) && TextUtils.equals(cerNo, checkId)) {
                        postRealCertifyInfo();
                    } else {
                        if (TextUtils.equals(GsConfig.AREA, "001")) {
                            postRealCertifyInfo();
                        } else {
                            certFail("认证失败，签名人信息与认证人信息不符合");
                        }
                    }
                } else {
                    certFail("认证失败");
                }
            } else {
                certFail("认证数据为空");
            }
        } else {
            certFail((String) JSONUtils.get(result, "Msg", "认证失败"));
        }
    }

    /**
     * 将证件正反面图片转为Base64后保存认证信息
     */
    private void postRealCertifyInfo() {
        try {
            // The back picture is converted only after the front succeeds, so a front failure
            // stops before the second call; the try covers exceptions raised while this outer call
            // runs.
            AppUtils.getInstance().getImageToBase64(this, frontPic, new MessageCallback<String, String>() {
                @Override
                public void success(String frontSuccess) {
                    frontPicBase64 = frontSuccess;
                    AppUtils.getInstance().getImageToBase64(TencentNNActivity.this, backPic, new MessageCallback<String, String>() {
                        @Override
                        public void success(String backSuccess) {
                            backPicBase64 = backSuccess;
                            saveInfo();
                        }

                        @Override
                        public void fail(String back) {
                            certFail(back);
                        }
                    });
                }

                @Override
                public void fail(String front) {
                    certFail(front);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            certFail("认证信息获取失败");
        }
    }

    private void saveInfo() {
        boolean show = SystemUtil.getSharedBoolean("show_cert_date", false);
        boolean offline = SystemUtil.getSharedBoolean("cert_and_send_offline", false);
        // The Base64 strings are stored here, whereas TencentCertActivity stores the picture
        // values from its server.
        SystemUtil.setSharedString("frontPic", frontPicBase64);
        SystemUtil.setSharedString("backPic", backPicBase64);
        // Same rule as in TencentCertActivity: either flag with no validEndTime opens the end-date
        // screen as request 79.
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
            startActivityForResult(intent, 79);
        } else {
            saveSingle();
        }
    }

    /**
     * 提交认证信息
     */
    private void saveSingle() {
        // validEndTime is passed as received, without reformatting, and no new dialog is created;
        // the one from parseCertresult is still showing.
        HashMap<String, String> params = new HashMap<>(2);
        params.put("frontPic", frontPicBase64);
        params.put("backPic", backPicBase64);
        CommonUtil.getInstance().saveRealCert(areaCode, name, cerNo, phone, data, validEndTime, params, CertRealType.TENCENT_CERT, new CertCallBack() {
            @Override
            public void success(CertResultBean bean) {
                // Returns the phone from the save result, not the local field.
                certSucc(bean.getPhone());
            }

            @Override
            public void fail(String msg) {
                certFail(msg);
            }
        });
    }

    @OnClick(R.id.iv_close)
    public void onViewClicked() {
        certCancel();
    }

    private void closeDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * 取消认证
     */
    private void certCancel() {
        closeDialog();
        setResult(197);
        finish();
    }

    /**
     * 认证成功
     */
    private void certSucc(String phone) {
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
}
