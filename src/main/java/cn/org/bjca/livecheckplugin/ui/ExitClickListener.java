/*
 * Dismisses the dialog first, then sends a synthetic back key-down to the activity's onKeyDown, so
 * leaving from the dialog follows the same path as the back key.
 */
package cn.org.bjca.livecheckplugin.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * “退出”: 关闭失败提示，与返回键相同，回报用户取消 (errcode -2) 并关闭页面。
 */
class ExitClickListener implements DialogInterface.OnClickListener {

    final LiveActivity activity;

    ExitClickListener(LiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
