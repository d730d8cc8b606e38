package com.fentador.qcdzhapp;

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
    }

    @Override
    public void onTerminate() {
        server.stop();
        super.onTerminate();
    }
}
