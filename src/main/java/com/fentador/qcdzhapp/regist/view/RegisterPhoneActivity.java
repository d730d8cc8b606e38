/*
 * Completes registration for an Alipay login whose account is not yet registered, adding only a
 * phone number and SMS code to the name and document number passed in. initView reads three extras
 * and, when any is empty, ends the screen at once through back. The SMS button runs a phone-only
 * checkInfo, then sends the code and starts the countdown. Submit verifies the code and then posts
 * the registration with the authorization code attached. Each way out that the code triggers sets
 * a result, so the caller can react to registration, cancel or lost data.
 */
package com.fentador.qcdzhapp.regist.view;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.bean.BaseInfo;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.config.GsConfig;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.fentador.qcdzhapp.weigt.CustomButton;
import com.fentador.qcdzhapp.weigt.LoadingDialog;
import com.google.gson.Gson;
import com.obrilio.zsgs.bean.Api;
import com.obrilio.zsgs.utils.CommonUtil;
import com.obrilio.zsgs.utils.LogUtil;
import com.obrilio.zsgs.utils.ToastUtil;

import java.util.HashMap;

/**
 * 支付宝登录的账号未注册时补充手机号完成注册。姓名和证件号来自支付宝（extras "name"、"cerno"），
 * "authcode" 是支付宝授权码，随注册提交并在成功后带回，调用方用它重新登录。
 * 返回：{@link #RESULT_REGISTERED} 带 "authCode"；{@link #RESULT_FAILED} 带 "msg"。
 */
public class RegisterPhoneActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 1 and 2 sit apart from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell these
     * outcomes from a plain cancel.
     */
    public static final int RESULT_REGISTERED = 1;

    public static final int RESULT_FAILED = 2;

    /**
     * 居民身份证
     */
    private static final String CERT_TYPE_ID = "10";

    private EditText etPhone;
    private EditText etVer;
    private CustomButton btnMsg;

    /**
     * name, cerno and authCode are set once from the starting Intent and only read afterwards;
     * register sends them unchanged, except that cerno is upper-cased.
     */
    private String name;
    private String cerno;
    private String authCode;

    private LoadingDialog dialog;

    @Override
    protected int setViewId() {
        return R.layout.activity_register_phone;
    }

    @Override
    protected void initView() {
        Intent it = getIntent();
        name = it.getStringExtra("name");
        cerno = it.getStringExtra("cerno");
        authCode = it.getStringExtra("authcode");

        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("完善注册信息");
        TextView tvName = findViewById(R.id.tv_name);
        TextView tvCer = findViewById(R.id.tv_cer);
        tvName.setText(name);
        // Only the masked document number is shown; the full value stays in cerno for the request.
        tvCer.setText(maskCerNo(cerno));
        etPhone = findViewById(R.id.et_phone);
        etVer = findViewById(R.id.et_ver);
        btnMsg = findViewById(R.id.btn_msg);
        btnMsg.setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);

        // The views are set up before this check; back then finishes with RESULT_FAILED and the
        // reason, so the caller learns why the screen closed.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(cerno) || TextUtils.isEmpty(authCode)) {
            back("身份信息丢失，请稍后再试");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_msg) {
            sendMsg();
        } else if (id == R.id.btn_submit) {
            submit();
        } else if (id == R.id.iv_back) {
            // The back arrow and the system back key both go through back, so leaving yields
            // RESULT_FAILED with 已取消注册 rather than RESULT_CANCELED.
            back("已取消注册");
        }
    }

    @Override
    public void onBackPressed() {
        back("已取消注册");
    }

    /**
     * 手机号查重后发送短信验证码
     */
    private void sendMsg() {
        final String phone = etPhone.getText().toString().trim();
        if (!BaseUtil.getInstance().isPhone(phone)) {
            ToastUtil.getInstance().showMsg("请输入正确的手机号");
            return;
        }
        dialog = new LoadingDialog(this, "短信发送中");
        dialog.show();
        // Empty second and third arguments make this a phone-only check; the SMS is sent only when
        // it passes, and each failure closes the dialog with a toast.
        CommonUtil.getInstance().checkInfo(phone, "", "", new MessageCallback<String, String>() {
            @Override
            public void success(String s) {
                CommonUtil.getInstance().sendMessagePhone(GsConfig.AREA, phone, new MessageCallback<String, String>() {
                    @Override
                    public void success(String s) {
                        closeDialog();
                        // The countdown starts only after a successful send, so a failed send
                        // leaves the button ready for another tap.
                        btnMsg.startCountDown();
                        ToastUtil.getInstance().showMsg("短信发送成功");
                    }

                    @Override
                    public void fail(String s) {
                        closeDialog();
                        ToastUtil.getInstance().showMsg(s);
                    }
                });
            }

            @Override
            public void fail(String s) {
                closeDialog();
                ToastUtil.getInstance().showMsg(s);
            }
        });
    }

    /**
     * 校验短信验证码后提交注册
     */
    private void submit() {
        // Only phone and code are checked here, because name and document number come fixed from
        // the extras.
        final String phone = etPhone.getText().toString().trim();
        final String code = etVer.getText().toString().trim();
        if (!BaseUtil.getInstance().isPhone(phone)) {
            ToastUtil.getInstance().showMsg("手机号格式不正确");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.getInstance().showMsg("验证码不能为空");
            return;
        }
        dialog = new LoadingDialog(this, "短信验证中");
        dialog.show();
        // Once the code passes, register is called directly with no further checkInfo; the dialog
        // stays open and only its text changes.
        CommonUtil.getInstance().checkCode(GsConfig.AREA, phone, code, new MessageCallback<String, String>() {
            @Override
            public void success(String s) {
                dialog.setMessage("提交注册中");
                register(phone, code);
            }

            @Override
            public void fail(String s) {
                closeDialog();
                ToastUtil.getInstance().showMsg(s);
            }
        });
    }

    /**
     * 注册（yhzc），不设用户名密码，auth_code 用于绑定支付宝账号
     */
    private void register(String phone, String code) {
        String url = AppUtils.getInstance().getUrl(Api.REGISTER);
        HashMap<String, String> params = new HashMap<>(10);
        params.put("username", "");
        params.put("password", "");
        params.put("agentName", name);
        // The document type is always resident ID ("10"), since this screen offers no type choice.
        params.put("agentCerNo", cerno.toUpperCase());
        params.put("agentCerType", CERT_TYPE_ID);
        params.put("phone", phone);
        params.put("email", "");
        params.put("phoneCode", code);
        params.put("nocheckMsg", "1");
        // auth_code is the one field added to the plain registration form; the same code is handed
        // back on success.
        params.put("auth_code", authCode);
        // The dialog closes first; only msg.what 1 is parsed, and any other value shows a network
        // error and keeps the screen open.
        AppUtils.getInstance().doVolley(url, params, new Handler(msg -> {
            closeDialog();
            String value = msg.getData().getString("value");
            LogUtil.e("支付宝用户注册返回值：" + value);
            if (msg.what != 1) {
                ToastUtil.getInstance().showMsg("网络异常，请稍后再试");
                return true;
            }
            try {
                BaseInfo info = new Gson().fromJson(value, BaseInfo.class);
                if (info != null && info.isSuccess()) {
                    ToastUtil.getInstance().showMsg("注册成功");
                    Intent data = new Intent();
                    // The caller receives authCode with RESULT_REGISTERED and can log in again
                    // with it.
                    data.putExtra("authCode", authCode);
                    setResult(RESULT_REGISTERED, data);
                    finish();
                } else {
                    // A rejected registration only shows a toast and stays here so the user may
                    // retry; no result is set until back or success.
                    ToastUtil.getInstance().showMsg(info == null || TextUtils.isEmpty(info.getMsg()) ? "注册失败" : info.getMsg());
                }
            } catch (Exception e) {
                // A body that fails to parse is reported like a rejection and also leaves the
                // screen open.
                e.printStackTrace();
                ToastUtil.getInstance().showMsg("数据异常，注册失败");
            }
            return true;
        }));
    }

    /**
     * Every exit the code triggers, other than a successful registration, passes through here, so
     * the caller then finds a "msg" extra with RESULT_FAILED.
     */
    private void back(String msg) {
        Intent data = new Intent();
        data.putExtra("msg", msg);
        setResult(RESULT_FAILED, data);
        finish();
    }

    /**
     * 证件号只显示前3位和后4位
     */
    private String maskCerNo(String cerNo) {
        // null and values of 7 characters or fewer are returned as they are, e.g. "1234567" stays
        // fully visible.
        if (cerNo == null || cerNo.length() <= 7) {
            return cerNo;
        }
        StringBuilder builder = new StringBuilder(cerNo.substring(0, 3));
        // Stars replace positions 3 up to length-4, so an 18-character value 123456789012345678
        // becomes 123***********5678 with 11 stars.
        for (int i = 3; i < cerNo.length() - 4; i++) {
            builder.append('*');
        }
        return builder.append(cerNo.substring(cerNo.length() - 4)).toString();
    }

    private void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes a dialog still showing if the screen is destroyed during a request.
        closeDialog();
        super.onDestroy();
    }
}
