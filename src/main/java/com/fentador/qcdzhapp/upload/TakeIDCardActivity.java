/*
 * Takes one ID photo and uploads it as base64 together with the web page's parameters. On first
 * creation the camera opens at once. The camera writes into a file tracked by pendingPath, and
 * onActivityResult compresses it and passes it to showPhoto, which records photoPath and reveals
 * the upload button. upload picks the target URL from the map's uploadUrl, posts the remaining
 * parameters plus the image, and finishWith returns RESULT_OK with a boolean "flag" and a "value"
 * string. Back, the arrow, or cancelling the camera before any photo exists returns
 * RESULT_CANCELED.
 */
package com.fentador.qcdzhapp.upload;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.Button;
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
import com.obrilio.zsgs.utils.LogUtil;
import com.obrilio.zsgs.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网页 uploadFile（uploadType=idcard）：拍摄证件照片并上传识别。
 * extra "map" 为网页传来的参数；上传到其中的 uploadUrl（相对当前服务器），没有时上传到身份证拍照识别接口。
 * 结果 RESULT_OK：extra "flag" 是否成功，"value" 成功时为服务端返回内容、失败时为原因。
 */
public class TakeIDCardActivity extends BaseActivity {

    /**
     * Only request code used; onActivityResult ignores all others.
     */
    private static final int REQUEST_CAMERA = 1;
    /**
     * Both keys are routing data for the web call and are stripped from the upload parameters.
     */
    private static final String KEY_METHOD = "method";
    private static final String KEY_UPLOAD_URL = "uploadUrl";

    private ImageView ivPhoto;
    private Button btnTake;
    private Button btnOk;
    private LoadingDialog dialog;
    /**
     * Copy of the intent's map; it stays empty when no map extra is passed, and upload copies it
     * again for each request.
     */
    private HashMap<String, String> map = new HashMap<>();
    /**
     * File the camera is writing to, kept across recreation and cleared once its result arrives.
     */
    private String pendingPath;
    /**
     * Set only by showPhoto; null means no usable photo yet, which decides whether cancelling the
     * camera ends the activity.
     */
    private String photoPath;

    @Override
    protected int setViewId() {
        return R.layout.activity_take_id_photo;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initView() {
        Serializable extra = getIntent().getSerializableExtra("map");
        if (extra instanceof Map) {
            map.putAll((Map<String, String>) extra);
        }
        String datumName = map.get("datumName");
        if (TextUtils.isEmpty(datumName)) datumName = "身份证";
        ((TextView) findViewById(R.id.tv_title)).setText("拍摄" + datumName);
        ((TextView) findViewById(R.id.tv_hint)).setText("请将" + datumName + "置于画面中央，保持证件完整、清晰、无反光");
        ivPhoto = findViewById(R.id.iv_photo);
        btnTake = findViewById(R.id.btn_take);
        btnOk = findViewById(R.id.btn_ok);
        btnOk.setText("上传");
        // The upload button stays hidden until showPhoto has a photo to send.
        btnOk.setVisibility(View.GONE);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.iv_back) {
                    cancel();
                } else if (id == R.id.btn_take) {
                    takePhoto();
                } else if (id == R.id.btn_ok) {
                    upload();
                }
            }
        };
        findViewById(R.id.iv_back).setOnClickListener(listener);
        btnTake.setOnClickListener(listener);
        btnOk.setOnClickListener(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) return;
        // The camera opens by itself only on first creation; after recreation the saved state is
        // restored instead, so the camera does not reopen over a pending result.
        if (savedInstanceState == null) {
            takePhoto();
        } else {
            pendingPath = savedInstanceState.getString("pendingPath");
            String path = savedInstanceState.getString("photoPath");
            // showPhoto also sets photoPath, so the restored photo can be uploaded directly.
            if (path != null) showPhoto(path);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("pendingPath", pendingPath);
        outState.putString("photoPath", photoPath);
    }

    private void takePhoto() {
        Acp.getInstance(this).request(new AcpOptions.Builder().setPermissions(Manifest.permission.CAMERA).build(), new AcpListener() {
            @Override
            public void onGranted() {
                openCamera();
            }

            @Override
            public void onDenied(List<String> permissions) {
                // On denial the screen stays open without a photo; the take button asks again.
                ToastUtil.getInstance().showMsg("没有相机权限，请在程序管理中开启权限后再拍照");
            }
        });
    }

    private void openCamera() {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) dir = new File(getFilesDir(), Environment.DIRECTORY_PICTURES);
        if (!dir.exists() && !dir.mkdirs()) {
            ToastUtil.getInstance().showMsg("无法创建照片文件");
            return;
        }
        // The millisecond timestamp gives each attempt its own file.
        File file = new File(dir, "idcard_" + System.currentTimeMillis() + ".jpg");
        try {
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Set just before launch so the saved instance state can carry it to onActivityResult.
            pendingPath = file.getAbsolutePath();
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            // Launch errors only show a toast; the activity stays open so the take button can
            // retry.
            ToastUtil.getInstance().showMsg("未找到可用的相机");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            ToastUtil.getInstance().showMsg("无法创建照片文件");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) return;
        File file = pendingPath == null ? null : new File(pendingPath);
        // Cleared immediately so the same file is never handled twice.
        pendingPath = null;
        if (resultCode == RESULT_OK && file != null && file.length() > 0) {
            // 摆正方向并压缩后再上传
            File compressed = new CompressHelper.Builder(this).setMaxWidth(1080f).setQuality(80).build().compressToFile(file);
            // The original is deleted only when compression produced a separate file; a null
            // result keeps the original.
            if (compressed != null && !compressed.equals(file)) file.delete();
            showPhoto((compressed == null ? file : compressed).getAbsolutePath());
            return;
        }
        // Any partial or empty file from a failed or cancelled shot is removed.
        if (file != null && file.exists()) file.delete();
        // Only a real failure shows a toast. A cancel with an earlier photo keeps that photo and
        // leaves the screen open.
        if (resultCode != RESULT_CANCELED) {
            ToastUtil.getInstance().showMsg("照片拍摄失败");
        } else if (photoPath == null) {
            // 还没有照片时取消拍摄即取消上传
            cancel();
        }
    }

    /**
     * Records the path as the photo to upload and switches the buttons to retake and upload mode.
     */
    private void showPhoto(String path) {
        photoPath = path;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 1 decodes at full resolution.
        options.inSampleSize = 1;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        ivPhoto.setImageBitmap(bitmap);
        btnTake.setText("重拍");
        btnOk.setVisibility(View.VISIBLE);
    }

    @SuppressLint("HandlerLeak")
    private void upload() {
        // upload is reachable only after showPhoto revealed the button, so photoPath is set. An
        // unreadable file only shows a toast.
        String image = AppUtils.getInstance().imageToBase64(photoPath);
        if (TextUtils.isEmpty(image)) {
            ToastUtil.getInstance().showMsg("读取照片失败，请重新拍摄");
            return;
        }
        String uploadUrl = map.get(KEY_UPLOAD_URL);
        String url;
        // No uploadUrl uses the ID-card recognition endpoint. A value starting with "http" is used
        // as it is, and anything else, e.g. "/ocr/card", is appended to the current server and
        // Api.PROJECT_NAME.
        if (TextUtils.isEmpty(uploadUrl)) {
            url = AppUtils.getInstance().getAppserver(GsConfig.AREA) + Api.CER_DISCERN;
        } else if (uploadUrl.startsWith("http")) {
            url = uploadUrl;
        } else {
            url = AppUtils.getInstance().getAppserver(GsConfig.AREA) + Api.PROJECT_NAME + uploadUrl;
        }
        // Works on a copy, so map keeps its values and a retry after a failed read starts from the
        // same parameters.
        HashMap<String, String> params = new HashMap<>(map);
        params.remove(KEY_METHOD);
        params.remove(KEY_UPLOAD_URL);
        params.put("imageBase64", image);
        LogUtil.e("证件照片上传：" + url);
        dialog = new LoadingDialog(this, "证件上传识别中");
        // Not cancelable, so the request cannot be abandoned halfway; every reply path finishes
        // the activity.
        dialog.setCancelable(false);
        dialog.show();
        // Created on the main thread; what 1 carries the response body in "value", any other code
        // an error text or null.
        AppUtils.getInstance().doVolley(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                closeDialog();
                String value = msg.getData().getString("value");
                LogUtil.e("证件照片上传返回：" + value);
                if (msg.what != 1) {
                    finishWith(false, value == null ? "网络异常，证件上传失败" : value);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(value);
                    if (json.optBoolean("success") || "true".equals(json.optString("success"))) {
                        // On success the whole response body is passed back, not just parts of it.
                        finishWith(true, value);
                    } else {
                        finishWith(false, json.optString("msg", "证件识别失败"));
                    }
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                    finishWith(false, "数据异常");
                }
            }
        });
    }

    /**
     * Always returns RESULT_OK, even on failure; the caller must read the "flag" boolean to tell
     * the outcomes apart.
     */
    private void finishWith(boolean success, String value) {
        Intent intent = new Intent();
        intent.putExtra("flag", success);
        intent.putExtra("value", value);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The system back key, like the arrow, ends without uploading.
            cancel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void cancel() {
        closeDialog();
        // Finishes with no result data, unlike finishWith, which always attaches "flag" and
        // "value".
        setResult(RESULT_CANCELED);
        finish();
    }

    private void closeDialog() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }
}
