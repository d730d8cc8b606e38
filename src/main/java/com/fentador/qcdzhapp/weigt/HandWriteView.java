/*
 * Collects finger strokes into an offscreen ARGB bitmap the size of the view. While a finger
 * moves, the current stroke lives in path and onDraw paints it over the bitmap; on lift or cancel
 * the path is drawn into the bitmap through bitmapCanvas and reset. hasWrite records whether
 * anything was written and is cleared only by clearBitmap; saveBitmap writes the bitmap, not the
 * live path.
 */
package com.fentador.qcdzhapp.weigt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 手写签名板：手指书写的笔迹画在透明位图上，可清空或保存为 PNG。
 */
public class HandWriteView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final Path path = new Path();
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private float lastX;
    private float lastY;
    private boolean hasWrite;

    public HandWriteView(Context context) {
        this(context, null);
    }

    public HandWriteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HandWriteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                context.getResources().getDisplayMetrics()));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size would make createBitmap throw, so the old bitmap is kept.
        if (w <= 0 || h <= 0) return;
        Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas newCanvas = new Canvas(newBitmap);
        // Copies existing strokes into the new bitmap at the top-left, cropping them if the view
        // shrank, then frees the old one.
        if (bitmap != null) {
            newCanvas.drawBitmap(bitmap, 0, 0, null);
            bitmap.recycle();
        }
        bitmap = newBitmap;
        bitmapCanvas = newCanvas;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the gesture mid-stroke.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                path.reset();
                path.moveTo(x, y);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Curves toward the midpoint of the last and current points with the last point as
                // control, which smooths the line; from (0,0) to (10,20) the segment ends at
                // (5,10).
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
                hasWrite = true;
                break;
            case MotionEvent.ACTION_UP:
                // A tap with no move still sets hasWrite.
                path.lineTo(x, y);
                hasWrite = true;
                if (bitmapCanvas != null) bitmapCanvas.drawPath(path, paint);
                path.reset();
                break;
            // A cancelled stroke is kept on the bitmap but does not set hasWrite.
            case MotionEvent.ACTION_CANCEL:
                if (bitmapCanvas != null) bitmapCanvas.drawPath(path, paint);
                path.reset();
                break;
            default:
                return super.onTouchEvent(event);
        }
        invalidate();
        return true;
    }

    /**
     * 是否已书写
     */
    public boolean hasWrite() {
        return hasWrite;
    }

    /**
     * 清空笔迹
     */
    public void clearBitmap() {
        path.reset();
        // Erasing to transparent keeps the bitmap and its size, so no reallocation is needed.
        if (bitmap != null) bitmap.eraseColor(Color.TRANSPARENT);
        hasWrite = false;
        invalidate();
    }

    /**
     * 保存为 PNG 到 dir/name
     *
     * @return 是否保存成功
     */
    public boolean saveBitmap(String dir, String name) {
        // Returns false before the view has been sized, since no bitmap exists yet.
        if (bitmap == null) return false;
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) return false;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(folder, name));
            // PNG is lossless, so the quality value has no effect.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closes the stream on every path, including after a failed compress.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
