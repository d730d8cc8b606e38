/*
 * Carries one resource-timing entry of a WebView page and writes it as a JSON object keyed by the
 * field names, in declaration order.
 */
package com.ixnodor.agent.app.mobile.events;

/** One resource-timing entry of a page; kept in MWebViewResourceEvent.resource_time. */
public class MH5ResourceTimingEvent extends EventBase {
    public String name = "";
    public String entryType = "";
    public String initiatorType = "";
    public long startTime = 0;
    public long duration = 0;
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

    @Override
    public String toString() {
        // Every one of the sixteen fields is passed to the builder, defaults included, with 0 or
        // an empty string where nothing was set. The resulting text is what MWebViewResourceEvent
        // keeps in resource_time and places in its output through objects(), so this key set is
        // also part of that page record.
        return new Json()
                .str("name", name)
                .str("entryType", entryType)
                .str("initiatorType", initiatorType)
                .num("startTime", startTime)
                .num("duration", duration)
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
                .toString();
    }
}
