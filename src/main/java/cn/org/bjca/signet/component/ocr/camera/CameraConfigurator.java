/*
 * Eager singleton that sets focus and flash modes on a Camera.Parameters object; the caller must
 * pass that object back to Camera.setParameters for the settings to take effect.
 */
package cn.org.bjca.signet.component.ocr.camera;

import android.hardware.Camera;

import java.util.List;

/**
 * 相机参数设置: 自动对焦、关闭闪光灯
 */
@SuppressWarnings("deprecation")
public class CameraConfigurator {

    private static final CameraConfigurator INSTANCE = new CameraConfigurator();

    private CameraConfigurator() {
    }

    public static CameraConfigurator getInstance() {
        return INSTANCE;
    }

    public void configure(Camera.Parameters parameters) {
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Each mode is set only if its supported list exists and contains it; either list may be
        // null, for example getSupportedFlashModes on a camera without a flash.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
    }
}
