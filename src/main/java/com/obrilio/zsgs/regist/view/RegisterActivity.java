/*
 * Drives the registration screen, which collects a name, ID type and number, phone and SMS code.
 * It verifies the code and identity through CommonUtil, then opens real-name certification with
 * request code 0. When that returns 199, the shared "noUserName" flag decides whether the
 * registration is posted here or continued in RegisterUserNameActivity. After registration, the
 * shared "registApply" value decides between going straight to login and offering a cloud
 * certificate, and every certificate path ends in goToLogin. The fields phone, name, cerNo and
 * certType carry the input across these asynchronous steps, and one dialog field holds the current
 * loading dialog.
 */
package com.obrilio.zsgs.regist.view;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.org.bjca.signet.component.core.activity.SignetCoreApi;
import cn.org.bjca.signet.component.core.bean.results.RegisterResult;
import cn.org.bjca.signet.component.core.callback.RegisterCallBack;
import cn.org.bjca.signet.component.core.enums.IdCardType;
import cn.org.bjca.signet.component.core.enums.RegisterType;
import cn.org.bjca.signet.sdk.SignetSDKInstance;

import com.google.gson.Gson;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.bean.BaseInfo;
import com.obrilio.zsgs.bjca.BjcaConatnt;
import com.obrilio.zsgs.bjca.BjcaUtil;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.config.GsConfig;
import com.fentador.qcdzhapp.login.view.LoginNoUsernameActivity;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.obrilio.zsgs.utils.CommonUtil;
import com.fentador.qcdzhapp.utils.EditTextUtil;
import com.obrilio.zsgs.utils.LogUtil;
import com.obrilio.zsgs.utils.SystemUtil;
import com.obrilio.zsgs.utils.ToastUtil;
import com.fentador.qcdzhapp.weigt.CustomButton;
import com.fentador.qcdzhapp.weigt.LoadingDialog;
import com.obrilio.zsgs.weigt.NotifyDialog;
import com.fentador.qcdzhapp.R;

import java.util.HashMap;

public class RegisterActivity extends BaseActivity {

    /**
     * The registApply value that skips the certificate offer after registration and goes straight
     * to login.
     */
    private final static String NOT_APPLY_CODE = "0";

    @BindView(R.id.btn_msg)
    CustomButton btnMsg;
    @BindView(R.id.et_ver)
    EditText etVer;

    @BindView(R.id.et_card)
    EditText etCard;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.sp_card_type)
    Spinner spCardType;
    @BindView(R.id.btn_checkReal)
    Button btnCheckReal;
    @BindView(R.id.ll_card_type)
    LinearLayout llCardType;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    /**
     * Only one loading dialog is tracked. Each step replaces it, so closeDialog and the handlers
     * act on the most recently created one.
     */
    private LoadingDialog dialog;
    /**
     * phone, name and cerNo are filled in certRealInfo, and certType is set by the spinner. All
     * four are read again after the certification screen returns, by onActivityResult,
     * submitRegister and the certificate steps.
     */
    private String phone;
    private String name;
    private String cerNo;
    private String certType;


    private SignetSDKInstance bjSdkInstance;

    @Override
    protected int setViewId() {
        return R.layout.activity_register2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

    }

    @Override
    protected void initView() {

        tvTitle.setText("用户注册");

        // The shared "noUserName" flag picks the button label here. In onActivityResult it also
        // decides whether registration is submitted directly or continued in
        // RegisterUserNameActivity.
        boolean noUserName = SystemUtil.getSharedBoolean("noUserName", false);
        if (noUserName) {
            //未注册
            btnCheckReal.setText("认证并注册");
        } else {
            //已注册
            btnCheckReal.setText("认证并补充");
        }

        llCardType.setVisibility(View.VISIBLE);
        String[] types = getResources().getStringArray(R.array.card_type1);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_view, types);
        spCardType.setAdapter(adapter);
        spCardType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String s = parent.getItemAtPosition(position).toString();
                // certType holds the code that CommonUtil maps from the selected display name, not
                // the name itself. isIdCard and the name filter both depend on it.
                certType = CommonUtil.getInstance().getCardCodeByName(s);
                LogUtil.e("type:" + certType);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        etCard.setTransformationMethod(new EditTextUtil());

        etName.addTextChangedListener(new TextWatcher() {

            String filtered;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The name is filtered only while certType is "10"; other types keep the typed
                // text unchanged.
                if (TextUtils.equals("10", certType)) {
                    String text = etName.getText().toString();
                    filtered = BaseUtil.getInstance().stringFilter(text);
                    if (!text.equals(filtered)) {
                        // setText fires onTextChanged again, and the loop ends once the text
                        // equals its filtered form. setSelection then puts the cursor back at the
                        // end, which setText would otherwise reset.
                        etName.setText(filtered);
                        etName.setSelection(filtered.length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @OnClick({R.id.iv_back, R.id.btn_msg, R.id.btn_checkReal, R.id.btn_login})
    public void onViewClicked(View view) {
        int i = view.getId();
        if (i == R.id.iv_back) {
            finish();
        } else if (i == R.id.btn_msg) {
            // The phone is stored in the field, so the nested callbacks below send the SMS to the
            // same number checked here.
            phone = etPhone.getText().toString().trim();
            if (BaseUtil.getInstance().isPhone(phone)) {
                dialog = new LoadingDialog(RegisterActivity.this, "加载中");
                dialog.show();
                // checkInfo is called with only the phone, and the SMS is sent only after that
                // check succeeds.
                CommonUtil.getInstance().checkInfo(phone, "", "", new MessageCallback<String, String>() {
                    @Override
                    public void success(String s) {
                        // The check dialog is replaced by a sending dialog. The button countdown
                        // starts before the send result is known, so it runs even when sending
                        // fails.
                        dialog.cancel();
                        dialog = new LoadingDialog(RegisterActivity.this, "短信发送中");
                        dialog.show();
                        btnMsg.startCountDown();
                        CommonUtil.getInstance().sendMessagePhone(GsConfig.AREA, phone, new MessageCallback<String, String>() {
                            @Override
                            public void success(String s) {
                                dialog.dismiss();
                                ToastUtil.getInstance().showMsg("短信发送成功");
                            }

                            @Override
                            public void fail(String s) {
                                dialog.dismiss();
                                ToastUtil.getInstance().showMsg(s);
                            }
                        });
                    }

                    @Override
                    public void fail(String s) {
                        dialog.dismiss();
                        ToastUtil.getInstance().showMsg(s);
                    }
                });
            } else {
                ToastUtil.getInstance().showMsg("请输入正确的手机号");
            }
        } else if (i == R.id.btn_checkReal) {
            certRealInfo();
        } else if (i == R.id.btn_login) {
            finish();
        }
    }

    //实名认证
    private void certRealInfo() {
        String code = etVer.getText().toString().trim();
        // cerNo is upper-cased, so an ID ending in "x" is checked and sent ending in "X". The name
        // is not trimmed.
        cerNo = etCard.getText().toString().trim().toUpperCase();
        name = etName.getText().toString();
        phone = etPhone.getText().toString().trim();
        // Checks run in order and stop at the first failure, showing one toast. The order is:
        // empty name, ID number against certType, phone format, then empty SMS code.
        if (TextUtils.isEmpty(etName.getText().toString())) {
            ToastUtil.getInstance().showMsg("姓名不能为空");
        } else if (!BaseUtil.getInstance().isIdCard(cerNo, certType)) {
            ToastUtil.getInstance().showMsg("证件号格式不正确");
        } else if (!BaseUtil.getInstance().isPhone(etPhone.getText().toString())) {
            ToastUtil.getInstance().showMsg("手机号格式不正确");
        } else if (TextUtils.isEmpty(etVer.getText().toString())) {
            ToastUtil.getInstance().showMsg("验证码不能为空");
        } else {
            dialog = new LoadingDialog(RegisterActivity.this, "短信验证中");
            dialog.show();
            // Three steps chain here. The SMS code is verified, checkInfo then checks the phone
            // and ID number together, and finally the certification screen starts with request
            // code 0, which onActivityResult matches.
            CommonUtil.getInstance().checkCode(GsConfig.AREA, phone, code, new MessageCallback<String, String>() {
                @Override
                public void success(String s) {
                    dialog.dismiss();
                    CommonUtil.getInstance().checkInfo(phone, cerNo, "", new MessageCallback<String, String>() {
                        @Override
                        public void success(String s) {
                            CommonUtil.getInstance().startToRealCertifyCheck(RegisterActivity.this, cerNo, name, phone, GsConfig.AREA, certType, 0);
                        }

                        @Override
                        public void fail(String s) {
                            dialog.dismiss();
                            ToastUtil.getInstance().showMsg(s);
                        }
                    });
                }

                @Override
                public void fail(String s) {
                    dialog.dismiss();
                    ToastUtil.getInstance().showMsg("短信验证失败");
                }
            });

        }
    }


    /**
     * 实名认证回调
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        数据
     */
    @Override
    @SuppressLint("HandlerLeak")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0, the one passed in certRealInfo, is handled. Result 199 is treated
        // as success and 197 as cancellation. Any other code shows the "msg" extra, or a generic
        // failure text when data or the extra is missing.
        if (requestCode == 0) {
            if (resultCode == 199) {
                //认证成功
                ToastUtil.getInstance().showMsg("实名认证成功");
                boolean noUserName = SystemUtil.getSharedBoolean("noUserName", false);
                if (noUserName) {
                    dialog = new LoadingDialog(this, "提交注册中");
                    dialog.show();
                    // The registration is posted with an empty username and password; the identity
                    // fields gathered before certification fill the rest.
                    submitRegister(AppUtils.getInstance().getUrl("yhzc"));
                } else {
                    // Otherwise the phone, name, ID number, SMS code and type are passed on, and
                    // this screen closes.
                    Intent intent = new Intent(this, RegisterUserNameActivity.class);
                    intent.putExtra("phone", phone);
                    intent.putExtra("name", name);
                    intent.putExtra("cerNo", cerNo);
                    intent.putExtra("code", etVer.getText().toString().trim());
                    intent.putExtra("certType", certType);
                    startActivity(intent);
                    finish();
                }
            } else if (resultCode == 197) {
                ToastUtil.getInstance().showMsg("认证取消");
            } else {
                String msg = null;
                if (data != null) {
                    msg = data.getStringExtra("msg");
                }
                if (TextUtils.isEmpty(msg)) {
                    msg = "认证失败";
                }
                ToastUtil.getInstance().showMsg(msg);
            }
        }
    }


    /**
     * 提交注册
     *
     * @param url 请求地址
     */
    @SuppressLint("HandlerLeak")
    private void submitRegister(String url) {

        // Unlike RegisterModel, this form also sends agentCerType.
        HashMap<String, String> params = new HashMap<>(7);
        params.put("username", "");
        params.put("password", "");
        params.put("agentName", name);
        params.put("agentCerNo", cerNo);
        params.put("agentCerType", certType);
        params.put("phone", phone);
        params.put("email", "");
        params.put("phoneCode", etVer.getText().toString().trim());
        params.put("nocheckMsg", "1");
        AppUtils.getInstance().doVolley(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The loading dialog is closed before the result is read, so it goes away on
                // success, server failure and network error alike.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (msg.what == 1) {
                    String result = msg.getData().getString("value");
                    Gson gson = new Gson();
                    BaseInfo baseInfo = gson.fromJson(result, BaseInfo.class);
                    if (baseInfo.isSuccess()) {
                        /**
                         * 成功后提示跳转到登录页面
                         */
                        ToastUtil.getInstance().showMsg("注册成功");
                        // registApply decides the next step. "0" goes straight to login; any other
                        // value offers the certificate and is passed to applyCerCa as the
                        // certificate type.
                        final String applyType = SystemUtil.getSharedString("registApply");
                        if (TextUtils.equals(NOT_APPLY_CODE, applyType)) {
                            goToLogin();
                        } else {
                            new AlertDialog.Builder(RegisterActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                                    .setTitle("提示")
                                    .setMessage("您已经注册成功，是否马上申请电子云证书")
                                    .setPositiveButton("暂不申请", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                            goToLogin();
                                        }
                                    }).setNegativeButton("马上申请", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    applyCerCa(name, cerNo, phone, applyType);
                                }
                            }).create().show();

                        }

                    } else {
                        ToastUtil.getInstance().showMsg(baseInfo.getMsg());
                    }

                } else {
                    ToastUtil.getInstance().showMsg("网络异常，请稍后再试");
                }
            }
        });

    }


    /**
     * 申请电子云证书
     *
     * @param name  姓名
     * @param cerNo 证件号
     * @param phone 手机号
     * @param type  申请证书类型
     */
    private void applyCerCa(final String name, final String cerNo, String phone, final String type) {
        // Type "1" applies through applyXinAnCa and type "2" through applyBjca; any other value
        // goes straight to login. On the "1" path both outcomes end at login, and the failure
        // toast adds that the user can apply later.
        switch (type) {
            case "1":
                CommonUtil.getInstance().applyXinAnCa(this, name, cerNo, phone, new MessageCallback<String, String>() {
                    @Override
                    public void success(String s) {
                        ToastUtil.getInstance().showMsg(s);
                        goToLogin();
                    }

                    @Override
                    public void fail(String s) {
                        ToastUtil.getInstance().showMsg(s + "，您可以再稍后办理业务时重新申请");
                        goToLogin();
                    }
                });
                break;
            case "2":
                applyBjca();
                break;
            default:
                goToLogin();
                break;
        }
    }

    /**
     * 申请北京CA 证书
     */
    private void applyBjca() {
        dialog = new LoadingDialog(this, "处理中");
        dialog.show();
        // The server returns a callback URL, which is handed to SignetCoreApi to run its
        // coordinate-type registration. Only an error code equal to BjcaConatnt's success code
        // moves on to applyCallback. Other SDK outcomes only show a toast and leave the user on
        // this screen.
        CommonUtil.getInstance().getBjcaRegisterCode(GsConfig.AREA, name, cerNo, phone, new MessageCallback<String, String>() {
            @Override
            public void success(String callbackUrl) {
                closeDialog();
                SignetCoreApi.useCoreFunc(new RegisterCallBack(RegisterActivity.this, callbackUrl, RegisterType.COORDINATE) {
                    @Override
                    public void onRegisterResult(RegisterResult registerResult) {
                        if (registerResult == null) {
                            ToastUtil.getInstance().showMsg("bcja注册返回为空");
                        } else {
                            if (BjcaConatnt.INSTANCE.getSUCCESS_CODE().equals(registerResult.getErrCode())) {
                                applyCallback();
                            } else {
                                ToastUtil.getInstance().showMsg(registerResult.getErrMsg());
                            }
                        }
                    }
                });
            }

            @Override
            public void fail(String s) {
                // A failure whose text contains the findback string resource offers to recover an
                // existing certificate instead. Confirming calls findbackBjca with an ID-card type
                // and, on success, syncs through applyCallback. Cancelling only shows a toast. Any
                // other failure goes to login.
                if (s != null && s.contains(getString(R.string.zsgs_bjca_findback))) {
                    closeDialog();
                    final NotifyDialog dialog = new NotifyDialog(RegisterActivity.this, false, getString(R.string.zsgs_bjca_find));
                    dialog.show();
                    dialog.setLister(new NotifyDialog.OnLister() {
                        @Override
                        public void affirm() {
                            BjcaUtil.Companion.getUtil().findbackBjca(RegisterActivity.this, name, cerNo, IdCardType.SF, phone, new MessageCallback<String, String>() {
                                @Override
                                public void success(String s) {
                                    applyCallback();
                                }

                                @Override
                                public void fail(String s) {
                                    ToastUtil.getInstance().showMsg(s);
                                }
                            });
                        }

                        @Override
                        public void cancel() {
                            ToastUtil.getInstance().showMsg(getString(R.string.zsgs_apply_cancel));
                        }
                    });
                } else {
                    ToastUtil.getInstance().showMsg(s + "，您可以再稍后办理业务时重新申请");
                    goToLogin();
                }

            }
        });
    }

    /**
     * Does nothing when no dialog exists or the current one is already closed.
     */
    private void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    private void goToLogin() {
        Intent intent = new Intent(this, LoginNoUsernameActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing login instance in the task,
        // and finish() closes this screen as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * 同步证书申请结果
     */
    private void applyCallback() {
        dialog = new LoadingDialog(this, "证书同步中");
        dialog.show();
        // Reports the result for cerNo with type "2", the same value applyCerCa routes to
        // applyBjca. Success and failure both end at login.
        CommonUtil.getInstance().applyCallback(cerNo, "2", new MessageCallback<String, String>() {
            @Override
            public void success(String s) {
                dialog.cancel();
                ToastUtil.getInstance().showMsg("证书申请同步成功");
                goToLogin();
            }

            @Override
            public void fail(String fail) {
                dialog.cancel();
                ToastUtil.getInstance().showMsg(fail + "，您可以再稍后办理业务时重新申请");
                goToLogin();
            }
        });
    }

}
