/*
 * Screen that takes one ID photo through the system camera app. On first creation it asks for
 * camera permission and launches the camera with a FileProvider URI for a new file in the app's
 * pictures folder. onActivityResult accepts the shot only if the result is OK and the file is
 * non-empty, then shows a downsampled preview and a confirm button. pendingPath and photoPath are
 * kept in the saved state, so a result that arrives after the activity is recreated still finds
 * its file. Confirming returns the path; back, or cancelling the camera before any photo exists,
 * returns RESULT_CANCELED.
 */
package com.fentador.qcdzhapp.IDCardCertify;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.obrilio.zsgs.utils.ToastUtil;

import java.io.File;
import java.util.List;

/**
 * 公安认证拍摄证件照：extra index 0 人像面，1 国徽面，2 手持证件照。
 * 用系统相机拍照，确认后以 RESULT_OK 返回，extra "path" 为照片文件路径；返回键不带数据结束。
 */
public class TakeIDPhotoActivity extends BaseActivity {

    /**
     * Request code checked in onActivityResult; results for other codes are ignored.
     */
    private static final int REQUEST_CAMERA = 1;
    /**
     * Saved-state key for photoPath; pendingPath is saved under its own literal key.
     */
    private static final String KEY_PATH = "photoPath";
    /**
     * TITLES and HINTS are both indexed by index, so their order must match.
     */
    private static final String[] TITLES = {"拍摄身份证人像面", "拍摄身份证国徽面", "拍摄手持身份证照片"};
    private static final String[] HINTS = {
            "请将身份证人像面置于画面中央，保持证件完整、清晰、无反光",
            "请将身份证国徽面置于画面中央，保持证件完整、清晰、无反光",
            "请手持身份证人像面，使面部和证件同时清晰可见"};

    private ImageView ivPhoto;
    private Button btnTake;
    private Button btnOk;
    private int index;
    /** 正在拍摄的文件 */
    private String pendingPath;
    /** 已拍好的照片 */
    private String photoPath;

    @Override
    protected int setViewId() {
        return R.layout.activity_take_id_photo;
    }

    @Override
    protected void initView() {
        index = getIntent().getIntExtra("index", 0);
        // An out-of-range index falls back to 0, so the array lookups below cannot fail; for
        // example, index 5 shows the portrait-side texts.
        if (index < 0 || index >= TITLES.length) index = 0;
        ((TextView) findViewById(R.id.tv_title)).setText(TITLES[index]);
        ((TextView) findViewById(R.id.tv_hint)).setText(HINTS[index]);
        ivPhoto = findViewById(R.id.iv_photo);
        btnTake = findViewById(R.id.btn_take);
        btnOk = findViewById(R.id.btn_ok);
        // The confirm button stays hidden until showPhoto has a photo to show.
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
                    done();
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
        // Nothing more to do if the activity is already finishing after super.onCreate.
        if (isFinishing()) return;
        if (savedInstanceState == null) {
            // A fresh start opens the camera at once; a restore rebuilds state from the bundle
            // instead and does not retake the photo.
            takePhoto();
        } else {
            pendingPath = savedInstanceState.getString("pendingPath");
            String path = savedInstanceState.getString(KEY_PATH);
            if (path != null) showPhoto(path);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("pendingPath", pendingPath);
        outState.putString(KEY_PATH, photoPath);
    }

    private void takePhoto() {
        // The camera is launched only after permission is granted; on denial a toast is shown and
        // the screen stays open.
        Acp.getInstance(this).request(new AcpOptions.Builder().setPermissions(Manifest.permission.CAMERA).build(), new AcpListener() {
            @Override
            public void onGranted() {
                openCamera();
            }

            @Override
            public void onDenied(List<String> permissions) {
                ToastUtil.getInstance().showMsg("没有相机权限，请在程序管理中开启权限后再拍照");
            }
        });
    }

    private void openCamera() {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when external storage is unavailable, so this falls
        // back to a folder in internal storage.
        if (dir == null) dir = new File(getFilesDir(), Environment.DIRECTORY_PICTURES);
        if (!dir.exists() && !dir.mkdirs()) {
            ToastUtil.getInstance().showMsg("无法创建照片文件");
            return;
        }
        // The index plus the current time in milliseconds gives each shot its own name, such as
        // idphoto_1_<millis>.jpg, so a retake does not overwrite the accepted photo.
        File file = new File(dir, "idphoto_" + index + "_" + System.currentTimeMillis() + ".jpg");
        try {
            // The authority must match the FileProvider declared for this package; getUriForFile
            // throws IllegalArgumentException for a file outside its configured paths, which is
            // caught below.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Lets the camera app write the photo into the URI.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            pendingPath = file.getAbsolutePath();
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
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
        // file.length() is 0 for a missing file, so a missing file and an empty file both count as
        // failure.
        if (resultCode == RESULT_OK && file != null && file.length() > 0) {
            showPhoto(pendingPath);
        } else {
            // Deletes the file left over from the failed or cancelled shot.
            if (file != null && file.exists()) file.delete();
            // Any result other than a cancel shows a failure toast; a cancel keeps an earlier
            // photo if there is one, and with none it cancels the whole screen.
            if (resultCode != RESULT_CANCELED) {
                ToastUtil.getInstance().showMsg("照片拍摄失败");
            } else if (photoPath == null) {
                // 还没有照片时取消拍摄即取消本界面
                pendingPath = null;
                cancel();
                return;
            }
        }
        // The pending shot has been handled, so its path is cleared.
        pendingPath = null;
    }

    private void showPhoto(String path) {
        photoPath = path;
        // Decoded at reduced size for display only; the file on disk is unchanged, and its path is
        // what done returns.
        ivPhoto.setImageBitmap(decodeSampled(path, 1080));
        btnTake.setText("重拍");
        btnOk.setVisibility(View.VISIBLE);
    }

    /**
     * 按最长边不超过 maxSide 缩小解码，仅用于预览
     */
    private static Bitmap decodeSampled(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // loaded.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample size while the halved long side still reaches maxSide; for example,
        // 4000x3000 with 1080: 2000 ≥ 1080 gives 2, then 1000 < 1080 stops, so the image decodes
        // at 2000x1500.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private void done() {
        // Stops the confirm action from returning without a photo.
        if (photoPath == null) {
            ToastUtil.getInstance().showMsg("请先拍照");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("path", photoPath);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancel();
            // Consumes the back key so the default handling does not also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void cancel() {
        // Sets no result Intent, so the caller gets RESULT_CANCELED with null data.
        setResult(RESULT_CANCELED);
        finish();
    }
}
