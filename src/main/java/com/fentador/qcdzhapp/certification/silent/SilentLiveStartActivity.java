/*
 * Collects a person's identity details and runs a silent live face certification, then reports the
 * outcome to the calling screen through result codes. initData reads the intent extras and
 * normalizes them. It may first launch an ID-photo capture; once that returns, or straight away,
 * initBase either starts certification automatically or leaves the form for the user. The start
 * button validates the form and goes through checkAccount, checkCode or directly to startToCert,
 * which ends in getFaceImage and then silentCertSuccess or silentAuthFail. The fields name, cerNo,
 * phone, startDate, endDate, certType, certEndDate and flag are filled step by step and read later
 * by the asynchronous callbacks.
 */
package com.fentador.qcdzhapp.certification.silent;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.obrilio.silent.util.ActivityCall;
import com.obrilio.silent.util.SilentCertUtil;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.R2;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.obrilio.zsgs.bean.Api;
import com.fentador.qcdzhapp.bean.BaseInfo;
import com.fentador.qcdzhapp.bean.CertResultBean;
import com.obrilio.zsgs.bean.Constant;
import com.obrilio.zsgs.bean.UserBean;
import com.fentador.qcdzhapp.bean.ValidDateBean;
import com.fentador.qcdzhapp.callback.CertCallBack;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.callback.TimeCallback;
import com.fentador.qcdzhapp.config.GsConfig;
import com.fentador.qcdzhapp.enums.CertRealType;
import com.fentador.qcdzhapp.kotlin.auth.SilentNotifyActivity;
import com.fentador.qcdzhapp.sign.preview.PreviewActivity;
import com.fentador.qcdzhapp.upload.IDCardUploadActivity2;
import com.fentador.qcdzhapp.user.view.SendCertOffLineActivity;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.obrilio.zsgs.utils.CommonUtil;
import com.obrilio.zsgs.utils.LogUtil;
import com.fentador.qcdzhapp.utils.SoftKeyBoardListener;
import com.obrilio.zsgs.utils.SystemUtil;
import com.obrilio.zsgs.utils.ToastUtil;
import com.fentador.qcdzhapp.weigt.CustomButton;
import com.fentador.qcdzhapp.weigt.LoadingDialog;
import com.obrilio.zsgs.weigt.NotifyDialog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * <p>
 * 文件描述：静默认证
 * </p>
 */
public class SilentLiveStartActivity extends BaseActivity {

    @BindView(R2.id.tv_title)
    TextView tvTitle;
    @BindView(R2.id.et_name)
    EditText etName;
    @BindView(R2.id.et_cer_no)
    EditText etCerNo;
    @BindView(R2.id.tv_start)
    TextView tvStart;
    @BindView(R2.id.tv_end)
    TextView tvEnd;
    @BindView(R2.id.checkbox)
    CheckBox checkbox;
    @BindView(R2.id.ll_start)
    LinearLayout llStart;
    @BindView(R2.id.ll_end)
    LinearLayout llEnd;
    @BindView(R2.id.sp_card_type)
    Spinner spCardType;
    @BindView(R2.id.btn_start)
    Button btnStart;
    @BindView(R2.id.ll_cardType)
    LinearLayout llCardType;
    @BindView(R2.id.et_old_phone)
    EditText etOldPhone;
    @BindView(R2.id.ll_oldPhone)
    LinearLayout llOldPhone;
    @BindView(R2.id.et_phone)
    EditText etPhone;
    @BindView(R2.id.btn_msg)
    CustomButton btnMsg;
    @BindView(R2.id.ll_phone)
    LinearLayout llPhone;
    @BindView(R2.id.et_ver)
    EditText etVer;
    @BindView(R2.id.ll_code)
    LinearLayout llCode;
    @BindView(R2.id.tv_end_data)
    TextView tvEndData;
    @BindView(R2.id.ll_certEndDate)
    LinearLayout llCertEndDate;
    @BindView(R2.id.tv_cert_msg)
    TextView tvCertMsg;

    @BindView(R2.id.tv_phone_title)
    TextView tvPhoneTitle;
    @BindView(R2.id.scrollView)
    ScrollView scrollView;

    // 修改手机号标识
    private final static String MODIFY_PHONE_TAG = "modifyPhone";
    //长期字符串
    private final static String LONG_TIME_STR = "长期";
    /**
     * Markers for an open-ended ID expiry as they may arrive in the intent; setUsefulData turns
     * either one into a checked "长期" box.
     */
    private final static String LONG_TIME_STYLE1 = "00000000";
    private final static String LONG_TIME_STYLE2 = "0000-00-00";

    /**
     * Request codes used by onActivityResult to tell the ID-photo capture apart from the notice
     * screen.
     */
    private static final int PHOTO_REQUEST = 29;
    private static final int NOTIFY_CODE = 12;

    private final static String NULL_STR = "null";
    private final static String SUCCESS_STR = "success";

    /**
     * Same text as LONG_TIME_STYLE1; initData compares startDate and endDate against it for card
     * types other than "10".
     */
    private final static String EMPTY = "00000000";

    /**
     * Substrings searched for in a failure message; if either is present, silentAuthFail shows the
     * CTID guidance dialog instead of a toast.
     */
    private final static String CTID_MSG1 = "检查输入信息";
    private final static String CTID_MSG2 = "人像对比未通过";

    /**
     * Taken from the intent and passed unchanged into SilentCertUtil.startToCert.
     */
    private String realNameRandomId;
    private String name;
    private String cerNo;
    private String certName;
    private String phone;

    private String startDate;
    private String endDate;
    private String certType;
    private String certEndDate;

    //原手机号
    private String oldPhone;
    //验证码
    private String verCode;

    //修改手机号的标识
    private String flag;
    /**
     * Extra from the intent, forced to "" when missing, and forwarded to saveRealCert.
     */
    private String data;

    private String areaCode;
    /**
     * Holds only the most recently shown loading dialog, so each new request replaces it and
     * closeDialog dismisses only that one.
     */
    private LoadingDialog dialog;

    /**
     * Base64 of the front and back ID photos, set only after the photo screen returns RESULT_OK;
     * silentCertSuccess uploads them only when both are non-empty.
     */
    private String frontBase64;
    private String backBase64;

    //证书有效期判断参数
    private String validEndTime;
    //是否直接进入认证流程，失败时关闭页面
    private boolean auth = false;
    // 按钮底部到屏幕底部的距离
    private int bottomy = 0;

    /**
     * Layout that the base activity inflates for this screen.
     */
    @Override
    protected int setViewId() {
        return R.layout.activity_silent;
    }

    @Override
    protected void initView() {
        tvTitle.setText("国家政务认证");
        // Runs on every layout pass, so bottomy always reflects the button's current gap to the
        // screen bottom.
        btnStart.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 在这里获取控件的位置和高度
                int[] location = new int[2];
                btnStart.getLocationOnScreen(location);
                // Example: a button whose top is at y=1500 and whose height is 120 ends at 1620;
                // on a 2000-pixel screen bottomy becomes 380.
                int buttonBottom = location[1] + btnStart.getHeight();
                int screenHeight = BaseUtil.getInstance().getScreenHeight(SilentLiveStartActivity.this);
                bottomy = screenHeight - buttonBottom;
            }
        });

        String[] types = getResources().getStringArray(R.array.card_type1);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_view, types);
        spCardType.setAdapter(adapter);
        // Keeps certType in step with the spinner, so a user-chosen card type replaces the code
        // that came from the intent.
        spCardType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String type = parent.getItemAtPosition(position).toString();
                certType = CommonUtil.getInstance().getCardCodeByName(type);
                LogUtil.e("type:" + certType);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                // 多出来的height
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (height > bottomy) {
                            scrollView.smoothScrollBy(0, height - bottomy);
                        }
                    }
                }, 300);
            }

            @Override
            public void keyBoardHide(int height) {

            }
        });

    }


    @Override
    protected void initData() {
        Intent intent = getIntent();
        name = intent.getStringExtra("userName");
        cerNo = intent.getStringExtra("idCardNumber");
        phone = intent.getStringExtra("phone");
        areaCode = intent.getStringExtra("areaCode");
        realNameRandomId = intent.getStringExtra("realNameRandomId");
        certType = intent.getStringExtra("certType");
        // A missing card type, or the literal text "null", falls back to "10", the type that gets
        // the ID validity date rows.
        if (TextUtils.isEmpty(certType) || TextUtils.equals(NULL_STR, certType))
            certType = "10";
        certName = CommonUtil.getInstance().getCardNameByCode(certType);
        oldPhone = intent.getStringExtra("oldPhone");

        if (!TextUtils.equals("10", certType) && TextUtils.equals(EMPTY, startDate))
            startDate = "";
        if (!TextUtils.equals("10", certType) && TextUtils.equals(EMPTY, endDate))
            endDate = "";

        // Without an area code from the intent, the configured default area is used for every
        // server call.
        if (TextUtils.isEmpty(areaCode))
            areaCode = GsConfig.AREA;

        flag = intent.getStringExtra("flag");
        // flag and data are forced to non-null here because isAuth switches on flag, which would
        // throw on null.
        if (TextUtils.isEmpty(flag))
            flag = "";

        data = intent.getStringExtra("data");
        if (TextUtils.isEmpty(data))
            data = "";

        //身份证类型
        if (TextUtils.equals(certType, "10") && (!SystemUtil.getSharedBoolean("wsaicSimpleMiddleAuth", false) || TextUtils.equals(flag, "register"))) {
            llStart.setVisibility(View.VISIBLE);
            llEnd.setVisibility(View.VISIBLE);
            startDate = intent.getStringExtra("effDate");
            endDate = intent.getStringExtra("expDate");
            setUsefulData(startDate, endDate);
        } else {
            llStart.setVisibility(View.GONE);
            llEnd.setVisibility(View.GONE);
            startDate = "";
            endDate = "";
        }
        if (isModifyPhone()) {
            tvTitle.setText("手机号修改");
            tvPhoneTitle.setText("新手机号\t");
            llOldPhone.setVisibility(View.VISIBLE);

            oldPhone = intent.getStringExtra("oldPhone");
            if (BaseUtil.getInstance().isPhone(oldPhone)) {
                etOldPhone.setText(oldPhone);
                etOldPhone.setEnabled(false);
            }
        }
        // When changing the phone without being logged in, the user types name, number and card
        // type. Otherwise the intent values are shown and locked.
        if (isModifyPhone() && !SystemUtil.getSharedBoolean("isLogin", false)) {
            etName.setEnabled(true);
            etCerNo.setEnabled(true);
            spCardType.setEnabled(true);
        } else {
            etName.setText(name);
            etCerNo.setText(cerNo);
            etName.setEnabled(false);
            etCerNo.setEnabled(false);
            // Selects the spinner position that matches the incoming code ("55" to 1, "62" to 2,
            // anything else to 0), which also triggers the listener that resets certType.
            if (TextUtils.equals("55", certType)) {
                spCardType.setSelection(1);
            } else if (TextUtils.equals("62", certType)) {
                spCardType.setSelection(2);
            } else
                spCardType.setSelection(0);
            spCardType.setEnabled(false);
        }
        validEndTime = intent.getStringExtra("validEndTime");
        // When ID photos are needed, initBase waits until the photo screen returns RESULT_OK in
        // onActivityResult. The "show_ocr" setting chooses which mode that screen is opened in.
        if (needCerPhoto()) {
            Intent it = new Intent(this, IDCardUploadActivity2.class);
            if (SystemUtil.getSharedBoolean("show_ocr", false)) {
                it.putExtra("flag", "ocr");
            } else {
                it.putExtra("flag", "getPhoto");
            }
            it.putExtra("name", name);
            it.putExtra("cerNo", cerNo);
            it.putExtra("certType", certType);
            if (BaseUtil.getInstance().isPhone(phone))
                it.putExtra("phone", phone);
            startActivityForResult(it, PHOTO_REQUEST);
        } else {
            initBase();
        }
    }

    /**
     * Attaches the long-term checkbox listener and then picks the path. For login, offLine or sign
     * flags with simple middle auth on, it hides the phone, code and date rows and starts
     * certification without user input. Otherwise it prepares the form.
     */
    private void initBase() {
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tvEnd.setText(LONG_TIME_STR);
                } else {
                    tvEnd.setText("");
                }
            }
        });

        if (SystemUtil.getSharedBoolean("wsaicSimpleMiddleAuth", false) && isAuth()) {
            llPhone.setVisibility(View.GONE);
            llCode.setVisibility(View.GONE);
            llCertEndDate.setVisibility(View.GONE);
            // Marks the automatic path so that silentAuthFail closes the page on an ordinary
            // failure.
            auth = true;
            startToCert();
            return;
        }
        initBaseView();
    }

    private boolean isModifyPhone() {
        return TextUtils.equals(MODIFY_PHONE_TAG, flag);
    }

    /**
     * Only the flags "login", "offLine" and "sign" count as an auth flow. Such flows skip the ID
     * photos and, in silentCertSuccess, the server save.
     */
    private boolean isAuth() {
        boolean result = false;
        switch (flag) {
            case "login":
            case "offLine":
            case "sign":
                result = true;
                break;
        }
        return result;
    }

    /**
     * Photos are requested only when the "get_id_photo" setting is on, the flow is neither an auth
     * flow nor a phone change, and the card type is "10".
     */
    private boolean needCerPhoto() {
        if (!SystemUtil.getSharedBoolean("get_id_photo", false)) {
            return false;
        }
        if (isAuth())
            return false;
        if (isModifyPhone())
            return false;
        return TextUtils.equals("10", certType);
    }

    /**
     * Prepares the form: the certification end date row, the phone prefill with keyboard, and the
     * storage and camera permission request.
     */
    private void initBaseView() {
        if (SystemUtil.getSharedBoolean("show_cert_date", false)) {
            llCertEndDate.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(validEndTime)) {
                // An end date from the intent is shown and locked only if it parses as
                // "yyyy年MM月dd日" and lies in the future. A past or unparsable date leaves the field
                // empty for the user to pick.
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
                    long time = sdf.parse(validEndTime).getTime();
                    if (time > System.currentTimeMillis()) {
                        String newStyleDate = AppUtils.getInstance().getNewStyleDate(validEndTime, "yyyy年MM月dd日", "yyyy.MM.dd");
                        tvEndData.setText(newStyleDate);
                        tvEndData.setEnabled(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                //获取有效期
                getValidDate();
            }
            // Optional hint text from shared settings, shown under the certification date row.
            String msg = SystemUtil.getSharedString("cert_data_msg");
            if (!TextUtils.isEmpty(msg)) {
                tvCertMsg.setVisibility(View.VISIBLE);
                tvCertMsg.setText(msg);
            }
        } else {
            llCertEndDate.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(phone) && BaseUtil.getInstance().isPhone(phone)) {
            etPhone.setText(phone);
            // The keyboard is raised for the prefilled phone only when an ID start date is known,
            // after 200 ms so the view can take focus first.
            if (!TextUtils.isEmpty(startDate)) {
                etPhone.setSelection(phone.length());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // 打开软键盘
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.showSoftInput(etPhone, InputMethodManager.SHOW_IMPLICIT);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 200);
            }
        }
        // A denied storage or camera permission ends the page through certFail; granting needs no
        // further action.
        Acp.getInstance(this).request(new AcpOptions.Builder().setPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA).build(), new AcpListener() {
            @Override
            public void onGranted() {

            }

            @Override
            public void onDenied(List<String> permissions) {
                certFail("没有相关权限，请在程序管理中开启权限后再进行下一步操作");
            }
        });
    }

    /**
     * Asks the server for the stored certification validity of cerNo in the current area and shows
     * it when it lies in the future. Both callbacks close the loading dialog first.
     */
    private void getValidDate() {
        dialog = new LoadingDialog(this, "加载中");
        dialog.show();
        AppUtils.getInstance().getValidTerm(areaCode, cerNo, new MessageCallback<ValidDateBean, String>() {
            @Override
            public void success(ValidDateBean msg) {
                closeDialog();
                long time = 0;
                // The value is read as epoch milliseconds. A missing object or a non-numeric value
                // throws, is caught, and leaves time at 0, so nothing is shown.
                try {
                    time = Long.parseLong(msg.getData().getValidEndTime());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (time != 0 && time > System.currentTimeMillis()) {
                    String expDate = BaseUtil.getInstance().getDate(time, "yyyy.MM.dd");
                    tvEndData.setText(expDate);
                }
            }

            @Override
            public void fail(String msg) {
                closeDialog();
            }
        });
    }

    @OnClick({R2.id.iv_back, R2.id.tv_start, R2.id.tv_end, R2.id.btn_msg, R2.id.tv_end_data, R2.id.btn_start})
    public void onViewClicked(View view) {
        int i = view.getId();
        if (i == R.id.iv_back) {
            certCancel();
        } else if (i == R.id.tv_start) {
            CommonUtil.getInstance().timeChoose(this, false, new TimeCallback() {
                @Override
                public void getTime(String time) {
                    tvStart.setText(time);
                }
            });
        } else if (i == R.id.tv_end) {
            CommonUtil.getInstance().timeChoose(this, true, new TimeCallback() {
                @Override
                public void getTime(String time) {
                    checkbox.setChecked(false);
                    tvEnd.setText(time);
                }
            });
        } else if (i == R.id.btn_msg) {
            // The number is re-read from the field so that a later check uses the same phone the
            // code was sent to.
            phone = etPhone.getText().toString().trim();
            if (BaseUtil.getInstance().isPhone(phone)) {
                dialog = new LoadingDialog(this, "短信发送中");
                dialog.show();
                CommonUtil.getInstance().sendMessagePhone(areaCode, phone, new MessageCallback<String, String>() {
                    @Override
                    public void success(String msg) {
                        closeDialog();
                        // Inserts the number from index 7 into the sent-message text; for an
                        // 11-digit number that is its last four digits.
                        ToastUtil.getInstance().showMsg(getString(R.string.zsgs_msg_send_phone).replace("phone", phone.substring(7)));
                        //按钮读秒
                        btnMsg.startCountDown();
                    }

                    @Override
                    public void fail(String msg) {
                        closeDialog();
                        ToastUtil.getInstance().showMsg(msg);
                    }
                });
            } else {
                ToastUtil.getInstance().showMsg("请输入正确的手机号");
            }
        } else if (i == R.id.tv_end_data) {
            // The ID expiry shown in tvEnd is converted to a time and passed as the bound for the
            // certification date picker.
            String end = tvEnd.getText().toString();
            long time = BaseUtil.getInstance().getTime(end, "yyyy.MM.dd");

            CommonUtil.getInstance().timeChooseWithEnd2(this, time, new TimeCallback() {
                @Override
                public void getTime(String time) {
                    // The picker returns "yyyy年MM月dd日"; it is reformatted to "yyyy.MM.dd" so the
                    // button handler can strip the dots.
                    String newStyleDate = AppUtils.getInstance().getNewStyleDate(time, "yyyy年MM月dd日", "yyyy.MM.dd");
                    tvEndData.setText(newStyleDate);
                }
            });
        } else if (i == R.id.btn_start) {
            // Validation stops at the first failing rule with a toast. Name and number are always
            // required; phone and SMS code are required only while the phone row is visible.
            name = etName.getText().toString().trim();
            cerNo = etCerNo.getText().toString().trim();
            phone = etPhone.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                ToastUtil.getInstance().showMsg("姓名不可为空");
                return;
            }
            if (TextUtils.isEmpty(cerNo)) {
                ToastUtil.getInstance().showMsg("证件号不可为空");
                return;
            }

            if (llPhone.getVisibility() == View.VISIBLE) {
                if (!BaseUtil.getInstance().isPhone(phone)) {
                    ToastUtil.getInstance().showMsg("手机号格式不正确");
                    return;
                } else {
                    verCode = etVer.getText().toString().trim();
                    if (TextUtils.isEmpty(verCode)) {
                        ToastUtil.getInstance().showMsg("请输入验证码");
                        return;
                    }
                }
            }
            if (SystemUtil.getSharedBoolean("show_cert_date", false)) {
                // Dots and dashes are stripped, e.g. "2030.05.01" becomes "20300501", which can
                // later be compared as a number.
                certEndDate = tvEndData.getText().toString().replace(".", "").replace("-", "");
                if (TextUtils.isEmpty(certEndDate)) {
                    ToastUtil.getInstance().showMsg("请选择认证有效期限后再提交");
                    return;
                }
            }
            if (TextUtils.equals(certType, "10") && (!SystemUtil.getSharedBoolean("wsaicSimpleMiddleAuth", false) || TextUtils.equals(flag, "register"))) {
                startDate = tvStart.getText().toString().trim();
                endDate = tvEnd.getText().toString().trim();
                if (TextUtils.isEmpty(startDate) || TextUtils.isEmpty(endDate)) {
                    ToastUtil.getInstance().showMsg("请先选择证件有效期");
                    return;
                } else {
                    // Dates are compared as plain numbers, e.g. start "20200105" against end
                    // "20300105". A "长期" end becomes "00000000" and is excluded from both
                    // comparisons.
                    startDate = startDate.replace(".", "").replace("-", "");
                    if (LONG_TIME_STR.equals(endDate)) {
                        endDate = LONG_TIME_STYLE1;
                    } else {
                        //2026.8.10 -> 20260810
                        endDate = endDate.replace(".", "").replace("-", "");
                    }
                    if (!TextUtils.equals(LONG_TIME_STYLE1, endDate) && Long.parseLong(startDate) > Long.parseLong(endDate)) {
                        ToastUtil.getInstance().showMsg("证件有效期截止日期不能晚于起始有效期");
                        return;
                    }
                    // Only applies while the certification date row is shown; the certification
                    // end date must not exceed the ID expiry unless the ID is long-term.
                    if (llCertEndDate.getVisibility() == View.VISIBLE && Long.parseLong(certEndDate) > Long.parseLong(endDate)
                            && !TextUtils.equals(LONG_TIME_STYLE1, endDate)) {
                        ToastUtil.getInstance().showMsg("认证有效期不能晚于证件有效期");
                        return;
                    }
                }
            }

            // A phone change checks the old number and goes to the server account check instead of
            // checkCode. Other flows verify the SMS code only when the phone row is shown.
            if (isModifyPhone()) {
                oldPhone = etOldPhone.getText().toString().trim();
                if (!BaseUtil.getInstance().isPhone(oldPhone)) {
                    ToastUtil.getInstance().showMsg("原手机号格式不正确");
                } else {
                    checkAccount();
                }
            } else {
                if (llPhone.getVisibility() == View.VISIBLE) {
                    checkCode();
                } else {
                    startToCert();
                }
            }
        }
    }

    /**
     * Shows the configured notice first, but only when both its title and content settings are
     * non-empty. Confirming opens the notice screen; cancelling leaves the user on the form.
     */
    private void startToCert() {
        String notify_title = SystemUtil.getSharedString("notify_title");
        String notify_content = SystemUtil.getSharedString("notify_content_auth");
        if (!TextUtils.isEmpty(notify_title) && !TextUtils.isEmpty(notify_content)) {
            NotifyDialog proDialog = new NotifyDialog(this, false, notify_title, notify_content);
            proDialog.show();
            proDialog.setCancelable(false);
            proDialog.setLister(new NotifyDialog.OnLister() {
                @Override
                public void cancel() {
                }

                @Override
                public void affirm() {
                    showNofityMsg();
                }
            });
        } else {
            showNofityMsg();
        }
    }

    private void showNofityMsg() {
        // Its result arrives in onActivityResult under NOTIFY_CODE, and only RESULT_OK continues
        // to getFaceImage.
        Intent intent = new Intent(this, SilentNotifyActivity.class);
        startActivityForResult(intent, NOTIFY_CODE);
    }

    /**
     * Sends every collected field plus the middle-service URL for the area to the silent
     * certification library. A null result or a false "success" extra is a failure, using the
     * returned "msg" when present.
     */
    private void getFaceImage() {
        String appserver = AppUtils.getInstance().getAppserver(areaCode);
        String URL = appserver + Api.SILENT_LIVE_MIDDLE;

        SilentCertUtil.Companion.getInstance().startToCert(this, name, cerNo, phone, startDate, endDate, URL, flag, realNameRandomId, certType, new ActivityCall() {

            @Override
            public void callBack(Intent resData) {
                String errMsg = "认证失败";
                if (resData == null) {
                    silentAuthFail(errMsg);
                    return;
                }
                boolean success_open = resData.getBooleanExtra("success", false);
                if (success_open) {
                    String faceImage = resData.getStringExtra("facePic");
                    silentCertSuccess(faceImage);
                } else {
                    String msg = resData.getStringExtra("msg");
                    silentAuthFail(msg == null ? errMsg : msg);
                }
            }
        });
    }

    /**
     * Verifies the SMS code on the server; only success continues to startToCert, and failure
     * shows the server message and keeps the form.
     */
    private void checkCode() {
        dialog = new LoadingDialog(this, "验证中");
        dialog.show();
        CommonUtil.getInstance().checkCode(areaCode, phone, verCode, new MessageCallback<String, String>() {
            @Override
            public void success(String msg) {
                closeDialog();
                startToCert();
            }

            @Override
            public void fail(String msg) {
                closeDialog();
                ToastUtil.getInstance().showMsg(msg);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses any visible loading dialog when the screen loses focus.
        closeDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PHOTO_REQUEST) {
            // Result 8 from the photo screen is treated as a cancel. Any other non-OK result fails
            // the whole certification.
            switch (resultCode) {
                case RESULT_OK:// 成功
                    String front = data.getStringExtra("frontPath");
                    String back = data.getStringExtra("backPath");
                    frontBase64 = AppUtils.getInstance().imageToBase64(front);
                    backBase64 = AppUtils.getInstance().imageToBase64(back);
                    initBase();
                    break;
                case 8:
                    certCancel();
                    break;
                default:
                    certFail("认证失败");
                    break;
            }
        } else if (requestCode == 69) {
            certSucc(phone);
        } else if (requestCode == 12) {
            if (resultCode == RESULT_OK) {
                getFaceImage();
            } else {
                ToastUtil.getInstance().showMsg("认证取消");
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so that leaving always goes through certCancel and sets the
        // matching result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            certCancel();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Auth flows report success at once without saving. Otherwise the certification is saved with
     * the photos, if both sides exist, and the face image when present.
     */
    private void silentCertSuccess(String facePic) {
        if (isAuth()) {
            certSucc(phone);
            return;
        }
        HashMap<String, String> image = null;
        if (!TextUtils.isEmpty(frontBase64) && !TextUtils.isEmpty(backBase64)) {
            image = new HashMap<>(3);
            image.put("frontPic", frontBase64);
            image.put("backPic", backBase64);
            if (!TextUtils.isEmpty(facePic)) {
                image.put("facePic", facePic);
            }
        }

        if (!TextUtils.isEmpty(certEndDate)) {
            // Turns the stripped form back into the text date expected by the save, e.g.
            // "20300501" becomes "2030年05月01日".
            certEndDate = AppUtils.getInstance().getNewStyleDate(certEndDate, "yyyyMMdd", "yyyy年MM月dd日");
        }

        CommonUtil.getInstance().saveRealCert(areaCode, name, cerNo, certType, phone, oldPhone,
                data, certEndDate, image, CertRealType.SILENT_LIVE_CERT, new CertCallBack() {
                    @Override
                    public void success(CertResultBean bean) {
                        // After a phone change, the cached user JSON is updated with the new
                        // number; a parse failure is only logged.
                        if (isModifyPhone()) {
                            try {
                                String user = SystemUtil.getSharedString("user");
                                UserBean.EntUserBean entUserBean = new Gson().fromJson(user, UserBean.EntUserBean.class);
                                entUserBean.setTel(phone);
                                SystemUtil.setSharedString("user", new Gson().toJson(entUserBean));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        //取出证书后签发证书
                        if (SystemUtil.getSharedBoolean("cert_and_send_offline", false) && SilentLiveStartActivity.this.validEndTime == null) {
                            phone = bean.getPhone();

                            // The ID expiry "yyyyMMdd" is converted to epoch milliseconds. It
                            // stays 0 for a long-term ID, an empty date or a parse failure, and is
                            // copied into a final local so the callbacks can capture it.
                            long certEndDate = 0;
                            if (!TextUtils.isEmpty(endDate) && !TextUtils.equals(LONG_TIME_STYLE1, endDate)) {
                                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
                                try {
                                    certEndDate = format.parse(endDate).getTime();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                            long finalCertEndDate = certEndDate;
                            // Whether clearing the stored offline data succeeds or fails, the same
                            // issuing screen is opened with request 69.
                            CommonUtil.getInstance().clearOfflineInfo(cerNo, new MessageCallback<String, String>() {
                                @Override
                                public void success(String msg) {
                                    closeDialog();
                                    Intent intent = new Intent(SilentLiveStartActivity.this, SendCertOffLineActivity.class);
                                    intent.putExtra("userName", name);
                                    intent.putExtra("cerNo", cerNo);
                                    intent.putExtra("certEndDate", finalCertEndDate);
                                    startActivityForResult(intent, 69);
                                }

                                @Override
                                public void fail(String msg) {
                                    closeDialog();
                                    Intent intent = new Intent(SilentLiveStartActivity.this, SendCertOffLineActivity.class);
                                    intent.putExtra("userName", name);
                                    intent.putExtra("cerNo", cerNo);
                                    intent.putExtra("certEndDate", finalCertEndDate);
                                    startActivityForResult(intent, 69);
                                }
                            });
                        } else {
                            certSucc(bean.getPhone());
                        }
                    }

                    @Override
                    public void fail(String msg) {
                        certFail(msg);
                    }
                });
    }

    private void closeDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Failures whose message contains either CTID phrase show a guidance dialog after 300 ms, with
     * the upstream prefix removed. Other failures show a toast and close the page only on the
     * automatic path.
     */
    private void silentAuthFail(String msg) {
        closeDialog();
        if (msg.contains(CTID_MSG1) || msg.contains(CTID_MSG2)) {
            new Handler().postDelayed(() -> {
                String msgValue = msg.replace("上流服务返回信息：", "");
                String ctidPath = Constant.ASSET_PATH + File.separator + "CTID.pdf";
                showSilentError(msgValue, ctidPath, new MessageCallback<String, String>() {
                    @Override
                    public void success(String s) {

                    }

                    @Override
                    public void fail(String s) {

                    }
                });
            }, 300);
        } else {
            ToastUtil.getInstance().showMsg(msg);
            if (auth) {
                finish();
            }
        }
    }

    /**
     * Confirming the dialog opens the bundled CTID document in PreviewActivity; cancelling calls
     * the callback's fail with an empty string.
     */
    private void showSilentError(String msg, String path, MessageCallback<String, String> callback) {
        String str = "　　" + msg + "\n　　如果您更新过证件信息，可使用CTID开通网证后再进行认证操作，点击确定可查看CTID认证流程";
        NotifyDialog dialog = new NotifyDialog(this, false, str);
        dialog.show();
        dialog.setLister(new NotifyDialog.OnLister() {
            @Override
            public void cancel() {
                callback.fail("");
            }

            @Override
            public void affirm() {
                Intent intent = new Intent(SilentLiveStartActivity.this, PreviewActivity.class);
                intent.putExtra("path", path);
                startActivityForResult(intent, 39);

            }
        });
    }

    /**
     * Changing the phone while not logged in just shows a toast and closes with no result set. Any
     * other flow closes with result 197.
     */
    private void certCancel() {
        if (TextUtils.equals(MODIFY_PHONE_TAG, flag) && !SystemUtil.getSharedBoolean("isLogin", false)) {
            ToastUtil.getInstance().showMsg("取消修改手机号");
            finish();
        } else {
            setResult(197);
            finish();
        }
    }

    /**
     * Changing the phone while not logged in only shows the message and keeps the page open for a
     * retry. Otherwise it closes with result 198 and the message in the "msg" extra.
     */
    private void certFail(String msg) {
        closeDialog();
        if (TextUtils.equals(MODIFY_PHONE_TAG, flag) && !SystemUtil.getSharedBoolean("isLogin", false)) {
            ToastUtil.getInstance().showMsg("手机号修改失败，" + msg);
        } else {
            Intent intent = new Intent();
            intent.putExtra("msg", msg);
            setResult(198, intent);
            finish();
        }
    }

    /**
     * Changing the phone while not logged in ends with a toast. Otherwise it closes with result
     * 199 and the phone in the "phone" extra.
     */
    private void certSucc(String phone) {
        closeDialog();
        if (isModifyPhone() && !SystemUtil.getSharedBoolean("isLogin", false)) {
            ToastUtil.getInstance().showMsg("手机号修改成功");
            finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra("phone", phone);
            setResult(199, intent);
            finish();
        }
    }

    /**
     * Fills the ID date rows from intent dates in "yyyy年MM月dd日" form. A usable value is shown as
     * "yyyy.MM.dd" and locked. A missing start opens the picker at once, and a missing or
     * unconvertible end stays editable. Either long-term marker checks the box and locks both
     * controls.
     */
    private void setUsefulData(String start, String end) {
        if (TextUtils.isEmpty(start) || TextUtils.equals(NULL_STR, start)) {
            tvStart.setEnabled(true);
            CommonUtil.getInstance().timeChoose(this, false, new TimeCallback() {
                @Override
                public void getTime(String time) {
                    tvStart.setText(time);
                }
            });
        } else {
            String newStyleDate = AppUtils.getInstance().getNewStyleDate(start, "yyyy年MM月dd日", "yyyy.MM.dd");
            if (TextUtils.isEmpty(newStyleDate)) {
                tvStart.setEnabled(true);
            } else {
                tvStart.setText(newStyleDate);
                tvStart.setEnabled(false);
            }
        }

        if (TextUtils.isEmpty(end) || TextUtils.equals(NULL_STR, end)) {
            tvEnd.setEnabled(true);
            checkbox.setEnabled(true);
        } else {
            if (TextUtils.equals(end, LONG_TIME_STYLE1) || TextUtils.equals(end, LONG_TIME_STYLE2)) {
                tvEnd.setText(LONG_TIME_STR);
                checkbox.setChecked(true);
                tvEnd.setEnabled(false);
                checkbox.setEnabled(false);
            } else {
                String newStyleDate = AppUtils.getInstance().getNewStyleDate(end, "yyyy年MM月dd日", "yyyy.MM.dd");
                if (TextUtils.isEmpty(newStyleDate)) {
                    tvEnd.setEnabled(true);
                    checkbox.setEnabled(true);
                } else {
                    tvEnd.setText(newStyleDate);
                    tvEnd.setEnabled(false);
                    checkbox.setEnabled(false);
                }
            }
        }
    }

    /**
     * Sends phone, ID number and old phone to the account check. The reply arrives as the "value"
     * string in the handler message and is parsed as BaseInfo. Success continues to startToCert; a
     * failure or unparsable reply shows a toast and keeps the form.
     */
    private void checkAccount() {
        dialog = new LoadingDialog(this, "处理中");
        dialog.show();
        String appserver = AppUtils.getInstance().getAppserver(areaCode);
        String URL = appserver + Api.CHECK_ACCOUNT;

        HashMap<String, String> params = new HashMap<>(3);
        params.put("phone", phone);
        params.put("paperNumber", cerNo);
        params.put("oldPhone", oldPhone);

        LogUtil.e("请求地址：" + URL + "，参数：" + params.toString());
        AppUtils.getInstance().doVolley(URL, params, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                closeDialog();
                String result = msg.getData().getString("value");
                LogUtil.e("校验结果：" + result);
                try {
                    BaseInfo info = new Gson().fromJson(result, BaseInfo.class);
                    if (info.isSuccess()) {
                        startToCert();
                    } else {
                        String info_msg = info.getMsg();
                        if (TextUtils.isEmpty(info_msg)) {
                            info_msg = "用户信息验证失败";
                        }
                        ToastUtil.getInstance().showMsg(info_msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showMsg("用户信息校验失败 " + result);
                }
                return true;
            }
        }));
    }

    /**
     * Binds the annotated view fields and the onViewClicked handler to this activity's views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }
}
