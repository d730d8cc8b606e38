/*
 * Carries one crash and writes it in two shapes that share the body() builder: toString adds the
 * session the crash belongs to, and toResetString leaves that part out.
 */
package com.ixnodor.agent.app.mobile.events;

/**
 * A crash (type "thread_breakdowns"): crash_type 1 is a Java crash, 2 a native one. The keys
 * match those CWUtil.getResetCrash and getMSessionFromCrash read back.
 */
public class MThreadBreakdown extends EventBase {
    public int crash_type = 0;
    public String cpu_arch = "";
    public long mem_free = 0;
    public int cpu_used = 0;
    public String crash_name = "";
    public String class_name = "";
    public String method_name = "";
    public String lineNum = "";
    public String native_track = "";
    public String track_details = "";
    public String target_name = "";
    public String event_tag = "";
    public String screenshot = "";
    public int is_thread_break = 0;
    public long collect_time = 0;
    public long timestamp = 0;
    public String session_id = "";
    /**
     * Copied from the session at crash time; toString writes these three under the MSession keys
     * s_set, s_st and s_et instead of their own names.
     */
    public int session_setup = 0;
    public long session_start = 0;
    public long session_end = 0;

    /**
     * Crash fields common to both shapes, ses_id first; a new crash field added here reaches both
     * texts.
     */
    private Json body() {
        return new Json()
                .str("ses_id", session_id)
                .str("class_name", class_name)
                .str("method_name", method_name)
                .str("lineNum", lineNum)
                .num("crash_type", crash_type)
                .str("cpu_arch", cpu_arch)
                .num("mem_free", mem_free)
                .num("cpu_used", cpu_used)
                .str("native_track", native_track)
                .str("track_details", track_details)
                .str("target_name", target_name)
                .str("event_tag", event_tag)
                .str("crash_name", crash_name)
                .str("screenshot", screenshot)
                .num("is_thread_break", is_thread_break)
                .num("timestamp", timestamp)
                .num("collect_time", collect_time);
    }

    @Override
    public String toString() {
        // Appends the session part to a fresh body(): with session_setup 1, session_start 1000 and
        // session_end 5000, the text ends with s_set 1, s_st 1000 and s_et 5000.
        return body()
                .num("s_set", session_setup)
                .num("s_st", session_start)
                .num("s_et", session_end)
                .toString();
    }

    /** The crash without its session part, as rebuilt by CWUtil.getResetCrash. */
    public String toResetString() {
        return body().toString();
    }
}
