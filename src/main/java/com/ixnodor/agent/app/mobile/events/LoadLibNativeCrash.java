package com.ixnodor.agent.app.mobile.events;

import android.content.Context;
import android.os.Build;

import com.ixnodor.agent.app.log.CLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Java side of the native crash handler in libIxnodor.so (loaded by MobileDispatcher). The
 * library's handler, installed by {@link #nativeInit(String)}, writes the crash to the crash
 * file; the next start reads it back with {@link #insertFileData()}.
 *
 * <p>Crash file format (UTF-8 lines): 1 crash time in ms; 2 the session as
 * "setup&amp;&amp;start&amp;&amp;id" (as given by {@link #setJavaSession}); 3 "signal N [code]";
 * then one native stack frame per line.
 *
 * <p>Native methods the library has to provide: initCrashHandler(String crashFilePath) and
 * updateSession(int setup, long startMilli, String sessionId).
 */
public class LoadLibNativeCrash {
    private static final String TAG = "[IXNODOR]";
    private static final String CRASH_FILE = "nativeCrash.txt";
    private static final String FRAME_SPLIT = "||";

    private static volatile String crashFilePath;
    private static volatile boolean nativeReady = false;
    private static volatile int sessionSetup = 0;
    private static volatile long sessionStart = 0;
    private static volatile String sessionId = "";

    private static native void initCrashHandler(String crashFilePath);

    private static native void updateSession(int setup, long startMilli, String sessionId);

    public static void setNativeCrashFile(String path) {
        crashFilePath = path;
    }

    /** Installs the native handler, then hands it the current session. */
    public static synchronized void nativeInit(String path) {
        initCrashHandler(path);
        nativeReady = true;
        pushSession();
    }

    /** Keeps the session the native handler writes into the crash file. */
    public static synchronized void setJavaSession(int setup, long startMilli, String id) {
        sessionSetup = setup;
        sessionStart = startMilli;
        sessionId = (id == null ? "" : id);
        pushSession();
    }

    private static void pushSession() {
        if (!nativeReady) {
            return;
        }
        try {
            updateSession(sessionSetup, sessionStart, sessionId);
        } catch (Throwable t) {
            CLog.e(TAG, "Native session update failed : " + t.toString());
        }
    }

    private static File crashFile() {
        String path = crashFilePath;
        if (path != null) {
            return new File(path);
        }
        Context context = MobileDispatcher.mAPPContext;
        return context == null ? null : new File(context.getFilesDir(), CRASH_FILE);
    }

    /**
     * Reads the crash the last run left: {crash time, "signal N rest-of-crash", session}, or
     * null when there is none. A file that cannot be used is removed.
     */
    public static String[] insertFileData() {
        File file = crashFile();
        if (file == null || !file.exists() || file.length() == 0) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String time = reader.readLine();
            String session = reader.readLine();
            String signal = reader.readLine();
            if (time == null || session == null || signal == null) {
                deleteFileData();
                return null;
            }
            String[] sig = signal.trim().split("\\s+", 3);
            int signo;
            try {
                signo = Integer.parseInt(sig.length >= 2 ? sig[1] : "");
                Long.parseLong(time.trim());
            } catch (NumberFormatException e) {
                deleteFileData();
                return null;
            }
            StringBuilder crash = new StringBuilder("signal ").append(signo).append(' ');
            crash.append(sig.length >= 3 ? sig[2] : "");
            String line;
            while ((line = reader.readLine()) != null) {
                crash.append('\n').append(line);
            }
            return new String[]{time.trim(), crash.toString(), session.trim()};
        } catch (Exception e) {
            CLog.e(TAG, "Native crash file not read : " + e.toString());
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** The crash text after "signal N ": the signal code and the stack frames. */
    public static String handleNativeStack(String crash) {
        if (crash == null) {
            return "";
        }
        String[] parts = crash.split(" ", 3);
        return parts.length >= 3 ? parts[2] : crash;
    }

    /** The frames on one line, each trimmed and followed by "||". */
    public static String getNativeStack(String stack) {
        if (stack == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String frame : stack.split("\n")) {
            String f = frame.trim();
            if (!f.equals("")) {
                sb.append(f).append(FRAME_SPLIT);
            }
        }
        return sb.toString();
    }

    public static void deleteFileData() {
        File file = crashFile();
        if (file != null && file.exists()) {
            // The handler keeps writing to this path, so it is emptied rather than removed.
            try {
                new java.io.FileOutputStream(file, false).close();
            } catch (Exception e) {
                file.delete();
            }
        }
    }

    /** Linux signal numbers and names. */
    public static Map<Integer, String> getmSIG() {
        Map<Integer, String> sig = new HashMap<Integer, String>();
        sig.put(1, "SIGHUP");
        sig.put(2, "SIGINT");
        sig.put(3, "SIGQUIT");
        sig.put(4, "SIGILL");
        sig.put(5, "SIGTRAP");
        sig.put(6, "SIGABRT");
        sig.put(7, "SIGBUS");
        sig.put(8, "SIGFPE");
        sig.put(9, "SIGKILL");
        sig.put(10, "SIGUSR1");
        sig.put(11, "SIGSEGV");
        sig.put(12, "SIGUSR2");
        sig.put(13, "SIGPIPE");
        sig.put(14, "SIGALRM");
        sig.put(15, "SIGTERM");
        sig.put(16, "SIGSTKFLT");
        sig.put(31, "SIGSYS");
        return sig;
    }

    @SuppressWarnings("deprecation")
    public static String getCpuArchitecture() {
        if (Build.VERSION.SDK_INT >= 21 && Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0) {
            return Build.SUPPORTED_ABIS[0];
        }
        return Build.CPU_ABI;
    }
}
