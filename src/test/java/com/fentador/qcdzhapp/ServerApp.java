package com.fentador.qcdzhapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fentador.qcdzhapp.base.QcdzhApplication;
import com.obrilio.zsgs.utils.SystemUtil;

import java.io.IOException;

import server.ReplacementServer;

/**
 * The app as the manifest names it, with its serverUrl setting pointed at a replacement server on
 * this machine before onCreate runs, as IpActivity would set it.
 */
public class ServerApp extends QcdzhApplication {
    public static ReplacementServer server;

    @Override
    public void onCreate() {
        server = new ReplacementServer(0);
        try {
            server.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        SystemUtil.setContext(this);
        SystemUtil.setSharedString("serverUrl", server.url());
        super.onCreate();
        // Runs the start-up configuration answer before a test runs, so it cannot land after (and
        // overwrite) a configuration the test sets itself.
        try {
            for (int i = 0; i < 250 && SystemUtil.getSharedString("config") == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onTerminate() {
        server.stop();
        super.onTerminate();
    }
}
