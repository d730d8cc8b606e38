/*
 * Carries one Activity lifecycle step and writes it as a JSON object keyed by the field names,
 * plus the session id.
 */
package com.ixnodor.agent.app.mobile.events;

/** One Activity lifecycle step and its duration in ms (type "nest_view_tracking"). */
public class MViewController extends EventBase {
    public String class_name = "";
    public long timestamp = 0;
    public long duration = 0;
    public String view_class = "";
    public String view_class_raw = "";
    public String view_event = "";
    public String view_event_raw = "";
    public String previous_class = "";
    public String method_name = "";
    public String page_name = "";

    @Override
    public String toString() {
        // ses_id is not a field: it is read from MSession.getSessionId() each time the text is
        // built, so the record takes the session current at that moment, or "" before the agent
        // has started.
        return new Json()
                .str("class_name", class_name)
                .num("timestamp", timestamp)
                .num("duration", duration)
                .str("view_class", view_class)
                .str("view_class_raw", view_class_raw)
                .str("view_event", view_event)
                .str("view_event_raw", view_event_raw)
                .str("previous_class", previous_class)
                .str("method_name", method_name)
                .str("page_name", page_name)
                .str("ses_id", MSession.getSessionId())
                .toString();
    }
}
