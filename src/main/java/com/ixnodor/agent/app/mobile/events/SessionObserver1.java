/*
 * Second session tracker, which dates a session's end by the latest lifecycle event it has
 * recorded. addActivityLifecycleEvent restarts the session clock on the first onStart with nothing
 * tracked, or on a first-launch onCreate. It records each class's latest call and time, and on
 * onStop it calls finishSession once no activity is left in onStart. finishSession builds an
 * MSession, logs it, inserts it into nest_sessions and resets the state. Times taken before
 * IxnodorTimer syncs are flagged and shifted by updateTime. The id and isFlag are static and
 * shared across instances.
 */
package com.ixnodor.agent.app.mobile.events;

import android.content.Context;

import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class SessionObserver1 {

    /**
     * Static: false while startedMilli still holds unsynced device time, so updateTime knows to
     * shift it.
     */
    public static boolean isFlag = true;
    private long startedMilli = 0;
    private int isStartup = 0;
    private Map<String, ActivityRecord> states = new HashMap();
    private static String session_id = "";
    private static Object lock = new Object();

    /**
     * Latest lifecycle call of one activity and when it happened; unlike MAct, the timestamp is
     * refreshed on every recorded call. toString yields just the method name.
     */
    static class ActivityRecord {

        String methodName;
        boolean isFlag = false;
        long timestampMilli;

        @Override
        public String toString() {
            return methodName;
        }
    };

    public SessionObserver1() {
        // reset sets startedMilli again, so the constructor ends with reset's value.
        startedMilli = IxnodorTimer.getIxnodorTimeMilli();
        reset();

        session_id = StringUtil.getUniqueID();
    }

    public long getSessionStartTime() {
        return startedMilli;
    }

    /**
     * Returned as is: 1 only after a first-launch onCreate or setSessionStartup, and reset puts it
     * back to 0.
     */
    public int getSessionStartup() {
        return isStartup;
    }

    public void setSessionStartup() {
        isStartup = 1;
    }

    public String getSessionId() {
        if (session_id.isEmpty()) {
            session_id = StringUtil.getUniqueID();
        }

        return session_id;
    }

    public void finishSession() {
        synchronized (states) {
            // With no recorded activities there is no session to write.
            if (states.size() == 0) {
                return;
            }
        }
        MSession session = new MSession();
        session.is_setup = isStartup;
        session.startMilli = startedMilli;

        // End is the latest timestamp across records; records at 1000 and 4000 give an end of
        // 4000.
        long endMaxMilli = Long.MIN_VALUE;
        synchronized (states) {
            for (Map.Entry<String, ActivityRecord> entry : states.entrySet()) {
                if (entry.getValue().timestampMilli > endMaxMilli) {
                    endMaxMilli = entry.getValue().timestampMilli;
                }
            }
        }
        
        session.endMilli = endMaxMilli;
        // Clamp so the written start never lies after the written end.
        if(session.endMilli<session.startMilli){
            session.startMilli = session.endMilli;
        }
        
        // Absolute gap between the latest record and startedMilli: a start of 2000 and an end of
        // 4000 give 2000.
        session.durationMicro = Math.abs(endMaxMilli - startedMilli);
        reset();
        CLog.i("[IXNODOR]", "Session Data : " + session.toString());
        MobileDispatcher.dbinsert(session.toString(), "nest_sessions", session, 0);
    }

    public void reset() {
        synchronized (states) {
            states.clear();
        }
        isFlag = true;
        isStartup = 0;
        // A reset session takes the current synced time as a provisional start until the next
        // onStart or first-launch onCreate replaces it.
        startedMilli = IxnodorTimer.getIxnodorTimeMilli();
    }
    
    public void addActivityLifecycleEvent(Context context, boolean isStartApp_first, String classname, String methodName, long timestampMilli_dontuse) {
        long nowMilli = System.currentTimeMillis();
        classname = classname.replace('/', '.');

        boolean isCheck = false;
        if (methodName.equals("onStart")) {
            isCheck = true;
            // The first onStart with nothing tracked opens a new session with a fresh id and start
            // time.
            if (states.size() == 0) {
                session_id = StringUtil.getUniqueID();
                
                if (IxnodorTimer.isSynecd()) {
                    isFlag = true;
                    startedMilli = nowMilli - IxnodorTimer.getDiff();
                    LoadLibNativeCrash.setJavaSession(isStartup, startedMilli, getSessionId());
                } else {
                    isFlag = false;
                    startedMilli = nowMilli;
                }
            }
        } else if (methodName.equals("onStop")) {
            isCheck = true;
        } else if (methodName.equals("onCreate")) {
            // Only the app's first-launch onCreate is tracked; it marks the session as startup and
            // restarts its clock.
            if (isStartApp_first) 
            {
                isStartup = 1;
                isCheck = true;

                if (IxnodorTimer.isSynecd()) {
                    isFlag = true;
                    startedMilli = nowMilli - IxnodorTimer.getDiff();
                    LoadLibNativeCrash.setJavaSession(isStartup, startedMilli, getSessionId());
                } else {
                    isFlag = false;
                    startedMilli = nowMilli;
                }
            }
        }

        if (isCheck) {
            // An existing record is reused, and its time is overwritten on every recorded call.
            ActivityRecord set = states.get(classname);
            if (set == null) {
                set = new ActivityRecord();
            }

            set.methodName = methodName;

            synchronized (states) {
                // Synced time is device time minus getDiff; otherwise the raw time is kept and
                // flagged for updateTime.
                if (IxnodorTimer.isSynecd()) {
                    set.isFlag = true;
                    set.timestampMilli = nowMilli - IxnodorTimer.getDiff();
                } else {
                    set.timestampMilli = nowMilli;
                    set.isFlag = false;
                }

                states.put(classname, set);
            }

            if (methodName.equals("onStop")) {
                boolean isState = true;
                synchronized (states) {
                    for (Map.Entry entry : states.entrySet()) {
                        // Entries still at onCreate are relabelled onStop so they do not hold the
                        // session open, while an entry at onStart does. Replacing the value of an
                        // existing HashMap key is not a structural change, so the iteration
                        // continues. For example, Splash at onCreate and Main just stopped: Splash
                        // becomes onStop and the session finishes.
                        if (!((ActivityRecord) entry.getValue()).methodName.equals("onStop")) 
                        {
                            // an activity still at onCreate is counted as stopped
                            if(((ActivityRecord) entry.getValue()).methodName.equals("onCreate"))
                            {
                                ActivityRecord irec = states.get(entry.getKey());
                                if(irec != null)
                                {
                                    irec.methodName = "onStop";
                                    states.put((String) entry.getKey(), irec);
                                }   
                            }
                            else
                            {
                                isState = false;
                                break;
                            }
                        }
                    }
                }

                if (isState) {
                    finishSession();
                }
            }
        }
    }

    public void updateTime() {
        // Nothing is shifted while states is empty, so a start taken before sync stays raw until
        // some activity is recorded.
        if (!states.isEmpty()) {
            if (startedMilli > 0) {
                if (isFlag == false) {
                    isFlag = true;
                    // The shift happens once: setting isFlag stops a repeat subtraction, and the
                    // corrected start is then passed to the native crash layer.
                    startedMilli -= IxnodorTimer.getDiff();
                    LoadLibNativeCrash.setJavaSession(isStartup, startedMilli, getSessionId());
                }
            }

            for (String key : states.keySet()) {
                ActivityRecord set = states.get(key);
                // Each record taken before sync is shifted once onto the agent clock.
                if (set.isFlag == false) {
                    synchronized (lock) {
                        set.isFlag = true;
                        set.timestampMilli -= IxnodorTimer.getDiff();
                        states.put(key, set);
                    }
                }

            }
        }
    }
}
