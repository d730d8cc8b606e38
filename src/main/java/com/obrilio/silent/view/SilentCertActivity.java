/*
 * Runs one face-photo identity check and hands its result back through the shared callback.
 * onCreate reads the person, url, flag, realNameRandomId and type extras. takePhoto and openCamera
 * then send the system camera a FileProvider URI to write to. onActivityResult turns the file into
 * a rotated, downscaled JPEG base64 string, and submit posts it with the person fields as a form
 * through OkHttp. Cancel, back, permission denial, camera errors and every server or network
 * outcome go through report, which the reported flag limits to one delivery before the activity
 * finishes. pendingPath survives recreation through the saved state, so the camera result can
 * still find its file.
 */
package com.obrilio.silent.view;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrilio.silent.util.ActivityCall;
import com.obrilio.silent.util.Person;
import com.obrilio.silent.util.SilentCertUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 政务（静默活体）认证：用系统相机拍一张本人正面照，连同人员信息提交到传入的 url（中级认证接口），
 * 按服务端结果通过 SilentCertUtil.instance.callback 回传 Intent：success（boolean）、facePic（人脸照片 base64）、msg。
 * 无论结果如何，回传后本界面结束。
 */
public class SilentCertActivity extends AppCompatActivity {

    private static final String TAG = "SilentCert";
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_PERMISSION = 2;
    /** 人脸照片最长边 */
    private static final int FACE_MAX_SIDE = 720;

    /**
     * Taken once from the singleton in onCreate; when it is null, report still finishes the screen
     * but delivers nothing.
     */
    private ActivityCall callback;
    private Person person;
    private String url, flag, realNameRandomId;
    private int type;
    /**
     * Absolute path of the file the camera was told to write. It is set just before launching the
     * camera, cleared as soon as the result arrives, and saved in onSaveInstanceState so a
     * recreated instance can pick it up.
     */
    private String pendingPath;
    /**
     * Set by the first report call; every later report call returns at once, and onDestroy checks
     * it to decide whether to cancel and report.
     */
    private boolean reported;
    /**
     * The in-flight submission, kept so onDestroy can cancel it when no result has been reported.
     */
    private Call call;

    private TextView tvStatus;
    private ProgressBar progressBar;
    private Button btnTake;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Read before the extras are checked, so the early failure report below can still reach
        // the caller.
        callback = SilentCertUtil.Companion.getInstance().getCallback();
        setContentView(buildView());
        Intent intent = getIntent();
        Object extra = intent.getSerializableExtra("person");
        // The instanceof test turns a missing or differently typed extra into null instead of a
        // ClassCastException.
        person = extra instanceof Person ? (Person) extra : null;
        url = intent.getStringExtra("url");
        flag = intent.getStringExtra("flag");
        realNameRandomId = intent.getStringExtra("realNameRandomId");
        type = intent.getIntExtra("type", 0);
        // Without a person or a url there is nothing to submit, so the screen reports failure and
        // ends before the camera opens.
        if (person == null || TextUtils.isEmpty(url)) {
            report(false, null, "获取用户信息失败");
            return;
        }
        // The camera opens automatically only on first creation; a recreated instance is still
        // waiting for the earlier camera result, and opening again would start a second capture.
        if (savedInstanceState == null) {
            takePhoto();
        } else {
            pendingPath = savedInstanceState.getString("pendingPath");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("pendingPath", pendingPath);
    }

    /**
     * Builds the layout in code and keeps progressBar, tvStatus and btnTake in fields so submit
     * and onActivityResult can update them.
     */
    private View buildView() {
        int padding = dp(24);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding * 2, padding, padding);

        TextView title = new TextView(this);
        title.setText("人脸识别认证");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        root.addView(title);

        TextView hint = new TextView(this);
        hint.setText("请正对手机，保持光线充足、面部完整清晰，拍摄一张本人正面照片");
        hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        hint.setPadding(0, padding, 0, padding);
        root.addView(hint);

        progressBar = new ProgressBar(this);
        progressBar.setVisibility(View.GONE);
        root.addView(progressBar);

        tvStatus = new TextView(this);
        tvStatus.setGravity(Gravity.CENTER);
        tvStatus.setPadding(0, 0, 0, padding);
        root.addView(tvStatus);

        btnTake = new Button(this);
        btnTake.setText("拍摄人脸照片");
        btnTake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets the user retake after a failed capture or read, which leave the screen open
                // with a status message.
                takePhoto();
            }
        });
        root.addView(btnTake, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button btnCancel = new Button(this);
        btnCancel.setText("取消");
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report(false, null, "认证取消");
            }
        });
        root.addView(btnCancel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /**
     * Converts dp to pixels with the display density and truncates, e.g. 24 dp at density 2.0
     * gives 48 px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * 应用声明了相机权限时，系统相机也需要该权限已授予
     */
    private void takePhoto() {
        // The runtime check applies only when declaresCamera finds CAMERA in this app's manifest;
        // otherwise the camera opens directly.
        if (declaresCamera() && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION);
            return;
        }
        openCamera();
    }

    /**
     * Scans the permissions this package requests; a lookup failure or an empty list gives false.
     */
    private boolean declaresCamera() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    if (Manifest.permission.CAMERA.equals(permission)) return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSION) return;
        // An empty grantResults, as after an interrupted request, counts as a denial and ends the
        // check.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            report(false, null, "没有相机权限，请在程序管理中开启权限后再进行认证");
        }
    }

    private void openCamera() {
        // Uses the app-specific external pictures directory and falls back to a Pictures folder
        // under internal storage when external storage is unavailable.
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) dir = new File(getFilesDir(), Environment.DIRECTORY_PICTURES);
        if (!dir.exists() && !dir.mkdirs()) {
            report(false, null, "无法创建照片文件");
            return;
        }
        // A millisecond timestamp gives each capture its own file name.
        File file = new File(dir, "face_" + System.currentTimeMillis() + ".jpg");
        try {
            // getUriForFile throws IllegalArgumentException when the file lies outside the paths
            // configured for the packageName + ".fileprovider" authority; that case is caught
            // below as a file error.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // 多数相机应用据此默认打开前置摄像头
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
            intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
            // Lets the camera app write to and read the content URI for this one request.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Recorded before launching so onActivityResult, possibly in a recreated instance,
            // knows which file to read.
            pendingPath = file.getAbsolutePath();
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            report(false, null, "未找到可用的相机");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            report(false, null, "无法创建照片文件");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) return;
        // Clearing the path at once means any later result for this request code finds no file and
        // takes the failure branch.
        File file = pendingPath == null ? null : new File(pendingPath);
        pendingPath = null;
        // RESULT_OK with a missing or zero-length file is treated like a failed capture, and any
        // leftover file is deleted.
        if (resultCode != RESULT_OK || file == null || file.length() == 0) {
            if (file != null && file.exists()) file.delete();
            // Only an explicit cancel ends the check; other failures keep the screen open so the
            // user can retake.
            if (resultCode == RESULT_CANCELED) {
                report(false, null, "认证取消");
            } else {
                tvStatus.setText("照片拍摄失败，请重新拍摄");
            }
            return;
        }
        String face = toBase64(file.getAbsolutePath());
        // The photo file is deleted as soon as it has been encoded, whether or not encoding
        // succeeded.
        file.delete();
        if (TextUtils.isEmpty(face)) {
            tvStatus.setText("读取照片失败，请重新拍摄");
            return;
        }
        submit(face);
    }

    /**
     * 摆正方向、缩小到最长边 FACE_MAX_SIDE，以 JPEG 编码为 base64（无换行）
     */
    private String toBase64(String path) {
        // The first pass reads only the image size, so a full-size photo is never held in memory
        // just to measure it.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        // A file the decoder cannot read has no size, and null makes the caller ask for a retake.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;
        int sample = 1;
        // Picks the largest power of two that still leaves the long side at least FACE_MAX_SIDE.
        // For 4000x3000: 4000/2 = 2000 gives 2, 4000/4 = 1000 gives 4, 4000/8 = 500 stops, so
        // sample is 4 and the decode is about 1000x750.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= FACE_MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) return null;
        Matrix matrix = new Matrix();
        int rotation = exifRotation(path);
        if (rotation != 0) matrix.postRotate(rotation);
        // Rotation does not change the long side, so measuring before rotating is enough; e.g.
        // 1000 gives scale 0.72 and a 720x540 result.
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longSide > FACE_MAX_SIDE) {
            float scale = (float) FACE_MAX_SIDE / longSide;
            matrix.postScale(scale, scale);
        }
        // Skips the extra copy when no rotation or scaling is needed.
        if (!matrix.isIdentity()) {
            Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap may hand back the source itself, so the source is recycled only when a
            // new bitmap was made.
            if (result != bitmap) bitmap.recycle();
            bitmap = result;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        bitmap.recycle();
        // NO_WRAP keeps the whole image on one line for the form field and the facePic extra.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Maps the EXIF orientation to the degrees the image must be turned. Flipped and transposed
     * orientations, a missing tag and unreadable files all give 0.
     */
    private static int exifRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    private void submit(final String face) {
        // The take button stays disabled because each response path that is not a cancellation
        // ends in report, which finishes the screen.
        progressBar.setVisibility(View.VISIBLE);
        tvStatus.setText("认证中，请稍候");
        btnTake.setEnabled(false);
        // Optional person fields and extras become empty strings through nonNull; type is sent as
        // its decimal text.
        FormBody.Builder form = new FormBody.Builder()
                .add("name", person.getName())
                .add("cerNo", person.getCerNo())
                .add("certType", nonNull(person.getCertType()))
                .add("phone", nonNull(person.getPhone()))
                .add("startDate", nonNull(person.getStartDate()))
                .add("endDate", nonNull(person.getEndDate()))
                .add("flag", nonNull(flag))
                .add("realNameRandomId", nonNull(realNameRandomId))
                .add("type", String.valueOf(type))
                .add("faceImage", face);
        // A new client is built for each submission, with a 30 s connect timeout and 60 s read and
        // write timeouts.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        Request request;
        try {
            // Request.Builder.url rejects a malformed or non-HTTP url with
            // IllegalArgumentException; the photo is still handed back in that report.
            request = new Request.Builder().url(url).post(form.build()).build();
        } catch (IllegalArgumentException e) {
            report(false, face, "认证地址错误");
            return;
        }
        call = client.newCall(request);
        // OkHttp runs these callbacks on a background thread, so each result is passed to
        // finishOnUi instead of touching views here.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "认证请求失败", e);
                // 界面销毁时取消的请求不再回传
                if (call.isCanceled()) return;
                finishOnUi(false, face, "网络异常，请稍后再试");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() consumes the body, so it is read once and reused for logging and
                // parsing.
                String body = response.body() == null ? null : response.body().string();
                Log.e(TAG, "认证返回：" + body);
                if (!response.isSuccessful() || TextUtils.isEmpty(body)) {
                    finishOnUi(false, face, "认证服务异常(" + response.code() + ")");
                    return;
                }
                try {
                    JSONObject json = new JSONObject(body);
                    // Accepts success as a JSON boolean or as the string "true"; e.g.
                    // {"success":"true"} passes, and a missing field fails. msg falls back to a
                    // default that matches the outcome.
                    boolean success = json.optBoolean("success") || "true".equals(json.optString("success"));
                    finishOnUi(success, face, json.optString("msg", success ? "认证成功" : "认证失败"));
                } catch (JSONException e) {
                    finishOnUi(false, face, "认证结果解析失败");
                }
            }
        });
    }

    /**
     * Posts report to the main thread; if the user has already backed out, reported is set and the
     * late result is dropped.
     */
    private void finishOnUi(final boolean success, final String face, final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                report(success, face, msg);
            }
        });
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * 只回传一次，随后结束
     */
    private void report(boolean success, String facePic, String msg) {
        // The flag is set before the callback runs, so calls from onBackPressed, a network result
        // and onDestroy cannot deliver twice.
        if (reported) return;
        reported = true;
        if (callback != null) {
            Intent data = new Intent();
            data.putExtra("success", success);
            data.putExtra("facePic", facePic);
            data.putExtra("msg", msg);
            callback.callBack(data);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back reports a cancel at once, even while a submission is in flight; its later result is
        // then ignored by report.
        report(false, null, "认证取消");
    }

    @Override
    protected void onDestroy() {
        // Runs only when nothing was reported. The pending call is cancelled, and its onFailure
        // sees isCanceled and stays quiet; a cancel is reported only when the activity is really
        // finishing, not when it is just being recreated.
        if (!reported) {
            if (call != null) call.cancel();
            // 用户以外的方式结束（如任务被移除）也要让调用方知道
            if (isFinishing()) report(false, null, "认证取消");
        }
        super.onDestroy();
    }
}
