/*
 * Shutter callback that keeps a reference to the capture activity and does nothing when the
 * shutter fires.
 */
package cn.org.bjca.signet.component.ocr.activity;

import android.hardware.Camera;

class ActivityShutterCallback implements Camera.ShutterCallback {
    final CaptureIdCardActivity activity;

    ActivityShutterCallback(CaptureIdCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShutter() {
    }
}
