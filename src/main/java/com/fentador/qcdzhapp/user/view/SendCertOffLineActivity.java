/*
 * The user picks an authorization end date, and the screen submits their real-name identity to the
 * offline endpoint. initView reads the name, certificate number and certificate end time from the
 * intent, and preselects that end time when it lies in the future. Tapping the date field opens a
 * picker that is given that end time. submit turns the displayed date into the request pattern,
 * posts it through AppUtils.doVolley, and finishes with RESULT_OK only when the response reports
 * success. The skip button, the title back icon and the hardware back key all finish with
 * RESULT_CANCELED.
 */
package com.fentador.qcdzhapp.user.view;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.callback.TimeCallback;
import com.fentador.qcdzhapp.config.GsConfig;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.weigt.LoadingDialog;
import com.obrilio.zsgs.bean.Api;
import com.obrilio.zsgs.utils.CommonUtil;
import com.obrilio.zsgs.utils.LogUtil;
import com.obrilio.zsgs.utils.ToastUtil;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 把实名认证信息推送到线下（线下登记窗口可凭此办理）。
 * 入参：userName、cerNo、certEndDate（实名认证有效期止，毫秒，0 表示未知）。
 * 用户选择授权截止日期（今天至 certEndDate）后提交到 SEND_OFFLINE（goongTag=1）；
 * 成功返回 RESULT_OK，跳过或返回为 RESULT_CANCELED。
 */
public class SendCertOffLineActivity extends BaseActivity {

    /**
     * submit parses endDate with this pattern, so text returned by the picker must follow it too;
     * anything else produces the format-error toast.
     */
    private static final String SHOW_PATTERN = "yyyy年MM月dd日";
    /**
     * The server receives goongEndDate in this pattern.
     */
    private static final String SEND_PATTERN = "yyyy-MM-dd";

    private String userName;
    private String cerNo;
    /**
     * Holds milliseconds; it is 0 when the extra is absent, and then no date is preselected.
     */
    private long certEndDate;
    private TextView tvEndDate;
    /**
     * 选中的授权截止日期，SHOW_PATTERN 格式；未选为 null
     */
    private String endDate;
    private LoadingDialog dialog;

    @Override
    protected int setViewId() {
        return R.layout.activity_send_cert_offline;
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        userName = intent.getStringExtra("userName");
        cerNo = intent.getStringExtra("cerNo");
        certEndDate = intent.getLongExtra("certEndDate", 0);

        ((TextView) findViewById(R.id.tv_title)).setText("推送实名信息到线下");
        ((TextView) findViewById(R.id.tv_offline_name)).setText(userName == null ? "" : userName);
        ((TextView) findViewById(R.id.tv_offline_cer_no)).setText(cerNo == null ? "" : cerNo);
        tvEndDate = findViewById(R.id.tv_offline_end_date);
        // 默认授权到实名认证有效期止
        if (certEndDate > System.currentTimeMillis()) {
            endDate = new SimpleDateFormat(SHOW_PATTERN, Locale.CHINA).format(new Date(certEndDate));
            tvEndDate.setText(endDate);
        }
        tvEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.getInstance().timeChooseWithEnd2(SendCertOffLineActivity.this, certEndDate, new TimeCallback() {
                    @Override
                    public void getTime(String time) {
                        // The picker text is stored as given; its format is checked only when
                        // submit parses it.
                        endDate = time;
                        tvEndDate.setText(time);
                    }
                });
            }
        });
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        findViewById(R.id.btn_offline_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skip();
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skip();
            }
        });
    }

    /**
     * 提交：参数 certNo、name、goongTag=1、goongEndDate（yyyy-MM-dd），返回 {success, msg}
     */
    private void submit() {
        // Both guards return before any dialog or request is created, so an empty certificate
        // number or a missing date never reaches the network.
        if (TextUtils.isEmpty(cerNo)) {
            ToastUtil.getInstance().showMsg("证件号码为空，无法推送");
            return;
        }
        if (TextUtils.isEmpty(endDate)) {
            ToastUtil.getInstance().showMsg("请选择授权截止日期");
            return;
        }
        String sendDate;
        try {
            // A display value in yyyy年MM月dd日 form is parsed to a Date and written out again as
            // yyyy-MM-dd. Text in any other form throws ParseException and aborts the submit.
            Date date = new SimpleDateFormat(SHOW_PATTERN, Locale.CHINA).parse(endDate);
            sendDate = new SimpleDateFormat(SEND_PATTERN, Locale.CHINA).format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtil.getInstance().showMsg("授权截止日期格式错误");
            return;
        }
        // The endpoint is the effective server address (stored override or area default) with
        // Api.SEND_OFFLINE appended directly, unlike the index.action form that getUrl builds.
        String url = AppUtils.getInstance().getAppserver(GsConfig.AREA) + Api.SEND_OFFLINE;
        HashMap<String, String> params = new HashMap<>(4);
        params.put("certNo", cerNo);
        // A null name is sent as empty text, because doVolley drops null values and the field
        // would otherwise be left out.
        params.put("name", userName == null ? "" : userName);
        params.put("goongTag", "1");
        params.put("goongEndDate", sendDate);
        LogUtil.e("推送实名信息到线下：" + url + "，截止日期：" + sendDate);
        dialog = new LoadingDialog(this, "提交中");
        dialog.show();
        // The Handler is created here on the UI thread, so handleMessage runs there and may update
        // views.
        AppUtils.getInstance().doVolley(url, params, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The dialog is dismissed before the finishing check so it never lingers. Once the
                // activity is finishing, no toast is shown and no result is set.
                closeDialog();
                if (isFinishing()) {
                    return true;
                }
                String value = msg.getData().getString("value");
                LogUtil.e("线下推送返回：" + value);
                // A what value other than 1 carries doVolley's error text, which is shown as is or
                // replaced by a generic message when empty.
                if (msg.what != 1) {
                    ToastUtil.getInstance().showMsg(TextUtils.isEmpty(value) ? "提交失败，请稍后再试" : value);
                    return true;
                }
                try {
                    JSONObject object = new JSONObject(value);
                    // Success is accepted whether the server sends a boolean true or the string
                    // "true".
                    boolean success = object.optBoolean("success", false)
                            || TextUtils.equals("true", object.optString("success"));
                    if (success) {
                        ToastUtil.getInstance().showMsg(object.optString("msg", "推送成功"));
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtil.getInstance().showMsg(object.optString("msg", "提交失败，请稍后再试"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showMsg("提交失败，数据异常");
                }
                return true;
            }
        }));
    }

    /**
     * RESULT_CANCELED lets the caller tell a skip apart from a successful push.
     */
    private void skip() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is routed to skip, so it gives the same cancelled result as the
        // buttons.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            skip();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // The loading dialog is closed here because a request may still be pending when the
        // activity goes away.
        closeDialog();
        super.onDestroy();
    }
}
