/*
 * Autofocus callback that cancels the camera's autofocus as soon as a focus attempt reports back,
 * whether it succeeded or not.
 */
package cn.org.bjca.signet.component.ocr.activity;

import android.hardware.Camera;

/**
 * 终止聚焦
 */
class CancelFocusCallback implements Camera.AutoFocusCallback {

    final CaptureIdCardActivity activity;

    CancelFocusCallback(CaptureIdCardActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        camera.cancelAutoFocus();
    }
}
