/*
 * Shows a live back-camera preview on a SurfaceView and saves JPEG photos to a file. The first
 * layout pass records the view's width and height. When the surface is created, the first
 * back-facing camera is opened. prewCamera then picks a preview size from the view's proportions
 * and a picture size matched to that preview, and starts the preview. getPhoto, light and destory
 * all share mCamera and mParameters, so those calls work only after the surface has opened a
 * camera. The camera is stopped and released when the surface is destroyed.
 */
package com.obrilio.zsgs.weigt;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewTreeObserver;

import com.fentador.qcdzhapp.callback.MessageCallback;
import com.obrilio.zsgs.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Camera1View extends SurfaceView {
    /**
     * The camera opened in prewCamera. It stays null when the device has no back-facing camera,
     * and surfaceDestroyed and destory set it back to null.
     */
    private Camera mCamera;
    /**
     * The chosen preview size. getOutPicSize tries to match the picture size to it, so it must be
     * set first.
     */
    private Camera.Size prewSize;
    private Camera.Size baseSize;
    /**
     * The parameters applied at preview start, kept so light can change the flash mode without
     * reading them again.
     */
    private Camera.Parameters mParameters;
    /**
     * Recorded on the first layout pass. Camera sizes are landscape while the display is turned 90
     * degrees, so the size pickers compare viewWidth with a size's height.
     */
    private int viewHeight;
    private int viewWidth;

    public Camera1View(@NonNull Context context) {
        this(context,null);
    }

    public Camera1View(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public Camera1View(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        getHolder().setKeepScreenOn(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        // The holder callback opens the camera when the surface appears and releases it when the
        // surface goes away.
        getHolder().addCallback(new CameraHolderCallback());
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                viewHeight = getHeight();
                viewWidth = getWidth();
                LogUtil.e(String.format("控件尺寸，宽:%S，高:%s",viewWidth,viewHeight));
                // Removing the listener keeps the first measured size, so later layout changes
                // leave viewWidth and viewHeight as they were.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    class CameraHolderCallback  implements SurfaceHolder.Callback{

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            //获取摄像头的个数
            int numberOfCameras = Camera.getNumberOfCameras();
            if(numberOfCameras == 0){//无摄像头
                return;
            }
            // Only the first back-facing camera is used and front cameras are skipped. If no
            // camera faces back, the preview never starts.
            for(int i = 0;i<numberOfCameras;i++){
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(i,cameraInfo);
                if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK){
                    prewCamera(i,surfaceHolder);
                    break;
                }
            }
        }

        /**
         * Surface size changes are ignored, so the preview and picture sizes stay as chosen at
         * creation.
         */
        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            //Activity被挂起，资源释放
            if(mCamera!=null){
                mCamera.stopPreview();
                mCamera.release();
                // Setting mCamera to null keeps destory from touching the released camera.
                mCamera = null;
            }
        }
    }

    private void prewCamera(int cameraId,SurfaceHolder holder){
        mCamera = Camera.open(cameraId);
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.setDisplayOrientation(90);//默认情况下，camera的SurfaceTexture，WYSIWYG，is landscape orientation，转成竖屏显示
            // The preview size is picked before the picture size because getOutPicSize first looks
            // for a picture size equal to prewSize and takes its ratio from it.
            mParameters = mCamera.getParameters();
            //处理预览尺寸
            prewSize = getPreViewSize(mParameters.getSupportedPreviewSizes());
            //处理输出尺寸
            Camera.Size outPicSize = getOutPicSize(mParameters.getSupportedPictureSizes());
            mParameters.setPreviewSize(prewSize.width,prewSize.height);
            mParameters.setPictureSize(outPicSize.width,outPicSize.height);
            //处理自动聚焦
            for (String str: mParameters.getSupportedFocusModes()) {
                // Continuous-picture focus is set only when the camera lists it; otherwise the
                // default focus mode stays.
                if(str.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)){
                    mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    break;
                }
            }
            mParameters.setPictureFormat(ImageFormat.JPEG);
            // None of the choices above take effect until setParameters, and only then does the
            // preview start drawing into the holder.
            mCamera.setParameters(mParameters);
            mCamera.startPreview();//开始预览
        } catch (IOException e) {
            // An IOException from setPreviewDisplay skips the rest of the setup, so the camera
            // stays open but no sizes are applied and no preview starts.
            e.printStackTrace();
        }
    }

    /**
     * 根据控件尺寸决定尺寸大小
     * @param supportedPictureSizes
     * @return
     */
    private Camera.Size getOutPicSize(List<Camera.Size> supportedPictureSizes) {
        Camera.Size maxSize = supportedPictureSizes.get(0);//手机支持的最大输出
        Camera.Size minSize = supportedPictureSizes.get(supportedPictureSizes.size() - 1);//手机支持的最小输出
        //将支持的尺寸反转
        if(maxSize.width < minSize.width){
            // Sizes are put in descending width order, so each first-match loop below takes the
            // largest size that qualifies. This reorders the caller's list.
            Collections.reverse(supportedPictureSizes);
        }
        Camera.Size bestSize = null;
        // An exactly equal size is preferred so the saved picture has the preview's shape and
        // dimensions.
        if(null != prewSize){
            for(Camera.Size size:supportedPictureSizes){
                // This compares width and height, so a picture size equal to the preview size matches.
                if(prewSize.equals(size)) {
                    bestSize = size;
                    break;
                }
            }
        }
        double prewRadio = 0;
        int prewHeight = 0;
        double diff = 0.01;
        // prewCamera always sets prewSize first, so the preview's height/width ratio is used here;
        // for example, 1920x1080 gives 0.5625. prewHeight is only logged.
        if(null == prewSize){
            prewRadio = viewWidth/(double)viewHeight;
            prewHeight = viewWidth;
        }else {
            prewRadio = prewSize.height/(double)prewSize.width;
            prewHeight = prewSize.height;
        }
        LogUtil.e("预览高："+prewHeight);
        if(null == bestSize) {
            for (Camera.Size size : supportedPictureSizes) {
                int width = size.width;
                int height = size.height;
                double ratio = height / (double) width;
                // Example with viewWidth 1080 and ratio 0.5625: 4000x2250 has the right ratio but
                // its height is 1170 away, so it is skipped, while 1440x810 is only 270 away and
                // is taken.
                if (prewRadio == ratio && Math.abs(viewWidth - height) <= 360) {//比例相同且尺寸相差不太大
                    bestSize = size;
                    LogUtil.e("有完全契合尺寸：" + size.width + "，" + size.height);
                    break;
                }
                LogUtil.e(String.format("输出支持，宽：%s，高：%s", width, height));
            }
        }
        // The tolerance grows by 0.05 per pass, from 0.01 to 0.06, 0.11 and so on. If no size has
        // a height within 360 of viewWidth, the size with the closest height is used instead.
        if(null == bestSize){
            // Only a strictly closer height replaces closest, so a tie keeps the earlier, wider
            // size.
            Camera.Size closest = supportedPictureSizes.get(0);
            for(Camera.Size size : supportedPictureSizes){
                if(Math.abs(viewWidth-size.height) < Math.abs(viewWidth-closest.height)) closest = size;
            }
            if(Math.abs(viewWidth-closest.height) > 360) bestSize = closest;
        }
        // This loop always ends. bestSize can still be null here only when the closest height lies
        // within 360 of viewWidth, and the widening tolerance eventually admits that size's ratio.
        while(null == bestSize){
            LogUtil.e("选用的阀值:"+diff);
            for(Camera.Size size : supportedPictureSizes){
                int width = size.width;
                int height = size.height;
                double ratio = height/(double)width;
                if(Math.abs(prewRadio-ratio) <= diff && Math.abs(viewWidth-height) <= 360) {//比例相同且尺寸相差不太大
                    bestSize = size;
                    break;
                }
            }
            diff += 0.05;
        }
        LogUtil.e(String.format("输出选择，宽：%s，高：%s",bestSize.width, bestSize.height));
        return bestSize;
    }

    /**
     * 根据控件宽高比选取预览尺寸
     */
    private Camera.Size getPreViewSize(List<Camera.Size> supportedPreviewSizes) {
        Camera.Size maxSize = supportedPreviewSizes.get(0);//手机支持的最大输出
        Camera.Size minSize = supportedPreviewSizes.get(supportedPreviewSizes.size() - 1);//手机支持的最小输出
        //将支持的尺寸反转
        if(maxSize.width < minSize.width){
            Collections.reverse(supportedPreviewSizes);
        }
        Camera.Size bestSize = null;
        // A 1080x1920 view gives 0.5625, the same value as the height/width of a 1920x1080 camera
        // size.
        double prewRadio = viewWidth/(double)viewHeight;
        for(Camera.Size size : supportedPreviewSizes){
            int width = size.width;
            int height = size.height;
            double ratio = height/(double)width;
            // An exact pick needs the same ratio and a size height equal to viewWidth; for the
            // 1080-wide view above, 1920x1080 qualifies.
            if(prewRadio == ratio&&viewWidth == height) {//比例相同且尺寸一致
                bestSize = size;
                break;
            }
            LogUtil.e(String.format("预览支持，宽：%s，高：%s",width, height));
        }
        // The tolerance starts at 0.1 and widens by 0.01 per pass. The first size in descending
        // width order that is close enough in ratio and no wider than 1.2 times viewHeight wins;
        // for example, a view 1920 tall allows widths up to 2304.
        double diffRadio = 0.1;
        // The ratio test eventually passes for every size as the tolerance keeps widening, so the
        // width limit alone decides whether this loop can end.
        while(null == bestSize){
            LogUtil.e("选用的阀值:"+diffRadio);
            for(Camera.Size size : supportedPreviewSizes){
                int width = size.width;
                int height = size.height;
                double ratio = height/(double)width;
                if(Math.abs(prewRadio-ratio) < diffRadio &&width <= viewHeight*1.2) {//比例相近且尺寸相差不太大
                    bestSize = size;
                    break;
                }
            }
            diffRadio += 0.01;
        }
        LogUtil.e(String.format("预览选择，宽：%s，高：%s",bestSize.width, bestSize.height));
        return bestSize;
    }

    /**
     * Needs an open camera. The raw callback is null, so only the JPEG data is handled, in the
     * format set in prewCamera. It is written to path and replaces any file already there.
     */
    public void getPhoto(final String path, final MessageCallback<String,String> callback){
        mCamera.takePicture(
                new Camera.ShutterCallback() {
                    @Override
                    public void onShutter() {

                    }
                }
                , null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                        File file = null;
                        try {
                            file = new File(path);
                            // The stream is closed even if write throws.
                            FileOutputStream outStream = new FileOutputStream(file);
                            try {
                                outStream.write(data);
                                outStream.flush();
                            } finally {
                                outStream.close();
                            }
                            // Success is reported only after the stream has closed. Any
                            // IOException from opening, writing or closing leads to fail instead.
                            callback.success("拍照成功");
                        } catch (IOException e) {
                            e.printStackTrace();
                            callback.fail("拍照失败");
                        }
                    }
                });
    }

    public void light() {
        // Toggles between torch and off according to the current mode. TextUtils.equals treats a
        // null mode as not torch, so the next call turns the torch on. This needs the camera
        // opened by surfaceCreated.
        if(TextUtils.equals(mParameters.getFlashMode(), Camera.Parameters.FLASH_MODE_TORCH)){
            mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(mParameters);
        }else {
            mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            mCamera.setParameters(mParameters);
        }
    }

    public void destory() {
        if(mCamera != null){
            try {
                // The preview is restarted and the camera reconnected before release. reconnect
                // can throw IOException; when it does, release is skipped and mCamera keeps its
                // value.
                mCamera.startPreview();
                mCamera.reconnect();
                mCamera.release();
                mCamera = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
