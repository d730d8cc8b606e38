package com.ixnodor.agent.app.mobile.events;

/** A user action: a tap on a view, a WebView click, or the startup mark (type "nest_event_tracking"). */
public class MUserEvent extends EventBase {
    /** Tag of the latest user action, for records made after it. */
    public static volatile String globalEventTag = "";
    /** The latest user action. */
    public static volatile MUserEvent globalUserEvent;

    public String event_type = "";
    public long timestamp = 0;
    public String action_name = "";
    public String action_tile = "";
    public String event_tag = "";
    public String sender_name = "";
    public String superview_name = "";
    public String target_name = "";
    public String link_url = "";

    @Override
    public String toString() {
        return new Json()
                .str("event_type", event_type)
                .num("timestamp", timestamp)
                .str("action_name", action_name)
                .str("action_tile", action_tile)
                .str("event_tag", event_tag)
                .str("sender_name", sender_name)
                .str("superview_name", superview_name)
                .str("target_name", target_name)
                .str("link_url", link_url)
                .str("ses_id", MSession.getSessionId())
                .toString();
    }
}
