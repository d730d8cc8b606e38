/*
 * Collects a username and password for a new account and submits them with the agent's name, ID
 * number, phone and SMS code passed in by the calling screen. It can then start a cloud
 * certificate application. initView reads the extras and picks the password rule and hints from
 * shared preferences. The submit click validates input locally, asks the server whether the name
 * is free, and only then calls register. After a successful registration, the shared registApply
 * setting decides between going straight to login or offering an application through one of two
 * providers, and the finished paths end in goToLogin. One dialog field serves as the loading
 * indicator for every step.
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
import android.widget.EditText;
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
import com.obrilio.zsgs.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.bean.BaseInfo;
import com.obrilio.zsgs.bjca.BjcaConatnt;
import com.obrilio.zsgs.bjca.BjcaUtil;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.config.GsConfig;
import com.fentador.qcdzhapp.login.view.LoginActivity;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.obrilio.zsgs.utils.CommonUtil;
import com.obrilio.zsgs.utils.SystemUtil;
import com.obrilio.zsgs.utils.ToastUtil;
import com.fentador.qcdzhapp.weigt.LoadingDialog;
import com.obrilio.zsgs.weigt.NotifyDialog;

import java.util.HashMap;

public class RegisterUserNameActivity extends BaseActivity {

    /**
     * Inclusive bounds on the trimmed username length checked on submit, so a 15-character name
     * passes and a 16-character one is rejected.
     */
    private static final int MIN_ACCOUNT = 2;
    private static final int MAX_ACCOUNT = 15;
    private static final int MIN_PASSWORD_LENGTH = 6;
    private static final int MAX_PASSWORD_LENGTH = 20;
    /**
     * Values of the shared "registApply" setting: APPLY_NO skips the certificate offer, the other
     * two choose the provider in applyCerCa, and APPLY_BJCA is also sent to the server by
     * applyCallback.
     */
    private static final String APPLY_NO = "0";
    private static final String APPLY_XINAN = "1";
    private static final String APPLY_BJCA = "2";
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_password1)
    EditText etPassword1;
    @BindView(R.id.et_password2)
    EditText etPassword2;
    @BindView(R.id.tv_pwd_notify)
    TextView tvPwdNotify;
    @BindView(R.id.tv_acount_notify)
    TextView tvAcountNotify;
    /**
     * Agent details copied from the launching Intent in initView and sent with the registration
     * and certificate requests.
     */
    private String name;
    private String cerNo;
    private String phone;
    private String code;
    private String certType;
    private SignetSDKInstance bjSdkInstance;
    /**
     * Loading indicator shared by the name check, registration, BJCA code request and certificate
     * sync; each step replaces or cancels it, which is why most cancels first check for null and
     * isShowing.
     */
    private LoadingDialog dialog;
    /**
     * Password pattern chosen in initView and applied by checkRule on submit.
     */
    private String rexStr;


    @Override
    protected int setViewId() {
        return R.layout.activity_register3;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @BindView fields and the @OnClick handler to this activity.
        ButterKnife.bind(this);
    }

    @Override
    protected void initView() {
        tvTitle.setText("补充信息");
        name = getIntent().getStringExtra("name");
        cerNo = getIntent().getStringExtra("cerNo");
        phone = getIntent().getStringExtra("phone");
        code = getIntent().getStringExtra("code");
        certType = getIntent().getStringExtra("certType");
        // A missing certType extra falls back to "10", so agentCerType is never sent empty.
        if (TextUtils.isEmpty(certType)) {
            certType = "10";
        }
        if (SystemUtil.getSharedBoolean("complex_pwd", false)) {
            tvPwdNotify.setText(R.string.pwd_complex_msg);
            // Requires at least one digit, one letter and one character that is neither, with at
            // least eight characters in total: "abc123!@" passes, while "abc12345" fails for
            // lacking a symbol.
            rexStr = "(^(?=.*\\d)(?=.*[a-zA-Z])(?=.*[^a-zA-Z0-9]).{8,20})";
        } else {
            tvPwdNotify.setText(R.string.pwd_msg);
            // Allows 6 to 20 letters, digits or underscores, but rejects all-digit strings and
            // strings made only of letters and underscores: "abc123" passes, while "123456" and
            // "abc_def" fail.
            rexStr = "(^(?![0-9]+$)(?![_a-zA-Z]+$)[_0-9A-Za-z]{6,20}$)";
        }
        // Shows the hint that matches the account filter used by the text watcher below.
        if (SystemUtil.getSharedBoolean("register_zw", false)) {
            tvAcountNotify.setText(R.string.acount_incloudeZW_notify);
        } else {
            tvAcountNotify.setText(R.string.acount_notify);
        }
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field rather than s and replaces it with the filtered text when
                // characters were removed; setText fires this watcher again, and the loop ends
                // once the filter returns the text unchanged.
                String account = etName.getText().toString();
                String filter;
                if (SystemUtil.getSharedBoolean("register_zw", false)) {
                    filter = BaseUtil.getInstance().zwAcountFilter(account);
                } else {
                    filter = BaseUtil.getInstance().acountFilter(account);
                }
                if (!account.equals(filter)) {
                    etName.setText(filter);
                    // Puts the cursor back at the end, since setText would otherwise move it.
                    etName.setSelection(filter.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }


    @OnClick({R.id.iv_back, R.id.btn_submit})
    @SuppressLint("HandlerLeak")
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_submit:
                // Only the username is trimmed; passwords are compared exactly as typed, so spaces
                // count.
                final String username = etName.getText().toString().trim();
                final String password1 = etPassword1.getText().toString();

                final String password2 = etPassword2.getText().toString();
                // Checks run in order and stop at the first failure, each with its own toast:
                // username length, empty password, pattern, empty confirmation, then mismatch.
                if (TextUtils.isEmpty(username) || username.length() < MIN_ACCOUNT || username.length() > MAX_ACCOUNT) {
                    ToastUtil.getInstance().showMsg("用户名长度应该在2~20位之间");
                    return;
                }
                if (TextUtils.isEmpty(password1)) {
                    ToastUtil.getInstance().showMsg("密码不可为空");
                    return;
                }
                if (!BaseUtil.getInstance().checkRule(password1, rexStr)) {
                    ToastUtil.getInstance().showMsg("密码不符合规则");
                    return;
                }
                if (TextUtils.isEmpty(password2)) {
                    ToastUtil.getInstance().showMsg("请确认密码");
                    return;
                }
                if (!password1.equals(password2)) {
                    ToastUtil.getInstance().showMsg("两次密码不一致");
                    return;
                }
                // The loading dialog stays up through the name check and into register, whose
                // handler cancels it; the fail branch below cancels it directly.
                dialog = new LoadingDialog(this, "提交注册中");
                dialog.show();
                CommonUtil.getInstance().checkName(username, new MessageCallback<String, String>() {
                    @Override
                    public void success(String s) {
                        // Registration is sent only after the server accepts the name.
                        register(username, password1);
                    }

                    @Override
                    public void fail(String message) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.cancel();
                        }
                        ToastUtil.getInstance().showMsg(message);
                    }
                });
                break;
            default:
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    private void register(String username, String password) {
        // Posts the registration to the endpoint keyed "yhzc"; the ID number is upper-cased, so
        // the Intent must carry a "cerNo" extra or toUpperCase throws.
        String url = AppUtils.getInstance().getUrl("yhzc");
        HashMap<String, String> params = new HashMap<>(7);
        params.put("username", username);
        params.put("password", password);
        params.put("agentName", name);
        params.put("agentCerNo", cerNo.toUpperCase());
        params.put("agentCerType", certType);
        params.put("phone", phone);
        // Every request sends email empty and nocheckMsg fixed at "1".
        params.put("email", "");
        params.put("phoneCode", code);
        params.put("nocheckMsg", "1");
        AppUtils.getInstance().doVolley(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Cancels the loading dialog first, so it closes on every outcome, including a
                // transport failure.
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                }
                // Any what other than 1 means the request itself failed; otherwise the bundle's
                // "value" string is the JSON reply, parsed into BaseInfo.
                if (msg.what != 1) {
                    ToastUtil.getInstance().showMsg("网络异常，请稍后再试");
                    return;
                }
                Bundle data = msg.getData();
                String value = data.getString("value");
                BaseInfo info = new Gson().fromJson(value, BaseInfo.class);
                if (info.isSuccess()) {
                    ToastUtil.getInstance().showMsg("注册成功");
                    // registApply decides the follow-up: "0" goes straight to login, and any other
                    // value offers a certificate application.
                    final String cerApply = SystemUtil.getSharedString("registApply");
                    if (TextUtils.equals(APPLY_NO, cerApply)) {
                        goToLogin();
                    } else {
                        // The positive button declines and goes to login; the negative button
                        // applies now, passing cerApply on to pick the provider.
                        new AlertDialog.Builder(RegisterUserNameActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                                .setTitle("提示")
                                .setMessage("您已经注册成功，是否马上申请电子云证书")
                                .setPositiveButton("暂不申请", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        goToLogin();
                                    }
                                })
                                .setNegativeButton("马上申请", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        // The dialog parameter here shadows the loading-dialog
                                        // field, so only the alert is cancelled.
                                        applyCerCa(name, cerNo, phone, cerApply);
                                    }
                                })
                                .create()
                                .show();
                    }
                } else {
                    // On a business failure the screen stays open with the server message, so the
                    // user can edit and resubmit.
                    ToastUtil.getInstance().showMsg(info.getMsg());
                }
            }
        });
    }

    /**
     * Dispatches on the provider value: "1" runs the XinAn application and goes to login on either
     * result; "2" fetches a BJCA register code, runs the Signet SDK registration and then syncs
     * with the server; any other value goes straight to login.
     */
    private void applyCerCa(final String name, final String cerNo, final String phone, String cerApply) {
        switch (cerApply) {
            case APPLY_XINAN:
                CommonUtil.getInstance().applyXinAnCa(this, name, cerNo, phone, new MessageCallback<String, String>() {
                    @Override
                    public void success(String message) {
                        ToastUtil.getInstance().showMsg(message);
                        goToLogin();
                    }

                    @Override
                    public void fail(String message) {
                        ToastUtil.getInstance().showMsg(message + "，您可以再稍后办理业务时重新申请");
                        goToLogin();
                    }
                });

                break;
            case APPLY_BJCA:
                dialog=new LoadingDialog(this,"处理中");
                dialog.show();
                // Requests a register code for GsConfig.AREA and the agent; on success the code is
                // handed to the Signet SDK with the COORDINATE register type.
                CommonUtil.getInstance().getBjcaRegisterCode(GsConfig.AREA, name, cerNo, phone, new MessageCallback<String, String>() {
                    @Override
                    public void success(String s) {
                       closeDialog();
                        SignetCoreApi.useCoreFunc(new RegisterCallBack(RegisterUserNameActivity.this, s, RegisterType.COORDINATE) {
                            @Override
                            public void onRegisterResult(RegisterResult registerResult) {
                                // Only an errCode equal to the BJCA success code moves on to
                                // applyCallback; a null result or any other code shows a toast and
                                // leaves the user on this screen.
                                if (registerResult == null) {
                                    ToastUtil.getInstance().showMsg("bcja注册返回为空");
                                } else if (BjcaConatnt.INSTANCE.getSUCCESS_CODE().equals(registerResult.getErrCode())) {
                                    applyCallback();
                                } else {
                                    ToastUtil.getInstance().showMsg(registerResult.getErrMsg());
                                }

                            }
                        });


                    }

                    @Override
                    public void fail(String message) {
                        // A failure message containing the zsgs_bjca_findback text means a
                        // certificate can be recovered instead; the user is asked to confirm, and
                        // a successful recovery with ID card type SF continues to the same
                        // applyCallback sync.
                        if (message!=null&&message.contains(getString(R.string.zsgs_bjca_findback))){
                            closeDialog();
                            NotifyDialog mDialog=new NotifyDialog(RegisterUserNameActivity.this,false,getString(R.string.zsgs_bjca_find));
                            mDialog.show();
                            mDialog.setLister(new NotifyDialog.OnLister() {
                                @Override
                                public void affirm() {
                                   BjcaUtil.Companion.getUtil().findbackBjca(RegisterUserNameActivity.this, name, cerNo, IdCardType.SF, phone, new MessageCallback<String, String>() {
                                       @Override
                                       public void success(String s) {
                                          applyCallback();
                                       }

                                       @Override
                                       public void fail(String message) {
                                         ToastUtil.getInstance().showMsg(message);
                                       }
                                   });


                                }

                                @Override
                                public void cancel() {
                                    // Cancelling the recovery only shows a toast, and the activity
                                    // stays open.
                                    ToastUtil.getInstance().showMsg(getString(R.string.zsgs_apply_cancel));
                                }
                            });

                        }
                        else{
                            // Any other failure tells the user to apply later and moves on to
                            // login.
                            ToastUtil.getInstance().showMsg(message + "，您可以再稍后办理业务时重新申请");
                            goToLogin();
                        }

                    }
                });
                break;
            default:
                goToLogin();
        }

    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing LoginActivity in the task, and
     * finish closes this screen so Back does not return to the filled-in form.
     */
    private void goToLogin() {
        Intent intent = new Intent(RegisterUserNameActivity.this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
    /**
     * Cancels the shared loading dialog only if one exists and is visible.
     */
    private void closeDialog(){
        if (dialog!=null&&dialog.isShowing()){
            dialog.cancel();
        }
    }
    /**
     * Reports the finished BJCA certificate for cerNo to the server with provider "2"; both
     * outcomes close the new loading dialog and go to login, and a failure also advises a later
     * retry.
     */
    private void applyCallback(){
        dialog=new LoadingDialog(this,"证书同步中");
        dialog.show();
        CommonUtil.getInstance().applyCallback(cerNo, APPLY_BJCA, new MessageCallback<String, String>() {
            @Override
            public void success(String s) {
                dialog.cancel();
                ToastUtil.getInstance().showMsg("证书申请同步成功");
                goToLogin();

            }

            @Override
            public void fail(String message) {
                dialog.cancel();
                ToastUtil.getInstance().showMsg(message+ "，您可以再稍后办理业务时重新申请");
                goToLogin();
            }
        });
    }

}
