/*
 * Carries one WebView page load and writes it in three shapes that share head(): the full page
 * record, the resource timings alone and the script errors alone. The two lists hold JSON texts
 * already made by MH5ResourceTimingEvent and MH5ErrorEvent, and objects() places them in the
 * output, so the entries are not rebuilt here. A kind key tells the three shapes apart.
 */
package com.ixnodor.agent.app.mobile.events;

import java.util.ArrayList;
import java.util.List;

/**
 * A page load in a WebView (type "nest_resource_tracking"): navigation timing, the page's
 * resource timings and its script errors. toString gives the full page record,
 * toResourceTimingString only the resources and toErrorString only the errors.
 */
public class MWebViewResourceEvent extends EventBase {
    public String request_id = "";
    public String target_name = "";
    public long timestamp = 0;
    public String link_url = "";
    public String domain = "";
    public String uri = "";

    /**
     * The navigation timing values from here to loadEventEnd are written only by toString, never
     * by the resource or error shapes.
     */
    public long pageTime = 0;
    public long navigationStart = 0;
    public long redirectStart = 0;
    public long redirectEnd = 0;
    public long fetchStart = 0;
    public long domainLookupStart = 0;
    public long domainLookupEnd = 0;
    public long connectStart = 0;
    public long connectEnd = 0;
    public long secureConnectionStart = 0;
    public long requestStart = 0;
    public long responseStart = 0;
    public long responseEnd = 0;
    public long unloadEventStart = 0;
    public long unloadEventEnd = 0;
    public long domLoading = 0;
    public long domInteractive = 0;
    public long domContentLoadedEventStart = 0;
    public long domContentLoadedEventEnd = 0;
    public long domComplete = 0;
    public long loadEventStart = 0;
    public long loadEventEnd = 0;

    /**
     * The three sc_ values, like the navigation timing, appear only in the full page record.
     */
    public long sc_time = 0;
    public long sc_width = 0;
    public long sc_height = 0;

    /** JSON texts of MH5ErrorEvent. */
    public List<String> error_list = new ArrayList<String>();
    /** JSON texts of MH5ResourceTimingEvent. */
    public List<String> resource_time = new ArrayList<String>();

    /**
     * The leading keys of every shape: kind, then the ids and URL parts of the page and the
     * session id read from MSession.getSessionId() at call time. The three texts of one event
     * therefore carry the same ses_id only if the session does not change between the calls.
     */
    private Json head(String kind) {
        return new Json()
                .str("kind", kind)
                .str("request_id", request_id)
                .str("target_name", target_name)
                .num("timestamp", timestamp)
                .str("ses_id", MSession.getSessionId())
                .str("link_url", link_url)
                .str("domain", domain)
                .str("uri", uri);
    }

    @Override
    public String toString() {
        // For a page with three resource entries and one error, the text has kind "page", all the
        // timing keys and both arrays, with three objects in resource_time and one in error_list.
        return head("page")
                .num("pageTime", pageTime)
                .num("navigationStart", navigationStart)
                .num("redirectStart", redirectStart)
                .num("redirectEnd", redirectEnd)
                .num("fetchStart", fetchStart)
                .num("domainLookupStart", domainLookupStart)
                .num("domainLookupEnd", domainLookupEnd)
                .num("connectStart", connectStart)
                .num("connectEnd", connectEnd)
                .num("secureConnectionStart", secureConnectionStart)
                .num("requestStart", requestStart)
                .num("responseStart", responseStart)
                .num("responseEnd", responseEnd)
                .num("unloadEventStart", unloadEventStart)
                .num("unloadEventEnd", unloadEventEnd)
                .num("domLoading", domLoading)
                .num("domInteractive", domInteractive)
                .num("domContentLoadedEventStart", domContentLoadedEventStart)
                .num("domContentLoadedEventEnd", domContentLoadedEventEnd)
                .num("domComplete", domComplete)
                .num("loadEventStart", loadEventStart)
                .num("loadEventEnd", loadEventEnd)
                .num("sc_time", sc_time)
                .num("sc_width", sc_width)
                .num("sc_height", sc_height)
                .objects("resource_time", resource_time)
                .objects("error_list", error_list)
                .toString();
    }

    public String toResourceTimingString() {
        // For the same page: kind "resource", the head keys and resource_time with its three
        // objects, and no timing or error keys.
        return head("resource").objects("resource_time", resource_time).toString();
    }

    public String toErrorString() {
        // With no errors recorded, the list passed to objects() is empty, since error_list starts
        // as an empty ArrayList.
        return head("error").objects("error_list", error_list).toString();
    }
}
