/*
 * Autofocus callback that keeps focusing by posting message 110: a failed focus always retries,
 * while successes are counted in num and re-trigger only while num stays at most 1.
 */
package cn.org.bjca.signet.component.ocr.activity;

import android.hardware.Camera;

/**
 * 聚焦计数回调
 */
class FocusCountCallback implements Camera.AutoFocusCallback{

    final CaptureIdCardActivity activity;

    FocusCountCallback(CaptureIdCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {

        if (success) {
            activity.num += 1;
            if (activity.num <= 1) {
                activity.handler.sendEmptyMessage(110);
            }
        } else {
            activity.handler.sendEmptyMessage(110);
        }

    }
}
