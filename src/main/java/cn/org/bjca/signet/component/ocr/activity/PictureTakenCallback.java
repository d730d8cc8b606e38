/*
 * Picture callback that, when bytes arrive, marks preview ready again, clears isAutoFocusFlag,
 * stops preview and hands the bytes to the capture handler as message 333 for decoding and OCR.
 */
package cn.org.bjca.signet.component.ocr.activity;

import android.hardware.Camera;
import android.os.Message;

/**
 * 拍摄后回调
 */
class PictureTakenCallback implements android.hardware.Camera.PictureCallback {

    final CaptureIdCardActivity activity;

    PictureTakenCallback(CaptureIdCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {

        // With null data nothing happens and no 333 message is sent.
        if (data != null) {
            activity.previewReady = true;
            activity.isAutoFocusFlag = false;
            activity.camera.stopPreview();
            Message msg = Message.obtain();
            msg.what = 333;
            msg.obj = data;
            activity.handler.sendMessage(msg);
            activity.previewStarted = false;
        }
    }
}
