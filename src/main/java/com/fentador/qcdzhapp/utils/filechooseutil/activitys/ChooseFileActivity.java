/*
 * Lets the user pick one or more files from the device's media library and returns them to the
 * calling activity. initView sets up a multiple-choice list, then asks for permission to read
 * storage. Only when it is granted does loadFiles query on a background thread, filter by
 * existence and allowed type, and post the remaining files to the main thread for showFiles.
 * fileList and labels stay index-aligned with the adapter rows, which returnSelected relies on to
 * map checked positions back to FileInfo objects.
 */
package com.fentador.qcdzhapp.utils.filechooseutil.activitys;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.utils.filechooseutil.model.FileInfo;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.obrilio.zsgs.utils.LogUtil;
import com.obrilio.zsgs.utils.ToastUtil;
import com.obrilio.zsgs.utils.filechooseutil.utils.LoadFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 从媒体库选择要上传的文件（可多选）。
 * <p>
 * newIntent(activity, isChooseFile)：true 时列出文档、图片和其它文件，false 时只列图片。
 * extras：name（页面标题，如材料名称）、fileType（允许的类型，逗号等分隔，如 "pdf,jpg" 或 "image,word"；为空不限）。
 * 结果：RESULT_OK，"file_data_list" 为所选 FileInfo 的 ArrayList；返回键为 RESULT_CANCELED。
 */
public class ChooseFileActivity extends BaseActivity {

    private static final String EXTRA_CHOOSE_FILE = "isChooseFile";
    private static final String RESULT_KEY = "file_data_list";

    /**
     * Holds the FileInfo for each list row at the same index as its label; it is filled only by
     * showFiles.
     */
    private final List<FileInfo> fileList = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();
    private ListView listView;
    private TextView tvEmpty;
    private ArrayAdapter<String> adapter;

    public static Intent newIntent(Activity activity, boolean isChooseFile) {
        Intent intent = new Intent(activity, ChooseFileActivity.class);
        intent.putExtra(EXTRA_CHOOSE_FILE, isChooseFile);
        return intent;
    }

    @Override
    protected int setViewId() {
        return R.layout.activity_choose_file;
    }

    @Override
    protected void initView() {
        String title = getIntent().getStringExtra("name");
        ((TextView) findViewById(R.id.tv_title)).setText(TextUtils.isEmpty(title) ? "选择文件" : title);
        listView = findViewById(R.id.list_view);
        tvEmpty = findViewById(R.id.tv_empty);
        // The adapter is bound to labels itself, so clearing and refilling that list, then calling
        // notifyDataSetChanged, updates the rows.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, labels);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(adapter);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelected();
            }
        });
        Acp.getInstance(this).request(new AcpOptions.Builder()
                .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE).build(), new AcpListener() {
            @Override
            public void onGranted() {
                loadFiles();
            }

            @Override
            public void onDenied(List<String> permissions) {
                ToastUtil.getInstance().showMsg("没有读取存储的权限，请在程序管理中开启权限");
                // With permission denied, no query runs and the list stays empty under the
                // explanatory text.
                showEmpty("无法读取文件");
            }
        });
    }

    /**
     * 在后台线程查询媒体库，每一类单独查询，一类失败不影响其它类
     */
    private void loadFiles() {
        tvEmpty.setText("加载中…");
        tvEmpty.setVisibility(View.VISIBLE);
        // Intent extras are read on the main thread before the worker starts; a missing
        // isChooseFile extra means images only.
        final boolean chooseFile = getIntent().getBooleanExtra(EXTRA_CHOOSE_FILE, false);
        final Set<String> allowed = parseTypes(getIntent().getStringExtra("fileType"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentResolver resolver = getContentResolver();
                LoadFiles loader = new LoadFiles();
                // 列表在查询过程中逐条加入，某类查询中途出错时已读到的条目仍然保留
                if (chooseFile) {
                    try {
                        loader.loadFile(resolver);
                    } catch (Exception e) {
                        LogUtil.e("查询文档失败：" + e.getMessage());
                    }
                }
                try {
                    loader.loadImages(resolver);
                } catch (Exception e) {
                    LogUtil.e("查询图片失败：" + e.getMessage());
                }
                if (chooseFile) {
                    try {
                        loader.loadOtherFile(resolver);
                    } catch (Exception e) {
                        LogUtil.e("查询其它文件失败：" + e.getMessage());
                    }
                }
                // Results are joined as documents, then images, then other files, which sets the
                // row order shown to the user.
                final List<FileInfo> found = new ArrayList<>(loader.getFiles());
                found.addAll(loader.getImages());
                found.addAll(loader.getOtherfiles());
                final List<FileInfo> result = new ArrayList<>();
                for (FileInfo info : found) {
                    // Entries whose path no longer exists on disk are dropped, as are names that
                    // fail the type filter.
                    File file = new File(info.getFilePath());
                    if (file.exists() && isAllowed(file.getName(), allowed)) {
                        result.add(info);
                    }
                }
                // UI work is posted to the main looper; the isFinishing check skips it when the
                // user has already left.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            showFiles(result);
                        }
                    }
                });
            }
        }).start();
    }

    private void showFiles(List<FileInfo> result) {
        fileList.clear();
        labels.clear();
        for (FileInfo info : result) {
            File file = new File(info.getFilePath());
            // Each row shows the file name on one line and the size, formatted by Formatter, on
            // the next.
            labels.add(file.getName() + "\n" + Formatter.formatFileSize(this, info.getFileSize()));
            fileList.add(info);
        }
        adapter.notifyDataSetChanged();
        if (fileList.isEmpty()) {
            showEmpty("没有可选择的文件");
        } else {
            tvEmpty.setVisibility(View.GONE);
        }
    }

    private void showEmpty(String text) {
        tvEmpty.setText(text);
        tvEmpty.setVisibility(View.VISIBLE);
    }

    private void returnSelected() {
        ArrayList<FileInfo> selected = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        // Positions come from the list's checked-state array; unchecked or never-touched rows read
        // as false.
        for (int i = 0; i < fileList.size(); i++) {
            if (checked != null && checked.get(i)) {
                selected.add(fileList.get(i));
            }
        }
        // Confirming with nothing checked only shows a toast and keeps the page open.
        if (selected.isEmpty()) {
            ToastUtil.getInstance().showMsg("请选择文件");
            return;
        }
        Intent data = new Intent();
        // FileInfo must be Parcelable for this extra; the list goes back under file_data_list.
        data.putParcelableArrayListExtra(RESULT_KEY, selected);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Example: " .PDF; jpg|image" is lowercased, split on commas, semicolons, bars, slashes or
     * whitespace, and stripped of a leading dot, giving {pdf, jpg, image}. Empty pieces from
     * leading separators are skipped.
     */
    private static Set<String> parseTypes(String fileType) {
        Set<String> types = new HashSet<>();
        if (TextUtils.isEmpty(fileType)) {
            return types;
        }
        for (String type : fileType.toLowerCase(Locale.ROOT).split("[,;|/\\s]+")) {
            type = type.trim();
            if (type.startsWith(".")) {
                type = type.substring(1);
            }
            if (type.length() > 0) {
                types.add(type);
            }
        }
        return types;
    }

    /**
     * 按扩展名过滤；也认 image、word、excel、ppt 这几个分类名
     */
    private static boolean isAllowed(String fileName, Set<String> allowed) {
        // An empty set means no type restriction, which is also what a missing fileType extra
        // produces.
        if (allowed.isEmpty()) {
            return true;
        }
        int dot = fileName.lastIndexOf('.');
        // The extension is the text after the last dot, lowercased. A name with no dot has an
        // empty extension, which parseTypes never puts in the set and no category accepts, so such
        // files are rejected whenever a filter is set.
        String ext = dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
        if (allowed.contains(ext)) {
            return true;
        }
        // Example: with {word}, "Report.DOCX" gives ext docx and passes the word test; with
        // {image}, "scan.heic" matches nothing and is rejected.
        if (allowed.contains("image") && (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png")
                || ext.equals("bmp") || ext.equals("gif") || ext.equals("webp"))) {
            return true;
        }
        if (allowed.contains("word") && (ext.equals("doc") || ext.equals("docx"))) {
            return true;
        }
        if (allowed.contains("excel") && (ext.equals("xls") || ext.equals("xlsx"))) {
            return true;
        }
        // The ppt category adds only pptx; plain .ppt files pass through the direct extension
        // match when "ppt" is in the set.
        return allowed.contains("ppt") && ext.equals("pptx");
    }
}
