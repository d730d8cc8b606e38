/*
 * Camera checks built on the legacy Camera API; isCameraPermitted probes by actually opening a
 * camera.
 */
package cn.org.bjca.livecheckplugin.util;

import android.hardware.Camera;

/**
 * 相机检测
 */
@SuppressWarnings("deprecation")
public class DeviceUtil {

    /** 是否有指定朝向的摄像头 (Camera.CameraInfo.CAMERA_FACING_BACK=0 / CAMERA_FACING_FRONT=1) */
    public static boolean hasCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return true;
            }
        }
        return false;
    }

    /**
     * 能否打开摄像头: 未授权或摄像头被占用时打开失败。
     */
    public static boolean isCameraPermitted() {
        Camera camera = null;
        try {
            // Camera.open() with no id opens the first back-facing camera and returns null if
            // there is none, so a device with only a front camera reports false.
            camera = Camera.open();
            if (camera == null) {
                return false;
            }
            camera.getParameters();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (camera != null) {
                // Released in finally so the probe does not keep the camera from being opened
                // later for the real preview.
                camera.release();
            }
        }
    }
}
