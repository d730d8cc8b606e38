package com.ixnodor.agent.app.mobile.events;

/**
 * One app session (type "nest_sessions"). The keys match those CWUtil.getMSessionFromCrash reads
 * back: s_set, s_st, s_et, ses_id.
 */
public class MSession extends EventBase {
    public int is_setup = 0;
    public long startMilli = 0;
    public long endMilli = 0;
    public long durationMicro = 0;
    public String session_id = "";

    /** Id of the current session, "" before the agent has started. */
    public static String getSessionId() {
        return MobileDispatcher.getSessionId();
    }

    @Override
    public String toString() {
        return new Json()
                .num("s_set", is_setup)
                .num("s_st", startMilli)
                .num("s_et", endMilli)
                .num("s_dur", durationMicro)
                .str("ses_id", session_id == null || session_id.equals("") ? getSessionId() : session_id)
                .toString();
    }
}
