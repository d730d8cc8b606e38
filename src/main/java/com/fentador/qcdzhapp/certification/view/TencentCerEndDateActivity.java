/*
 * Final step of the Tencent flow. The user confirms or picks the ID expiry date, submit checks it
 * and the stored photos, and saveRealCert saves the record with the two images as extra params.
 * endDate is converted once in submit and reused by sendOffline. Success may detour through
 * SendCertOffLineActivity when the offline preference is on and no expiry was passed in. Every
 * exit goes through end, which also blanks the stored photos.
 */
package com.fentador.qcdzhapp.certification.view;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.bean.CertResultBean;
import com.fentador.qcdzhapp.callback.CertCallBack;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.callback.TimeCallback;
import com.fentador.qcdzhapp.enums.CertRealType;
import com.fentador.qcdzhapp.user.view.SendCertOffLineActivity;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.fentador.qcdzhapp.weigt.LoadingDialog;
import com.obrilio.zsgs.utils.CommonUtil;
import com.obrilio.zsgs.utils.SystemUtil;
import com.obrilio.zsgs.utils.ToastUtil;

import java.util.HashMap;

/**
 * 腾讯认证通过后补填身份证有效期截止日期并保存实名信息。
 * 证件照片由启动方存在 SharedPreferences 的 frontPic / backPic（base64）中。
 * 结果：RESULT_OK（phone），RESULT_CANCELED 取消，1（msg）保存失败。
 */
public class TencentCerEndDateActivity extends BaseActivity {

    /**
     * Custom result for a save failure; RESULT_OK and RESULT_CANCELED cover success and cancel.
     */
    private static final int RESULT_SAVE_FAIL = 1;
    /**
     * Request code for the offline screen, checked in onActivityResult.
     */
    private static final int REQUEST_OFFLINE = 69;

    private TextView tvEndData;
    private LoadingDialog dialog;
    private String name, cerNo, phone, data, validEndTime, areaCode;
    /** 保存用的截止日期，yyyy年MM月dd日 */
    private String endDate;

    @Override
    protected int setViewId() {
        return R.layout.activity_cert_end_date;
    }

    @Override
    protected void initView() {
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("证件有效期");
        tvEndData = findViewById(R.id.tv_end_data);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.iv_back) {
                    cancel();
                } else if (id == R.id.tv_end_data) {
                    chooseDate();
                } else if (id == R.id.btn_submit) {
                    submit();
                }
            }
        };
        findViewById(R.id.iv_back).setOnClickListener(listener);
        findViewById(R.id.btn_submit).setOnClickListener(listener);
        tvEndData.setOnClickListener(listener);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        name = intent.getStringExtra("userName");
        // The ID number arrives under the cerNo key here, not idCardNumber as on the bank screen.
        cerNo = intent.getStringExtra("cerNo");
        phone = intent.getStringExtra("phone");
        data = intent.getStringExtra("data");
        if (data == null) data = "";
        areaCode = intent.getStringExtra("areaCode");
        validEndTime = intent.getStringExtra("validEndTime");
        ((TextView) findViewById(R.id.tv_name)).setText(name);
        ((TextView) findViewById(R.id.tv_cerNo)).setText(cerNo);
        if (!TextUtils.isEmpty(validEndTime)) {
            // 传入的有效期为 yyyyMMdd，显示后不可修改
            tvEndData.setText(AppUtils.getInstance().getNewStyleDate(validEndTime, "yyyyMMdd", "yyyy.MM.dd"));
            tvEndData.setEnabled(false);
        }
    }

    private void chooseDate() {
        CommonUtil.getInstance().timeChoose2(this, new TimeCallback() {
            @Override
            public void getTime(String time) {
                // The picker returns yyyy年MM月dd日. It is shown as yyyy.MM.dd, the format submit
                // parses.
                tvEndData.setText(AppUtils.getInstance().getNewStyleDate(time, "yyyy年MM月dd日", "yyyy.MM.dd"));
            }
        });
    }

    private void submit() {
        String shown = tvEndData.getText().toString();
        if (TextUtils.isEmpty(shown)) {
            ToastUtil.getInstance().showMsg("请选择证件有效期截止日期");
            return;
        }
        // 截止日当天仍有效
        long end = BaseUtil.getInstance().getTime(shown, "yyyy.MM.dd") + 1000 * 60 * 60 * 24;
        if (end < System.currentTimeMillis()) {
            ToastUtil.getInstance().showMsg("证件已过有效期");
            return;
        }
        String frontPic = SystemUtil.getSharedString("frontPic");
        String backPic = SystemUtil.getSharedString("backPic");
        // Missing photos end the screen with the save-fail result instead of a toast, leaving the
        // launcher to handle it.
        if (TextUtils.isEmpty(frontPic) || TextUtils.isEmpty(backPic)) {
            saveFail("认证图片缺失");
            return;
        }
        // Converted back to yyyy年MM月dd日 for the save call and kept in the field for sendOffline.
        endDate = AppUtils.getInstance().getNewStyleDate(shown, "yyyy.MM.dd", "yyyy年MM月dd日");
        HashMap<String, String> params = new HashMap<>(2);
        params.put("frontPic", frontPic);
        params.put("backPic", backPic);
        dialog = new LoadingDialog(this, "实名信息保存中");
        dialog.setCancelable(false);
        dialog.show();
        // The two base64 images travel as extra params, and the non-cancelable dialog stays up
        // during the save.
        CommonUtil.getInstance().saveRealCert(areaCode, name, cerNo, phone, data, endDate, params, CertRealType.TENCENT_CERT, new CertCallBack() {
            @Override
            public void success(CertResultBean bean) {
                phone = bean.getPhone();
                // Offline sending needs the cert_and_send_offline preference and an empty
                // validEndTime. The server's phone replaces the launch phone for the result.
                if (SystemUtil.getSharedBoolean("cert_and_send_offline", false) && TextUtils.isEmpty(validEndTime)) {
                    sendOffline();
                } else {
                    saveSuccess();
                }
            }

            @Override
            public void fail(String msg) {
                saveFail(msg);
            }
        });
    }

    /**
     * 认证后签发线下证书：先清除旧的线下授权，不论结果都进入线下签发界面
     */
    private void sendOffline() {
        // submit always sets endDate before saveRealCert starts, so endDate is parsed directly in
        // the yyyy年MM月dd日 form.
        final long certEndDate = BaseUtil.getInstance().getTime(endDate, "yyyy年MM月dd日");
        // Clearing old offline data is attempted, but success and failure both continue to the
        // offline screen.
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
        // Closes the saving dialog that stayed open through the clearing request.
        closeDialog();
        Intent intent = new Intent(this, SendCertOffLineActivity.class);
        intent.putExtra("userName", name);
        intent.putExtra("cerNo", cerNo);
        intent.putExtra("certEndDate", certEndDate);
        startActivityForResult(intent, REQUEST_OFFLINE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 实名信息已保存，线下签发界面返回即为成功
        if (requestCode == REQUEST_OFFLINE) {
            saveSuccess();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void saveSuccess() {
        Intent intent = new Intent();
        intent.putExtra("phone", phone);
        end(RESULT_OK, intent);
    }

    private void saveFail(String msg) {
        Intent intent = new Intent();
        intent.putExtra("msg", msg);
        end(RESULT_SAVE_FAIL, intent);
    }

    private void cancel() {
        end(RESULT_CANCELED, null);
    }

    /**
     * Every exit, including cancel and failure, empties frontPic and backPic, so a later run
     * cannot pick up this run's photos.
     */
    private void end(int resultCode, Intent intent) {
        closeDialog();
        // 证件照片只为本次保存而暂存
        SystemUtil.setSharedString("frontPic", "");
        SystemUtil.setSharedString("backPic", "");
        setResult(resultCode, intent);
        finish();
    }

    private void closeDialog() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }
}
