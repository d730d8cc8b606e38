/*
 * Static helpers for the capture camera: choosing a preview size, rotating a bitmap, and encoding
 * a bitmap as Base64 JPEG.
 */
package cn.org.bjca.signet.component.ocr.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * 预览尺寸与图像处理
 */
@SuppressWarnings("deprecation")
public class PreviewSizeUtil {

    /**
     * 选择与屏幕宽高比最接近的预览尺寸 (相机预览为横向，屏幕为竖向，故按长边/短边比较)，同比例取最大。
     */
    public static Point getBestPreviewSize(Camera camera, Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Long side divided by short side, so the ratio is the same whether the screen is upright
        // or sideways; for example, 1080x1920 gives about 1.778.
        double screenRatio = (double) Math.max(dm.widthPixels, dm.heightPixels)
                / Math.min(dm.widthPixels, dm.heightPixels);
        Camera.Size preview = camera.getParameters().getPreviewSize();
        List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) {
            // With no supported list, falls back to the current preview size.
            return new Point(preview.width, preview.height);
        }
        Camera.Size best = null;
        double bestDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double diff = Math.abs((double) size.width / size.height - screenRatio);
            // A size wins if its ratio is closer by more than 0.001, or if it is within 0.001 of
            // the best and larger in area. For example, against 1.778, 1280x720 and 1920x1080 tie
            // and 1920x1080 wins, while 640x480 at 1.333 loses.
            if (best == null || diff < bestDiff - 0.001
                    || (Math.abs(diff - bestDiff) <= 0.001 && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        return new Point(best.width, best.height);
    }

    public static Bitmap rotateBitmap(int degrees, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Returns a new filtered bitmap; a turn of 90 or 270 degrees swaps width and height.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** JPEG 编码后的 Base64 (无换行) */
    public static String toBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG quality 90 out of 100.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
