/*
 * Checks a server for a newer app build and, when one exists, takes the user through downloading
 * and installing it. checkUpload sends the request through AppUtils.doVolley, and the Handler
 * parses the JSON reply into a VersionBean for showVersionInfo. showVersionInfo compares version
 * codes and shows either a forced or an optional prompt, and accepting calls getNewVersion.
 * getNewVersion opens a progress dialog and starts an OkDownload task; its MyDownLoadListener
 * updates the views and, when finished, stores the path in apkPath and starts installation. The
 * listener installs through mContext, which only checkUpload sets, so a check must run before any
 * download.
 */
package com.obrilio.zsgs.utils;

import com.fentador.qcdzhapp.utils.BaseUtil;
import com.fentador.qcdzhapp.utils.AppUtils;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.obrilio.zsgs.R;
import com.fentador.qcdzhapp.bean.VersionBean;
import com.fentador.qcdzhapp.weigt.LoadingDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;

public class VersionUtil {
    /**
     * Static and null until a download finishes; the install button reads it, so it can hold a
     * file from an earlier download in the same process.
     */
    private static String apkPath;
    /**
     * Overwritten by every checkUpload call, so onFinish installs with the context of the latest
     * check.
     */
    private Context mContext;


    private VersionUtil() {
    }

    private static VersionUtil util;

    /**
     * Lazily creates the single shared instance; synchronized so concurrent first calls can't
     * build two.
     */
    public static synchronized VersionUtil getInstance() {
        if (util == null) {
            util = new VersionUtil();
        }
        return util;
    }

    @SuppressLint("HandlerLeak")
    public void checkUpload(Context context) {
        // Silent check: no loading dialog and no toasts for failure or for "already latest"; it
        // shows a dialog only when an update exists.
        checkUpload(context, false);
    }

    /**
     * flag marks a user-started check: it shows the loading dialog and reports failures and the
     * up-to-date case as toasts.
     */
    @SuppressLint("HandlerLeak")
    public void checkUpload(final Context context, final boolean flag) {
        // 先加载数据 判断是否真的 有新的版本的
        final LoadingDialog dialog = new LoadingDialog(context, "检查更新中...");
        if (flag) {
            dialog.show();
        }
        mContext = context;
        int currentCode = SystemUtil.getSystemVersionCode();
        final String currentName = SystemUtil.getSystemVersion();
        String url = AppUtils.getInstance().getUrl("appUpdate");
        HashMap<String, String> map = new HashMap<>(1);
        LogUtil.e("版本更新地址：" + url);
        // The Handler is built on the calling thread; msg.what == 1 means success, and the reply
        // JSON is in the bundle under "value".
        AppUtils.getInstance().doVolley(url, map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Closes the dialog whatever the outcome; it is only showing when flag was set.
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
                LogUtil.e("版本更新的返回值：" + msg.getData().getString("value"));
                if (msg.what == 1) {
                    try {
                        Gson gson = new Gson();
                        VersionBean versionBean = gson.fromJson(msg.getData().getString("value"), VersionBean.class);
                        // A reply that isn't successful is dropped quietly, even when flag is set.
                        if (versionBean.isSuccess()) {
                            // 获取版本的信息 , 然后判断 当前的版本来决定是否要更新
                            showVersionInfo(versionBean, currentCode, context, currentName, flag);
                        }
                    } catch (Exception e) {
                        // Also catches exceptions thrown inside showVersionInfo, such as a
                        // NumberFormatException from a non-numeric version code.
                        e.printStackTrace();
                        if (flag) {
                            ToastUtil.getInstance().showMsg("更新数据异常");
                        }
                    }
                } else {
                    if (flag) {
                        ToastUtil.getInstance().showMsg("检查更新失败");
                    }
                }
            }
        });
    }

    /**
     * All version fields arrive as strings and are parsed with Integer.parseInt or
     * Boolean.parseBoolean.
     */
    private void showVersionInfo(final VersionBean versionBean, int currentCode, final Context context, String currentName, final boolean flag) {
        VersionBean.AppVersionBean appversion = versionBean.getAppVersion();
        final String downLoadUrl = appversion.getAndroidDownLoadUrl();
        String androidMinVersionCode = appversion.getAndroidMinVersionCode();

        String versionCode = appversion.getAndroidVersionCode();

        String ifNeed = appversion.getAndroidIfNeed();

        String versionName = appversion.getAndroidVersionName();

        String msg = appversion.getAndroidMsg();


        // Example: installed code 5 and server code 7 give an update; with min code 6 it is forced
        // (5 < 6); with min code 3 and ifNeed "false" it is optional. parseBoolean is true only
        // for "true", in any case.
        if (Integer.parseInt(versionCode) > currentCode) {
            // 判断是否需要强制升级 : 标记为必须升级或低于最低版本时强制升级
            if (Boolean.parseBoolean(ifNeed) || currentCode < Integer.parseInt(androidMinVersionCode)) { // 强制更新
                // The forced prompt has one button and can't be cancelled, and it passes
                // finish=true so that cancelling the download closes the activity.
                AlertDialog alertDialog = new AlertDialog.Builder(context)
                        .setTitle("版本升级提示")
                        .setMessage("当前版本：" + currentName + "\n" + "发现新版本：" + versionName + "\n" + msg)
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                getNewVersion(context, downLoadUrl, true);
                            }
                        })
                        .create();
                alertDialog.setCancelable(false);
                alertDialog.show();
            } else {
                // The optional prompt passes finish=false, so cancelling the download leaves the
                // app usable.
                AlertDialog alertDialog = new AlertDialog.Builder(context)
                        .setTitle("版本升级提示")
                        .setMessage("当前版本：" + currentName + "\n" + "发现新版本：" + versionName + "\n" + msg)
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                getNewVersion(context, downLoadUrl, false);
                            }
                        })
                        .setPositiveButton("下次再说", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Nothing is recorded, so the next check prompts again.
                                dialog.cancel();
                            }
                        })
                        .create();
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
        } else {
            // An equal or lower server code means no update.
            if (flag) {
                ToastUtil.getInstance().showMsg("当前已是最新版本");
            }
        }
    }

    /**
     * Builds a non-cancellable progress dialog, then enqueues an OkDownload task tagged
     * "downloadAPK" that saves into folder, with MyDownLoadListener driving the views.
     */
    @SuppressLint("HandlerLeak")
    private void getNewVersion(final Context context, String downLoadUrl, boolean finish) {
        final String folder = Environment.getExternalStorageDirectory().getPath() + "/download/";

        View v = View.inflate(context, R.layout.wh_updata_version, null);
        final ProgressBar bar = (ProgressBar) v.findViewById(R.id.progressBar);
        final TextView tv_progress = (TextView) v.findViewById(R.id.tv_progress);
        final TextView tv_size = (TextView) v.findViewById(R.id.tv_size);
        final Button btnInstall = v.findViewById(R.id.btn_install);
        final Button btnCancel = v.findViewById(R.id.btn_cancel);
        // The range 0–100 matches the fraction * 100 that onProgress sets.
        bar.setMax(100);
        bar.setProgress(0);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);// 提示对话框
        builder.setView(v);
        final AlertDialog updataAlter = builder.create();
        updataAlter.setCancelable(false);
        updataAlter.show();
        // The attributes are changed after show(), sizing the dialog to 320×200 dp converted to
        // pixels.
        WindowManager.LayoutParams layoutParams = updataAlter.getWindow().getAttributes();
        layoutParams.width = BaseUtil.getInstance().dip2px(320, context);
        layoutParams.height = BaseUtil.getInstance().dip2px(200, context);
        updataAlter.getWindow().setAttributes(layoutParams);


        // 下载request
        OkDownload.request("downloadAPK", OkGo.get(downLoadUrl))
                .folder(folder)
                .save()
                .register(new MyDownLoadListener(bar, tv_progress, tv_size, btnInstall))
                .start();

        btnInstall.setOnClickListener(v1 -> {
            // apkPath stays null until onFinish of some download has run.
            if (apkPath != null) {
                SystemUtil.installApk(context, apkPath);
            } else {
                ToastUtil.getInstance().showMsg("");
            }

        });
        btnCancel.setOnClickListener(v12 -> {
            updataAlter.cancel();
            // removeAll(true) removes every OkDownload task, not only this one, and deletes their
            // files.
            OkDownload.getInstance().removeAll(true);
            // finish is true only on the forced path; the app is then closed rather than run on
            // the old version.
            if (finish && context instanceof Activity) {
                ((Activity) context).finish();
            }
        });
    }

    /**
     * An inner, non-static class, so it can reach the outer mContext; apkPath is static and
     * shared.
     */
    public class MyDownLoadListener extends DownloadListener {
        ProgressBar progressBar;
        TextView tvProgress, tvSize;
        Button btnInstall;

        MyDownLoadListener(ProgressBar progressBar, TextView tvProgress, TextView tvSize, Button btnInstall) {
            super("downListener");
            this.progressBar = progressBar;
            this.tvProgress = tvProgress;
            this.tvSize = tvSize;
            this.btnInstall = btnInstall;
        }

        /**
         * Does nothing at start or on error; after a failure the dialog stays open until the user
         * cancels it.
         */
        @Override
        public void onStart(Progress progress) {

        }

        @Override
        public void onProgress(Progress progress) {
            // fraction runs from 0 to 1; for example 0.4567 sets the bar to 45 and the text to
            // "45.67%".
            progressBar.setProgress((int) (progress.fraction * 100));
            DecimalFormat df = new DecimalFormat("0.00");
            // speed is cast to int and formatted by getSize, followed by a per-second suffix.
            String temp = df.format(progress.fraction * 100) + "%　" + BaseUtil.getInstance().getSize((int) progress.speed) + "/S";
            tvProgress.setText(temp);
            // The current and total sizes are cast to int before formatting.
            temp = BaseUtil.getInstance().getSize((int) progress.currentSize) + "/" + BaseUtil.getInstance().getSize((int) progress.totalSize);
            tvSize.setText(temp);

        }

        @Override
        public void onError(Progress progress) {

        }

        @Override
        public void onFinish(File file, Progress progress) {
            tvProgress.setText("100%");
            tvSize.setText("已完成");
            // Enables the button so the user can install again if the automatic install below is
            // dismissed.
            btnInstall.setEnabled(true);
            apkPath = file.getPath();
            // Installation starts right away, through the context of the latest check.
            SystemUtil.installApk(mContext, file.getPath());
        }

        @Override
        public void onRemove(Progress progress) {

        }


    }
}
