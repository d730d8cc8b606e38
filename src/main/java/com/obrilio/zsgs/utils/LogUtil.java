/*
 * Writes debug logs only when GsConfig.AREA equals one of the two test codes. Each entry is tagged
 * with the caller's file and line, and its message is prefixed with the caller's method name.
 */
package com.obrilio.zsgs.utils;

import android.text.TextUtils;
import android.util.Log;

import com.fentador.qcdzhapp.config.GsConfig;

public class LogUtil {
    /**
     * Stack depth of the caller of e or i, counting the frames from getStackTrace itself,
     * createLog and the logging method. Adding or removing a call layer between them shifts which
     * frame is read.
     */
    private static final int INDEX = 4;
    private static final String TEST_CODE1 = "001";
    private static final String TEST_CODE2 = "002";

    /**
     * Filled by createLog and read right after in e or i. Those methods are synchronized, so one
     * call's values are not overwritten by another's before use.
     */
    private static String methodName;
    private static int lineNumber;
    private static String className;

    public static synchronized void e(String msg) {
        if (!TextUtils.equals(GsConfig.AREA, TEST_CODE1) && !TextUtils.equals(GsConfig.AREA, TEST_CODE2)) {
            return;
        }
        StringBuffer stringBuffer = createLog();
        Log.e(stringBuffer.toString(), "=========" + methodName + "=========\t" + msg);
    }

    public static void e(String tag, String message) {
    }

    public static synchronized void i(String msg) {
        if (!TextUtils.equals(GsConfig.AREA, TEST_CODE1) && !TextUtils.equals(GsConfig.AREA, TEST_CODE2)) {
            return;
        }
        StringBuffer stringBuffer = createLog();
        Log.i(stringBuffer.toString(), "=========" + methodName + "=========\t" + msg);
    }

    private static void getBaaseInfo(StackTraceElement[] sts) {
        className = sts[INDEX].getFileName();
        methodName = sts[INDEX].getMethodName();
        lineNumber = sts[INDEX].getLineNumber();
    }

    private static StringBuffer createLog() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        getBaaseInfo(stackTrace);
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("(")
                .append(className)
                .append(":")
                .append(lineNumber)
                .append(")");
        return stringBuffer;
    }
}
