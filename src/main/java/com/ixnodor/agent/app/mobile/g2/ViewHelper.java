package com.ixnodor.agent.app.mobile.g2;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.Window;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Views for the listener hook: which view a tap was on, and a picture of it. */
public class ViewHelper {
    private static final int JPEG_QUALITY = 60;
    private static final long DRAW_WAIT_MILLI = 2000;

    /**
     * The view among the hooked method's arguments. fromElement may name the argument's index
     * ("0", "1", ...); otherwise the first argument that is a View is taken, and a Dialog or
     * Activity argument stands for its window's decor view.
     */
    public static View getCurrentView(List<Object> paramList, String fromElement) {
        if (paramList == null || paramList.isEmpty()) {
            return null;
        }
        if (fromElement != null) {
            try {
                int index = Integer.parseInt(fromElement.trim());
                if (index >= 0 && index < paramList.size()) {
                    View v = asView(paramList.get(index));
                    if (v != null) {
                        return v;
                    }
                }
            } catch (NumberFormatException ignored) {
            }
        }
        for (Object o : paramList) {
            if (o instanceof View) {
                return (View) o;
            }
        }
        for (Object o : paramList) {
            View v = asView(o);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static View asView(Object o) {
        if (o instanceof View) {
            return (View) o;
        }
        Window w = null;
        if (o instanceof Dialog) {
            w = ((Dialog) o).getWindow();
        } else if (o instanceof Activity) {
            w = ((Activity) o).getWindow();
        }
        return w == null ? null : w.getDecorView();
    }

    /**
     * The view drawn into a bitmap, as base64 JPEG text ("" when it has no size). The drawing is
     * done on the main thread; a caller on another thread waits for it.
     */
    public static String getScreenImage(final View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return "";
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return draw(view);
        }
        final String[] result = {""};
        final CountDownLatch done = new CountDownLatch(1);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    result[0] = draw(view);
                } finally {
                    done.countDown();
                }
            }
        });
        try {
            done.await(DRAW_WAIT_MILLI, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ignored) {
        }
        return result[0];
    }

    private static String draw(View view) {
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, bos);
            return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
        } catch (Throwable t) {
            return "";
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }
}
