/*
 * Walks one bank-card real-name check from form to result. initData pre-fills and locks fields
 * from the launching intent. submit validates the input and verifies the SMS code, bankCheck sends
 * the four elements to the real-name endpoint, and saveRealInfo stores the result; each step
 * starts the next only from its success callback. The fields name, cerNo, bankNo, phone and
 * endDate are shared across these steps, and endDate is rewritten between formats along the way.
 * When the offline-send preference is on and no expiry was passed in, success detours through
 * SendCertOffLineActivity before returning.
 */
package com.fentador.qcdzhapp.certification.bank;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.bean.CertResultBean;
import com.fentador.qcdzhapp.callback.CertCallBack;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.callback.TimeCallback;
import com.fentador.qcdzhapp.config.GsConfig;
import com.fentador.qcdzhapp.enums.CertRealType;
import com.fentador.qcdzhapp.user.view.SendCertOffLineActivity;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.fentador.qcdzhapp.weigt.CustomButton;
import com.fentador.qcdzhapp.weigt.LoadingDialog;
import com.obrilio.zsgs.bean.Api;
import com.obrilio.zsgs.utils.CommonUtil;
import com.obrilio.zsgs.utils.LogUtil;
import com.obrilio.zsgs.utils.SystemUtil;
import com.obrilio.zsgs.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 银行卡实名认证：姓名、证件号、银行卡号、银行预留手机号加短信验证码，
 * 校验通过后提交实名认证接口（realCertifyCheck，realCertifyModel=1），再保存实名信息。
 * 结果：199 成功（phone），198 失败（msg），197 取消。
 */
public class BankCertActivity extends BaseActivity {

    /** 实名认证接口中银行卡认证的方式 */
    private static final String BANK_CERT_MODEL = "1";
    /**
     * Request code for SendCertOffLineActivity; onActivityResult reacts only to this code.
     */
    private static final int REQUEST_OFFLINE = 69;

    private TextView tvTitle;
    private EditText etName;
    private EditText etCerNo;
    private EditText etBankNo;
    private EditText etPhone;
    private EditText etCode;
    private CustomButton btnMsg;
    private LinearLayout llCertEndDate;
    private TextView tvEndData;

    /**
     * Form values captured by submit and read later by the asynchronous steps. After saving, phone
     * is replaced by the saved record's phone.
     */
    private String name, cerNo, phone, bankNo, code, endDate;
    /**
     * Launch parameters with defaults applied in initData. validEndTime stays null when the intent
     * did not pass it, and that later decides whether offline sending happens.
     */
    private String certType, areaCode, data, validEndTime;
    /**
     * Only the most recently created dialog is held, so closeDialog dismisses just that one.
     */
    private LoadingDialog dialog;
    /**
     * Read from the show_cert_date preference. When it is false the expiry row is hidden and
     * submit skips both date checks.
     */
    private boolean showCertDate;

    @Override
    protected int setViewId() {
        return R.layout.activity_bank_cert;
    }

    @Override
    protected void initView() {
        tvTitle = findViewById(R.id.tv_title);
        etName = findViewById(R.id.et_name);
        etCerNo = findViewById(R.id.et_cerNo);
        etBankNo = findViewById(R.id.et_bank_no);
        etPhone = findViewById(R.id.et_phone);
        etCode = findViewById(R.id.et_code);
        btnMsg = findViewById(R.id.btn_msg);
        llCertEndDate = findViewById(R.id.ll_cert_end_date);
        tvEndData = findViewById(R.id.tv_end_data);
        Button btnSubmit = findViewById(R.id.btn_submit);
        tvTitle.setText("银行卡实名认证");

        // One shared listener routes all four clickable views through onViewClicked by view id.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClicked(v);
            }
        };
        findViewById(R.id.iv_back).setOnClickListener(listener);
        btnMsg.setOnClickListener(listener);
        btnSubmit.setOnClickListener(listener);
        tvEndData.setOnClickListener(listener);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        name = intent.getStringExtra("userName");
        // A non-empty name from the intent is shown and the field disabled; otherwise the user
        // types it.
        if (!TextUtils.isEmpty(name)) {
            etName.setText(name);
            etName.setEnabled(false);
        }
        cerNo = intent.getStringExtra("idCardNumber");
        // 只有合法身份证号才锁定，否则由用户填写
        if (BaseUtil.getInstance().isIdCard(cerNo)) {
            etCerNo.setText(cerNo);
            etCerNo.setEnabled(false);
        }
        phone = intent.getStringExtra("phone");
        // A valid phone is pre-filled but left editable, unlike the name and ID number.
        if (BaseUtil.getInstance().isPhone(phone)) {
            etPhone.setText(phone);
        }
        certType = intent.getStringExtra("certType");
        // Defaults: certType "10" and area GsConfig.AREA. data becomes an empty string, so the
        // request parameter is never null.
        if (TextUtils.isEmpty(certType)) certType = "10";
        areaCode = intent.getStringExtra("areaCode");
        if (TextUtils.isEmpty(areaCode)) areaCode = GsConfig.AREA;
        data = intent.getStringExtra("data");
        if (data == null) data = "";
        validEndTime = intent.getStringExtra("validEndTime");

        showCertDate = SystemUtil.getSharedBoolean("show_cert_date", false);
        if (showCertDate) {
            llCertEndDate.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(validEndTime)) {
                // 传入的有效期为 yyyyMMdd，显示为 yyyy.MM.dd 且不可修改
                tvEndData.setText(AppUtils.getInstance().getNewStyleDate(validEndTime, "yyyyMMdd", "yyyy.MM.dd"));
                tvEndData.setEnabled(false);
            }
        } else {
            llCertEndDate.setVisibility(View.GONE);
        }
    }

    private void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            cancel();
        } else if (id == R.id.tv_end_data) {
            CommonUtil.getInstance().timeChoose2(this, new TimeCallback() {
                @Override
                public void getTime(String time) {
                    // timeChoose2 reports the date as yyyy年MM月dd日. It is shown as yyyy.MM.dd, the
                    // format submit parses.
                    tvEndData.setText(AppUtils.getInstance().getNewStyleDate(time, "yyyy年MM月dd日", "yyyy.MM.dd"));
                }
            });
        } else if (id == R.id.btn_msg) {
            sendMsg();
        } else if (id == R.id.btn_submit) {
            submit();
        }
    }

    /**
     * Sends the SMS code to the number currently typed, not the one passed in. The resend
     * countdown starts only after a successful send, so a failed send can be retried at once.
     */
    private void sendMsg() {
        phone = etPhone.getText().toString().trim();
        if (!BaseUtil.getInstance().isPhone(phone)) {
            ToastUtil.getInstance().showMsg("请输入银行预留的手机号码");
            return;
        }
        dialog = new LoadingDialog(this, "短信发送中");
        dialog.show();
        CommonUtil.getInstance().sendMessagePhone(areaCode, phone, new MessageCallback<String, String>() {
            @Override
            public void success(String msg) {
                closeDialog();
                btnMsg.startCountDown();
                ToastUtil.getInstance().showMsg(msg);
            }

            @Override
            public void fail(String msg) {
                closeDialog();
                ToastUtil.getInstance().showMsg(msg);
            }
        });
    }

    private void submit() {
        name = etName.getText().toString().trim();
        // Upper-casing turns a trailing lowercase x into X before validation and before the value
        // is sent.
        cerNo = etCerNo.getText().toString().trim().toUpperCase();
        // All spaces are removed, so a grouped entry such as 1234 5678 9012 3456 becomes 16 digits
        // and passes the 12-to-19 digit rule below.
        bankNo = etBankNo.getText().toString().replace(" ", "");
        phone = etPhone.getText().toString().trim();
        code = etCode.getText().toString().trim();
        endDate = tvEndData.getText().toString();
        // Checks run in form order and stop at the first failure, showing a single toast.
        if (TextUtils.isEmpty(name)) {
            ToastUtil.getInstance().showMsg("请输入姓名");
            return;
        }
        if (!BaseUtil.getInstance().isIdCard(cerNo)) {
            ToastUtil.getInstance().showMsg("请输入正确的身份证号");
            return;
        }
        // 银行卡号为12到19位数字
        if (!bankNo.matches("^\\d{12,19}$")) {
            ToastUtil.getInstance().showMsg("请输入正确的银行卡号");
            return;
        }
        if (!BaseUtil.getInstance().isPhone(phone)) {
            ToastUtil.getInstance().showMsg("请输入银行预留的手机号码");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.getInstance().showMsg("请输入您收到的短信验证码后再提交");
            return;
        }
        if (showCertDate) {
            if (TextUtils.isEmpty(endDate)) {
                ToastUtil.getInstance().showMsg("请选择认证有效期限后再提交");
                return;
            }
            // 当天选择的日期在当天结束前仍有效
            long end = BaseUtil.getInstance().getTime(endDate, "yyyy.MM.dd") + 1000 * 60 * 60 * 24;
            if (end < System.currentTimeMillis()) {
                ToastUtil.getInstance().showMsg("认证有效期不能早于当前日期");
                return;
            }
        }
        dialog = new LoadingDialog(this, "校验中");
        dialog.show();
        // The SMS code is checked on the server first. bankCheck runs only on success, so the card
        // details are not submitted with an unverified code.
        CommonUtil.getInstance().checkCode(areaCode, phone, code, new MessageCallback<String, String>() {
            @Override
            public void success(String msg) {
                closeDialog();
                bankCheck();
            }

            @Override
            public void fail(String msg) {
                closeDialog();
                ToastUtil.getInstance().showMsg(msg);
            }
        });
    }

    /**
     * 银行卡四要素核验
     */
    @SuppressLint("HandlerLeak")
    private void bankCheck() {
        dialog = new LoadingDialog(this, "认证中");
        dialog.show();
        // The endpoint is built per area from areaCode, and data is sent as received (empty string
        // by default).
        String url = AppUtils.getInstance().getAppserver(areaCode) + Api.CER_REAL_NAME;
        HashMap<String, String> params = new HashMap<>(8);
        params.put("name", name);
        params.put("idCardNum", cerNo);
        params.put("realCertifyModel", BANK_CERT_MODEL);
        params.put("bankCardNum", bankNo);
        params.put("phone", phone);
        params.put("data", data);
        params.put("areaCode", areaCode);
        // doVolley reports on this Handler. A what of 1 is handled as a received response; any
        // other value is a failure whose text is in value.
        AppUtils.getInstance().doVolley(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                closeDialog();
                String value = msg.getData().getString("value");
                LogUtil.e("银行卡认证返回：" + value);
                if (msg.what == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(value);
                        // success is accepted both as a JSON boolean and as the string "true". Any
                        // other value fails with the server's msg, or with a default text when msg
                        // is absent.
                        if (jsonObject.optBoolean("success") || "true".equals(jsonObject.optString("success"))) {
                            saveRealInfo();
                        } else {
                            certFail(jsonObject.optString("msg", "银行卡认证失败"));
                        }
                    } catch (JSONException | NullPointerException e) {
                        e.printStackTrace();
                        certFail("数据异常");
                    }
                } else {
                    // On failure value is shown when present, otherwise a generic network message.
                    certFail(value == null ? "网络异常，请稍后再试" : value);
                }
            }
        });
    }

    private void saveRealInfo() {
        dialog = new LoadingDialog(this, "数据保存中");
        dialog.show();
        // 保存接口要求 yyyy年MM月dd日
        if (!TextUtils.isEmpty(endDate)) {
            endDate = AppUtils.getInstance().getNewStyleDate(endDate, "yyyy.MM.dd", "yyyy年MM月dd日");
        }
        CommonUtil.getInstance().saveRealCert(areaCode, name, cerNo, certType, phone, data, endDate,
                new HashMap<String, String>(), CertRealType.BANK_CERT, new CertCallBack() {
                    @Override
                    public void success(CertResultBean bean) {
                        // The phone stored by the server replaces the typed one and is what the
                        // result intent returns.
                        phone = bean.getPhone();
                        // Offline sending runs only when the cert_and_send_offline preference is
                        // on and the intent carried no validEndTime; otherwise the flow finishes
                        // at once. The saving dialog stays open through the offline clearing and
                        // is closed in toOffline.
                        if (SystemUtil.getSharedBoolean("cert_and_send_offline", false) && validEndTime == null) {
                            sendOffline();
                        } else {
                            certSuccess(phone);
                        }
                    }

                    @Override
                    public void fail(String msg) {
                        certFail(msg);
                    }
                });
    }

    /**
     * 认证后签发线下证书：先清除旧的线下授权，不论结果都进入线下签发界面
     */
    private void sendOffline() {
        // An empty endDate gives 0 as the end date for the offline screen; otherwise the
        // yyyy年MM月dd日 value set in saveRealInfo is parsed to milliseconds.
        final long certEndDate = TextUtils.isEmpty(endDate) ? 0 : BaseUtil.getInstance().getTime(endDate, "yyyy年MM月dd日");
        // The old offline data is cleared first, but both outcomes continue in the same way, so a
        // clearing failure does not stop the flow.
        CommonUtil.getInstance().clearOfflineInfo(cerNo, new MessageCallback<String, String>() {
            @Override
            public void success(String msg) {
                toOffline(certEndDate);
            }

            @Override
            public void fail(String msg) {
                toOffline(certEndDate);
            }
        });
    }

    private void toOffline(long certEndDate) {
        closeDialog();
        Intent intent = new Intent(this, SendCertOffLineActivity.class);
        intent.putExtra("userName", name);
        intent.putExtra("cerNo", cerNo);
        intent.putExtra("certEndDate", certEndDate);
        // Passes name, ID number and the end date in milliseconds (0 when none) to the offline
        // screen.
        startActivityForResult(intent, REQUEST_OFFLINE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 实名信息已保存，线下签发界面返回即为认证成功
        if (requestCode == REQUEST_OFFLINE) {
            // Any result code from the offline screen, including a cancel, ends with success and
            // the phone saved earlier.
            certSuccess(phone);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and reported as cancel (197) instead of the default close.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * All three exits close the dialog, set 199, 198 or 197 with their extra, then finish.
     */
    private void certSuccess(String phone) {
        closeDialog();
        Intent intent = new Intent();
        intent.putExtra("phone", phone);
        setResult(199, intent);
        finish();
    }

    private void certFail(String msg) {
        closeDialog();
        Intent intent = new Intent();
        intent.putExtra("msg", msg);
        setResult(198, intent);
        finish();
    }

    private void cancel() {
        closeDialog();
        setResult(197);
        finish();
    }

    /**
     * Does nothing when no dialog was created or it is already dismissed.
     */
    private void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
