/*
 * Runs the QR scanner screen and routes each decoded result. The ScannerView calls
 * onScannerCompletion after a camera scan, and QRDecode calls it after decoding a gallery image
 * picked with the iv_close button, which is shown only when `scanLocalQrCode` is set. The content
 * is tested in a fixed order. qrType with randomCode goes back to the caller, a URI or known
 * keyword opens UpLoadWebView, and "uId" starts QR login. "random" shows an unsupported-business
 * dialog, a length of 8 silently restarts the preview, and anything else shows an invalid-content
 * dialog. The preview is paused and resumed with the activity lifecycle and around login, and
 * onActivityResult handles gallery picks and login-auth results.
 */
package com.fentador.qcdzhapp.qrcode;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.mylhyl.zxing.scanner.OnScannerCompletionListener;
import com.mylhyl.zxing.scanner.ScannerOptions;
import com.mylhyl.zxing.scanner.ScannerView;
import com.mylhyl.zxing.scanner.decode.QRDecode;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.obrilio.zsgs.utils.CommonUtil;
import com.obrilio.zsgs.utils.EncodeUtil;
import com.fentador.qcdzhapp.utils.GlideEngine;
import com.obrilio.zsgs.utils.LogUtil;
import com.obrilio.zsgs.utils.SystemUtil;
import com.obrilio.zsgs.utils.ToastUtil;
import com.obrilio.zsgs.web.view.UpLoadWebView;
import com.fentador.qcdzhapp.weigt.LoadingDialog;

import java.util.List;

public class ZxingActivity extends BaseActivity implements OnScannerCompletionListener {
    private static final String QR_FLAG = "qrType";
    private static final String RANDOM_FLAG = "randomCode";
    /**
     * Request code for the gallery picker, handled in onActivityResult.
     */
    private static final int CHOOSE_PHOTO_CODE = 0x03;
    /**
     * Request code whose results come from an auth step: 199 goes on with login, 99 means
     * cancelled, and anything else means failed.
     */
    private static final int CODE = 100;

    @BindView(R.id.scanner_view)
    ScannerView view;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    private LoadingDialog dialog;
    /**
     * Kept in a field because qrCodeLogin and login use it after onScannerCompletion returns.
     */
    private String content;//获取的扫描的值
    private String xinAnLoginTag = "uId";//用来判断是否是兴安登录的二维码字段
    /**
     * Content of exactly 8 characters only restarts the preview, with no message.
     */
    private int errorLength = 0x08;//起始的错误的二维码长度
    private String errorMsg = "random";//用来判断是否是暂不支持的二维码


    @Override
    protected int setViewId() {
        return R.layout.activity_zxing;
    }

    /**
     * Both buttons share this handler, so any click that is not iv_back is iv_close. That opens
     * the gallery for one image with the camera off, and its result arrives under
     * CHOOSE_PHOTO_CODE.
     */
    @OnClick({R.id.iv_back, R.id.iv_close})
    public void onViewClicked(View view) {
        if (view.getId() == R.id.iv_back)
            finish();
        else
            PictureSelector.create(this).
                    openGallery(PictureMimeType.ofImage()).imageEngine(GlideEngine.createGlideEngine())
                    .selectionMode(1).isPreviewImage(true).isCamera(false).isAndroidQTransform(true).forResult(CHOOSE_PHOTO_CODE);
    }

    @Override
    protected void initView() {
        tvTitle.setText("扫码");
        ImageView imageView = findViewById(R.id.iv_close);
        if (SystemUtil.getSharedBoolean("scanLocalQrCode",false)){
            imageView.setImageResource(R.drawable.icon_image);
            imageView.setVisibility(View.VISIBLE);
            imageView.setClickable(true);
        }else {
            imageView.setVisibility(View.INVISIBLE);
            imageView.setClickable(false);
        }

        // Plays the raw beep resource on a successful scan.
        ScannerOptions options = new ScannerOptions.Builder().setMediaResId(R.raw.beep).build();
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

    @Override
    protected void onDestroy() {
        view.destroyDrawingCache();
        super.onDestroy();
    }

    @Override
    public void onScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode) {
        // A null result, as when a picked image holds no readable code, shows an error toast and
        // does nothing else.
        if (rawResult == null || parsedResult == null) {
            ToastUtil.getInstance().showMsg(getString(R.string.error_qrcode_image));
            return;
        }
        ParsedResultType type = parsedResult.getType();
        content = rawResult.toString();

        Intent intent = new Intent(this, UpLoadWebView.class);
        // U+FEFF is removed only from the copy sent to the web view; `content` and all checks
        // below keep it.
        intent.putExtra("content", rawResult.toString().replace("\uFEFF", ""));

        LogUtil.e("扫码获取到的值：" + EncodeUtil.decodeUrl(rawResult.toString()));


        // Pure substring tests. A compound entry such as uId with pId and bu counts only if all
        // its parts appear, so uId alone is not enough. Because `&&` binds tighter than `||`,
        // busiId and pageNum form one such pair.
        boolean isInnerQ = content.contains("bjca") || content.contains("paperNumber") || content.contains("businessNo") || content.contains("sxqm") ||
                content.contains("smca") || content.contains("gajgrz") || content.contains("uploadIdCard") || (content.contains("uId") && content.contains("pId") && content.contains("bu"))
                || content.contains("effDate") || content.contains("upLoadIdCard") || (content.contains("busiId") && content.contains("pageNum") || content.contains("flag=signVideo") || content.contains("flag=xinan")
                || content.contains(QR_FLAG)
                || (content.contains("sendMsgId") && content.contains("signWay")));



        // This test runs before the isInnerQ branch, although QR_FLAG alone also makes isInnerQ
        // true. For example, "qrType=1&randomCode=ab" returns RESULT_OK with the text in "value"
        // instead of opening the web view.
        if (content.contains(QR_FLAG) && content.contains(RANDOM_FLAG)) {
            Intent intent2 = new Intent();
            intent2.putExtra("value", content);
            setResult(RESULT_OK, intent2);
            finish();
        } else if (type.equals(ParsedResultType.URI) || isInnerQ) {
            startActivity(intent);
            finish();
        } else if (content.contains(xinAnLoginTag)) {
            qrCodeLogin();
        } else if (content.contains(errorMsg)){
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("暂不支持该项业务")
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // Scanning resumes one second after the dialog is closed; without this
                            // the preview stays stopped.
                            view.restartPreviewAfterDelay(1000);
                        }
                    }).create().show();
        } else if (content.length() == errorLength) {
            view.restartPreviewAfterDelay(100);
        } else {
            new AlertDialog.Builder(this).setTitle("提示").setMessage(content + "\n不是有效的内容").setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    view.restartPreviewAfterDelay(1000);
                }
            }).create().show();
        }
    }

    private void qrCodeLogin() {
        // The preview is paused so no new scan fires during login. If not logged in, the scanned
        // content is stored under "arCode_login" before the login screen opens.
        view.onPause();
        if (!SystemUtil.getSharedBoolean("isLogin",false)){
            SystemUtil.setSharedString("arCode_login",content);
            ToastUtil.getInstance().showMsg("请先登录");
            CommonUtil.getInstance().login(this,null);
        }else {
            login();
        }
    }

    /**
     * Sends the scanned content. Success closes the screen and failure resumes the preview for
     * another scan.
     */
    private void login(){
        CommonUtil.getInstance().qrCodeLogin(this, content, new MessageCallback<String, String>() {
            @Override
            public void success(String s) {
                finish();
            }

            @Override
            public void fail(String s) {
                view.onResume();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHOOSE_PHOTO_CODE) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList == null || selectList.size() <= 0) {
                ToastUtil.getInstance().showMsg("取消选择");
                return;
            }
            LocalMedia media = selectList.get(0);
            String path;
            // Above API 28 the picker's Android Q copy path is used, which
            // isAndroidQTransform(true) asked for. The decode result comes back through
            // onScannerCompletion, because this activity is the listener.
            if(Build.VERSION.SDK_INT >28){
                path = media.getAndroidQToPath();
            }else{
                path=media.getPath();
            }

            QRDecode.decodeQR(path, this);
        } else if (requestCode == CODE) {
            // 199 goes on to login with the stored content. Other codes resume scanning and show a
            // failure toast, with the "msg" extra or a default when none is given.
            if (resultCode == 199) {
                view.onPause();
                login();
            } else if (resultCode == 99) {
                view.onResume();
                ToastUtil.getInstance().showMsg("登录失败：认证取消");
            } else {
                view.onResume();
                String msg = null;
                if (null != data) {
                    msg = data.getStringExtra("msg");
                }
                ToastUtil.getInstance().showMsg("登录失败：" + (null == msg ? "认证失败" : msg));
            }
        }
    }
}
