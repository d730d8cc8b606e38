/* Stand-in for the closed XinAn common library (com.seldebex.commonlibsinterface): its logger. */
package com.seldebex.commonlibsinterface.util;

import android.util.Log;

public final class LogUtil {

    private static final String TAG = "seldebex";

    private LogUtil() {
    }

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
