/*
 * Collects photos of an ID card's front and back and returns both file paths to the caller.
 * Tapping either image asks for camera permission, then launches the system camera writing to a
 * file through FileProvider. That file path is held in pendingPath, which survives recreation
 * through onSaveInstanceState, and read back in onActivityResult. There the photo is compressed
 * and stored in frontPath or backPath. With flag "ocr", the front photo is kept only after the
 * server's OCR reply matches the given name and cerNo. submit returns RESULT_OK only when both
 * paths are set; back and the arrow return 8, and a missing camera or an unusable file location
 * returns 9.
 */
package com.fentador.qcdzhapp.upload;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.config.GsConfig;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.weigt.LoadingDialog;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.nanchen.compresshelper.CompressHelper;
import com.obrilio.zsgs.bean.Api;
import com.obrilio.zsgs.utils.CommonUtil;
import com.obrilio.zsgs.utils.LogUtil;
import com.obrilio.zsgs.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 政务认证前拍摄证件正反面。extra flag 为 "ocr" 时人像面拍好后先经 OCR 识别，
 * 姓名、证件号须与传入的 name / cerNo 一致；"getPhoto" 只拍照。
 * 结果：RESULT_OK（frontPath、backPath），8 取消，9 无法拍照。
 */
public class IDCardUploadActivity2 extends BaseActivity {

    /**
     * Request codes double as the side selector: openCamera passes the side straight to
     * startActivityForResult, and onActivityResult uses the returned code to decide which photo it
     * got.
     */
    private static final int REQUEST_FRONT = 1;
    private static final int REQUEST_BACK = 2;
    /**
     * Custom result codes, distinct from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can
     * tell a user cancel from a camera failure.
     */
    private static final int RESULT_CANCEL = 8;
    private static final int RESULT_FAIL = 9;
    private static final String FLAG_OCR = "ocr";

    private ImageView ivFront;
    private ImageView ivBack;
    private LoadingDialog dialog;
    private String flag, name, cerNo, certType;
    /**
     * File the camera is currently writing to: set just before launch and cleared as soon as any
     * camera result arrives.
     */
    private String pendingPath;
    /**
     * Both stay null until a photo is accepted; submit refuses to finish while either is null.
     */
    private String frontPath, backPath;

    @Override
    protected int setViewId() {
        return R.layout.activity_id_card_upload;
    }

    @Override
    protected void initView() {
        ivFront = findViewById(R.id.iv_card_front);
        ivBack = findViewById(R.id.iv_card_back);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.iv_back) {
                    cancel();
                } else if (id == R.id.iv_card_front) {
                    takePhoto(REQUEST_FRONT);
                } else if (id == R.id.iv_card_back) {
                    takePhoto(REQUEST_BACK);
                } else if (id == R.id.btn_submit) {
                    submit();
                }
            }
        };
        findViewById(R.id.iv_back).setOnClickListener(listener);
        findViewById(R.id.btn_submit).setOnClickListener(listener);
        ivFront.setOnClickListener(listener);
        ivBack.setOnClickListener(listener);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        flag = intent.getStringExtra("flag");
        name = intent.getStringExtra("name");
        cerNo = intent.getStringExtra("cerNo");
        certType = intent.getStringExtra("certType");
        // Defaults to "10" when absent; the same value drives the card-name lookup and is sent to
        // the OCR request.
        if (TextUtils.isEmpty(certType)) certType = "10";
        String cardName = CommonUtil.getInstance().getCardNameByCode(certType);
        // Falls back to a generic name when the code has no known card name, so the title and hint
        // still read sensibly.
        if (TextUtils.isEmpty(cardName)) cardName = "证件";
        ((TextView) findViewById(R.id.tv_title)).setText("上传" + cardName + "照片");
        ((TextView) findViewById(R.id.tv_hint)).setText("请点击下方区域分别拍摄" + cardName
                + "的人像面和国徽面，保持证件完整、清晰、无反光");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending camera file and the accepted photos saved in onSaveInstanceState,
        // so a photo taken while the activity was recreated can still be matched in
        // onActivityResult.
        if (!isFinishing() && savedInstanceState != null) {
            pendingPath = savedInstanceState.getString("pendingPath");
            frontPath = savedInstanceState.getString("frontPath");
            backPath = savedInstanceState.getString("backPath");
            if (frontPath != null) showPhoto(ivFront, frontPath);
            if (backPath != null) showPhoto(ivBack, backPath);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("pendingPath", pendingPath);
        outState.putString("frontPath", frontPath);
        outState.putString("backPath", backPath);
    }

    /**
     * The camera opens only after the permission is granted; a denial just shows a toast and keeps
     * the screen open.
     */
    private void takePhoto(final int side) {
        Acp.getInstance(this).request(new AcpOptions.Builder().setPermissions(Manifest.permission.CAMERA).build(), new AcpListener() {
            @Override
            public void onGranted() {
                openCamera(side);
            }

            @Override
            public void onDenied(List<String> permissions) {
                ToastUtil.getInstance().showMsg("没有相机权限，请在程序管理中开启权限后再拍照");
            }
        });
    }

    private void openCamera(int side) {
        // getExternalFilesDir returns null when shared storage is unavailable, so internal storage
        // is used instead.
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) dir = new File(getFilesDir(), Environment.DIRECTORY_PICTURES);
        if (!dir.exists() && !dir.mkdirs()) {
            ToastUtil.getInstance().showMsg("无法创建照片文件");
            return;
        }
        // The side prefix plus the current millisecond count keeps each shot in its own file, e.g.
        // "back_" followed by the time and ".jpg".
        File file = new File(dir, (side == REQUEST_FRONT ? "front_" : "back_") + System.currentTimeMillis() + ".jpg");
        try {
            // The authority is the package name plus ".fileprovider". A directory not covered by
            // that provider makes getUriForFile throw IllegalArgumentException, which ends the
            // activity with RESULT_FAIL.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // The grant flags let the camera app write the image into this app's file through the
            // content URI.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Set before launch so the path is saved with the instance state and still known when
            // the result comes back.
            pendingPath = file.getAbsolutePath();
            startActivityForResult(intent, side);
        } catch (ActivityNotFoundException e) {
            fail("未找到可用的相机");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            fail("无法创建照片文件");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are left to the superclass call above.
        if (requestCode != REQUEST_FRONT && requestCode != REQUEST_BACK) return;
        File file = pendingPath == null ? null : new File(pendingPath);
        // Cleared at once so a later, unrelated result can never pick up this stale file.
        pendingPath = null;
        // A cancelled shot, a failed shot or an empty file is discarded. The toast only appears
        // when the user did not cancel, and the previously accepted photo for that side stays.
        if (resultCode != RESULT_OK || file == null || file.length() == 0) {
            if (file != null && file.exists()) file.delete();
            if (resultCode != RESULT_CANCELED) ToastUtil.getInstance().showMsg("照片拍摄失败");
            return;
        }
        // 摆正方向并压缩，调用方会把照片转成 base64 上传
        File compressed = new CompressHelper.Builder(this).setMaxWidth(1080f).setQuality(80).build().compressToFile(file);
        // CompressHelper may write a new file. The original is deleted only when the result is a
        // different file, and a null result falls back to the uncompressed original.
        if (compressed != null && !compressed.equals(file)) file.delete();
        String path = (compressed == null ? file : compressed).getAbsolutePath();
        if (requestCode == REQUEST_FRONT) {
            // In OCR mode the front photo is not stored yet; ocrFront calls setFront only after
            // the server confirms it.
            if (FLAG_OCR.equals(flag)) {
                ocrFront(path);
            } else {
                setFront(path);
            }
        } else {
            // The back photo is accepted at once and replaces any earlier back photo.
            backPath = path;
            showPhoto(ivBack, path);
        }
    }

    private void setFront(String path) {
        frontPath = path;
        showPhoto(ivFront, path);
    }

    /**
     * 人像面 OCR：识别出的姓名、证件号与认证人不一致时不采用这张照片
     */
    @SuppressLint("HandlerLeak")
    private void ocrFront(final String path) {
        // If the photo cannot be read as base64, no request is sent and the current front photo
        // stays.
        String image = AppUtils.getInstance().imageToBase64(path);
        if (TextUtils.isEmpty(image)) {
            ToastUtil.getInstance().showMsg("读取照片失败，请重新拍摄");
            return;
        }
        dialog = new LoadingDialog(this, "证件识别中");
        // Not cancelable, so no retake or submit can start while the request is open.
        dialog.setCancelable(false);
        dialog.show();
        String url = AppUtils.getInstance().getAppserver(GsConfig.AREA) + Api.OCR_ACTION;
        HashMap<String, String> params = new HashMap<>(5);
        params.put("imageBase64", image);
        params.put("side", "front");
        params.put("certType", certType);
        params.put("name", name);
        params.put("cerNo", cerNo);
        // The Handler is created on the main thread, so handleMessage can update views. what 1
        // means a reply with its body in "value"; any other code carries an error text or null.
        AppUtils.getInstance().doVolley(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                closeDialog();
                String value = msg.getData().getString("value");
                LogUtil.e("证件OCR返回：" + value);
                if (msg.what != 1) {
                    ToastUtil.getInstance().showMsg(value == null ? "网络异常，请稍后再试" : value);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(value);
                    // A boolean true or the string "true" both count as success; otherwise the
                    // server's "msg" is shown and the photo is dropped.
                    if (!json.optBoolean("success") && !"true".equals(json.optString("success"))) {
                        ToastUtil.getInstance().showMsg(json.optString("msg", "证件识别失败，请重新拍摄"));
                        return;
                    }
                    String ocrName = json.optString("name");
                    String ocrCerNo = json.optString("cerNo");
                    // Each check runs only when the caller supplied the value. The name must match
                    // exactly; the ID number ignores case, so an expected "...123x" matches an OCR
                    // "...123X".
                    boolean nameDiffers = !TextUtils.isEmpty(name) && !TextUtils.equals(name, ocrName);
                    boolean cerNoDiffers = !TextUtils.isEmpty(cerNo) && !cerNo.equalsIgnoreCase(ocrCerNo);
                    if (nameDiffers || cerNoDiffers) {
                        ToastUtil.getInstance().showMsg("识别的证件信息与认证人不一致，请重新拍摄");
                        return;
                    }
                    setFront(path);
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showMsg("证件识别失败，请重新拍摄");
                }
            }
        });
    }

    /**
     * inSampleSize 2 decodes at half width and height, a quarter of the pixels, for the preview
     * only; the file on disk keeps full size.
     */
    private void showPhoto(ImageView imageView, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        imageView.setImageBitmap(BitmapFactory.decodeFile(path, options));
    }

    private void submit() {
        // The front is checked before the back, so with neither taken the user is asked for the
        // front first.
        if (frontPath == null) {
            ToastUtil.getInstance().showMsg("请拍摄证件人像面");
            return;
        }
        if (backPath == null) {
            ToastUtil.getInstance().showMsg("请拍摄证件国徽面");
            return;
        }
        Intent intent = new Intent();
        // Only the file paths go back; the caller reads the photos from app storage.
        intent.putExtra("frontPath", frontPath);
        intent.putExtra("backPath", backPath);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The system back key goes through cancel, so the caller gets 8 instead of the default
        // cancel result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Used when no photo can be taken at all: closes any dialog and finishes with 9.
     */
    private void fail(String msg) {
        closeDialog();
        ToastUtil.getInstance().showMsg(msg);
        setResult(RESULT_FAIL);
        finish();
    }

    private void cancel() {
        closeDialog();
        setResult(RESULT_CANCEL);
        finish();
    }

    private void closeDialog() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }
}
