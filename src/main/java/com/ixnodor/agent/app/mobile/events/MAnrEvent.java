package com.ixnodor.agent.app.mobile.events;

/**
 * An ANR (type "nest_anr"). AnrListener escapes the quotes of the logcat, thread and trace texts
 * itself, so those are written as given (control characters only are escaped). "st" is the time
 * EventsDatasource reads back.
 */
public class MAnrEvent extends EventBase {
    public String anrID = "";
    public long submitTimeMilli = 0;
    public long mem_free = 0;
    public int cpu_used = 0;
    public String shortDesc = "";
    public String anrType = "";
    public String anrLogcat = "";
    public String allThread = "";
    public String anrThread = "";
    public String anrTrace = "";
    public String sn = "";
    public String rom = "";

    @Override
    public String toString() {
        return new Json()
                .str("anrID", anrID)
                .num("st", submitTimeMilli)
                .str("ses_id", MSession.getSessionId())
                .num("mem_free", mem_free)
                .num("cpu_used", cpu_used)
                .escaped("shortDesc", shortDesc)
                .str("anrType", anrType)
                .escaped("anrLogcat", anrLogcat)
                .escaped("allThread", allThread)
                .escaped("anrThread", anrThread)
                .escaped("anrTrace", anrTrace)
                .str("sn", sn)
                .str("rom", rom)
                .toString();
    }
}
