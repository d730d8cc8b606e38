/*
 * This screen edits the stored server address, which AppUtils.getAppserver prefers over the area
 * default. The field starts with the effective address. save trims and validates the input down to
 * scheme, host and optional port, and reset clears the stored value. Both paths go through apply,
 * which writes the value and logs the user out if the effective address changed. apply then
 * refetches configuration under a loading dialog and closes the screen only when that succeeds.
 */
package com.fentador.qcdzhapp.user.view;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.config.GsConfig;
import com.fentador.qcdzhapp.user.dao.UserModel;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.weigt.LoadingDialog;
import com.obrilio.zsgs.utils.CommonUtil;
import com.obrilio.zsgs.utils.SystemUtil;
import com.obrilio.zsgs.utils.ToastUtil;

/**
 * 服务器地址设置（登录页在地区 001 时进入）：编辑并保存 serverUrl（形如 http://IP:端口），
 * 保存后重新获取该服务器的配置。清空保存的地址即恢复本地区默认地址。
 */
public class IpActivity extends BaseActivity {

    /**
     * This is the same preference key that AppUtils.getAppserver reads first, so the two must stay
     * equal.
     */
    private static final String KEY = "serverUrl";

    private EditText etUrl;
    private LoadingDialog dialog;

    @Override
    protected int setViewId() {
        return R.layout.activity_ip;
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("服务器地址");
        etUrl = findViewById(R.id.et_server_url);
        // Shows the effective address: the stored one, or the area default when nothing is stored.
        etUrl.setText(AppUtils.getInstance().getAppserver(GsConfig.AREA));
        etUrl.setSelection(etUrl.getText().length());
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });
    }

    private void save() {
        String url = etUrl.getText().toString().trim();
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        Uri uri = Uri.parse(url);
        // A missing scheme makes getScheme return null, which fails both comparisons and leads to
        // the hint toast.
        boolean http = "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
        // 只要协议、主机和端口，项目路径由程序拼接
        if (!http || TextUtils.isEmpty(uri.getHost()) || !TextUtils.isEmpty(uri.getPath())
                || uri.getQuery() != null || uri.getFragment() != null) {
            ToastUtil.getInstance().showMsg("请输入正确的地址，如 http://192.168.1.10:8080");
            return;
        }
        apply(url);
    }

    private void reset() {
        // Passing null clears the stored value, so getAppserver falls back to the area default.
        apply(null);
    }

    /**
     * 保存地址（null 表示恢复默认），地址变化时退出登录（登录信息属于原服务器），然后重新获取配置
     */
    private void apply(String url) {
        // The effective address is read before and after the write because a reset or an identical
        // input can leave it unchanged. Logout happens only when the address really differs and a
        // user is logged in.
        String old = AppUtils.getInstance().getAppserver(GsConfig.AREA);
        SystemUtil.setSharedString(KEY, url);
        String now = AppUtils.getInstance().getAppserver(GsConfig.AREA);
        // The field is refilled with the effective address, so after a reset it shows the default.
        etUrl.setText(now);
        etUrl.setSelection(etUrl.getText().length());
        if (!TextUtils.equals(old, now) && SystemUtil.getSharedBoolean("isLogin", false)) {
            new UserModel().quite(null);
        }
        dialog = new LoadingDialog(this, "配置获取中");
        dialog.show();
        CommonUtil.getInstance().initConfig(new MessageCallback<Integer, String>() {
            @Override
            public void success(Integer loginType) {
                closeDialog();
                ToastUtil.getInstance().showMsg("保存成功");
                finish();
            }

            @Override
            public void fail(String msg) {
                // On failure the screen stays open with the new address already saved, so the user
                // can correct it or retry.
                closeDialog();
                ToastUtil.getInstance().showMsg("地址已保存，但获取配置失败：" + msg);
            }
        });
    }

    private void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses a loading dialog that is still showing, so it does not outlive the activity.
        closeDialog();
        super.onDestroy();
    }
}
