/* Stand-in for the iStyle PDF SDK (com.istyle.pdf), a closed SDK not served by any registry: only the members the app calls. */
package com.istyle.pdf.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.istyle.pdf.core.SPBoxEnum;
import com.istyle.pdf.core.SPDocument;
import com.istyle.pdf.core.SPRect;
import com.istyle.pdf.core.SPSignatureField;

/**
 * Page view. It cannot render PDF content: it draws the current page as a blank sheet with the
 * page's proportions, the signatures placed on that page (their picture, or their outline when
 * there is none) and "page n / count". A tap on the right half goes to the next page, on the left
 * half to the previous one.
 */
public class SPView extends View {
    private final SPDocument document;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int page;

    public SPView(Context context, SPDocument document) {
        super(context);
        this.document = document;
    }

    /** Shows the 0-based page (clamped to the document's pages). */
    public void goToPage(int page) {
        int count = document.getPageCount();
        this.page = Math.max(0, Math.min(page, count - 1));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        canvas.drawColor(Color.LTGRAY);
        float margin = 16;
        float textSize = 14 * getResources().getDisplayMetrics().density;
        float availW = w - 2 * margin;
        float availH = h - 3 * margin - textSize;
        if (availW <= 0 || availH <= 0) {
            return;
        }
        SPRect box = document.getPageBounds(page, SPBoxEnum.MEDIA);
        float pageW = box.width() > 0 ? box.width() : availW;
        float pageH = box.height() > 0 ? box.height() : availH;
        float scale = Math.min(availW / pageW, availH / pageH);
        float left = (w - pageW * scale) / 2;
        float top = margin;
        RectF sheet = new RectF(left, top, left + pageW * scale, top + pageH * scale);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawRect(sheet, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(sheet, paint);

        for (SPSignatureField field : document.getSignatureFields()) {
            if (field.page != page) {
                continue;
            }
            // PDF y grows upwards from the page's lower edge.
            RectF r = new RectF(sheet.left + Math.min(field.rect[0], field.rect[2]) * scale,
                    sheet.bottom - Math.max(field.rect[1], field.rect[3]) * scale,
                    sheet.left + Math.max(field.rect[0], field.rect[2]) * scale,
                    sheet.bottom - Math.min(field.rect[1], field.rect[3]) * scale);
            Bitmap picture = field.image == null ? null
                    : BitmapFactory.decodeByteArray(field.image, 0, field.image.length);
            if (picture != null) {
                canvas.drawBitmap(picture, null, r, null);
            } else {
                paint.setColor(field.isSigned() ? Color.RED : Color.GRAY);
                canvas.drawRect(r, paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        int count = document.getPageCount();
        canvas.drawText((count == 0 ? 0 : page + 1) + " / " + count, w / 2f, sheet.bottom + margin + textSize, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            goToPage(event.getX() > getWidth() / 2f ? page + 1 : page - 1);
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
