/*
 * Shows a non-cancelable notice dialog with a single confirm button and runs the caller's callback
 * after the dialog is dismissed; one shared instance serves all callers.
 */
package com.fentador.qcdzhapp.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * 提示信息弹窗，点击确定后执行回调。
 */
public class MsgUtil {

    private static MsgUtil instance;

    private MsgUtil() {
    }

    public static synchronized MsgUtil getInstance() {
        if (instance == null) instance = new MsgUtil();
        return instance;
    }

    public void showDialog(Activity activity, String msg, final DialogCallBack callBack) {
        // A null or finishing activity gets no dialog, and its callback never runs.
        if (activity == null || activity.isFinishing()) return;
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The callback is optional; with a null callback the button just closes
                        // the dialog.
                        if (callBack != null) callBack.exectEvent();
                    }
                })
                .show();
    }

    public interface DialogCallBack {
        void exectEvent();
    }
}
