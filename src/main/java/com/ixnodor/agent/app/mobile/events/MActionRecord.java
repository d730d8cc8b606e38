package com.ixnodor.agent.app.mobile.events;

/** A tapped view with its screenshot (base64 JPEG), sent to the record socket. */
public class MActionRecord extends EventBase {
    public String event_class = "";
    public String event_method = "";
    public String event_text = "";
    public String img_data = "";

    @Override
    public String toString() {
        return new Json()
                .str("event_class", event_class)
                .str("event_method", event_method)
                .str("event_text", event_text)
                .str("img_data", img_data)
                .toString();
    }
}
