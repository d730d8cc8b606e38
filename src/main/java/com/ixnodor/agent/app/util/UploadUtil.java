package com.ixnodor.agent.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;

import com.ixnodor.agent.app.mobile.EventsHolder;

/** Conditions of the upload policy (free-send and WiFi-only modes of the server config). */
public class UploadUtil {
    /**
     * Free time: the user is not using the phone, i.e. the screen is off. Without a context it
     * does not count as free time.
     */
    @SuppressWarnings("deprecation")
    public static boolean isFreeTime() {
        try {
            Context context = EventsHolder.act;
            if (context == null) {
                return false;
            }
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (android.os.Build.VERSION.SDK_INT >= 20) {
                return !pm.isInteractive();
            }
            return !pm.isScreenOn();
        } catch (Exception e) {
            return false;
        }
    }

    /** True when the active network is WiFi. */
    @SuppressWarnings("deprecation")
    public static boolean isWifiNet(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (Exception e) {
            return false;
        }
    }
}
