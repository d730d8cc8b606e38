/*
 * Downloads the PDF for one sendMsgId from the server's getPdfView.action endpoint and shows it
 * inside a FrameLayout that the caller supplies, using the SPReaderViews viewer with a loading
 * dialog over the download. downLoadPdf turns the download Handler's message codes into
 * MessageCallback success or fail calls, and showPdf reacts by adding either the reader view or a
 * centred error text. The caller's callback only ever receives success: it gets the local file
 * path when the document opened, or the fixed text "PDF打开失败" on any failure, so callers must
 * compare the string to tell the two apart.
 */
package com.obrilio.zsgs.newsign.base;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.istyle.pdf.SPReaderViews;
import com.istyle.pdf.core.SPDocument;
import com.istyle.pdf.viewer.SPView;
import com.obrilio.zsgs.R;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.obrilio.zsgs.utils.LogUtil;
import com.obrilio.zsgs.utils.ToastUtil;
import com.fentador.qcdzhapp.weigt.LoadingDialog;

import org.jetbrains.annotations.NotNull;

public class SignUtil {


    /**
     * Call this from the main thread, because the dialog and views are created here and the
     * download Handler binds to the calling thread's Looper, so its messages come back to this
     * thread.
     */
    public void showPdf(@NotNull Context mContext, @NotNull String server, @NotNull String sendMsgId, @NotNull FrameLayout viewGroup, MessageCallback<String, String> callback) {
        LoadingDialog dialog = new LoadingDialog(mContext, "加载中");
        dialog.show();
        //下载pdf
        downLoadPdf(server, sendMsgId, new MessageCallback<String, String>() {
            @Override
            public void success(String s) {
                // The dialog is closed in both the success and fail branches, so it goes away
                // whether the file opens or not.
                if (dialog.isShowing()) dialog.dismiss();
                SPDocument mDoc = new SPDocument();
                // open returning 0 is the only case that is treated as a readable document; any
                // other code goes to the error text.
                if (mDoc.open(s) == 0) {
                    ViewGroup.LayoutParams params;
                    // The reader view is added to the caller's container and fills it, so anything
                    // already in that container stays underneath it.
                    SPReaderViews mReaderView = new SPReaderViews(mContext, mDoc);
                    SPView mView = mReaderView.showDocument();
                    //禁用工具栏
                    mReaderView.mToolbarVisible = false;
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    viewGroup.addView(mReaderView, params);
                    //PDF跳转指定页
                    mView.goToPage(0);
                    //pdf存储路径本地返回
                    callback.success(s);
                } else {
                    TextView text = new TextView(mContext);
                    text.setText("文件打开失败");
                    viewGroup.addView(text, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    text.setGravity(Gravity.CENTER);
                    // A file that fails to open is still reported through success, with a fixed
                    // message in place of a path.
                    callback.success("PDF打开失败");
                }
            }

            @Override
            public void fail(String s) {
                if (dialog.isShowing())dialog.dismiss();
                // The download error is shown as a toast, while the container gets the localized
                // download-failure text.
                ToastUtil.getInstance().showMsg(s);
                TextView text = new TextView(mContext);
                text.setText(mContext.getString(R.string.zsgs_pdf_download_fail));
                viewGroup.addView(text, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                text.setGravity(Gravity.CENTER);
                callback.success("PDF打开失败");
            }
        });
    }


    private void downLoadPdf(String server, String sendMsgId, MessageCallback<String, String> callback) {
        // The URL is built by plain concatenation, so server S and id 42 give
        // S/getPdfView.action?sendMsgId=42, with no encoding of the id.
        String pdfUrl = server + "/getPdfView.action?sendMsgId=" + sendMsgId;
        // The file name is the current time in milliseconds, so each call saves under a new name.
        // Handler codes are 0 for done with "path", 1 for progress and 2 for failure with "value".
        AppUtils.getInstance().downLoadFile("" + System.currentTimeMillis(), pdfUrl, new Handler(message -> {
            switch (message.what) {
                case 0:
                    callback.success(message.getData().getString("path"));
                    break;

                case 1:
                    // Progress messages are only logged and never reach the callback, so one
                    // download gives many log lines but a single success or fail.
                    LogUtil.e("下载进度：" + message.getData().getString("progress"));
                    break;

                case 2:
                    String msg = message.getData().getString("value");
                    LogUtil.e("下载失败：" + msg);
                    callback.fail(msg);
                    break;

                default:
                    // Any code other than 0, 1 or 2 is also reported as a failure, with a generic
                    // message.
                    callback.fail("下载异常");
                    break;
            }
            // Returning true marks every message as handled here.
            return true;
        }));
    }
}
