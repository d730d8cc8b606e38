/*
 * Installs itself once as the process-wide default handler, wrapping whichever handler was there
 * before. On a crash it stores a breakdown record if collection is enabled, then finishes the
 * session, then passes the exception on. The record is built from the innermost cause, and it adds
 * a snapshot of shared state taken from other classes' static fields: CPU use, free memory, the
 * current view and the session ids.
 */
package com.ixnodor.agent.app.intercept;

import android.os.Looper;

import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.AndroidCpuMemMonitor;
import com.ixnodor.agent.app.mobile.EventsHolder;
import com.ixnodor.agent.app.mobile.events.LoadLibNativeCrash;
import com.ixnodor.agent.app.mobile.events.MThreadBreakdown;
import com.ixnodor.agent.app.mobile.events.MUserEvent;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.util.CWUtil;
import com.ixnodor.agent.app.util.IxnodorTimer;

/**
 * The Java crash handler. It records an uncaught exception as a "thread_breakdowns" event
 * (crash_type 1) when the server config collects crashes, ends the session, and then hands the
 * exception to the handler that was installed before, so the app still ends as it would have.
 */
public class InterceptHelper implements Thread.UncaughtExceptionHandler {
    /**
     * Stops a second install. Without it, the new handler would wrap this one and each crash would
     * be handled twice.
     */
    private static volatile boolean installed = false;

    private final Thread.UncaughtExceptionHandler previous;

    private InterceptHelper(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    public static synchronized void handleException() {
        if (installed) {
            return;
        }
        // The current default is captured before it is replaced so it can be chained; it may be
        // null.
        Thread.setDefaultUncaughtExceptionHandler(new InterceptHelper(Thread.getDefaultUncaughtExceptionHandler()));
        installed = true;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            // CWUtil.isCollect(1) decides whether this crash is stored. Session handling runs
            // either way.
            if (CWUtil.isCollect(1)) {
                MThreadBreakdown tb = breakdown(thread, ex);
                // Crash events are written to preferences at once, before the process ends.
                MobileDispatcher.dbinsert(tb.toString(), "thread_breakdowns", tb, 0);
            }
            if (MobileDispatcher.sessionObserver != null) {
                MobileDispatcher.sessionObserver.finishSession();
            }
        } catch (Throwable t) {
            // Throwable is caught, not just Exception, so even an Error raised while recording
            // cannot stop the delegation below.
            CLog.e("[IXNODOR]", "Crash not recorded : " + t.toString());
        }
        // Sits outside the try, so the earlier handler always gets the original exception. When no
        // earlier handler exists, the method just returns.
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }

    private static MThreadBreakdown breakdown(Thread thread, Throwable ex) {
        Throwable root = ex;
        // Walks getCause to the innermost throwable, stopping on a cause that points to itself.
        // For example, a RuntimeException wrapping an IOException wrapping a NullPointerException
        // gives the NullPointerException as root.
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        MThreadBreakdown tb = new MThreadBreakdown();
        tb.crash_type = 1;
        tb.crash_name = root.getClass().getName();
        // The root's top frame is taken as the throw site. An empty trace leaves the class, method
        // and line unset.
        StackTraceElement[] stack = root.getStackTrace();
        if (stack != null && stack.length > 0) {
            tb.class_name = stack[0].getClassName();
            tb.method_name = stack[0].getMethodName();
            tb.lineNum = String.valueOf(stack[0].getLineNumber());
        }
        StringBuilder details = new StringBuilder(CWUtil.getStackFromThrowable(ex));
        // The root's trace is appended only when it differs from ex, so a crash with no cause is
        // not written twice.
        if (root != ex) {
            details.append("Caused by: ").append(CWUtil.getStackFromThrowable(root));
        }
        tb.track_details = details.toString();
        tb.cpu_arch = LoadLibNativeCrash.getCpuArchitecture();
        tb.mem_free = EventsHolder.freeMem();
        tb.cpu_used = AndroidCpuMemMonitor.cpuUsedPercent.get();
        tb.target_name = MobileDispatcher.currViewClassName;
        tb.event_tag = MUserEvent.globalEventTag == null ? "" : MUserEvent.globalEventTag;
        // 1 when the crash broke the main (UI) thread.
        tb.is_thread_break = (thread == Looper.getMainLooper().getThread()) ? 1 : 0;
        tb.collect_time = IxnodorTimer.getIxnodorTimeMilli();
        tb.timestamp = tb.collect_time;
        if (MobileDispatcher.sessionObserver != null) {
            tb.session_id = MobileDispatcher.sessionObserver.getSessionId();
            tb.session_setup = MobileDispatcher.sessionObserver.getSessionStartup();
            tb.session_start = MobileDispatcher.sessionObserver.getSessionStartTime();
        }
        // The session is taken to end at the moment of the crash.
        tb.session_end = tb.collect_time;
        return tb;
    }
}
