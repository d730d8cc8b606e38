/*
 * Sizes an ImageView to a given width, with a height that keeps the image's aspect ratio, then
 * shows a drawable resource or a file.
 */
package com.obrilio.zsgs.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class ImageUtil {

    public static void showImage(Context context, int screeanWidth,
                                 ImageView imageView, int resId) {
        // inJustDecodeBounds reads only the dimensions, so no bitmap is allocated for the
        // measurement. The height is width times outHeight over outWidth: a 400 by 300 image at
        // width 1080 gets height 810. The int casts then drop any fraction.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, opts);
        float screenWidth = screeanWidth;
        float scale = opts.outHeight / (opts.outWidth * 1.0f);
        float screenHeight = screenWidth * scale;
        // Layout params are replaced only under a RelativeLayout or LinearLayout parent; under any
        // other parent the view keeps its current size.
        if (imageView.getParent() instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) screenWidth, (int) screenHeight);
            imageView.setLayoutParams(params);
        } else if (imageView.getParent() instanceof LinearLayout) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) screenWidth, (int) screenHeight);
            imageView.setLayoutParams(params);
        }
        imageView.setImageResource(resId);
    }

    public static void showImage(int screeanWidth,
                                 ImageView imageView, String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        float screenWidth = screeanWidth;
        float scale = opts.outHeight / (opts.outWidth * 1.0f);
        float screenHeight = screenWidth * scale;
        if (imageView.getParent() instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) screenWidth, (int) screenHeight);
            imageView.setLayoutParams(params);
        } else if (imageView.getParent() instanceof LinearLayout) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) screenWidth, (int) screenHeight);
            imageView.setLayoutParams(params);
        }
        // The first decode returned no bitmap because only bounds were read, so the file is
        // decoded again in full here.
        bitmap = BitmapFactory.decodeFile(path);
        imageView.setImageBitmap(bitmap);
    }
}
