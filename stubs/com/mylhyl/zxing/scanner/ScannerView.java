/* Stand-in for the zxingscanner library (com.mylhyl.zxing.scanner), not served by any registry: only the members the app calls. */
package com.mylhyl.zxing.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Scanner view without a camera: the camera preview is a device, so this view only draws a
 * viewfinder frame and keeps the preview state (onResume/onPause/restartPreviewAfterDelay).
 * {@link #deliverScannedText(String)} hands a decoded text to the listener the way a camera
 * frame would.
 */
public class ScannerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Runnable restart = new Runnable() {
        @Override
        public void run() {
            if (resumed) {
                previewing = true;
            }
        }
    };

    private ScannerOptions options = new ScannerOptions.Builder().build();
    private OnScannerCompletionListener listener;
    private boolean resumed;
    private boolean previewing;

    public ScannerView(Context context) {
        super(context);
    }

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScannerOptions(ScannerOptions options) {
        this.options = options == null ? new ScannerOptions.Builder().build() : options;
    }

    public void setOnScannerCompletionListener(OnScannerCompletionListener listener) {
        this.listener = listener;
    }

    /** Starts the (absent) preview: scanned texts are delivered from now on. */
    public void onResume() {
        removeCallbacks(restart);
        resumed = true;
        previewing = true;
    }

    /** Stops the preview: scanned texts are ignored until onResume. */
    public void onPause() {
        removeCallbacks(restart);
        resumed = false;
        previewing = false;
    }

    /** After a delivered scan the preview halts; this resumes scanning after delayMs. */
    public void restartPreviewAfterDelay(long delayMs) {
        removeCallbacks(restart);
        postDelayed(restart, delayMs);
    }

    /** True while resumed and not halted after a delivered scan. */
    private boolean isScanning() {
        return resumed && previewing;
    }

    /**
     * Hands text to the listener as if the camera had decoded a QR code holding it: a zxing Result,
     * its ParsedResult and a QR image of the text. Like a real preview, scanning then halts until
     * restartPreviewAfterDelay or onResume. Returns false (nothing delivered) while not scanning.
     */
    public boolean deliverScannedText(String text) {
        if (text == null || !isScanning()) {
            return false;
        }
        previewing = false;
        Result result = new Result(text, null, null, BarcodeFormat.QR_CODE);
        ParsedResult parsed = ResultParser.parseResult(result);
        Bitmap barcode = renderQr(text);
        playBeep();
        if (listener != null) {
            listener.onScannerCompletion(result, parsed, barcode);
        }
        return true;
    }

    private static Bitmap renderQr(String text) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0, hints);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private void playBeep() {
        if (options.getMediaResId() == 0) {
            return;
        }
        try {
            MediaPlayer player = MediaPlayer.create(getContext(), options.getMediaResId());
            if (player == null) {
                return;
            }
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();
        } catch (RuntimeException e) {
            // No sound output: the scan result still counts.
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(restart);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        int side = Math.min(w, h) * 2 / 3;
        int left = (w - side) / 2;
        int top = (h - side) / 2;
        canvas.drawColor(0xFF202020);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(2f, side / 100f));
        paint.setColor(Color.GREEN);
        canvas.drawRect(left, top, left + side, top + side, paint);
    }
}
