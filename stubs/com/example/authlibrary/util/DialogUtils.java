/* Stand-in for the authlibrary real-name verification SDK (com.example.authlibrary, Yitu face check), a closed SDK not served by any registry: only the members the app calls. */
package com.example.authlibrary.util;

import android.app.ProgressDialog;
import android.content.Context;

/** One shared, non-cancelable wait dialog. */
public final class DialogUtils {
    private static ProgressDialog dialog;

    private DialogUtils() {
    }

    public static void showWaitDialog(Context context, String message) {
        dissmissWaitDialog();
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void dissmissWaitDialog() {
        ProgressDialog shown = dialog;
        dialog = null;
        if (shown != null && shown.isShowing()) {
            try {
                shown.dismiss();
            } catch (IllegalArgumentException e) {
                // Its window is already gone (the activity finished).
            }
        }
    }
}
