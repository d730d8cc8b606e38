/*
 * Carries one finished HTTP request and writes it as a JSON object with one key per field, except
 * that done is left out and session_id is written as ses_id.
 */
package com.ixnodor.agent.app.mobile.events;

/** One HTTP request (type "requests"). Times are milliseconds. */
public class MRequest extends EventBase {
    public String url = "";
    public String domain = "";
    public String httpMethod = "";
    public long execute_time = 0;
    /**
     * Written under the key ses_id, the same key the other event records use for the session.
     */
    public String session_id = "";
    public int response_time = 0;
    public String ixnodor_request_info = "";
    public int request_trace = 0;
    public String request_id = "";
    public String http_body = "";
    public String error_code = "";
    public String error_type = "";
    /**
     * A 0/1 flag kept as an int, so it is written as a number rather than as a JSON boolean.
     */
    public int is_error = 0;
    public String responseHeaders = "";
    public String exceptionStack = "";
    public String responseBody = "";
    public long mem_free = 0;
    public long mem_used = 0;
    public int receive = 0;
    public int send = 0;
    public long first_packet_time = 0;
    /**
     * These three durations are float like the dnsdur, tcpdur and ssldur of MHttpNative, so
     * fractional milliseconds from those records fit without rounding.
     */
    public float dnsDuration = 0;
    public float tcpDuration = 0;
    public float sslDuration = 0;
    /** Set on the exception path; kept on the object only. */
    public boolean done = false;

    @Override
    public String toString() {
        // The order of keys in the text follows the declaration order of the fields, and done is
        // never passed to the builder.
        return new Json()
                .str("url", url)
                .str("domain", domain)
                .str("httpMethod", httpMethod)
                .num("execute_time", execute_time)
                .str("ses_id", session_id)
                .num("response_time", response_time)
                .str("ixnodor_request_info", ixnodor_request_info)
                .num("request_trace", request_trace)
                .str("request_id", request_id)
                .str("http_body", http_body)
                .str("error_code", error_code)
                .str("error_type", error_type)
                .num("is_error", is_error)
                .str("responseHeaders", responseHeaders)
                .str("exceptionStack", exceptionStack)
                .str("responseBody", responseBody)
                .num("mem_free", mem_free)
                .num("mem_used", mem_used)
                .num("receive", receive)
                .num("send", send)
                .num("first_packet_time", first_packet_time)
                .num("dnsDuration", dnsDuration)
                .num("tcpDuration", tcpDuration)
                .num("sslDuration", sslDuration)
                .toString();
    }
}
