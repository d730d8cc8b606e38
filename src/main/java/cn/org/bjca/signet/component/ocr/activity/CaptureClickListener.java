/*
 * Capture-button click handler: with a started preview and an open camera, it focuses at the
 * screen resolution and queues message 222 to take the picture 300 ms later.
 */
package cn.org.bjca.signet.component.ocr.activity;

import android.view.View;

/**
 * 拍照点击事件
 */
class CaptureClickListener implements View.OnClickListener {

    final CaptureIdCardActivity activity;

    CaptureClickListener(CaptureIdCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.previewStarted && activity.camera != null) {
            activity.focusAtPoint(activity.screenResolution, activity.myAutoFocusCallback);
            // With the flag cleared, further taps do nothing until preview is marked started
            // again.
            activity.previewStarted = false;
            activity.handler.sendEmptyMessageDelayed(222, 300);
        }
    }
}
