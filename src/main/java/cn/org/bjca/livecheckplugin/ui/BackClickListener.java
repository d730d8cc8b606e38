/*
 * Sends the button click through the activity's onKeyDown as a synthetic back key-down event, so
 * the button and the hardware back key share one code path.
 */
package cn.org.bjca.livecheckplugin.ui;

import android.view.KeyEvent;
import android.view.View;

/**
 * 返回按钮: 与返回键相同，回报用户取消 (errcode -2) 并关闭页面。
 */
class BackClickListener implements View.OnClickListener {

    final LiveActivity activity;

    BackClickListener(LiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
