/*
 * Turns JSON strings handed over from a WebView page (labelled JS callback data in the logs) into
 * monitoring records stored through MobileDispatcher.dbinsert. Each of the four entry methods
 * drops its input unless a server config exists with isOpenWebview set, logs the raw string, then
 * passes it to one handler for clicks, ajax calls, resource timing or script errors. Every handler
 * first runs replaceData, parses the text, builds event objects and inserts them under a table
 * name. Failures are caught and logged, so no exception reaches the caller. The instance holds
 * className, which is copied into every event, and requestid, which handleResource keeps between
 * calls.
 */
package com.ixnodor.agent.app.mobile.delegate;

import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.events.MH5ErrorEvent;
import com.ixnodor.agent.app.mobile.events.MH5ResourceTimingEvent;
import com.ixnodor.agent.app.mobile.events.MUserEvent;
import com.ixnodor.agent.app.mobile.events.MWebViewAjaxEvent;
import com.ixnodor.agent.app.mobile.events.MWebViewResourceEvent;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CalledByWebview {
    /**
     * Copied into each event as sender_name for clicks and as target_name for ajax, error and
     * resource records; it stays empty when the no-argument constructor is used.
     */
    public String className = "";
    /**
     * Written only by handleResource when navigation timing parses, and never cleared, so a later
     * resource-only payload on the same instance reuses the id of the last navigation record
     * instead of getting a fresh one.
     */
    public String requestid = null;

    public CalledByWebview(){
    }

    /**
     * The given name ends up in every event this instance records, so it should identify the
     * screen or class hosting the WebView.
     */
    public CalledByWebview(String cls) {
        this.className = cls;
    }

    /**
     * Entry point for click payloads; the other three entry methods use the same gate and differ
     * only in log text and handler.
     */
    public void send(String array) {
        // When no server config has arrived yet, or WebView monitoring is switched off, the
        // payload is dropped before it is logged or parsed.
        if (MobileDispatcher.mServerConfig == null || !MobileDispatcher.mServerConfig.isOpenWebview) {
            return;
        }
        CLog.i("[IXNODOR]", "WebView onClick --------- JS Callback Data:" + array);
        handleonClick(array);
    }

    public void ajaxsend(String array) {
        if (MobileDispatcher.mServerConfig == null || !MobileDispatcher.mServerConfig.isOpenWebview) {
            return;
        }
        CLog.i("[IXNODOR]", "WebView Ajax ---------- JS Callback Data:" + array);
        handleAjax(array);
    }

    public void ressend(String array) {
        if (MobileDispatcher.mServerConfig == null || !MobileDispatcher.mServerConfig.isOpenWebview) {
            return;
        }
        CLog.i("[IXNODOR]", "WebView Resource -------- JS Callback Data : " + array);
        handleResource(array);
    }

    public void errsend(String array) {
        if (MobileDispatcher.mServerConfig == null || !MobileDispatcher.mServerConfig.isOpenWebview) {
            return;
        }
        CLog.i("[IXNODOR]", "WebView Error ----------- JS Callback Data : " + array);
        handleError(array);
    }

    /**
     * Records one web_click user event from a payload object holding linkText and linkUrl. Unlike
     * the other handlers, it checks no type tag.
     */
    public void handleonClick(String str) {
        try {
            str = replaceData(str);
            JSONTokener jsonTokener = new JSONTokener(str);
            // The cast assumes the top-level value is an object; an array or bare value throws
            // ClassCastException, which the outer catch logs, and nothing is stored.
            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
            JSONObject minfo = jsonObject.getJSONObject("payload");
            String nodeContent = null;
            String locationHref = null;
            // Both reads share one try, so a missing linkText throws before linkUrl is read. For a
            // payload holding only linkUrl "x", both stay null and link_url becomes "N". A missing
            // linkUrl alone keeps the text and loses only the URL.
            try {
                nodeContent = minfo.getString("linkText");
                locationHref = minfo.getString("linkUrl");
            } catch (Exception e) {
                CLog.e("[IXNODOR]", e.getMessage());
            }
            // Any newline characters left in the values become spaces, keeping each value on one
            // line.
            if (nodeContent != null) {
                nodeContent = nodeContent.replace('\n', ' ');
            }
            if (locationHref != null) {
                locationHref = locationHref.replace('\n', ' ');
            }
            MUserEvent userEvent = new MUserEvent();
            userEvent.event_type = "web_click";
            userEvent.timestamp = IxnodorTimer.getIxnodorTimeMilli();
            userEvent.action_name = "web_click";
            // With linkText "Buy", action_tile is "Buy" and event_tag is "web_Buy"; without text,
            // both fall back to "web_click".
            userEvent.action_tile = (nodeContent == null ? "web_click" : nodeContent);
            userEvent.event_tag = (nodeContent == null ? "web_click" : ("web_" + nodeContent));
            userEvent.sender_name = this.className;
            userEvent.superview_name = "";
            // The target is whatever view MobileDispatcher reports as current when the callback
            // runs, not the view named by className.
            userEvent.target_name = MobileDispatcher.currViewClassName;
            // "N" marks a click that carried no URL.
            userEvent.link_url = (locationHref == null ? "N" : locationHref);
            MobileDispatcher.dbinsert(userEvent.toString(), "nest_event_tracking", userEvent, 0);
            // Set after the insert, so the static field holds the most recently recorded web click
            // even if the insert itself fails.
            MUserEvent.globalUserEvent = userEvent;
        } catch (Exception e) {
            e.printStackTrace();
            CLog.e("[IXNODOR]", "WebView onClick Error : " + e.getMessage());
        }
    }

    /**
     * Stores one nest_ajax_tracking record per entry in payload.events. A missing type, a
     * different tag, a missing events array or an empty one all leave the method without storing
     * anything.
     */
    public void handleAjax(String str) {
        try {
            str = replaceData(str);
            JSONObject jsonObject = new JSONObject(str);
            String type = null;
            String domain = "";
            String url = "";
            String uri = "";
            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // skips the payload.
            if (!jsonObject.isNull("type")) {
                type = jsonObject.optString("type", null);
                // Only payloads tagged "ixnodor_monitor_ajax" are handled. Each entry in events
                // becomes its own record with a fresh request id, and one malformed entry does not
                // stop the rest.
                if (type != null && type.equals("ixnodor_monitor_ajax")) {
                    JSONObject dataObject = jsonObject.getJSONObject("payload");
                    url = dataObject.optString("url", "");
                    domain = dataObject.optString("domain", "");
                    uri = dataObject.optString("uri", "");
                    if (domain.equals("") && !url.equals("")) {
                        domain = url;
                    }
                    if (!dataObject.isNull("events")) {
                        JSONArray events = dataObject.getJSONArray("events");
                        if (events.length() > 0) {
                            for (int i = 0; i < events.length(); ++i) {
                                try {
                                    JSONObject ajaxObject = events.getJSONObject(i);
                                    MWebViewAjaxEvent mWebViewAjaxEvent = new MWebViewAjaxEvent();
                                    mWebViewAjaxEvent.request_id = StringUtil.getUniqueID();
                                    mWebViewAjaxEvent.target_name = this.className;
                                    mWebViewAjaxEvent.link_url = url;
                                    mWebViewAjaxEvent.domain = domain;
                                    mWebViewAjaxEvent.uri = uri;
                                    // This timestamp is when the callback was parsed, separate
                                    // from the request's own times read below.
                                    mWebViewAjaxEvent.timestamp = IxnodorTimer.getIxnodorTimeMilli();
                                    mWebViewAjaxEvent.eve_type = ajaxObject.optString("eve_type", "");
                                    mWebViewAjaxEvent.req_url = ajaxObject.optString("req_url", "");
                                    mWebViewAjaxEvent.req_method = ajaxObject.optString("req_method", "");
                                    mWebViewAjaxEvent.is_asyn = ajaxObject.optBoolean("is_asyn", false);
                                    // Each browser-side time goes through IxnodorTimer. A field
                                    // missing from the entry converts from 0 rather than being
                                    // left as 0.
                                    mWebViewAjaxEvent.req_time = IxnodorTimer.getIxnodorTimeMilli(ajaxObject.optLong("req_time", 0));
                                    // Sizes, timeout, status code and the error flag are copied as
                                    // numbers, with 0 when absent, and are not passed through
                                    // IxnodorTimer.
                                    mWebViewAjaxEvent.req_size = ajaxObject.optLong("req_size", 0);
                                    mWebViewAjaxEvent.firstbyte_time = IxnodorTimer.getIxnodorTimeMilli(ajaxObject.optLong("firstbyte_time", 0));
                                    mWebViewAjaxEvent.lastbyte_time = IxnodorTimer.getIxnodorTimeMilli(ajaxObject.optLong("lastbyte_time", 0));
                                    mWebViewAjaxEvent.cb_start_time = IxnodorTimer.getIxnodorTimeMilli(ajaxObject.optLong("cb_start_time", 0));
                                    mWebViewAjaxEvent.cb_end_time = IxnodorTimer.getIxnodorTimeMilli(ajaxObject.optLong("cb_end_time", 0));
                                    mWebViewAjaxEvent.res_time = IxnodorTimer.getIxnodorTimeMilli(ajaxObject.optLong("res_time", 0));
                                    mWebViewAjaxEvent.rep_code = ajaxObject.optInt("rep_code", 0);
                                    mWebViewAjaxEvent.code_text = ajaxObject.optString("code_text", "");
                                    mWebViewAjaxEvent.rep_size = ajaxObject.optLong("rep_size", 0);
                                    mWebViewAjaxEvent.timeout = ajaxObject.optLong("timeout", 0);
                                    mWebViewAjaxEvent.is_err = ajaxObject.optInt("is_err", 0);
                                    CLog.i("[IXNODOR]", "H5 Ajax Data : " + mWebViewAjaxEvent.toString());
                                    MobileDispatcher.dbinsert(mWebViewAjaxEvent.toString(), "nest_ajax_tracking", mWebViewAjaxEvent, 0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    CLog.e("[IXNODOR]", "WebView Ajax Parse Events Error : " + e.getMessage());
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CLog.e("[IXNODOR]", "WebView Ajax Parse Error : " + e.getMessage());
        }
    }

    /**
     * Collects every parsable entry of payload.error_list into one MWebViewResourceEvent and
     * inserts it once into nest_resource_tracking in its error form.
     */
    public void handleError(String str) {
        try {
            str = replaceData(str);
            // Counts only the entries that parsed, so a list in which every entry fails stores
            // nothing.
            int count = 0;
            JSONObject jsonObject = new JSONObject(str);
            String type = null;
            String domain = "";
            String url = "";
            String uri = "";
            if (!jsonObject.isNull("type")) {
                type = jsonObject.optString("type", null);
                // Error payloads carry the same "ixnodor_monitor" tag as resource payloads, so the
                // entry method called, not the tag, decides how a payload is read.
                if (type != null && type.equals("ixnodor_monitor")) {
                    JSONObject jobjRs = jsonObject.getJSONObject("payload");
                    url = jobjRs.optString("url", "");
                    domain = jobjRs.optString("domain", "");
                    uri = jobjRs.optString("uri", "");
                    if (domain.equals("") && !url.equals("")) {
                        domain = url;
                    }
                    if (!jobjRs.isNull("error_list")) {
                        JSONArray errjsonArray = jobjRs.getJSONArray("error_list");
                        if (errjsonArray.length() > 0) {
                            // The record is built once before the loop, so all errors from one
                            // callback share its request_id and timestamp, while each error also
                            // gets its own id below.
                            MWebViewResourceEvent resourceevent = new MWebViewResourceEvent();
                            resourceevent.request_id = StringUtil.getUniqueID();
                            resourceevent.target_name = this.className;
                            resourceevent.timestamp = IxnodorTimer.getIxnodorTimeMilli();
                            resourceevent.link_url = url;
                            resourceevent.domain = domain;
                            resourceevent.uri = uri;
                            for (int i = 0; i < errjsonArray.length(); ++i) {
                                try {
                                    JSONObject errJson = errjsonArray.getJSONObject(i);
                                    MH5ErrorEvent errevent = new MH5ErrorEvent();
                                    errevent.request_id = StringUtil.getUniqueID();
                                    // The browser time is converted first; when
                                    // StringUtil.isTimestamp rejects the converted value, the
                                    // current time is used instead.
                                    long errTime = IxnodorTimer.getIxnodorTimeMilli(errJson.optLong("time", 0));
                                    errevent.time = (StringUtil.isTimestamp(errTime) ? errTime : IxnodorTimer.getIxnodorTimeMilli());
                                    errevent.url = errJson.optString("url", "");
                                    errevent.msg = errJson.optString("msg", "");
                                    errevent.line = errJson.optLong("line", 0);
                                    errevent.column = errJson.optLong("column", 0);
                                    errevent.type = errJson.optString("type", "");
                                    errevent.stack = errJson.optString("stack", "");
                                    // Errors are kept as their string forms, so a change to
                                    // MH5ErrorEvent.toString changes what is stored.
                                    resourceevent.error_list.add(errevent.toString());
                                    ++count;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    CLog.e("[IXNODOR]", "WebView Parse Error info : " + e.getMessage());
                                }
                            }
                            if (count > 0) {
                                CLog.i("[IXNODOR]", "H5 Error Data : " + resourceevent.toErrorString());
                                MobileDispatcher.dbinsert(resourceevent.toErrorString(), "nest_resource_tracking", resourceevent, 0);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CLog.e("[IXNODOR]", "WebView Error info : " + e.getMessage());
        }
    }

    /**
     * Stores at most one nest_resource_tracking record per call. Navigation timing, when present
     * and non-empty, makes a full record; otherwise any accepted resource timing entries make a
     * resource-only record. Pages at about:blank, or with no URL or domain, are ignored.
     */
    public void handleResource(String str) {
        try {
            str = replaceData(str);
            JSONObject jsonObject = new JSONObject(str);
            String type = null;
            String domain = "";
            String url = "";
            String uri = "";
            if (!jsonObject.isNull("type")) {
                type = jsonObject.optString("type", null);
                if (type != null && type.equals("ixnodor_monitor")) {
                    JSONObject jobjRs = jsonObject.getJSONObject("payload");
                    url = jobjRs.optString("url", "");
                    domain = jobjRs.optString("domain", "");
                    uri = jobjRs.optString("uri", "");
                    // A blank page or a payload without a URL is dropped before any timing is
                    // read.
                    if (url.equals("about:blank") || url.equals("")) {
                        return;
                    }
                    if (domain.equals("")) {
                        if (url.equals("")) {
                            return;
                        }
                        // Unlike the ajax and error handlers, the domain is extracted from the URL
                        // rather than copied whole.
                        domain = StringUtil.parseUrlDomain(url);
                    }
                    // If the URL yields no domain, nothing is stored.
                    if (domain.equals("")) {
                        return;
                    }
                    MWebViewResourceEvent resourceevent = new MWebViewResourceEvent();
                    int navigationCount = 0;
                    int resourceCount = 0;
                    if (!jobjRs.isNull("navigationTiming")) {
                        try {
                            JSONObject jobjNa = jobjRs.getJSONObject("navigationTiming");
                            // An empty navigationTiming object counts as absent: navigationCount
                            // stays 0 and the payload can only produce a resource-only record.
                            if (jobjNa.length() > 0) {
                                resourceevent.pageTime = IxnodorTimer.getIxnodorTimeMilli(jobjNa.optLong("pageTime", 0));
                                resourceevent.navigationStart = IxnodorTimer.getIxnodorTimeMilli(jobjNa.optLong("navigationStart", 0));
                                resourceevent.redirectStart = IxnodorTimer.getIxnodorTimeMilli(jobjNa.optLong("redirectStart", 0));
                                resourceevent.redirectEnd = IxnodorTimer.getIxnodorTimeMilli(jobjNa.optLong("redirectEnd", 0));
                                resourceevent.fetchStart = IxnodorTimer.getIxnodorTimeMilli(jobjNa.optLong("fetchStart", 0));
                                resourceevent.domainLookupStart = IxnodorTimer.getIxnodorTimeMilli(jobjNa.optLong("domainLookupStart", 0));
                                resourceevent.domainLookupEnd = IxnodorTimer.getIxnodorTimeMilli(jobjNa.optLong("domainLookupEnd", 0));
                                resourceevent.connectStart = IxnodorTimer.getIxnodorTimeMilli(jobjNa.optLong("connectStart", 0));
                                resourceevent.connectEnd = IxnodorTimer.getIxnodorTimeMilli(jobjNa.optLong("connectEnd", 0));
                                resourceevent.secureConnectionStart = IxnodorTimer.getIxnodorTimeMilli(jobjNa.optLong("secureConnectionStart", 0));
                                resourceevent.requestStart = IxnodorTimer.getIxnodorTimeMilli(jobjNa.optLong("requestStart", 0));
                                resourceevent.responseStart = IxnodorTimer.getIxnodorTimeMilli(jobjNa.optLong("responseStart", 0));
                                resourceevent.responseEnd = IxnodorTimer.getIxnodorTimeMilli(jobjNa.optLong("responseEnd", 0));
                                resourceevent.unloadEventStart = IxnodorTimer.getIxnodorTimeMilli(jobjNa.optLong("unloadEventStart", 0));
                                resourceevent.unloadEventEnd = IxnodorTimer.getIxnodorTimeMilli(jobjNa.optLong("unloadEventEnd", 0));
                                resourceevent.domLoading = IxnodorTimer.getIxnodorTimeMilli(jobjNa.optLong("domLoading", 0));
                                resourceevent.domInteractive = IxnodorTimer.getIxnodorTimeMilli(jobjNa.optLong("domInteractive", 0));
                                resourceevent.domContentLoadedEventStart = IxnodorTimer.getIxnodorTimeMilli(jobjNa.optLong("domContentLoadedEventStart", 0));
                                resourceevent.domContentLoadedEventEnd = IxnodorTimer.getIxnodorTimeMilli(jobjNa.optLong("domContentLoadedEventEnd", 0));
                                resourceevent.domComplete = IxnodorTimer.getIxnodorTimeMilli(jobjNa.optLong("domComplete", 0));
                                resourceevent.loadEventStart = IxnodorTimer.getIxnodorTimeMilli(jobjNa.optLong("loadEventStart", 0));
                                resourceevent.loadEventEnd = IxnodorTimer.getIxnodorTimeMilli(jobjNa.optLong("loadEventEnd", 0));
                                // When the converted responseEnd is 0 but responseStart is set,
                                // the first later DOM milestone stands in for it. With
                                // responseStart 1000, domLoading 900 and domInteractive 1200,
                                // domLoading is not later, so responseEnd becomes 1200. If no
                                // milestone is later, responseEnd stays 0.
                                if (resourceevent.responseEnd == 0 && resourceevent.responseStart != 0) {
                                    if (resourceevent.domLoading > resourceevent.responseStart) {
                                        resourceevent.responseEnd = resourceevent.domLoading;
                                    } else if (resourceevent.domInteractive > resourceevent.responseStart) {
                                        resourceevent.responseEnd = resourceevent.domInteractive;
                                    } else if (resourceevent.domContentLoadedEventStart > resourceevent.responseStart) {
                                        resourceevent.responseEnd = resourceevent.domContentLoadedEventStart;
                                    } else if (resourceevent.domContentLoadedEventEnd > resourceevent.responseStart) {
                                        resourceevent.responseEnd = resourceevent.domContentLoadedEventEnd;
                                    } else if (resourceevent.domComplete > resourceevent.responseStart) {
                                        resourceevent.responseEnd = resourceevent.domComplete;
                                    }
                                }
                                // A zero domContentLoadedEventEnd takes domComplete, which may
                                // itself be 0.
                                if (resourceevent.domContentLoadedEventEnd == 0) {
                                    resourceevent.domContentLoadedEventEnd = resourceevent.domComplete;
                                }
                                // sc_time and the screen sizes come from the payload itself, not
                                // from navigationTiming, and are only read when navigation timing
                                // is present. The converted sc_time is made relative to
                                // navigationStart: 5300 against a start of 5000 gives 300.
                                resourceevent.sc_time = IxnodorTimer.getIxnodorTimeMilli(jobjRs.optLong("sc_time", 0)) - resourceevent.navigationStart;
                                // A time before navigation start, such as 4800 against 5000, would
                                // be negative and is clamped to 0.
                                if (resourceevent.sc_time < 0) {
                                    resourceevent.sc_time = 0;
                                }
                                resourceevent.sc_width = jobjRs.optLong("sc_width", 0);
                                resourceevent.sc_height = jobjRs.optLong("sc_height", 0);
                                // Stored in the field rather than a local so a later resource-only
                                // call on this instance can reuse it.
                                requestid = StringUtil.getUniqueID();
                                // Setting the flag last means an exception in any read above
                                // leaves navigationCount at 0, and the partly filled fields are
                                // not sent as a navigation record.
                                navigationCount = 1;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            CLog.e("[IXNODOR]", "WebView Resource Parse NavigationTiming Error : " + e.getMessage());
                        }
                    }
                    if (!jobjRs.isNull("resourceTiming")) {
                        try {
                            JSONArray resourceArray = jobjRs.getJSONArray("resourceTiming");
                            if (resourceArray.length() > 0) {
                                for (int i = 0; i < resourceArray.length(); ++i) {
                                    try {
                                        JSONObject resJson = resourceArray.getJSONObject(i);
                                        MH5ResourceTimingEvent resourceTimingevent = new MH5ResourceTimingEvent();
                                        // Unlike the navigation fields, resource timing values are
                                        // stored as given, without conversion through
                                        // IxnodorTimer.
                                        resourceTimingevent.connectStart = resJson.optLong("connectStart", 0);
                                        resourceTimingevent.connectEnd = resJson.optLong("connectEnd", 0);
                                        resourceTimingevent.domainLookupStart = resJson.optLong("domainLookupStart", 0);
                                        resourceTimingevent.domainLookupEnd = resJson.optLong("domainLookupEnd", 0);
                                        resourceTimingevent.duration = resJson.optLong("duration", 0);
                                        // Entries with a negative duration are skipped before any
                                        // other field is read.
                                        if (resourceTimingevent.duration < 0) {
                                            continue;
                                        }
                                        resourceTimingevent.entryType = resJson.optString("entryType", "");
                                        resourceTimingevent.fetchStart = resJson.optLong("fetchStart", 0);
                                        // The fallbacks run in order, so each may use the one
                                        // before it. With fetchStart 12 and both lookup times 0,
                                        // domainLookupStart becomes 12 and domainLookupEnd then
                                        // also becomes 12.
                                        if (resourceTimingevent.domainLookupStart == 0) {
                                            resourceTimingevent.domainLookupStart = resourceTimingevent.fetchStart;
                                        }
                                        if (resourceTimingevent.domainLookupEnd == 0) {
                                            resourceTimingevent.domainLookupEnd = resourceTimingevent.domainLookupStart;
                                        }
                                        resourceTimingevent.initiatorType = resJson.optString("initiatorType", "");
                                        resourceTimingevent.name = resJson.optString("name", "");
                                        // checkName returns true for entries to drop; only entries
                                        // that have a name not ending in Event4Android.js are kept
                                        // and counted.
                                        if (!checkName(resourceTimingevent.name)) {
                                            resourceTimingevent.redirectStart = resJson.optLong("redirectStart", 0);
                                            resourceTimingevent.redirectEnd = resJson.optLong("redirectEnd", 0);
                                            resourceTimingevent.requestStart = resJson.optLong("resquestStart", 0);
                                            resourceTimingevent.responseStart = resJson.optLong("responseStart", 0);
                                            resourceTimingevent.responseEnd = resJson.optLong("responseEnd", 0);
                                            resourceTimingevent.secureConnectionStart = resJson.optLong("secureConnectionStart", 0);
                                            resourceTimingevent.startTime = resJson.optLong("startTime", 0);
                                            // Another chained fallback: requestStart takes
                                            // startTime, responseStart takes requestStart, and
                                            // responseEnd takes responseStart. With startTime 40
                                            // and the other three 0, all three become 40.
                                            if (resourceTimingevent.requestStart == 0) {
                                                resourceTimingevent.requestStart = resourceTimingevent.startTime;
                                            }
                                            if (resourceTimingevent.responseStart == 0) {
                                                resourceTimingevent.responseStart = resourceTimingevent.requestStart;
                                            }
                                            if (resourceTimingevent.responseEnd == 0) {
                                                resourceTimingevent.responseEnd = resourceTimingevent.responseStart;
                                            }
                                            // The entry is kept as its string form and only counts
                                            // toward resourceCount once it has been added.
                                            resourceevent.resource_time.add(resourceTimingevent.toString());
                                            ++resourceCount;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        CLog.e("[IXNODOR]", "WebView Resource Parse ResourceTiming Error : " + e.getMessage());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Navigation data takes priority: when it parsed, the full toString form is
                    // stored, and resource entries collected in the same call go out on that same
                    // record. Otherwise the record is stored in its resource-timing form if at
                    // least one entry was accepted.
                    if (navigationCount > 0) {
                        // On this path requestid was set moments earlier, so the null check only
                        // matters if it was never assigned.
                        resourceevent.request_id = (requestid == null ? StringUtil.getUniqueID() : requestid);
                        resourceevent.timestamp = IxnodorTimer.getIxnodorTimeMilli();
                        resourceevent.target_name = this.className;
                        resourceevent.link_url = url;
                        resourceevent.domain = domain;
                        resourceevent.uri = uri;
                        CLog.i("[IXNODOR]", "H5 Resource Data : " + resourceevent.toString());
                        MobileDispatcher.dbinsert(resourceevent.toString(), "nest_resource_tracking", resourceevent, 0);
                    } else if (resourceCount > 0) {
                        // Here requestid may still hold the id from an earlier navigation record
                        // on this instance, linking resource-only data to that page load.
                        resourceevent.request_id = (requestid == null ? StringUtil.getUniqueID() : requestid);
                        resourceevent.timestamp = IxnodorTimer.getIxnodorTimeMilli();
                        resourceevent.target_name = this.className;
                        resourceevent.link_url = url;
                        resourceevent.domain = domain;
                        resourceevent.uri = uri;
                        CLog.i("[IXNODOR]", "H5 ResourceTiming Data : " + resourceevent.toResourceTimingString());
                        MobileDispatcher.dbinsert(resourceevent.toResourceTimingString(), "nest_resource_tracking", resourceevent, 0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CLog.e("[IXNODOR]", "WebView Resource Parse Error : " + e.getMessage());
        }
    }

    /**
     * Replaces each two-character sequence of backslash and n in the raw JSON text with "<br>", so
     * escaped newlines inside string values arrive as "<br>" after parsing. A null input becomes
     * an empty string, which then fails to parse and is caught by the calling handler.
     */
    private String replaceData(String str) {
        String nstr = "";
        if (str != null) {
            nstr = str.replace("\\n", "<br>");
        }
        return nstr;
    }

    /**
     * Returns true for resource entries to discard: a null or empty name, or a name ending in
     * Event4Android.js. It returns false for every other name.
     */
    private boolean checkName(String str) {
        boolean res = true;
        if (str == null || str.equals("") || str.endsWith("Event4Android.js")) {
            res = true;
        } else {
            res = false;
        }
        return res;
    }
}
