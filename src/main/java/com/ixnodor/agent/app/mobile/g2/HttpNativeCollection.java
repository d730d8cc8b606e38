package com.ixnodor.agent.app.mobile.g2;

import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.events.MHttpNative;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Moves the socket-level timings libIxnodor.so records (DNS, TCP connect, SSL handshake, first
 * packet) into MobileDispatcher.mHttpNative, where insertHttp pairs them with requests. Records
 * that found no request within five minutes are dropped. Runs only while the library is loaded.
 *
 * <p>The library provides readHttpInfo(): a JSON array of the connections timed since the last
 * call (null or "" when none), each with url (host or URL), dnsStartTime (device ms) and dnsdur,
 * tcpdur, ssldur, firstdur (ms).
 */
public class HttpNativeCollection extends Thread {
    private static final long PERIOD_MILLI = 1000;
    private static final long KEEP_MILLI = 5 * 60 * 1000;
    private static final int MAX_RECORDS = 500;

    private static native String readHttpInfo();

    public HttpNativeCollection() {
        setName("IxnodorHttpNative");
    }

    @Override
    public void run() {
        while (MobileDispatcher.isLoadLib) {
            try {
                Thread.sleep(PERIOD_MILLI);
                String data = readHttpInfo();
                long oldest = System.currentTimeMillis() - KEEP_MILLI;
                synchronized (MobileDispatcher.httpNativeLock) {
                    Iterator<MHttpNative> it = MobileDispatcher.mHttpNative.iterator();
                    while (it.hasNext()) {
                        if (it.next().dnsStartTime < oldest) {
                            it.remove();
                        }
                    }
                    if (data == null || data.trim().equals("")) {
                        continue;
                    }
                    JSONArray list = new JSONArray(data);
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject o = list.optJSONObject(i);
                        if (o == null) {
                            continue;
                        }
                        MHttpNative n = new MHttpNative();
                        n.url = o.optString("url", "");
                        n.dnsStartTime = o.optLong("dnsStartTime", 0);
                        n.dnsdur = (float) o.optDouble("dnsdur", 0);
                        n.tcpdur = (float) o.optDouble("tcpdur", 0);
                        n.ssldur = (float) o.optDouble("ssldur", 0);
                        n.firstdur = (float) o.optDouble("firstdur", 0);
                        MobileDispatcher.mHttpNative.add(n);
                    }
                    while (MobileDispatcher.mHttpNative.size() > MAX_RECORDS) {
                        MobileDispatcher.mHttpNative.remove(0);
                    }
                }
            } catch (InterruptedException e) {
                return;
            } catch (UnsatisfiedLinkError e) {
                CLog.e("[IXNODOR]", "HTTP timing collector has no native part : " + e.toString());
                return;
            } catch (Exception e) {
                CLog.e("[IXNODOR]", "HTTP timing collector : " + e.toString());
            }
        }
    }
}
