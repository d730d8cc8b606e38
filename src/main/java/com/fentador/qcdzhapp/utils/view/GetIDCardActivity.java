/*
 * Asks for camera permission and, on a fresh start, launches the camera straight away, writing
 * into an app-private JPEG exposed through a FileProvider. A usable photo is shown downsampled;
 * the user may retake or confirm, and confirming returns its path. pendingPath holds the file the
 * camera is writing and photoPath the one on display; both are kept in the saved state so a
 * recreated activity can finish handling the camera result. Every exit goes through finishWith,
 * which folds index and outcome into one result code.
 */
package com.fentador.qcdzhapp.utils.view;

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
import android.text.TextUtils;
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
import com.obrilio.zsgs.utils.CommonUtil;
import com.obrilio.zsgs.utils.ToastUtil;

import java.io.File;
import java.util.List;

/**
 * 网页"IDCard"拍照：extra index（0 正面，1 反面，2 手持）和 zzlx（证件类型代码或名称）。
 * 结果码按 index 分组：60/70/80 成功（extra "picPath"），61/71/81 拍摄失败，62/72/82 取消。
 */
public class GetIDCardActivity extends BaseActivity {

    private static final int REQUEST_CAMERA = 1;
    /**
     * Result codes are RESULT_BASE + index * 10 + state; the back side failing gives 60 + 10 + 1 =
     * 71.
     */
    private static final int RESULT_BASE = 60;
    private static final int SUCCESS = 0;
    private static final int FAIL = 1;
    private static final int CANCEL = 2;
    /**
     * Indexed by index, so its length also bounds the accepted index values.
     */
    private static final String[] SIDES = {"正面", "反面", "手持证件照"};

    private ImageView ivPhoto;
    private Button btnTake;
    private Button btnOk;
    private int index;
    private String pendingPath;
    private String photoPath;

    @Override
    protected int setViewId() {
        return R.layout.activity_take_id_photo;
    }

    @Override
    protected void initView() {
        index = getIntent().getIntExtra("index", 0);
        // Out-of-range values fall back to the front side, keeping titles and result codes in the
        // 60 to 62 band.
        if (index < 0 || index >= SIDES.length) index = 0;
        String zzlx = getIntent().getStringExtra("zzlx");
        String cardName = CommonUtil.getInstance().getCardNameByCode(zzlx);
        // Uses the looked-up name, else the raw zzlx text, else a generic word.
        if (TextUtils.isEmpty(cardName)) cardName = TextUtils.isEmpty(zzlx) ? "证件" : zzlx;
        ((TextView) findViewById(R.id.tv_title)).setText("拍摄" + cardName + SIDES[index]);
        ((TextView) findViewById(R.id.tv_hint)).setText(index == 2
                ? "请手持" + cardName + "，使面部和证件同时清晰可见"
                : "请将" + cardName + SIDES[index] + "置于画面中央，保持证件完整、清晰、无反光");
        ivPhoto = findViewById(R.id.iv_photo);
        btnTake = findViewById(R.id.btn_take);
        btnOk = findViewById(R.id.btn_ok);
        // Confirm stays hidden until showPhoto has a photo.
        btnOk.setVisibility(View.GONE);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.iv_back) {
                    finishWith(CANCEL, null);
                } else if (id == R.id.btn_take) {
                    takePhoto();
                } else if (id == R.id.btn_ok) {
                    finishWith(SUCCESS, photoPath);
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
        // Only a fresh start opens the camera; after recreation the saved paths are restored so
        // the camera is not launched a second time.
        if (savedInstanceState == null) {
            takePhoto();
        } else {
            pendingPath = savedInstanceState.getString("pendingPath");
            String path = savedInstanceState.getString("photoPath");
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
                ToastUtil.getInstance().showMsg("没有相机权限，请在程序管理中开启权限后再拍照");
                // With a photo already shown, denial keeps the activity open on it.
                if (photoPath == null) finishWith(FAIL, null);
            }
        });
    }

    private void openCamera() {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Uses internal storage when external storage is unavailable.
        if (dir == null) dir = new File(getFilesDir(), Environment.DIRECTORY_PICTURES);
        if (!dir.exists() && !dir.mkdirs()) {
            finishWith(FAIL, null);
            return;
        }
        // Index and timestamp in the name give each shot its own file.
        File file = new File(dir, "card_" + index + "_" + System.currentTimeMillis() + ".jpg");
        try {
            // getUriForFile throws IllegalArgumentException when the file lies outside the
            // provider's configured paths, handled below.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Set just before launching so it is saved if the activity is recreated while the
            // camera is open.
            pendingPath = file.getAbsolutePath();
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            ToastUtil.getInstance().showMsg("未找到可用的相机");
            finishWith(FAIL, null);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            finishWith(FAIL, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) return;
        File file = pendingPath == null ? null : new File(pendingPath);
        // Cleared at once so a later result can never reuse this path.
        pendingPath = null;
        // An OK code with a missing or empty file counts as failure.
        if (resultCode == RESULT_OK && file != null && file.length() > 0) {
            showPhoto(file.getAbsolutePath());
            return;
        }
        // Removes the unused or empty file of a cancelled or failed shot.
        if (file != null && file.exists()) file.delete();
        // 已有照片时保留上一张，否则直接返回结果
        if (photoPath == null) {
            // Without a photo, cancel maps to CANCEL and any other code to FAIL.
            finishWith(resultCode == RESULT_CANCELED ? CANCEL : FAIL, null);
        } else if (resultCode != RESULT_CANCELED) {
            // A cancelled retake stays silent and keeps the previous photo.
            ToastUtil.getInstance().showMsg("照片拍摄失败");
        }
    }

    private void showPhoto(String path) {
        photoPath = path;
        ivPhoto.setImageBitmap(decodeSampled(path, 1080));
        btnTake.setText("重拍");
        btnOk.setVisibility(View.VISIBLE);
    }

    private static Bitmap decodeSampled(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the power-of-two sample while halving still leaves at least maxSide: a 4000 by
        // 3000 photo with maxSide 1080 stops at 2 and decodes at 2000 by 1500.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back always cancels, even when a photo is on display.
            finishWith(CANCEL, null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void finishWith(int state, String path) {
        Intent intent = new Intent();
        // picPath is added only when a path is given, which is the confirm case.
        if (path != null) intent.putExtra("picPath", path);
        setResult(RESULT_BASE + index * 10 + state, intent);
        finish();
    }
}
