/*
 * Runs face verification for one person without a form. initData checks the passed name and ID and
 * then opens CheckPhoneActivity; a verified phone starts NNCertUtil, whose callback either saves
 * the real-name record or fails. While the external screen is open, waiting and leftForAuth track
 * whether it closed without calling back, which onResume treats as a cancel. Every exit goes
 * through end, which acts at most once.
 */
package com.fentador.qcdzhapp.certification.srrz;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.base.CheckPhoneActivity;
import com.fentador.qcdzhapp.bean.CertResultBean;
import com.fentador.qcdzhapp.callback.CertCallBack;
import com.fentador.qcdzhapp.config.GsConfig;
import com.fentador.qcdzhapp.enums.CertRealType;
import com.fentador.qcdzhapp.weigt.LoadingDialog;
import com.obrilio.srrz.ActivityCall;
import com.obrilio.srrz.NNCertUtil;
import com.obrilio.zsgs.utils.CommonUtil;
import com.obrilio.zsgs.utils.LogUtil;

import java.util.HashMap;

/**
 * 南宁实人认证（NN）：先校验手机号（CheckPhoneActivity），再交给 NNCertUtil / SrrzAuthActivity 做人脸认证，
 * 通过后保存实名信息（NN_SRRZ）。结果：199 成功（phone），198 失败（msg），197 取消。
 */
public class SrrzActivity extends BaseActivity {

    private static final int REQUEST_CHECK_PHONE = 200;

    private LoadingDialog dialog;
    private String name, cerNo, phone, certType, areaCode, data;
    /** 已交给实人认证界面，还没有收到回调 */
    private boolean waiting;
    /** 交出后本界面已经离开过前台 */
    private boolean leftForAuth;
    /**
     * Set by the first end call. Later calls return immediately, so a late callback after a cancel
     * cannot overwrite the result or finish twice.
     */
    private boolean finished;

    @Override
    protected int setViewId() {
        return R.layout.activity_cert_wait;
    }

    @Override
    protected void initView() {
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("实人认证");
        TextView tvHint = findViewById(R.id.tv_hint);
        tvHint.setText("正在进行实人认证，请按提示完成人脸识别");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                certCancel();
            }
        });
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        name = intent.getStringExtra("userName");
        cerNo = intent.getStringExtra("idCardNumber");
        phone = intent.getStringExtra("phone");
        certType = intent.getStringExtra("certType");
        areaCode = intent.getStringExtra("areaCode");
        if (TextUtils.isEmpty(areaCode)) areaCode = GsConfig.AREA;
        data = intent.getStringExtra("data");
        if (TextUtils.isEmpty(data)) data = "";
        // A missing name or ID fails at once with 198, before any other screen opens.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(cerNo)) {
            certFail("认证信息不全");
            return;
        }
        // 实人认证需要本人手机号，先经短信验证
        Intent check = new Intent(this, CheckPhoneActivity.class);
        check.putExtra("phone", phone);
        startActivityForResult(check, REQUEST_CHECK_PHONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CHECK_PHONE) return;
        // Only result code 203 with data counts as a verified phone. Any other result, including
        // back, cancels the whole flow, and a missing phone extra becomes an empty string.
        if (resultCode == 203 && data != null) {
            phone = data.getStringExtra("phone");
            if (phone == null) phone = "";
            startAuth();
        } else {
            certCancel();
        }
    }

    private void startAuth() {
        // waiting is set before startToCert, so the pause caused by the auth screen marks
        // leftForAuth. leftForAuth is reset for this attempt.
        waiting = true;
        leftForAuth = false;
        NNCertUtil.Companion.getInstance().startToCert(this, name, cerNo, phone, new ActivityCall() {
            @Override
            public void callBack(Intent resData) {
                // Clearing waiting first keeps onResume from also reporting a cancel, and the used
                // callback is removed from NNCertUtil. A null intent counts as a failure.
                waiting = false;
                NNCertUtil.Companion.getInstance().setCallback(null);
                if (resData == null) {
                    certFail("实人认证失败");
                    return;
                }
                String msg = resData.getStringExtra("msg");
                LogUtil.e("实人认证返回：" + resData.getBooleanExtra("success", false) + "，" + msg);
                // Only a success extra of true saves. A missing extra reads as false and fails
                // with the returned msg, or with a default when msg is empty.
                if (resData.getBooleanExtra("success", false)) {
                    saveInfo();
                } else {
                    certFail(TextUtils.isEmpty(msg) ? "实人认证失败" : msg);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses count only while a callback is awaited, so the pause for CheckPhoneActivity is
        // ignored.
        if (waiting) leftForAuth = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 实人认证界面没有回调就关闭了（如用户返回），按取消处理
        if (waiting && leftForAuth) {
            waiting = false;
            NNCertUtil.Companion.getInstance().setCallback(null);
            certCancel();
        }
    }

    private void saveInfo() {
        dialog = new LoadingDialog(this, "实名信息保存中");
        // The dialog cannot be cancelled while saveRealCert runs.
        dialog.setCancelable(false);
        dialog.show();
        // No expiry date (null) and no extra params are sent for this certification type.
        CommonUtil.getInstance().saveRealCert(areaCode, name, cerNo, certType, phone, data, null,
                new HashMap<String, String>(), CertRealType.NN_SRRZ, new CertCallBack() {
                    @Override
                    public void success(CertResultBean bean) {
                        certSucc(bean.getPhone());
                    }

                    @Override
                    public void fail(String msg) {
                        certFail(msg);
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            certCancel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // If the activity is destroyed while still waiting, the callback is removed from
        // NNCertUtil so it no longer refers to this activity.
        if (waiting) NNCertUtil.Companion.getInstance().setCallback(null);
        closeDialog();
        super.onDestroy();
    }

    private void certSucc(String phone) {
        Intent i = new Intent();
        i.putExtra("phone", phone);
        end(199, i);
    }

    private void certFail(String msg) {
        Intent i = new Intent();
        i.putExtra("msg", msg);
        end(198, i);
    }

    private void certCancel() {
        end(197, null);
    }

    private void end(int resultCode, Intent intent) {
        if (finished) return;
        finished = true;
        closeDialog();
        setResult(resultCode, intent);
        finish();
    }

    private void closeDialog() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }
}
