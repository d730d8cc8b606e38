/*
 * Autofocus callback that, once focus reports back, queues message 222 to take the picture 300 ms
 * later, but only while preview is marked ready.
 */
package cn.org.bjca.signet.component.ocr.activity;

import android.hardware.Camera;

/**
 * 聚焦后延时拍照
 */
class FocusRetryCallback implements Camera.AutoFocusCallback {

    final CaptureIdCardActivity activity;

    FocusRetryCallback(CaptureIdCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {

        if (activity.previewReady) {
            activity.handler.sendEmptyMessageDelayed(222, 300);
        }

    }
}
