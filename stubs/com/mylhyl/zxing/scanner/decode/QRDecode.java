/* Stand-in for the zxingscanner library (com.mylhyl.zxing.scanner), not served by any registry: only the members the app calls. */
package com.mylhyl.zxing.scanner.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.client.result.ResultParser;
import com.mylhyl.zxing.scanner.OnScannerCompletionListener;

import java.util.EnumMap;
import java.util.Map;

/** Decodes a barcode (QR first) from an image file with zxing. */
public final class QRDecode {
    /** Images are sampled down until their longer side is at most this many pixels. */
    private static final int MAX_SIDE = 2048;

    private QRDecode() {
    }

    /**
     * Decodes the image at path on the calling thread and reports to the listener: the Result,
     * its ParsedResult and the decoded bitmap, or three nulls when the file cannot be read or holds
     * no code.
     */
    public static void decodeQR(String path, OnScannerCompletionListener listener) {
        Bitmap bitmap = path == null ? null : loadBitmap(path);
        Result result = bitmap == null ? null : decode(bitmap);
        if (listener == null) {
            return;
        }
        if (result == null) {
            listener.onScannerCompletion(null, null, null);
        } else {
            listener.onScannerCompletion(result, ResultParser.parseResult(result), bitmap);
        }
    }

    private static Bitmap loadBitmap(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(path, options);
    }

    private static Result decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);

        BinaryBitmap[] attempts = {
                new BinaryBitmap(new HybridBinarizer(source)),
                new BinaryBitmap(new GlobalHistogramBinarizer(source)),
                new BinaryBitmap(new HybridBinarizer(source.invert())),
        };
        for (BinaryBitmap attempt : attempts) {
            try {
                return reader.decodeWithState(attempt);
            } catch (NotFoundException e) {
                // try the next binarization
            } finally {
                reader.reset();
            }
        }
        return null;
    }
}
