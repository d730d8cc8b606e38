package com.ixnodor.agent.app.mobile.events;

import com.ixnodor.agent.app.util.IxnodorTimer;

/**
 * A timed method call (type "nest_interactive"). The statics time the body of a thread: the woven
 * hook calls threadStart at the start of run() and threadEnd at its end, on the same thread.
 */
public class MInteractionEvent extends EventBase {
    public long startTimeMilli = 0;
    public long durationTimeMilli = 0;
    public String className = "";
    public String methodName = "";
    public long threadID = 0;
    public String threadName = "";
    public boolean threadType = false;
    public String eventType = "";
    public String viewClassName = "";

    private static final ThreadLocal<Long> threadStartMilli = new ThreadLocal<Long>();
    private static final ThreadLocal<String> threadObject = new ThreadLocal<String>();

    public static void threadStart() {
        threadStartMilli.set(IxnodorTimer.getIxnodorTimeMilli());
        threadObject.set(null);
    }

    /** As threadStart(), and remembers the class of the object whose run() is timed. */
    public static void threadStart(Object crash_object) {
        threadStart();
        if (crash_object != null) {
            threadObject.set(crash_object.getClass().getName());
        }
    }

    /**
     * Ends the timing started on this thread and stores it: className is the app's class
     * (local_className, or the class given to threadStart), methodName "run" and eventType the
     * system class it runs under (sys_className). Nothing is stored without a start.
     */
    public static void threadEnd(String local_className, String sys_className) {
        Long start = threadStartMilli.get();
        threadStartMilli.remove();
        String objectClass = threadObject.get();
        threadObject.remove();
        if (start == null) {
            return;
        }
        String cls = local_className;
        if ((cls == null || cls.equals("")) && objectClass != null) {
            cls = objectClass;
        }
        long duration = IxnodorTimer.getIxnodorTimeMilli() - start;
        MobileDispatcher.insertCommonEvent(start, duration < 0 ? 0 : duration,
                cls == null ? "" : cls.replace('/', '.'), "run",
                sys_className == null ? "" : sys_className.replace('/', '.'));
    }

    @Override
    public String toString() {
        return new Json()
                .num("startTimeMilli", startTimeMilli)
                .num("durationTimeMilli", durationTimeMilli)
                .str("className", className)
                .str("methodName", methodName)
                .num("threadID", threadID)
                .str("threadName", threadName)
                .bool("threadType", threadType)
                .str("eventType", eventType)
                .str("viewClassName", viewClassName)
                .str("ses_id", MSession.getSessionId())
                .toString();
    }
}
