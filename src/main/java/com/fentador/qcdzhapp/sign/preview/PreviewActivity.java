/*
 * Shows a PDF inside the frame layout, or a centered message in its place when there is nothing to
 * show or loading fails. initView picks the source from the intent. An asset path is copied on a
 * background thread into the cache directory, a plain path is opened directly, and a "map" extra
 * is turned into a download URL whose file is opened once the download handler reports success.
 * Both showPdf and showText replace whatever the frame holds, and the loading dialog from
 * showLoading is dismissed before either runs. Back, whether the toolbar arrow or the system key,
 * sets RESULT_OK before finishing.
 */
package com.fentador.qcdzhapp.sign.preview;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.weigt.LoadingDialog;
import com.istyle.pdf.SPReaderViews;
import com.istyle.pdf.core.SPDocument;
import com.istyle.pdf.viewer.SPView;
import com.obrilio.zsgs.bean.Api;
import com.obrilio.zsgs.bean.Constant;
import com.obrilio.zsgs.utils.LogUtil;
import com.obrilio.zsgs.utils.SystemUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * PDF 预览。
 * <ul>
 * <li>extra "path"：本地 PDF 路径；以 "file:///android_asset" 开头时是随应用打包的 assets 文件。</li>
 * <li>extra "map"（HashMap&lt;String,String&gt;）：服务器上的文件，uploadUrl 为接口路径，其余参数
 * （fileType、uploadUrl、fileName、homeUrl 除外）拼在查询串里；"id" 同时作为 busiId，缺少 busiLink 时为 "01"。</li>
 * </ul>
 * 只做展示，返回时 RESULT_OK。
 */
public class PreviewActivity extends BaseActivity {

    /**
     * Host for the reader or message view; showPdf and showText both clear it before adding, so
     * each leaves only its own view.
     */
    private FrameLayout frame;
    /**
     * Holds the most recently created loading dialog; showLoading overwrites it, so closeDialog
     * and onDestroy only reach the latest one.
     */
    private LoadingDialog dialog;

    @Override
    protected int setViewId() {
        return R.layout.activity_preview;
    }

    @Override
    protected void initView() {
        frame = findViewById(R.id.frame);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("文件预览");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        // A non-empty "path" takes precedence: when both extras are present, the map is ignored.
        String path = getIntent().getStringExtra("path");
        Object mapExtra = getIntent().getSerializableExtra("map");
        if (!TextUtils.isEmpty(path)) {
            // The asset prefix is cut off, so only the asset-relative part, possibly with a
            // leading slash, reaches openAsset.
            if (path.startsWith(Constant.ASSET_PATH)) {
                openAsset(path.substring(Constant.ASSET_PATH.length()));
            } else {
                showPdf(path);
            }
        } else if (mapExtra instanceof Map) {
            // Values are later read as String, but this cast checks neither keys nor values.
            @SuppressWarnings("unchecked")
            Map<String, String> map = (Map<String, String>) mapExtra;
            if (!TextUtils.isEmpty(map.get("fileName"))) {
                tvTitle.setText(map.get("fileName"));
            }
            // Without an uploadUrl there is nothing to download, so only a message is shown and no
            // loading dialog appears.
            if (TextUtils.isEmpty(map.get("uploadUrl"))) {
                showText("文件地址为空");
            } else {
                downLoadPdf(getPdfUrl(map));
            }
        } else {
            showText("没有可预览的文件");
        }
    }

    /**
     * assets 中的文件先复制到缓存目录，阅读器只能打开文件路径
     */
    private void openAsset(String assetPath) {
        // AssetManager.open takes a relative name, so one leading slash is dropped, e.g.
        // "/docs/a.pdf" becomes "docs/a.pdf".
        final String name = assetPath.startsWith("/") ? assetPath.substring(1) : assetPath;
        showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The cache file is named by the last path segment only, e.g. "docs/a.pdf" is
                // copied to cacheDir/a.pdf, overwriting any earlier copy of that name.
                final File file = new File(getCacheDir(), new File(name).getName());
                InputStream in = null;
                OutputStream out = null;
                boolean ok = false;
                try {
                    in = getAssets().open(name);
                    out = new FileOutputStream(file);
                    byte[] buffer = new byte[8 * 1024];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    out.flush();
                    // Set only after the whole copy and flush succeed; any IOException leaves it
                    // false and leads to the "file missing" message.
                    ok = true;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Both streams are closed whether or not the copy failed; close ignores errors
                    // so the second close still runs.
                    close(in);
                    close(out);
                }
                final boolean copied = ok;
                // Views may only be touched on the main thread, so the result is handed to the
                // main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        closeDialog();
                        // The dialog is dismissed first, but if the user already left, the views
                        // are not updated.
                        if (isFinishing()) {
                            return;
                        }
                        if (copied) {
                            showPdf(file.getAbsolutePath());
                        } else {
                            showText("文件不存在");
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Builds the download URL: an absolute uploadUrl is kept, otherwise the stored "serverUrl" and
     * Api.PROJECT_NAME are prefixed. The remaining map entries become query parameters. Example:
     * {uploadUrl:"/doc/view", id:"7", fileName:"a"} gives the prefixed path with id=7, busiId=7
     * and busiLink=01.
     */
    private String getPdfUrl(Map<String, String> map) {
        String uploadUrl = map.get("uploadUrl");
        StringBuilder builder = new StringBuilder();
        // uploadUrl is non-null here because initView only calls this after its empty check.
        if (uploadUrl.startsWith("http://") || uploadUrl.startsWith("https://")) {
            builder.append(uploadUrl);
        } else {
            builder.append(SystemUtil.getSharedString("serverUrl")).append(Api.PROJECT_NAME).append(uploadUrl);
        }
        HashMap<String, String> query = new HashMap<>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            if (key == null || "fileType".equals(key) || "uploadUrl".equals(key) || "fileName".equals(key)
                    || "homeUrl".equals(key)) {
                continue;
            }
            // A null value still produces a parameter, sent as "key=" with an empty value.
            query.put(key, entry.getValue() == null ? "" : entry.getValue());
        }
        // 代办件的 id 就是业务 id
        if (!TextUtils.isEmpty(map.get("id")) && !query.containsKey("busiId")) {
            query.put("busiId", map.get("id"));
        }
        // An empty busiLink copied above is replaced here too, since the check reads the original
        // map.
        if (TextUtils.isEmpty(map.get("busiLink"))) {
            query.put("busiLink", "01");
        }
        // If uploadUrl already carries a query string, the parameters are appended with '&'
        // instead of starting a new '?'.
        char separator = builder.indexOf("?") >= 0 ? '&' : '?';
        for (Map.Entry<String, String> entry : query.entrySet()) {
            // Only values are percent-encoded, keys are appended as they are, and the parameter
            // order follows HashMap iteration, so it is not fixed.
            builder.append(separator).append(entry.getKey()).append('=').append(Uri.encode(entry.getValue()));
            separator = '&';
        }
        return builder.toString();
    }

    @SuppressLint("HandlerLeak")
    private void downLoadPdf(String url) {
        LogUtil.e("预览文件地址：" + url);
        showLoading();
        // The timestamp gives each download its own file name. The Handler is created in initView
        // on the main thread, so handleMessage runs there.
        AppUtils.getInstance().downLoadFile("preview_" + System.currentTimeMillis() + ".pdf", url, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Progress messages leave the dialog showing; only the final success (0) or
                // failure message closes it.
                if (msg.what == 1) {
                    return; // 下载进度
                }
                closeDialog();
                if (isFinishing()) {
                    return;
                }
                if (msg.what == 0) {
                    // On success the downloaded file's path arrives in the "path" bundle entry and
                    // goes through the same checks as a local file.
                    showPdf(msg.getData().getString("path"));
                } else {
                    String error = msg.getData().getString("value");
                    showText(TextUtils.isEmpty(error) ? "文件下载失败" : error);
                }
            }
        });
    }

    private void showPdf(String path) {
        File file = path == null ? null : new File(path);
        // A null path, a missing file and an empty file all report 0 length or null, and all show
        // the same "no PDF" message.
        if (file == null || file.length() == 0) {
            showText(getString(R.string.pdf_null));
            return;
        }
        SPDocument document = new SPDocument();
        // Only a 0 return from open is treated as success; any other value shows the failure
        // message.
        if (document.open(file.getAbsolutePath()) == 0) {
            SPReaderViews readerView = new SPReaderViews(this, document);
            readerView.mToolbarVisible = false;
            SPView view = readerView.showDocument();
            frame.removeAllViews();
            // -1 is MATCH_PARENT, so the reader fills the frame in both directions.
            frame.addView(readerView, -1, -1);
            // showDocument may return no view; the first-page jump is skipped then, but the reader
            // stays attached.
            if (view != null) {
                view.goToPage(0);
            }
        } else {
            showText("文件预览失败，请稍后再试");
        }
    }

    private void showText(String text) {
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        frame.removeAllViews();
        frame.addView(textView, -1, -1);
    }

    private void showLoading() {
        dialog = new LoadingDialog(this, "加载中");
        dialog.show();
    }

    private void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Close errors are swallowed so the finally block in openAsset always reaches the second
     * stream.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key returns the same RESULT_OK as the toolbar arrow.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog still showing, for example during a download, so it does not outlive
        // the activity's window.
        closeDialog();
        super.onDestroy();
    }
}
