/*
 * Lets a user sign by hand beside a preview of the document, then uploads the drawn image for the
 * server to stamp. initView wires the back, reset and submit buttons and shows the preview. Submit
 * saves the drawing to a PNG, upload builds the form fields from the starting Intent, and the
 * upload Handler routes the reply to dealResult or showError. Failures leave the screen open and
 * record their text in lastError, which cancel hands back to the caller when the user leaves.
 */
package com.fentador.qcdzhapp.sign.handsign;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.config.GsConfig;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.weigt.HandWriteView;
import com.fentador.qcdzhapp.weigt.LoadingDialog;
import com.istyle.pdf.SPReaderViews;
import com.istyle.pdf.core.SPDocument;
import com.istyle.pdf.viewer.SPView;
import com.obrilio.zsgs.bean.Api;
import com.obrilio.zsgs.bean.Constant;
import com.obrilio.zsgs.utils.LogUtil;
import com.obrilio.zsgs.utils.SystemUtil;
import com.obrilio.zsgs.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 手写签名：上方预览待签文件（extra "pdfName" 能找到本地文件时），下方手写签名，提交时把签名图片
 * 连同签名位置和业务信息上传到签章接口（核准通知书用 HZTZS_ACTION，其余用 NORMAL_ACTION），
 * 由服务器把签名图片盖到 PDF 上。
 * <p>
 * extras：appServer、userId（签名人证件号）、userName、baseId、baseName、busiId、busiType、
 * pageIndex(int)、x0、y0、x1、y1、keyword、pdfFlag、pdfCode、pdfVersion、hztzs、token、signModel、
 * signFromFlag（扫码为 "qrCode"）。没有位置时由服务器按业务确定签名位置。
 * 结果：签名成功 899；取消或失败 RESULT_CANCELED，extra "msg" 为原因。
 */
public class HandSignActivity extends BaseActivity {

    /**
     * Success sets this code with no extras; the caller reads any failure reason only from the
     * RESULT_CANCELED path.
     */
    public static final int SIGN_SUCCESS_CODE = 899;
    /**
     * Serves both as the extra key and as the value that selects HZTZS_ACTION.
     */
    private static final String HZTZS_STR = "hztzs";
    /**
     * Form field name under which the image file is uploaded.
     */
    private static final String FILE_KEY = "uploadfile";

    private HandWriteView writeView;
    private LoadingDialog dialog;
    /**
     * Text of the latest failure; it stays null until showError runs, so cancel then reports a
     * plain cancel.
     */
    private String lastError;

    @Override
    protected int setViewId() {
        return R.layout.activity_hand_sign;
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("手写签名");
        writeView = findViewById(R.id.hand_view);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.iv_back) {
                    cancel();
                } else if (id == R.id.btn_reset) {
                    writeView.clearBitmap();
                } else if (id == R.id.btn_submit) {
                    submit();
                }
            }
        };
        findViewById(R.id.iv_back).setOnClickListener(listener);
        findViewById(R.id.btn_reset).setOnClickListener(listener);
        findViewById(R.id.btn_submit).setOnClickListener(listener);
        showPdf((FrameLayout) findViewById(R.id.frame), getIntent().getStringExtra("pdfName"));
    }

    /**
     * 预览待签文件；没有文件时提示在下方书写
     */
    private void showPdf(FrameLayout frame, String pdfName) {
        File file = findPdf(pdfName);
        if (file != null) {
            SPDocument document = new SPDocument();
            // A return of 0 from open is taken as success; any other value falls through to the
            // text placeholder below.
            if (document.open(file.getAbsolutePath()) == 0) {
                SPReaderViews readerView = new SPReaderViews(this, document);
                readerView.mToolbarVisible = false;
                SPView view = readerView.showDocument();
                frame.addView(readerView, -1, -1);
                if (view != null) {
                    // Converts the 1-based pageIndex by subtracting one and clamps at 0, e.g. 3
                    // opens index 2, and 0 or a negative value opens index 0.
                    view.goToPage(Math.max(pageIndex() - 1, 0));
                }
                return;
            }
        }
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        // Distinguishes two cases: no file was found, or a file was found but failed to open.
        textView.setText(file == null ? "请在下方签名区域书写本人姓名" : "文件预览失败，仍可在下方书写签名");
        frame.addView(textView, -1, -1);
    }

    private File findPdf(String pdfName) {
        if (TextUtils.isEmpty(pdfName)) {
            return null;
        }
        File file = new File(Constant.SDPATH, pdfName);
        // length() is 0 for a missing file as well as an empty one, so both count as not found.
        if (file.length() > 0) {
            return file;
        }
        // AppUtils 在外部存储不可写时下载到应用内部目录
        file = new File(getFilesDir(), pdfName);
        return file.length() > 0 ? file : null;
    }

    private void submit() {
        if (!writeView.hasWrite()) {
            ToastUtil.getInstance().showMsg("请先书写签名");
            return;
        }
        String picName = "handSign_" + System.currentTimeMillis() + ".png";
        // The image goes to Constant.SDPATH first and to internal storage if that write fails; dir
        // is reassigned so the File given to upload points where the write succeeded.
        File dir = new File(Constant.SDPATH);
        if (!writeView.saveBitmap(dir.getAbsolutePath(), picName)) {
            dir = getFilesDir();
            if (!writeView.saveBitmap(dir.getAbsolutePath(), picName)) {
                // Both writes failed, so nothing is uploaded and the screen stays open.
                ToastUtil.getInstance().showMsg("签名图片保存失败");
                return;
            }
        }
        upload(new File(dir, picName));
    }

    @SuppressLint("HandlerLeak")
    private void upload(final File picture) {
        Intent intent = getIntent();
        String hztzs = intent.getStringExtra(HZTZS_STR);
        boolean isHztzs = TextUtils.equals(HZTZS_STR, hztzs);
        String appServer = intent.getStringExtra("appServer");
        if (TextUtils.isEmpty(appServer)) {
            appServer = AppUtils.getInstance().getAppserver(GsConfig.AREA);
        }
        // appServer from the Intent overrides the area default; the endpoint is HZTZS_ACTION only
        // when the hztzs extra equals "hztzs".
        String url = appServer + (isHztzs ? Api.HZTZS_ACTION : Api.NORMAL_ACTION);

        String signerId = intent.getStringExtra("userId");
        String baseId = intent.getStringExtra("baseId");
        HashMap<String, String> params = new HashMap<>();
        params.put("signType", "hand");
        // userId/cerNo 是名单上被签的人（与证书签名上传一致），signId 是实际书写的人
        String listedId = TextUtils.isEmpty(baseId) ? signerId : baseId;
        // put leaves out empty values, so absent extras send no field at all.
        put(params, "userId", listedId);
        put(params, "cerNo", listedId);
        put(params, "signId", signerId);
        put(params, "userName", intent.getStringExtra("userName"));
        put(params, "baseName", intent.getStringExtra("baseName"));
        put(params, "busiId", intent.getStringExtra("busiId"));
        put(params, "busiType", intent.getStringExtra("busiType"));
        putPosition(intent, params);
        put(params, "keyword", intent.getStringExtra("keyword"));
        put(params, "pdfVersion", intent.getStringExtra("pdfVersion"));
        String pdfFlag = intent.getStringExtra("pdfFlag");
        // null and "sqs" leave pdfFlag out; an empty string is still sent, since this line
        // bypasses put.
        if (pdfFlag != null && !"sqs".equals(pdfFlag)) {
            params.put("pdfFlag", pdfFlag);
        }
        put(params, "pdfCode", intent.getStringExtra("pdfCode"));
        put(params, "signFromFlag", intent.getStringExtra("signFromFlag"));
        if (isHztzs) {
            String token = intent.getStringExtra("token");
            // An empty token extra falls back to the token saved in shared preferences.
            params.put("token", TextUtils.isEmpty(token) ? SystemUtil.getSharedString("token") : token);
            put(params, "checkModel", intent.getStringExtra("signModel"));
        }
        List<File> files = new ArrayList<>(1);
        files.add(picture);
        LogUtil.e("手写签名上传：" + url + "，参数：" + params.toString());
        dialog = new LoadingDialog(this, "签名上传中");
        dialog.show();
        AppUtils.getInstance().upLoadFile(this, url, files, params, FILE_KEY, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // what 2 carries progress and is ignored, so the dialog stays up until a final 1
                // (reply) or any other code (failure).
                if (msg.what == 2) {
                    return; // 上传进度
                }
                closeDialog();
                // The image is deleted after every final reply, success or not; a retry saves a
                // new one from the canvas.
                picture.delete();
                String value = msg.getData().getString("value");
                LogUtil.e("手写签名上传返回：" + value);
                if (msg.what == 1) {
                    dealResult(value);
                } else {
                    // On failure any returned text becomes the reason; otherwise 签名上传失败 is used.
                    showError(TextUtils.isEmpty(value) ? "签名上传失败" : value);
                }
            }
        });
    }

    /**
     * 返回 {"success": true, "msg": "..."}，success 也可能是字符串 "true"
     */
    private void dealResult(String value) {
        try {
            JSONObject object = new JSONObject(value);
            // optString turns a JSON boolean into "true" as well, so this one test accepts both
            // forms and also "TRUE".
            if ("true".equalsIgnoreCase(object.optString("success"))) {
                ToastUtil.getInstance().showMsg("签名成功");
                setResult(SIGN_SUCCESS_CODE);
                finish();
            } else {
                showError(object.optString("msg", "签名失败"));
            }
        } catch (JSONException | NullPointerException e) {
            // A null body makes the JSONObject constructor throw NullPointerException, which is
            // caught together with parse errors.
            e.printStackTrace();
            showError("签名上传返回数据异常");
        }
    }

    /**
     * 失败后留在本页，可重写或重新提交；返回时把原因交给调用方
     */
    private void showError(String msg) {
        // Kept so that cancel can pass the latest failure back; the screen stays open for a retry.
        lastError = msg;
        ToastUtil.getInstance().showMsg(msg);
    }

    private void putPosition(Intent intent, HashMap<String, String> params) {
        String x0 = intent.getStringExtra("x0");
        String y0 = intent.getStringExtra("y0");
        String x1 = intent.getStringExtra("x1");
        String y1 = intent.getStringExtra("y1");
        // A position counts only when all four values are present and not all "0"; e.g. 0,0,0,0 or
        // any blank value leaves both the coordinates and the page out.
        boolean hasPosition = !TextUtils.isEmpty(x0) && !TextUtils.isEmpty(y0) && !TextUtils.isEmpty(x1)
                && !TextUtils.isEmpty(y1) && !("0".equals(x0) && "0".equals(y0) && "0".equals(x1) && "0".equals(y1));
        if (hasPosition) {
            // nPageNo is sent only together with the coordinates.
            params.put("nPageNo", String.valueOf(pageIndex()));
            params.put("x0", x0);
            params.put("y0", y0);
            params.put("x1", x1);
            params.put("y1", y1);
        }
    }

    /**
     * 签名页码，从 1 开始；调用方有的传 int，有的传字符串
     */
    private int pageIndex() {
        // Without extras the value is null, which becomes the text "null" and falls to 1.
        Object value = getIntent().getExtras() == null ? null : getIntent().getExtras().get("pageIndex");
        if (value instanceof Integer) {
            return (Integer) value;
        }
        try {
            // Non-Integer values are trimmed and parsed, e.g. " 4 " gives 4; anything non-numeric
            // gives 1.
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static void put(HashMap<String, String> params, String key, String value) {
        // Null or empty values are left out of the form rather than sent blank.
        if (!TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }

    private void cancel() {
        Intent data = new Intent();
        // Reports the latest failure text if there was one, else 签名取消.
        data.putExtra("msg", lastError == null ? "签名取消" : lastError);
        setResult(RESULT_CANCELED, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The system back key goes through cancel, so the caller always gets RESULT_CANCELED with
        // a "msg" extra.
        cancel();
    }

    private void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog still showing if the screen is destroyed during an upload.
        closeDialog();
        super.onDestroy();
    }
}
