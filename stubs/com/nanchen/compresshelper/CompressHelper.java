/* Stand-in for CompressHelper (com.nanchen.compresshelper), not served by any registry: only the members the app calls. */
package com.nanchen.compresshelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Image compression: the image is decoded with sampling, turned upright from its EXIF orientation,
 * scaled down to at most maxWidth pixels wide and encoded as JPEG at the given quality.
 */
public class CompressHelper {
    private final Context context;
    private final float maxWidth;
    private final int quality;

    private CompressHelper(Context context, float maxWidth, int quality) {
        this.context = context;
        this.maxWidth = maxWidth;
        this.quality = quality;
    }

    /**
     * Writes the compressed JPEG to a new file in the cache directory and returns it. A file that
     * cannot be decoded or written is returned unchanged.
     */
    public File compressToFile(File file) {
        Bitmap bitmap = scaledBitmap(file);
        if (bitmap == null) {
            return file;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        File out = new File(context.getCacheDir(), base + "_" + System.currentTimeMillis() + ".jpg");
        OutputStream stream = null;
        try {
            stream = new FileOutputStream(out);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)) {
                return file;
            }
            stream.flush();
            return out;
        } catch (IOException e) {
            return file;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                    // nothing more to do
                }
            }
        }
    }

    /** Returns the compressed image (JPEG at the given quality, decoded again), or null if unreadable. */
    public Bitmap compressToBitmap(File file) {
        Bitmap bitmap = scaledBitmap(file);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes)) {
            return bitmap;
        }
        byte[] data = bytes.toByteArray();
        Bitmap compressed = BitmapFactory.decodeByteArray(data, 0, data.length);
        return compressed != null ? compressed : bitmap;
    }

    private Bitmap scaledBitmap(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        String path = file.getAbsolutePath();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int rotation = exifRotation(path);
        // The side that becomes the width after rotation is the one compared with maxWidth.
        int width = rotation % 180 == 0 ? bounds.outWidth : bounds.outHeight;
        int sample = 1;
        while (maxWidth > 0 && width / (sample * 2) >= maxWidth) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        if (rotation != 0) {
            matrix.postRotate(rotation);
        }
        int shownWidth = rotation % 180 == 0 ? bitmap.getWidth() : bitmap.getHeight();
        if (maxWidth > 0 && shownWidth > maxWidth) {
            float scale = maxWidth / shownWidth;
            matrix.postScale(scale, scale);
        }
        if (matrix.isIdentity()) {
            return bitmap;
        }
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    private static int exifRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static class Builder {
        private final Context context;
        private float maxWidth = 720f;
        private int quality = 80;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMaxWidth(float maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        /** JPEG quality, 0 to 100. */
        public Builder setQuality(int quality) {
            this.quality = Math.max(0, Math.min(100, quality));
            return this;
        }

        public CompressHelper build() {
            return new CompressHelper(context, maxWidth, quality);
        }
    }
}
