/*
 * Builds and immediately shows a modal loading dialog with a message, and closes it later.
 */
package com.obrilio.zsgs.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilio.zsgs.R;

public class LoadingUtils {
    public static Dialog createLoadingDialog(Context context, String msg) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // The view is inflated with no parent; the RelativeLayout found by id becomes the dialog's
        // content, sized to wrap its content.
        View v = inflater.inflate(R.layout.simple_loading_view, null);
        RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.dialog_loading_view);
        TextView tvMsg = (TextView) v.findViewById(R.id.simple_loading_view_text);
        tvMsg.setText(msg);
        Dialog loadingDialog = new Dialog(context, R.style.simple_progress_dialog_three_style);
        loadingDialog.setCancelable(true);// 可以用“返回键”取消
        // Touches outside do not dismiss it, only the back key does, so callers should still close
        // it through closeDialog.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        loadingDialog.show();
        return loadingDialog;
    }

    public static void closeDialog(Dialog loadingDialog) {
        // Does nothing for null or for a dialog that is not showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
