/*
 * Draws a dimmed mask around a white rectangular frame whose bounds are fixed fractions of the
 * view's width and height.
 */
package cn.org.bjca.signet.component.ocr.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 取景框: 框外半透明遮罩，框为拍照后裁取证件图像的区域 (宽 10%~90%，高 25%~55%)。
 */
public class CaptureOverlayView extends View {

    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CaptureOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float left = width * 0.1f;
        float right = width * 0.9f;
        float top = height * 0.25f;
        float bottom = height * 0.55f;
        // The top and bottom bands span the full width, and the left and right pieces fill only
        // the space between them, so no area is dimmed twice. For example, a 1080x1920 view frames
        // x 108..972 and y 480..1056.
        canvas.drawRect(0, 0, width, top, maskPaint);
        canvas.drawRect(0, bottom, width, height, maskPaint);
        canvas.drawRect(0, top, left, bottom, maskPaint);
        canvas.drawRect(right, top, width, bottom, maskPaint);
        // A 4 px stroke centred on the frame edge, drawn after the mask so it appears on top.
        canvas.drawRect(left, top, right, bottom, framePaint);
    }
}
