/*
 * Carries one ajax call made from a WebView page and writes it as a JSON object keyed by the field
 * names, with the current session id inserted after timestamp.
 */
package com.ixnodor.agent.app.mobile.events;

/** One ajax call made by a page in a WebView (type "nest_ajax_tracking"). */
public class MWebViewAjaxEvent extends EventBase {
    public String request_id = "";
    public String target_name = "";
    public String link_url = "";
    public String domain = "";
    public String uri = "";
    public long timestamp = 0;
    public String eve_type = "";
    public String req_url = "";
    public String req_method = "";
    /**
     * Written with bool(), so it appears as a JSON boolean, unlike is_err, which is an int flag
     * written with num().
     */
    public boolean is_asyn = false;
    public long req_time = 0;
    public long req_size = 0;
    public long firstbyte_time = 0;
    public long lastbyte_time = 0;
    public long cb_start_time = 0;
    public long cb_end_time = 0;
    public long res_time = 0;
    /**
     * The numeric status code; code_text holds its text separately, and both are written.
     */
    public int rep_code = 0;
    public String code_text = "";
    public long rep_size = 0;
    public long timeout = 0;
    public int is_err = 0;

    @Override
    public String toString() {
        // ses_id comes from MSession.getSessionId() at the moment of writing, not from the event,
        // so an event written after a new session has started carries the new id.
        return new Json()
                .str("request_id", request_id)
                .str("target_name", target_name)
                .str("link_url", link_url)
                .str("domain", domain)
                .str("uri", uri)
                .num("timestamp", timestamp)
                .str("ses_id", MSession.getSessionId())
                .str("eve_type", eve_type)
                .str("req_url", req_url)
                .str("req_method", req_method)
                .bool("is_asyn", is_asyn)
                .num("req_time", req_time)
                .num("req_size", req_size)
                .num("firstbyte_time", firstbyte_time)
                .num("lastbyte_time", lastbyte_time)
                .num("cb_start_time", cb_start_time)
                .num("cb_end_time", cb_end_time)
                .num("res_time", res_time)
                .num("rep_code", rep_code)
                .str("code_text", code_text)
                .num("rep_size", rep_size)
                .num("timeout", timeout)
                .num("is_err", is_err)
                .toString();
    }
}
