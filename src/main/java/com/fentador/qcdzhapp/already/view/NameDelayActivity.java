/*
 * 名称延期 screen: it loads the current extension record for the busiId and nameId passed in the
 * launching intent, shows the serial number and the old and new expiry dates as read-only text,
 * and then submits the request with the user's reason and remark. getDelayInfo depends on initView
 * having stored both extras. Each network call goes through AppUtils.doVolley with a Handler
 * callback. In that callback, what 1 carries a body to parse, what 2 carries a message that is
 * shown as is, and any other code shows a generic error. The fetch fills oldDate, newDate and
 * qxspFlag, which submit later sends back.
 */
package com.fentador.qcdzhapp.already.view;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.obrilio.zsgs.bean.NameDelay;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.obrilio.zsgs.utils.LogUtil;
import com.obrilio.zsgs.utils.SystemUtil;
import com.obrilio.zsgs.utils.ToastUtil;
import com.fentador.qcdzhapp.weigt.LoadingDialog;
import com.obrilio.zsgs.weigt.NotifyDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名称延期
 */
public class NameDelayActivity extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_number)
    EditText etNumber;
    @BindView(R.id.et_old_date)
    EditText etOldDate;
    @BindView(R.id.et_new_date)
    EditText etNewDate;
    @BindView(R.id.et_reason)
    EditText etReason;
    @BindView(R.id.et_remark)
    EditText etRemark;
    @BindView(R.id.btn_submit)
    Button btnSubmit;

    private String busiId;          //业务id，上页接收
    private String nameId;          //名称id，上页接收
    private String oldDate;         //名称旧到期日期
    /**
     * Kept in raw yyyy-MM-dd form and sent as keepEndDateNew; the field on screen shows only the
     * reformatted copy.
     */
    private String newDate;         //名称新到期日期
    /**
     * Copied from the fetched record and sent on submit as the text "true" or "false".
     */
    private boolean qxspFlag;          //默认false

    /**
     * Each request replaces this with a new loading dialog, so closeDialog dismisses only the most
     * recent one.
     */
    private LoadingDialog dialog;

    @Override
    protected int setViewId() {
        return R.layout.activity_name_delay;
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        busiId = intent.getStringExtra("busiId");
        nameId = intent.getStringExtra("nameId");
        tvTitle.setText("名称延期");
    }

    @Override
    protected void initData() {
        getDelayInfo();
    }

    /**
     * Fetches the extension record and decides whether submitting is allowed: the submit button is
     * enabled only on a complete response.
     */
    private void getDelayInfo() {
        dialog = new LoadingDialog(this, "处理中");
        dialog.show();
        String url = AppUtils.getInstance().getUrl("dealWithZzhmForNameDelay");
        HashMap<String, String> map = new HashMap<>(3);
        map.put("busiId", busiId);
        map.put("nameId", nameId);
        map.put("token", SystemUtil.getSharedString("token"));
        // A Handler built with a callback delivers messages on the looper of the thread that
        // creates it, and this callback updates views directly.
        AppUtils.getInstance().doVolley(url, map, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The loading dialog is dismissed before branching, so every outcome closes it.
                closeDialog();
                String result = msg.getData().getString("value");
                LogUtil.e("延期信息：" + result);
                switch (msg.what) {
                    case 1:
                        try {
                            Gson gson = new Gson();
                            // Any parse failure, or a null prepareApp or nameDelay object, throws
                            // inside this try and ends in the catch, which disables submit.
                            NameDelay nameDelay = gson.fromJson(result, NameDelay.class);
                            NameDelay.PrepareAppBean app = nameDelay.getPrepareApp();
                            NameDelay.NameDelayBean delay = nameDelay.getNameDelay();
                            nameDelay.getNameStore();
                            qxspFlag = nameDelay.isQxspFlag();

                            String number = app.getSerialNum();
                            oldDate = delay.getKeepEndDateOld();
                            newDate = delay.getKeepEndDateNew();
                            LogUtil.e(String.format("旧日期：%s，新日期：%s", oldDate, newDate));
                            etNumber.setText(number);
                            // Dates arrive as yyyy-MM-dd and are shown in the yyyy年MM月dd日 pattern.
                            etOldDate.setText(AppUtils.getInstance().getNewStyleDate(oldDate, "yyyy-MM-dd", "yyyy年MM月dd日"));
                            etNewDate.setText(AppUtils.getInstance().getNewStyleDate(newDate, "yyyy-MM-dd", "yyyy年MM月dd日"));

                            // These values come from the server, so they are locked against
                            // editing.
                            etNumber.setEnabled(false);
                            etOldDate.setEnabled(false);
                            etNewDate.setEnabled(false);
                            // All three values must be non-empty; a missing serial number alone
                            // keeps submit disabled even when both dates are present.
                            if (!TextUtils.isEmpty(number) && !TextUtils.isEmpty(oldDate) && !TextUtils.isEmpty(newDate)) {
                                btnSubmit.setEnabled(true);
                            } else {
                                ToastUtil.getInstance().showMsg("数据丢失，获取延期失败");
                                btnSubmit.setEnabled(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.getInstance().showMsg("数据异常，获取延期失败");
                            btnSubmit.setEnabled(false);
                        }
                        break;
                    case 2:
                        ToastUtil.getInstance().showMsg(result);
                        btnSubmit.setEnabled(false);
                        break;
                    default:
                        ToastUtil.getInstance().showMsg("未知异常，获取延期失败");
                        btnSubmit.setEnabled(false);
                        break;
                }
                return true;
            }
        }
        ));
    }

    /**
     * Both the back icon and the submit button are routed here by the view binding.
     */
    @OnClick({R.id.iv_back, R.id.btn_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Closes any loading dialog that is still showing before the activity finishes.
                closeDialog();
                finish();
                break;
            case R.id.btn_submit:
                submit();
                break;
        }
    }

    /**
     * Sends the extension request with the new date and flag from the earlier fetch, plus the
     * reason and remark as typed.
     */
    private void submit() {
        dialog = new LoadingDialog(this, "提交中");
        dialog.show();
        String url = AppUtils.getInstance().getUrl("applyNameDelaySave");
        HashMap<String, String> map = new HashMap<>(7);
        map.put("token", SystemUtil.getSharedString("token"));
        map.put("reason", "" + etReason.getText().toString());
        map.put("remark", "" + etRemark.getText().toString());
        map.put("nameId", nameId);
        map.put("keepEndDateNew", newDate);
        map.put("userId", SystemUtil.getSharedString("userId"));
        map.put("qxspFlag", String.valueOf(qxspFlag));
        // token 不写入日志
        HashMap<String, String> logMap = new HashMap<>(map);
        logMap.remove("token");
        LogUtil.e("延期url：" + url + "，延期参数：" + logMap.toString());
        AppUtils.getInstance().doVolley(url, map, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                closeDialog();
                String result = msg.getData().getString("value");
                LogUtil.e("名称延期提交返回值：" + result);
                switch (msg.what) {
                    case 1:
                        try {
                            JSONObject object = new JSONObject(result);
                            // Success is accepted either as a JSON boolean or as the string
                            // "true". For example, {"success":"true"} passes, while {"success":1}
                            // fails: optBoolean returns false and optString returns "1".
                            if (object.optBoolean("success", false) || TextUtils.equals("true", object.optString("success", "false"))) {
                                NotifyDialog dialog = new NotifyDialog(NameDelayActivity.this, true, "名称延期成功");
                                dialog.show();
                                // Both buttons of the result dialog close the screen.
                                dialog.setLister(new NotifyDialog.OnLister() {
                                    @Override
                                    public void cancel() {
                                        finish();
                                    }

                                    @Override
                                    public void affirm() {
                                        finish();
                                    }
                                });
                            } else {
                                // Shows the server's msg when it is present, otherwise a default
                                // failure text.
                                String string = object.optString("msg", "名称延期失败，请稍后再试");
                                ToastUtil.getInstance().showMsg(string);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.getInstance().showMsg("数据异常，名称延期数据提交失败");
                        }
                        break;
                    case 2:
                        // what 2 carries a readable message, which is shown directly.
                        ToastUtil.getInstance().showMsg(result);
                        break;
                    default:
                        ToastUtil.getInstance().showMsg("未知异常，名称延期数据提交失败");
                        break;
                }
                return true;
            }
        }));
    }

    @Override
    protected void onDestroy() {
        // Dismisses a still-showing loading dialog so it is not left attached to an activity being
        // destroyed.
        closeDialog();
        super.onDestroy();
    }

    private void closeDialog() {
        // dialog stays null until a request starts, hence the null check.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private String getNewStyleDate(String oldDate) {
        try {
            long time = BaseUtil.getInstance().getTime(oldDate, "yyyy-MM-dd");
            String str = BaseUtil.getInstance().getDate(time, "yyyy年MM月dd日");
            return str;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("名称延期，日期格式转换失败");
            return oldDate;
        }
    }
}
