package com.ixnodor.agent.app.mobile.events;

/** App startup: agent start to the first onResume (type "nest_startups"); all values in ms. */
public class MStartup extends EventBase {
    public long startMilli = 0;
    public long endMilli = 0;
    public long durationMicro = 0;

    @Override
    public String toString() {
        return new Json()
                .num("startMilli", startMilli)
                .num("endMilli", endMilli)
                .num("duration", durationMicro)
                .str("ses_id", MSession.getSessionId())
                .toString();
    }
}
