/*
 * Camera preview on a SurfaceView that opens the camera only when two conditions both hold: a
 * caller has asked for preview through startPreview, and the drawing surface exists through
 * surfaceCreated. Whichever of the two happens second calls openCamera, so startPreview may run
 * before the view is laid out. surfaceDestroyed releases the camera but keeps previewWanted, so a
 * recreated surface reopens it; stopPreview clears the request and releases the camera.
 * orientation and previewMode are read only inside openCamera, so set them before the camera
 * opens.
 */
package cn.org.bjca.livecheckplugin.preview;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.org.bjca.livecheckplugin.util.LogUtil2;

/**
 * 相机预览。previewMode 为摄像头朝向 (1 前置, 0 后置)；startPreview 在预览面就绪后打开相机，
 * stopPreview 关闭并释放相机。
 */
@SuppressWarnings("deprecation")
public class PreviewView extends SurfaceView implements SurfaceHolder.Callback {

    private final String tag = LogUtil2.makeTag("PreviewView");
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    private int previewMode;
    /** 是否处于动作检测中 (检测由 SDK 完成，这里只记录状态) */
    private boolean detecting;
    private boolean surfaceReady;
    private boolean previewWanted;
    private Camera camera;

    public PreviewView(Context context) {
        super(context);
        // Registers for surface lifecycle callbacks; without this, surfaceReady never becomes true
        // and the camera never opens.
        getHolder().addCallback(this);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setPreviewMode(int previewMode) {
        this.previewMode = previewMode;
    }

    public void setDetecting(boolean detecting) {
        this.detecting = detecting;
    }

    public void startPreview() {
        previewWanted = true;
        if (surfaceReady) {
            openCamera();
        }
    }

    public void stopPreview() {
        previewWanted = false;
        releaseCamera();
    }

    private void openCamera() {
        // The camera is already open, so repeated calls do nothing instead of opening it a second
        // time.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open(cameraId());
            // Portrait turns the preview 90 degrees; any other orientation value uses 0.
            camera.setDisplayOrientation(orientation == Configuration.ORIENTATION_PORTRAIT ? 90 : 0);
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
        } catch (Exception e) {
            Log.e(tag, "open camera failed", e);
            // Releases whatever was opened before the failure and leaves camera null, so a later
            // startPreview or surfaceCreated can try again.
            releaseCamera();
        }
    }

    /** 与 previewMode 朝向一致的第一个摄像头，没有时用 0 号 */
    private int cameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            // facing is 0 for a back camera and 1 for a front camera, the same values previewMode
            // uses; for example, previewMode 1 picks the first front camera.
            if (info.facing == previewMode) {
                return i;
            }
        }
        return 0;
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // Cleared so that the null check in openCamera lets the camera be opened again.
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (previewWanted) {
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        releaseCamera();
    }
}
