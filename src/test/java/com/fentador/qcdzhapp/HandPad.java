/*
 * Writes a single touch stroke on the pad view by giving the pad a size and position itself, then
 * sending it a down event and an up event.
 */
package com.fentador.qcdzhapp;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** Writes one stroke on a screen's hand-writing pad (R.id.hand_view), laid out at 300 x 200. */
public final class HandPad {

    private HandPad() {
    }

    public static void stroke(Activity activity) {
        View pad = activity.findViewById(R.id.hand_view);
        // Gives the pad its 300 x 200 bounds without a layout pass, so both touch points fall
        // inside it.
        pad.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        pad.layout(0, 0, 300, 200);
        long t = SystemClock.uptimeMillis();
        // Both events share the down time t; the up comes 10 ms later, at the far point 200, 150.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 200, 150, 0));
    }
}
