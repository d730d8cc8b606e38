/*
 * Runs a camera barcode scanner and routes each decoded text. URIs and texts with known signing or
 * identity markers open UpLoadWebView with the content, and texts with the login tag start a QR
 * login through LoginModel. Any other text shows a dialog or restarts scanning. The ScannerView
 * follows the activity's onResume and onPause; qrCodeLogin pauses it while a login runs and
 * resumes it on failure. setViewId supplies the layout, and initView configures the scanner.
 */
package com.obrilio.zsgs.qrcode;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.mylhyl.zxing.scanner.OnScannerCompletionListener;
import com.mylhyl.zxing.scanner.ScannerOptions;
import com.mylhyl.zxing.scanner.ScannerView;
import com.obrilio.zsgs.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.login.dao.LoginModel;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.obrilio.zsgs.utils.CommonUtil;
import com.obrilio.zsgs.utils.EncodeUtil;
import com.obrilio.zsgs.utils.LogUtil;
import com.obrilio.zsgs.utils.SystemUtil;
import com.obrilio.zsgs.utils.ToastUtil;
import com.obrilio.zsgs.web.view.UpLoadWebView;
import com.fentador.qcdzhapp.weigt.LoadingDialog;

import java.util.HashMap;

/**
 * description:zxing工具
 */
public class ZxingActivity extends BaseActivity
        implements OnScannerCompletionListener {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.scanner_view)
    ScannerView view;


    private static final int REQUEST_CODE = 2;
    private LoadingDialog dialog;
    /**
     * Matched with contains, so any text holding "uId" anywhere counts as a login code unless an
     * earlier branch took it.
     */
    private String xinAnLoginTag = "uId";
    private int errorLength = 8;
    private String errorMsg = "random";

    @Override
    protected int setViewId() {
        return R.layout.activity_zxing;
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }

    @Override
    protected void initView() {
        tvTitle.setText("扫码");
        ScannerOptions options = new ScannerOptions.Builder()
                .setMediaResId(R.raw.beep)
                .build();
        view.setScannerOptions(options);
        view.setOnScannerCompletionListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        view.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        view.onPause();
    }

    /**
     * 销毁二维码扫描框资源
     */
    @Override
    protected void onDestroy() {
        view.destroyDrawingCache();
        super.onDestroy();
    }

    @Override
    public void onScannerCompletion(final Result rawResult, ParsedResult parsedResult, Bitmap barcode) {
        ParsedResultType type = parsedResult.getType();
        String result = rawResult.toString();
        Intent intent1 = new Intent(this, UpLoadWebView.class);
        // A U+FEFF byte order mark character is stripped only from the text handed to the web
        // view; the routing checks below use the unstripped text.
        intent1.putExtra("content", rawResult.toString().replace("\ufeff", ""));
        LogUtil.e("扫码获取到的值：" + EncodeUtil.decodeUrl(rawResult.toString()));
        // Matching is by substring, so a text like "uId=1&pId=2&bu=3" counts here and goes to the
        // web view instead of the login branch.
        boolean isXinAnAddress = result.contains("bjca") || result.contains("paperNumber") || result.contains("businessNo")
                || result.contains("sxqm") || result.contains("smca") || result.contains("gajgrz") || result.contains("uploadIdCard") || (result.contains("uId") && result.contains("pId") && result.contains("bu")) || result.contains("effDate")
                || result.contains("upLoadIdCard") || result.contains("flag=xinan") || (result.contains("sendMsgId") && result.contains("signWay"));
        // Branch order sets priority: web content first, then login, then the "random" marker,
        // then the length check, then the invalid-content dialog.
        if (type.equals(ParsedResultType.URI) || isXinAnAddress) {
            startActivity(intent1);
            finish();
        } else if (result.contains(xinAnLoginTag)) {//扫码登录
            qrCodeLogin(result);
        } else if (result.contains(errorMsg)) {
            new AlertDialog.Builder(this).setTitle("提示").setMessage("暂不支持该项业务").setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    view.restartPreviewAfterDelay(1000);
                }
            }).create().show();
        } else if (result.length() == errorLength) {
            // An eight-character text resumes scanning after a short delay without any message.
            view.restartPreviewAfterDelay(100);
        } else {
            new AlertDialog.Builder(this).setTitle("提示").setMessage(result + "\n不是有效的内容").setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    view.restartPreviewAfterDelay(1000);
                }
            }).create().show();
        }
    }

    //扫码登录跳转URL
    private void qrCodeLogin(String scanResult) {
        // The preview stays paused while the login request runs; the fail callback resumes it, and
        // success finishes the activity.
        view.onPause();
        boolean isLogin = SystemUtil.getSharedBoolean("isLogin", false);
        // Without the stored login flag, the user is sent to log in, and the scanner resumes only
        // when onResume runs again.
        if (!isLogin) {
            ToastUtil.getInstance().showMsg("请先登录");
            CommonUtil.getInstance().login(this, null);
            return;
        }
        // If parsing or starting the request throws, only the loading dialog is cancelled and the
        // preview stays paused.
        try {
            dialog = new LoadingDialog(this, "登录中...");
            dialog.show();
            HashMap<String, String> baseMap = AppUtils.getInstance().parseUrl(scanResult);
            new LoginModel().smLogin(baseMap, new MessageCallback<String, String>() {
                @Override
                public void success(String loginResult) {
                    // The isShowing check keeps an already dismissed dialog from being cancelled
                    // again.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.cancel();
                    }
                    ToastUtil.getInstance().showMsg("扫码登录成功");
                    finish();
                }

                @Override
                public void fail(String errMsg) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.cancel();
                    }
                    ToastUtil.getInstance().showMsg(errMsg);
                    view.onResume();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
            }
        }
    }


}
