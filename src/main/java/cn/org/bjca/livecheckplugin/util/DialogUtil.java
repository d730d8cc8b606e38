/*
 * Builds an alert dialog with two buttons and shows it for an activity.
 */
package cn.org.bjca.livecheckplugin.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 提示对话框
 */
public class DialogUtil {

    /**
     * 显示不可取消的提示框: 确认按钮文字为 btn，另有“退出”按钮。
     */
    public static AlertDialog showDialog(Activity activity, String msg, String btn,
                                         DialogInterface.OnClickListener confirmListener,
                                         DialogInterface.OnClickListener exitListener) {
        // The dialog cannot be cancelled, so neither the back key nor a touch outside dismisses
        // it; the user must press one of the two buttons.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(btn, confirmListener)
                .setNegativeButton("退出", exitListener)
                .create();
        // Skips show() when the activity is finishing; the caller gets the dialog object back
        // either way.
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }
}
