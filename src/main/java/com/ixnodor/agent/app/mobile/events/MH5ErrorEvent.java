/*
 * Carries one script error of a WebView page and writes it as a JSON object whose keys are the
 * field names unchanged.
 */
package com.ixnodor.agent.app.mobile.events;

/** One script error of a page in a WebView; kept in MWebViewResourceEvent.error_list. */
public class MH5ErrorEvent extends EventBase {
    public String request_id = "";
    public long time = 0;
    public String url = "";
    public String msg = "";
    public long line = 0;
    public long column = 0;
    public String type = "";
    public String stack = "";

    @Override
    public String toString() {
        // The text, not the object, is what MWebViewResourceEvent embeds later, so renaming a key
        // here changes that page record too.
        return new Json()
                .str("request_id", request_id)
                .num("time", time)
                .str("url", url)
                .str("msg", msg)
                .num("line", line)
                .num("column", column)
                .str("type", type)
                .str("stack", stack)
                .toString();
    }
}
