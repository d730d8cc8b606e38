/*
 * Tracks activity lifecycle calls to decide when an app session starts and ends, and writes one
 * session record per session. A session begins on construction, or on the first onCreate or
 * onStart after a reset. It ends when every tracked activity's last call is onStop. finishSession
 * then logs an MSession, inserts it into nest_sessions through MobileDispatcher and calls reset,
 * which makes the next lifecycle call open a new session. Times are kept on the IxnodorTimer clock
 * when it is synced; values taken before sync are flagged and later shifted by updateTime.
 */
package com.ixnodor.agent.app.mobile.events;

import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SessionObserver {

    /**
     * Static and shared by every instance: true once startedMilli is on the synced clock, false
     * while it still holds raw device time awaiting updateTime.
     */
    public static boolean isFlag = true;
    /**
     * Static; reset clears it so that the next onStart or onCreate opens a fresh session through
     * sessionInit.
     */
    public static boolean isInit = false;
    private long startedMilli = 0;
    private int isStartup = 0;
    /**
     * Keyed by dotted class name; holds only activities that reached onStart or onStop.
     */
    private Map<String, MAct> states = new HashMap();
    private static String session_id = "";
    private static Object lock = new Object();

    public SessionObserver() {
        sessionInit();
    }

    /**
     * startedMilli is 0 after reset, so between sessions this reports the current synced time
     * instead.
     */
    public long getSessionStartTime() {
        if (startedMilli > 0) {
            return startedMilli;
        } else {
            return IxnodorTimer.getIxnodorTimeMilli();
        }
    }

    /**
     * Inverted: reports 1 while isStartup is 0, so only the session finished before
     * setSessionStartup or the first finishSession counts as startup.
     */
    public int getSessionStartup() {
        if (isStartup == 0) {
            return 1;
        } else {
            return 0;
        }
    }

    public void setSessionStartup() {
        isStartup = 1;
    }

    public String getSessionId() {
        // Lazily creates an id when none is set; because the field is static, every instance hands
        // out the same id.
        if (session_id.isEmpty()) {
            session_id = StringUtil.getUniqueID();
        }

        return session_id;
    }

    public void finishSession() {
        // Without an active session there is nothing to record, so an onStop arriving after reset
        // writes no duplicate.
        if (!isInit) {
            return;
        }

        MSession session = new MSession();
        session.is_setup = getSessionStartup();
        // Set after reading the startup value, so every later session reports 0.
        isStartup = 1;
        session.startMilli = startedMilli;
        session.endMilli = IxnodorTimer.getIxnodorTimeMilli();
        if (session.startMilli <= 0) {
            long startMaxMilli = Long.MIN_VALUE;
            synchronized (states) {
                for (Map.Entry<String, MAct> entry : states.entrySet()) {
                    if (entry.getValue().startTimeMilli < startMaxMilli) {
                        startMaxMilli = entry.getValue().startTimeMilli;
                    }
                }
            }
            session.startMilli = startMaxMilli;

            // When no usable start is found, start falls back to end, giving a zero duration.
            if (session.startMilli <= 0) {
                session.startMilli = session.endMilli;
            }
        }

        // Clamp so start never lies after end; for example, start 5000 with end 4000 becomes start
        // 4000.
        if (session.endMilli < session.startMilli) {
            session.startMilli = session.endMilli;
        }

        session.durationMicro = Math.abs(session.endMilli - session.startMilli);
        // The record already holds its values, so clearing states and startedMilli here does not
        // change what is logged and inserted below.
        reset();
        CLog.i("[IXNODOR]", "Session Data : " + session.toString());
        MobileDispatcher.dbinsert(session.toString(), "nest_sessions", session, 0);
    }

    public void reset() {
        synchronized (states) {
            states.clear();
        }
        isInit = false;
        startedMilli = 0;
    }

    public void sessionInit() {
        if (!isInit) {
            CLog.i("[IXNODOR]", "session init.");

            session_id = StringUtil.getUniqueID();
            // Raw device time. When the timer is synced, subtracting getDiff moves it onto the
            // agent clock: device 10000 with diff 300 gives 9700.
            long nowMilli = System.currentTimeMillis();
            if (IxnodorTimer.isSynecd()) {
                isFlag = true;
                startedMilli = nowMilli - IxnodorTimer.getDiff();
                LoadLibNativeCrash.setJavaSession(getSessionStartup(), startedMilli, getSessionId());
            } else {
                // An unsynced start stays on device time, and isFlag false tells updateTime to
                // shift it later.
                isFlag = false;
                startedMilli = nowMilli;
            }
            isInit = true;
        }
    }

    public void addActivityEvent(String classname, String methodName) {
        long nowMilli = System.currentTimeMillis();
        // Normalizes slash-separated names so a/b/Main and a.b.Main share one entry.
        classname = classname.replace('/', '.');

        boolean isCheck = false;
        if (methodName.equals("onStart")) {
            isCheck = true;
            if (states.size() == 0 && !isInit) {
                sessionInit();
            }
        } else if (methodName.equals("onStop")) {
            isCheck = true;
        } else if (methodName.equals("onCreate")) {
            if (!isInit) {
                sessionInit();
            }
        }

        if (isCheck) {
            // An existing entry keeps its original start time; only its last method name changes.
            MAct set = states.get(classname);
            if (set == null) {
                synchronized (states) {
                    set = new MAct();
                    set.methodName = methodName;
                    states.put(classname, set);
                }
            } else {
                set.methodName = methodName;
                states.put(classname, set);
            }

            checkSessionFinished(methodName);
        }

    }

    /**
     * Ends the session only when the last call of every entry is onStop; for example, A at onStop
     * and B at onStart keep it open until B stops.
     */
    public void checkSessionFinished(String methodName) {
        if (methodName.equals("onStop")) {
            boolean isFinished = true; 
            synchronized (states) {
                Iterator<Map.Entry<String, MAct>> iterator = states.entrySet().iterator();
                while (iterator.hasNext()) {
                    if(!iterator.next().getValue().methodName.equals("onStop")){
                        isFinished = false;
                        break;
                    }
                }
            }
            
            if(isFinished){
                finishSession();
            }
        }
    }

    public void updateTime() {
        // The shift happens once: isFlag turns true, so a second call does not subtract getDiff
        // again.
        if (!isFlag) {
            if (startedMilli > 0) {
                isFlag = true;
                startedMilli -= IxnodorTimer.getDiff();
                LoadLibNativeCrash.setJavaSession(getSessionStartup(), startedMilli, getSessionId());
            }
        }

        if (!states.isEmpty()) {
            for (String key : states.keySet()) {
                MAct set = states.get(key);
                // The same one-time shift, applied to each activity record taken before the clock
                // synced.
                if (set.isFlag == false) {
                    synchronized (lock) {
                        set.isFlag = true;
                        set.startTimeMilli -= IxnodorTimer.getDiff();
                        states.put(key, set);
                    }
                }
            }
        }
    }

    /**
     * Per-activity record of the last lifecycle call and the time its entry was created. That time
     * is on the synced clock when possible; isFlag false marks raw device time still to be
     * shifted.
     */
    static class MAct {
        String methodName;
        boolean isFlag = false;
        long startTimeMilli;

        public MAct() {
            if (IxnodorTimer.isSynecd()) {
                isFlag = true;
                startTimeMilli = System.currentTimeMillis() - IxnodorTimer.getDiff();
            } else {
                startTimeMilli = System.currentTimeMillis();
                isFlag = false;
            }
        }
    }
}
