/*
 * Registers a user from a name, an ID document, a phone number and an SMS code, with no account
 * credentials. The SMS button checks the phone with checkInfo, and only after that passes does it
 * send the code and start the button countdown. Submit first validates the fields on the device.
 * It then chains three server steps in order: the code check, a checkInfo pass that now includes
 * the document number, and the registration request. One LoadingDialog field is shared along each
 * chain; it opens at the start and closes on whichever step fails or when the registration reply
 * arrives.
 */
package com.fentador.qcdzhapp.regist.view;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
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
 * 不做实名认证的注册（配置 register_discern 为 false 时使用）：姓名、证件、手机号和短信验证码，
 * 无用户名密码。注册成功后回到登录页面。
 */
public class RegisterNoCertActivity extends BaseActivity implements View.OnClickListener {

    private EditText etName;
    private EditText etCard;
    private EditText etPhone;
    private EditText etVer;
    private CustomButton btnMsg;

    /**
     * 证件类型编码，默认居民身份证
     */
    private String certType = "10";

    /**
     * Holds the dialog of the latest sendMsg or submit chain; closeDialog and onDestroy close only
     * this one.
     */
    private LoadingDialog dialog;

    @Override
    protected int setViewId() {
        return R.layout.activity_register_no_cert;
    }

    @Override
    protected void initView() {
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("用户注册");
        etName = findViewById(R.id.et_name);
        etCard = findViewById(R.id.et_card);
        etPhone = findViewById(R.id.et_phone);
        etVer = findViewById(R.id.et_ver);
        btnMsg = findViewById(R.id.btn_msg);
        btnMsg.setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);

        // The selected entry name is mapped to a code by CommonUtil, and certType then drives both
        // the document format check in submit and agentCerType in register.
        Spinner spCardType = findViewById(R.id.sp_card_type);
        String[] types = getResources().getStringArray(R.array.card_type1);
        spCardType.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_view, types));
        spCardType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                certType = CommonUtil.getInstance().getCardCodeByName(parent.getItemAtPosition(position).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_msg) {
            sendMsg();
        } else if (id == R.id.btn_submit) {
            submit();
        } else if (id == R.id.iv_back) {
            finish();
        }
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
        // The empty document number and third argument limit this check to the phone; only its
        // success leads on to sending the SMS, and each failure closes the dialog and toasts the
        // returned text.
        CommonUtil.getInstance().checkInfo(phone, "", "", new MessageCallback<String, String>() {
            @Override
            public void success(String s) {
                CommonUtil.getInstance().sendMessagePhone(GsConfig.AREA, phone, new MessageCallback<String, String>() {
                    @Override
                    public void success(String s) {
                        closeDialog();
                        // The countdown starts only after the SMS was sent, so a failed send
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
     * 校验输入和短信验证码，证件号查重后提交注册
     */
    private void submit() {
        final String name = etName.getText().toString().trim();
        // Upper-cased before validation so the check and the request see the same form, e.g. an
        // input ending in x is checked and sent ending in X.
        final String cerNo = etCard.getText().toString().trim().toUpperCase();
        final String phone = etPhone.getText().toString().trim();
        final String code = etVer.getText().toString().trim();
        // Checks run in field order and stop at the first problem, so one tap shows at most one
        // toast and no request is made.
        if (TextUtils.isEmpty(name)) {
            ToastUtil.getInstance().showMsg("姓名不能为空");
            return;
        }
        if (!BaseUtil.getInstance().isIdCard(cerNo, certType)) {
            ToastUtil.getInstance().showMsg("证件号格式不正确");
            return;
        }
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
        // The code is verified before the document check, and the same dialog stays up through
        // both calls and into register.
        CommonUtil.getInstance().checkCode(GsConfig.AREA, phone, code, new MessageCallback<String, String>() {
            @Override
            public void success(String s) {
                CommonUtil.getInstance().checkInfo(phone, cerNo, "", new MessageCallback<String, String>() {
                    @Override
                    public void success(String s) {
                        // The dialog is not closed here; only its text changes, and the register
                        // reply handler closes it.
                        dialog.setMessage("提交注册中");
                        register(name, cerNo, phone, code);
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
     * 注册（yhzc），无用户名密码
     */
    private void register(String name, String cerNo, String phone, String code) {
        String url = AppUtils.getInstance().getUrl(Api.REGISTER);
        // Username, password and email go as empty strings because this form has no such fields;
        // nocheckMsg is sent as "1".
        HashMap<String, String> params = new HashMap<>(9);
        params.put("username", "");
        params.put("password", "");
        params.put("agentName", name);
        params.put("agentCerNo", cerNo);
        params.put("agentCerType", certType);
        params.put("phone", phone);
        params.put("email", "");
        params.put("phoneCode", code);
        params.put("nocheckMsg", "1");
        // The dialog closes first whatever the outcome; only msg.what 1 is parsed, and any other
        // value is shown as a network error.
        AppUtils.getInstance().doVolley(url, params, new Handler(msg -> {
            closeDialog();
            String value = msg.getData().getString("value");
            LogUtil.e("注册返回值：" + value);
            if (msg.what != 1) {
                ToastUtil.getInstance().showMsg("网络异常，请稍后再试");
                return true;
            }
            try {
                // Gson returns null for an empty body, which falls to the generic 注册失败 text; a
                // malformed body throws and is caught below.
                BaseInfo info = new Gson().fromJson(value, BaseInfo.class);
                if (info != null && info.isSuccess()) {
                    ToastUtil.getInstance().showMsg("注册成功，请登录");
                    // On success the activity only finishes, returning to the previous screen with
                    // no result set.
                    finish();
                } else {
                    // A failure keeps the form filled so the user can correct it; the server's msg
                    // is shown when present.
                    ToastUtil.getInstance().showMsg(info == null || TextUtils.isEmpty(info.getMsg()) ? "注册失败" : info.getMsg());
                }
            } catch (Exception e) {
                // Parse errors end the same way as a rejected registration: a toast, and the
                // screen stays open.
                e.printStackTrace();
                ToastUtil.getInstance().showMsg("数据异常，注册失败");
            }
            // Returning true marks the message as handled.
            return true;
        }));
    }

    private void closeDialog() {
        // The null check covers a tap that never opened a dialog; isShowing skips one that a
        // callback already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes a dialog still showing when the activity is destroyed, e.g. when the user leaves
        // while a request is pending.
        closeDialog();
        super.onDestroy();
    }
}
