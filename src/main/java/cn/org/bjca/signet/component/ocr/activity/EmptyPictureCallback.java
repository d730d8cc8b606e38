/*
 * Picture callback that ignores what it is given; neither the image bytes nor the camera are used.
 */
package cn.org.bjca.signet.component.ocr.activity;

import android.hardware.Camera;

/**
 * 空白回调
 */
class EmptyPictureCallback implements Camera.PictureCallback {

    final CaptureIdCardActivity activity;

    EmptyPictureCallback(CaptureIdCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {

    }
}
