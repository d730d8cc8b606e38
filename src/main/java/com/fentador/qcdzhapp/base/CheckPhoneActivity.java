/*
 * Verifies a phone number with an SMS code and hands the number back to the caller through the
 * activity result. The number can be prefilled from the phone extra. The message button sends a
 * code through CommonUtil.sendMessagePhone, and only after that succeeds does the next button
 * submit the phone and the code to CommonUtil.checkCode. A LoadingDialog covers each network call
 * and is closed through closeDialog. Success finishes with result 203 and the phone extra; back,
 * by button or key, finishes with 201.
 */
package com.fentador.qcdzhapp.base;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.obrilio.zsgs.utils.CommonUtil;
import com.obrilio.zsgs.utils.ToastUtil;
import com.fentador.qcdzhapp.weigt.CustomButton;
import com.fentador.qcdzhapp.weigt.LoadingDialog;

public class CheckPhoneActivity extends BaseActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.btn_msg)
    CustomButton btnMsg;
    @BindView(R.id.et_ver)
    EditText etVer;
    /**
     * Updated from etName only when the message button is pressed, so checkPhone submits the
     * number entered at that moment even if the field changed afterwards.
     */
    private String phone;
    private String code;
    private LoadingDialog dialog;
    /**
     * Becomes true after the first successful send and is never reset; it gates the next button.
     */
    private boolean sendMsgFlag;

    @Override
    protected int setViewId() {
        return R.layout.activity_nn_tencent;
    }

    @Override
    protected void initView() {
        tvTitle.setText("用户信息认证");
        phone = getIntent().getStringExtra("phone");
        // The extra is shown only if isPhone accepts it, with the cursor placed after the last
        // digit.
        if (BaseUtil.getInstance().isPhone(phone)) {
            etName.setText(phone);
            etName.setSelection(phone.length());
        }
    }

    @OnClick({R.id.iv_back, R.id.btn_msg, R.id.btn_next})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                cancel();
                break;
            case R.id.btn_msg://获取验证码
                // Overwritten with the trimmed text before validation, so an invalid entry still
                // replaces the earlier value.
                phone = etName.getText().toString().trim();
                if (BaseUtil.getInstance().isPhone(phone))
                    sendMsg();
                else
                    ToastUtil.getInstance().showMsg("请输入正确手机号");
                break;
            case R.id.btn_next:
                // The next button does nothing useful until a code has been sent once. A code that
                // is empty or only whitespace is also refused, because it is trimmed first.
                if (!sendMsgFlag) {
                    ToastUtil.getInstance().showMsg("请先获取验证码");
                    return;
                }
                code = etVer.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.getInstance().showMsg("短信验证码不能为空");
                    return;
                }
                checkPhone();
                break;
        }
    }

    private void checkPhone() {
        // Each call creates a new dialog and replaces the field, so closeDialog can only close the
        // most recent one.
        dialog = new LoadingDialog(this, "校验中");
        dialog.show();
        CommonUtil.getInstance().checkCode(phone, code, new MessageCallback<String, String>() {
            @Override
            public void success(String msg) {
                checkSuccess();
            }

            @Override
            public void fail(String msg) {
                closeDialog(msg);
            }
        });
    }

    private void sendMsg() {
        dialog = new LoadingDialog(this, "短信发送中");
        dialog.show();
        CommonUtil.getInstance().sendMessagePhone(phone, new MessageCallback<String, String>() {
            @Override
            public void success(String msg) {
                closeDialog("短信发送成功");
                // The countdown and the flag change only on success; a failure leaves the button
                // usable and the flag unchanged.
                btnMsg.startCountDown();
                sendMsgFlag = true;
            }

            @Override
            public void fail(String msg) {
                closeDialog(msg);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through cancel, so the caller always receives 201. Returning true
        // consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void checkSuccess() {
        closeDialog("");
        Intent intent = new Intent();
        intent.putExtra("phone", phone);
        // Result 203 means the number is verified; the caller reads it from the phone extra.
        setResult(203, intent);
        finish();
    }

    private void cancel() {
        closeDialog("");
        setResult(201);
        finish();
    }

    /**
     * An empty message closes the dialog without a toast, which is how checkSuccess and cancel use
     * it.
     */
    private void closeDialog(String msg) {
        if (dialog != null && dialog.isShowing())
            dialog.cancel();
        if (!TextUtils.isEmpty(msg))
            ToastUtil.getInstance().showMsg(msg);
    }
}
