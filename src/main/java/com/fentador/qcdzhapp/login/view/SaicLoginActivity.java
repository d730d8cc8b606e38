/*
 * Runs the SAIC phone login. A valid phone number is sent to SAIC_SEND_MSG, and only after a
 * confirmed send can the code be submitted through LoginModel.login with loginFrom "saic". A
 * successful login leads to LoginModel.getToken, then to the same settings flags and exit logic as
 * the password login. The phone that received the code is kept in sentPhone, so editing the field
 * later does not change what is submitted.
 */
package com.fentador.qcdzhapp.login.view;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.config.GsConfig;
import com.fentador.qcdzhapp.login.dao.LoginModel;
import com.fentador.qcdzhapp.main.view.MainActivity;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.fentador.qcdzhapp.weigt.CustomButton;
import com.fentador.qcdzhapp.weigt.LoadingDialog;
import com.obrilio.zsgs.bean.Api;
import com.obrilio.zsgs.utils.LogUtil;
import com.obrilio.zsgs.utils.SystemUtil;
import com.obrilio.zsgs.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 总局（政务）登录：手机号收取总局登录验证码（SAIC_SEND_MSG），再用验证码登录（yhdl，loginFrom=saic）。
 * 可选 extras "web"、"busiType" 与其他登录页面相同。
 */
public class SaicLoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText etPhone;
    private EditText etVer;
    /**
     * Custom button whose countdown starts after a successful send.
     */
    private CustomButton btnMsg;

    private String web;
    private String busiType;

    /**
     * 收到验证码的手机号，登录时提交它，避免发送后改了输入框
     */
    private String sentPhone;

    /**
     * Loading dialog shared by the send and login steps; closeDialog hides whichever is current.
     */
    private LoadingDialog dialog;

    @Override
    protected int setViewId() {
        return R.layout.activity_login_saic;
    }

    /**
     * Views are looked up by id here rather than bound, and each button routes to onClick.
     */
    @Override
    protected void initView() {
        web = getIntent().getStringExtra("web");
        busiType = getIntent().getStringExtra("busiType");
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("总局登录");
        etPhone = findViewById(R.id.et_phone);
        etVer = findViewById(R.id.et_ver);
        btnMsg = findViewById(R.id.btn_msg);
        btnMsg.setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_msg) {
            sendMsg();
        } else if (id == R.id.btn_login) {
            login();
        } else if (id == R.id.iv_back) {
            finish();
        }
    }

    /**
     * The number is checked with BaseUtil.isPhone before any request is made.
     */
    private void sendMsg() {
        final String phone = etPhone.getText().toString().trim();
        if (!BaseUtil.getInstance().isPhone(phone)) {
            ToastUtil.getInstance().showMsg("请输入正确的手机号");
            return;
        }
        dialog = new LoadingDialog(this, "发送中...");
        dialog.show();
        String url = AppUtils.getInstance().getAppserver(GsConfig.AREA) + Api.SAIC_SEND_MSG;
        HashMap<String, String> params = new HashMap<>(1);
        params.put("phone", phone);
        // msg.what 1 means a reply arrived. Any other value shows the reply text when there is
        // one, or a fixed network message.
        AppUtils.getInstance().doVolley(url, params, new Handler(msg -> {
            closeDialog();
            String value = msg.getData().getString("value");
            LogUtil.e("总局登录验证码返回值：" + value);
            if (msg.what != 1) {
                ToastUtil.getInstance().showMsg(TextUtils.isEmpty(value) ? "网络异常，短信发送失败" : value);
                return true;
            }
            try {
                JSONObject object = new JSONObject(value);
                if (object.optBoolean("success", false)) {
                    // The number is stored only after the server confirms the send, so login stays
                    // blocked until a code has really gone out.
                    sentPhone = phone;
                    btnMsg.startCountDown();
                    // substring(7) keeps the characters from index 7 on; an 11-digit number such
                    // as 13812345678 shows as "5678".
                    ToastUtil.getInstance().showMsg("短信已发送至尾号为：" + phone.substring(7) + "的手机上");
                } else {
                    ToastUtil.getInstance().showMsg(object.optString("msg", "短信发送失败"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.getInstance().showMsg("数据异常，短信发送失败");
            }
            return true;
        }));
    }

    /**
     * Refuses to log in until a send has succeeded, then submits the stored phone as the username.
     */
    private void login() {
        if (sentPhone == null) {
            ToastUtil.getInstance().showMsg("请先获取验证码");
            return;
        }
        String code = etVer.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.getInstance().showMsg("请输入验证码");
            return;
        }
        HashMap<String, String> params = new HashMap<>(3);
        params.put("loginFrom", "saic");
        params.put("username", sentPhone);
        params.put("phoneCode", code);
        dialog = new LoadingDialog(this, "登录中...");
        dialog.show();
        LoginModel.login(params, new MessageCallback<String, String>() {
            @Override
            public void success(String username) {
                // The dialog stays open through the nested token request and closes on either of
                // its results.
                LoginModel.getToken(username, new MessageCallback<String, String>() {
                    @Override
                    public void success(String token) {
                        closeDialog();
                        loginSuccess();
                    }

                    @Override
                    public void fail(String errorInfo) {
                        closeDialog();
                        ToastUtil.getInstance().showMsg(errorInfo);
                    }
                });
            }

            @Override
            public void fail(String errorInfo) {
                closeDialog();
                ToastUtil.getInstance().showMsg(errorInfo);
            }
        });
    }

    /**
     * Same result handling as the password login: settings flags, optional busiType, and
     * MainActivity only when a web extra came in.
     */
    private void loginSuccess() {
        ToastUtil.getInstance().showMsg("登录成功");
        SystemUtil.setSharedBoolean("isLogin", true);
        SystemUtil.setSharedString("login", "login");
        if (!TextUtils.isEmpty(busiType)) {
            SystemUtil.setSharedString("busiType", busiType);
        }
        if (web != null) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    private void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    /**
     * Hides any open dialog before the window goes away.
     */
    @Override
    protected void onDestroy() {
        closeDialog();
        super.onDestroy();
    }
}
