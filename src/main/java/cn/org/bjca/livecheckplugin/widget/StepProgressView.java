/*
 * Circular countdown view: a full light-gray track, a blue arc on top whose sweep is progress/max
 * of a full circle starting at twelve o'clock, and the progress number in the centre. setMax and
 * setProgress clamp their inputs and then request a redraw.
 */
package cn.org.bjca.livecheckplugin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * 动作倒计时圆环: 已走过的部分为灰色，剩余部分为蓝色，中间显示剩余秒数。
 */
public class StepProgressView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 1;
    private int progress;

    public StepProgressView(Context context) {
        super(context);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(0xff1e90ff);
        textPaint.setColor(0xff1e90ff);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMax(int max) {
        // Keeping max at 1 or more stops the sweep calculation in onDraw from dividing by zero.
        this.max = Math.max(1, max);
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped to the range 0..max; for example, with max 8, setProgress(10) stores 8 and
        // setProgress(-1) stores 0.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12;
        trackPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        textPaint.setTextSize(size / 3);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The stroke is centred on the arc's path, so pulling the radius in by a full stroke width
        // keeps it inside the view; for example, a 144 px square gives stroke 12, radius 60 and
        // text size 48.
        float r = size / 2 - stroke;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // Starts at -90 degrees, the top, and sweeps clockwise; for example, progress 3 of max 8
        // sweeps 135 degrees.
        canvas.drawArc(oval, -90, 360f * progress / max, false, progressPaint);
        // ascent is negative, so subtracting half of ascent+descent moves the baseline down and
        // centres the digits vertically.
        canvas.drawText(String.valueOf(progress), cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
