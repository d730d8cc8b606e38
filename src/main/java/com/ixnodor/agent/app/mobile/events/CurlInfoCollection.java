package com.ixnodor.agent.app.mobile.events;

import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Collects the requests that native code made through libcurl, as recorded by libIxnodor.so,
 * and stores each as a "requests" event. Runs only while the library is loaded.
 *
 * <p>The library provides readCurlInfo(): a JSON array of the requests finished since the last
 * call (null or "" when none), each with the keys url, httpMethod, execute_time (ms),
 * response_time (ms), error_code (HTTP status or error number), send, receive, dnsDuration,
 * tcpDuration, sslDuration and first_packet_time.
 */
public class CurlInfoCollection extends Thread {
    private static final long PERIOD_MILLI = 5 * 1000;

    private static native String readCurlInfo();

    public CurlInfoCollection() {
        setName("IxnodorCurlInfo");
        setDaemon(true);
    }

    @Override
    public void run() {
        while (MobileDispatcher.isLoadLib) {
            try {
                Thread.sleep(PERIOD_MILLI);
                String data = readCurlInfo();
                if (data == null || data.trim().equals("")) {
                    continue;
                }
                JSONArray list = new JSONArray(data);
                for (int i = 0; i < list.length(); i++) {
                    JSONObject o = list.optJSONObject(i);
                    if (o == null) {
                        continue;
                    }
                    MRequest mr = new MRequest();
                    mr.url = o.optString("url", "");
                    mr.domain = StringUtil.getDomain(mr.url);
                    mr.httpMethod = o.optString("httpMethod", "");
                    mr.execute_time = o.optLong("execute_time", 0);
                    mr.response_time = o.optInt("response_time", 0);
                    mr.session_id = MobileDispatcher.getSessionId();
                    mr.request_id = StringUtil.getUniqueID();
                    mr.send = o.optInt("send", 0);
                    mr.receive = o.optInt("receive", 0);
                    mr.dnsDuration = (float) o.optDouble("dnsDuration", 0);
                    mr.tcpDuration = (float) o.optDouble("tcpDuration", 0);
                    mr.sslDuration = (float) o.optDouble("sslDuration", 0);
                    mr.first_packet_time = o.optLong("first_packet_time", 0);
                    int code = o.optInt("error_code", 0);
                    if (code >= 400) {
                        mr.is_error = 1;
                        mr.error_type = "http";
                        mr.error_code = code + "";
                    } else if (code < 0) {
                        mr.is_error = 1;
                        mr.error_type = "network";
                        mr.error_code = code + "";
                    }
                    MobileDispatcher.dbinsert(mr.toString(), "requests", mr, 0);
                }
            } catch (InterruptedException e) {
                return;
            } catch (UnsatisfiedLinkError e) {
                CLog.e("[IXNODOR]", "Curl collector has no native part : " + e.toString());
                return;
            } catch (Exception e) {
                CLog.e("[IXNODOR]", "Curl collector : " + e.toString());
            }
        }
    }
}
