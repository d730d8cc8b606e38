/*
 * Dismisses the dialog, then leaves the restart to LiveActivity.restartDetection; this listener
 * keeps only the activity reference.
 */
package cn.org.bjca.livecheckplugin.ui;

import android.content.DialogInterface;

/**
 * “重新检测”: 关闭失败提示并从准备页重新开始。
 */
class RetryClickListener implements DialogInterface.OnClickListener {

    final LiveActivity activity;

    RetryClickListener(LiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.restartDetection();
    }
}
