/*
 * Collects a name, an ID card number, a phone number and an SMS code for police real-name
 * certification, then runs the certification as a chain of steps. A click on the photo button
 * validates the form, and checkCode verifies the SMS code on the server. onActivityResult then
 * walks three photo captures (request codes 399, 499 and 599), adding each photo to fileList, and
 * submit uploads them. After a successful upload, saveRealInfo stores the result and either opens
 * the offline-send screen (code 69) or calls certSuccess. The flow ends in certSuccess, certFail
 * or cancel, which set result codes 199, 198 or 197 and finish; the shared flag "show_cert_date"
 * decides whether an end date is shown, required and checked.
 */
package com.fentador.qcdzhapp.certification.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nanchen.compresshelper.CompressHelper;
import com.fentador.qcdzhapp.IDCardCertify.TakeIDPhotoActivity;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.obrilio.zsgs.bean.Api;
import com.fentador.qcdzhapp.bean.CertResultBean;
import com.fentador.qcdzhapp.bean.ValidDateBean;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.callback.CertCallBack;
import com.fentador.qcdzhapp.config.GsConfig;
import com.fentador.qcdzhapp.enums.CertRealType;
import com.fentador.qcdzhapp.callback.TimeCallback;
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

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公安实名认证界面
 */

public class PoliceCertActivity extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_cerNo)
    EditText etCerNo;
    @BindView(R.id.btn_msg)
    CustomButton btnMsg;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.btn_photo)
    Button btnPhoto;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.scroll_view)
    ScrollView scrollView;
    @BindView(R.id.tv_end_data)
    TextView tvEndData;
    @BindView(R.id.ll_cert_end_date)
    LinearLayout llCertEndDate;
    /**
     * Filled from the intent in initData, then overwritten from the form when the photo button is
     * clicked; these are the values that submit and saveRealInfo send.
     */
    private String name, cerNo;
    private String phone, code;
    /**
     * Holds the most recent loading dialog: each network step replaces it with a new one, and
     * closeDialog dismisses only the one held here.
     */
    private LoadingDialog dialog;
    /**
     * Paths returned by TakeIDPhotoActivity for the front, back and hand-held photos, plus the
     * intent's "data" extra, which is forwarded unchanged to the upload and defaults to an empty
     * string.
     */
    private String picture_z, picture_f, picture_x, data;
    /**
     * Photos to upload, appended in capture order: front, back, hand-held. It is cleared whenever
     * a result arrives without data.
     */
    private List<File> fileList = new ArrayList<>(3);
    private boolean sendMsgFlag;
    /**
     * Gap from the bottom of the photo button to the bottom of the screen, recomputed on every
     * layout pass; the keyboard listener scrolls only by the amount the keyboard height exceeds
     * it.
     */
    private int scrollY = 0;
    /**
     * endDate is the displayed date in yyyy.MM.dd form until saveRealInfo rewrites it as
     * yyyy年MM月dd日. validEndTime is the intent's yyyyMMdd value; when present it locks the date
     * field and skips the offline-send step.
     */
    private String endDate, validEndTime;
    /**
     * Selects the server used for the validity lookup, the upload URL and the save; it falls back
     * to GsConfig.AREA when the intent gives none.
     */
    private String areaCode;

    @Override
    protected void initView() {
        tvTitle.setText("公安实名认证");
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        name = intent.getStringExtra("userName");
        // The name is locked whenever one is passed. The ID number is locked only if it also
        // passes isIdCard, so a malformed number passed in stays editable.
        if (!TextUtils.isEmpty(name)) {
            etName.setText(name);
            etName.setEnabled(false);
        }
        cerNo = intent.getStringExtra("idCardNumber");
        if (!TextUtils.isEmpty(cerNo) && BaseUtil.getInstance().isIdCard(cerNo)) {
            etCerNo.setText(cerNo);
            etCerNo.setEnabled(false);
        }
        validEndTime = intent.getStringExtra("validEndTime");
        phone = intent.getStringExtra("phone");
        etPhone.setText(phone);
        etPhone.requestFocus();
        // phone is shown even when it is invalid, but the cursor moves to its end only for a valid
        // number.
        if (BaseUtil.getInstance().isPhone(phone)) {
            etPhone.setSelection(phone.length());
        }
        areaCode = intent.getStringExtra("areaCode");
        if (TextUtils.isEmpty(areaCode)) areaCode = GsConfig.AREA;
        data = intent.getStringExtra("data");
        if (data == null) data = "";
        // Example: a screen height of 1920, a button top at 1500 and a button height of 120 give
        // scrollY = 1920 - 1620 = 300.
        btnPhoto.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] location = new int[2];
                btnPhoto.getLocationInWindow(location);
                int screenHeight = BaseUtil.getInstance().getScreenHeight(PoliceCertActivity.this);
                scrollY = screenHeight - (location[1] + btnPhoto.getHeight());
            }
        });
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(final int height) {
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Continuing the example, an 800-pixel keyboard scrolls the view by 500
                        // after 300 ms; a keyboard of 300 pixels or less causes no scroll.
                        if (height > scrollY) {
                            scrollView.smoothScrollBy(0, height - scrollY);
                        }
                    }
                }, 300);
            }

            @Override
            public void keyBoardHide(int height) {
            }
        });

        if (SystemUtil.getSharedBoolean("show_cert_date", false)) {
            llCertEndDate.setVisibility(View.VISIBLE);
            // A passed end date is converted from yyyyMMdd to yyyy.MM.dd and locked. Otherwise,
            // for a valid ID number, the current term is fetched from the server and the field
            // stays editable.
            if (!TextUtils.isEmpty(validEndTime)) {
                String oldTime = AppUtils.getInstance().getNewStyleDate(validEndTime, "yyyyMMdd", "yyyy.MM.dd");
                tvEndData.setText(oldTime);
                tvEndData.setEnabled(false);
            } else if (BaseUtil.getInstance().isIdCard(cerNo)) {
                getOriginValidDate();
            }
        } else {
            llCertEndDate.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the server for the stored validity end of cerNo, which is expected to be epoch
     * milliseconds in text form. Any failure while parsing it, including a missing data object,
     * leaves validTime at 0. The field is filled only with a time still in the future, so an
     * expired or unknown term leaves the user to pick a date.
     */
    private void getOriginValidDate() {
        dialog = new LoadingDialog(this, "加载中");
        dialog.show();
        AppUtils.getInstance().getValidTerm(areaCode, cerNo, new MessageCallback<ValidDateBean, String>() {
            @Override
            public void success(ValidDateBean bean) {
                closeDialog();
                long validTime = 0;
                try {
                    validTime = Long.valueOf(bean.getData().getValidEndTime());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (validTime != 0 && validTime > System.currentTimeMillis()) {
                    String timeValue = BaseUtil.getInstance().getDate(validTime, "yyyy.MM.dd");
                    tvEndData.setText(timeValue);
                }
            }

            @Override
            public void fail(String apiMsg) {
                closeDialog();
            }
        });
    }

    /**
     * Click handler for the back button, the end-date field, the SMS button and the photo (submit)
     * button.
     */
    @OnClick({R.id.iv_back, R.id.tv_end_data, R.id.btn_msg, R.id.btn_photo})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                cancel();
                break;
            case R.id.tv_end_data:
                // The picker returns yyyy年MM月dd日. It is converted to yyyy.MM.dd because that is
                // the format checkCode parses.
                CommonUtil.getInstance().timeChoose2(this, new TimeCallback() {
                    @Override
                    public void getTime(String time) {
                        String value = AppUtils.getInstance().getNewStyleDate(time, "yyyy年MM月dd日", "yyyy.MM.dd");
                        tvEndData.setText(value);
                    }
                });
                break;
            case R.id.btn_msg:
                phone = etPhone.getText().toString().trim();
                if (!BaseUtil.getInstance().isPhone(phone)) {
                    ToastUtil.getInstance().showMsg("请你输入正确的手机号码");
                    return;
                }
                dialog = new LoadingDialog(this, "短信发送中");
                dialog.show();
                // Only a successful send starts the button's countdown; a failure just shows the
                // server message and leaves the button usable.
                CommonUtil.getInstance().sendMessagePhone(phone, new MessageCallback<String, String>() {
                    @Override
                    public void success(String msg) {
                        closeDialog();
                        btnMsg.startCountDown();
                        ToastUtil.getInstance().showMsg(msg);
                        sendMsgFlag = true;
                    }

                    @Override
                    public void fail(String msg) {
                        closeDialog();
                        ToastUtil.getInstance().showMsg(msg);
                    }
                });
                break;
            case R.id.btn_photo:

                // Re-reads every field at click time, so edits made after the screen opened
                // override the intent values. The ID number is upper-cased before it is validated
                // and uploaded.
                name = etName.getText().toString().trim();
                cerNo = etCerNo.getText().toString().trim().toUpperCase();
                code = etCode.getText().toString().trim();
                endDate = tvEndData.getText().toString();
                phone = etPhone.getText().toString();
                // The checks run in order (phone, code, ID number, then date when the flag is
                // set), and the first failure shows a toast and stops.
                if (!BaseUtil.getInstance().isPhone(phone)) {
                    ToastUtil.getInstance().showMsg("手机号不能为空");
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.getInstance().showMsg("请输入您收到的短信验证码后再提交");
                    return;
                }
                if (!BaseUtil.getInstance().isIdCard(cerNo)) {
                    ToastUtil.getInstance().showMsg("请输入正确的身份证号");
                    return;
                }
                if (SystemUtil.getSharedBoolean("show_cert_date", false) && TextUtils.isEmpty(endDate)) {
                    ToastUtil.getInstance().showMsg("请选择认证有效期限后再提交");
                    return;
                }
                checkCode();
                break;
        }
    }


    /**
     * Rejects an expired end date when dates are enabled. It then verifies the SMS code on the
     * server and, on success, opens the camera screen for the front side (index 0, request 399).
     * One day (1000*60*60*24 = 86,400,000 ms) is added to the parsed end date before it is
     * compared with now, so the end day itself still counts as valid.
     */
    private void checkCode() {
        if (SystemUtil.getSharedBoolean("show_cert_date", false)) {
            long endDatem = BaseUtil.getInstance().getTime(endDate, "yyyy.MM.dd") + 1000 * 60 * 60 * 24;
            if (endDatem < System.currentTimeMillis()) {
                ToastUtil.getInstance().showMsg("认证有效期不能晚天当前日期");
                return;
            }
        }
        dialog = new LoadingDialog(this, "校验中");
        dialog.show();
        CommonUtil.getInstance().checkCode(phone, code, new MessageCallback<String, String>() {
            @SuppressLint("HandlerLeak")
            @Override
            public void success(String msg) {
                closeDialog();
                Intent intent = new Intent(PoliceCertActivity.this, TakeIDPhotoActivity.class);
                intent.putExtra("index", 0);
                PoliceCertActivity.this.startActivityForResult(intent, 399);
            }

            @Override
            public void fail(String msg) {
                closeDialog();
                ToastUtil.getInstance().showMsg(msg);
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 69 is the return from the offline-send screen that saveRealInfo opened.
        if (requestCode == 69) {
            certSuccess(phone);
        }
        Intent intent = getIntent();
        // A missing result intent clears fileList, so a restarted capture chain begins with an
        // empty list instead of appending to old photos.
        if (intent == null || data == null) {
            fileList.clear();
            return;
        }
        switch (requestCode) {
            case 99:
                ToastUtil.getInstance().showMsg("取消操作");
                break;
            // A null path stops the chain here without any message.
            case 399:
                //正面
                picture_z = data.getStringExtra("path");
                if (picture_z != null) {
                    File file = new File(picture_z);
                    LogUtil.e("正面压缩前值：" + file.length());
                    // Files over 500 KB (512,000 bytes) are compressed to at most 720 px wide at
                    // quality 80. For example, a 700 KB photo is replaced by its compressed copy,
                    // and a 400 KB photo is added as it is.
                    if (file.length() > 500 * 1024) {
                        file = new CompressHelper.Builder(this).setMaxWidth(720f).setQuality(80).build().compressToFile(file);
                        LogUtil.e("正面压缩后值：" + file.length());
                    }
                    fileList.add(file);
                    // Reuses the activity's own launch intent with a new target class, so its
                    // original extras travel along with the next index.
                    intent.setClass(PoliceCertActivity.this, TakeIDPhotoActivity.class);
                    intent.putExtra("index", 1);
                    PoliceCertActivity.this.startActivityForResult(intent, 499);
                }
                break;
            case 499:
                //反面
                picture_f = data.getStringExtra("path");
                if (picture_f != null) {
                    File file = new File(picture_f);
                    LogUtil.e("反面压缩前值：" + file.length());
                    if (file.length() > 500 * 1024) {
                        file = new CompressHelper.Builder(this).setMaxWidth(720f).setQuality(80).build().compressToFile(file);
                        LogUtil.e("反面压缩后值：" + file.length());
                    }
                    fileList.add(file);
                    intent.setClass(PoliceCertActivity.this, TakeIDPhotoActivity.class);
                    intent.putExtra("index", 2);
                    PoliceCertActivity.this.startActivityForResult(intent, 599);
                }
                break;

            // The hand-held photo is the last capture: adding it completes fileList, and submit
            // starts the upload.
            case 599:
                //手持
                picture_x = data.getStringExtra("path");
                if (picture_x != null) {
                    File file = new File(picture_x);
                    LogUtil.e("手持压缩前值：" + file.length());
                    if (file.length() > 500 * 1024) {
                        file = new CompressHelper.Builder(this).setMaxWidth(720f).setQuality(80).build().compressToFile(file);
                        LogUtil.e("手持压缩后值：" + file.length());
                    }
                    fileList.add(file);
                    submit();
                }
                break;
            // Any other code, including 99 and 69 when it carries data, shows a cancellation
            // toast.
            default:
                ToastUtil.getInstance().showMsg("取消操作");
                break;
        }
    }

    /**
     * Uploads fileList, together with the form fields, under the name "uploadIdCard" to the
     * CER_REAL_NAME endpoint of the area server. Progress and the outcome come back as Handler
     * messages: what 1 carries the server's JSON reply in "value", what 2 carries upload progress,
     * and any other value carries an error text.
     */
    @SuppressLint("HandlerLeak")
    private void submit() {
        dialog = new LoadingDialog(this, "认证中");
        dialog.show();
        String url = AppUtils.getInstance().getAppserver(areaCode) + Api.CER_REAL_NAME;
        HashMap<String, String> paramsmap = new HashMap<>(6);
        paramsmap.put("name", name);
        paramsmap.put("idCardNum", cerNo);
        paramsmap.put("realCertifyModel", "2");
        paramsmap.put("phone", phone);
        paramsmap.put("imageType", "jpg");
        paramsmap.put("data", data);
        paramsmap.put("areaCode", areaCode);
        // The Handler is created with no arguments on the main thread, so handleMessage runs on
        // the UI thread and can touch the dialog and finish the activity.
        AppUtils.getInstance().upLoadFile(this, url, fileList, paramsmap, "uploadIdCard", new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                String values = bundle.getString("value");
                switch (msg.what) {
                    case 1:
                        //上传完成回调
                        if (dialog.isShowing()) dialog.cancel();
                        LogUtil.e("上传认证的成功回调：" + values);
                        try {
                            JSONObject jsonObject = new JSONObject(values);
                            // A reply with success true goes on to save. Otherwise its "msg" text
                            // (with a default) is passed to certFail, and a reply that is not
                            // valid JSON fails with a data-error message.
                            boolean success = jsonObject.optBoolean("success");
                            if (success) {
                                closeDialog();
                                saveRealInfo();
                            } else {
                                String errMsg = jsonObject.optString("msg", "认证失败");
                                certFail(errMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            certFail("数据异常");
                        }
                        break;
                    case 2:
                        float p = bundle.getFloat("progress");
                        LogUtil.e("上传进度：" + p);
                        break;
                    default:
                        String errMsg = values == null ? "认证失败" : values;

                        certFail(errMsg);
                        break;
                }
            }
        });
    }

    /**
     * Saves the certified identity through saveRealCert as a POLICE_CERT record. The three photos
     * are Base64-encoded from their original paths, not from the compressed files that were
     * uploaded.
     */
    private void saveRealInfo() {
        dialog = new LoadingDialog(this, "数据保存中");
        dialog.show();
        // Converts the date to the yyyy年MM月dd日 form that is sent here and parsed back below.
        if (!TextUtils.isEmpty(endDate)) {
            endDate = AppUtils.getInstance().getNewStyleDate(endDate, "yyyy.MM.dd", "yyyy年MM月dd日");
        }
        HashMap<String, String> paramMap = new HashMap<>(3);
        String frontPic = AppUtils.getInstance().imageToBase64(picture_z);
        String backPic = AppUtils.getInstance().imageToBase64(picture_f);
        String handPic = AppUtils.getInstance().imageToBase64(picture_x);
        paramMap.put("frontPic", frontPic);
        paramMap.put("backPic", backPic);
        paramMap.put("handPic", handPic);
        CommonUtil.getInstance().saveRealCert(areaCode, name, cerNo, phone, "", endDate, paramMap, CertRealType.POLICE_CERT, new CertCallBack() {
            @Override
            public void success(CertResultBean bean) {
                // The offline step runs only when "cert_and_send_offline" is set and no end date
                // came with the intent. Stored offline info for this ID is cleared first, and the
                // send screen opens whether the clear succeeds or fails.
                if (SystemUtil.getSharedBoolean("cert_and_send_offline", false) && validEndTime == null) {
                    phone = bean.getPhone();
                    // Stays 0 when no date was chosen or the text cannot be parsed, and
                    // SendCertOffLineActivity receives that 0.
                    long certEndDate = 0;
                    if (!TextUtils.isEmpty(endDate)) {
                        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
                        try {
                            Date t2 = sdf2.parse(endDate);
                            certEndDate = t2.getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // Final copy, so the anonymous callback can read the parsed value.
                    final long finalCertEndDate = certEndDate;
                    CommonUtil.getInstance().clearOfflineInfo(cerNo, new MessageCallback<String, String>() {
                        @Override
                        public void success(String msg) {
                            closeDialog();
                            Intent intent = new Intent(PoliceCertActivity.this, SendCertOffLineActivity.class);
                            intent.putExtra("userName", name);
                            intent.putExtra("cerNo", cerNo);
                            intent.putExtra("certEndDate", finalCertEndDate);
                            startActivityForResult(intent, 69);
                        }

                        @Override
                        public void fail(String msg) {
                            closeDialog();
                            Intent intent = new Intent(PoliceCertActivity.this, SendCertOffLineActivity.class);
                            intent.putExtra("userName", name);
                            intent.putExtra("cerNo", cerNo);
                            intent.putExtra("certEndDate", finalCertEndDate);
                            startActivityForResult(intent, 69);
                        }
                    });
                } else {
                    certSuccess(bean.getPhone());
                }
            }

            @Override
            public void fail(String err) {
                certFail(err);
            }
        });

    }

    /**
     * The hardware back key goes through cancel, so the caller always receives result 197 rather
     * than the default cancel result.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancel();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Hands the certified phone number back to the caller with result 199 and closes the screen.
     */
    private void certSuccess(String phone) {
        closeDialog();
        Intent intent = new Intent();
        intent.putExtra("phone", phone);
        setResult(199, intent);
        finish();
    }

    /**
     * Hands the failure text back to the caller under "msg" with result 198 and closes the screen.
     */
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
     * Does nothing when no dialog has been created yet or the current one is already hidden.
     */
    public void closeDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the annotated fields and click handlers to the layout after super.onCreate has
        // run.
        ButterKnife.bind(this);
    }

    @Override
    protected int setViewId() {
        return R.layout.activity_police;
    }

}
