package com.fentador.qcdzhapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/** Runs the main looper for a while, so answers arriving on the app's network threads are handled. */
public final class MainLooper {

    private MainLooper() {
    }

    public static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
