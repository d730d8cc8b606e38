/*
 * Tests CalledByWebview, the bridge whose send, ajaxsend, errsend and ressend methods take JSON
 * strings from a web page's script. setUp installs a fresh MServerConfig, clears
 * MUserEvent.globalUserEvent and turns on CLog debug so each parsed record shows in the [IXNODOR]
 * log. tearDown puts the saved config back, because the field is static and later tests see it.
 * The tests switch isOpenWebview on before sending and use logs() to count the accepted records by
 * message prefix. Click results are read from globalUserEvent rather than from the log.
 */
package com.ixnodor.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixnodor.agent.app.conf.MServerConfig;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.delegate.CalledByWebview;
import com.ixnodor.agent.app.mobile.events.MUserEvent;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.util.IxnodorTimer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The JSON a page's script posts to the agent; the agent's debug log shows each parsed record. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CalledByWebviewTest {
    private MServerConfig saved;
    /**
     * The string given here becomes the sender_name of every click event this bridge records.
     */
    private final CalledByWebview bridge = new CalledByWebview("app.WebActivity");

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Saved because mServerConfig is static; without the restore in tearDown, a test's
        // isOpenWebview would carry over into other tests.
        saved = MobileDispatcher.mServerConfig;
        // A fresh config leaves isOpenWebview off, which the first test relies on.
        MobileDispatcher.mServerConfig = new MServerConfig(app);
        MUserEvent.globalUserEvent = null;
        CLog.setDebug(true);
        // Cleared so that logs() sees only this test's messages.
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        MobileDispatcher.mServerConfig = saved;
        CLog.setDebug(false);
    }

    @Test
    public void nothingIsParsedUnlessTheServerOpensWebviewMonitoring() {
        // All four calls are ignored while isOpenWebview is off: no click event is set and no
        // WebView or H5 line is logged.
        bridge.send("{\"payload\":{\"linkText\":\"a\",\"linkUrl\":\"b\"}}");
        bridge.ajaxsend("{\"type\":\"ixnodor_monitor_ajax\",\"payload\":{\"events\":[{}]}}");
        bridge.errsend("{\"type\":\"ixnodor_monitor\",\"payload\":{\"error_list\":[{}]}}");
        bridge.ressend("{\"type\":\"ixnodor_monitor\",\"payload\":{\"url\":\"http://h/p\"}}");
        assertNull(MUserEvent.globalUserEvent);
        assertTrue(logs("WebView").isEmpty() && logs("H5").isEmpty());
    }

    @Test
    public void clicksTurnEscapedNewlinesIntoBreaks() {
        MobileDispatcher.mServerConfig.isOpenWebview = true;
        // The Java literal holds a backslash and n, so the JSON carries an escaped newline, which
        // the bridge turns into <br> in both the title and the web_ tag.
        bridge.send("{\"payload\":{\"linkText\":\"Next\\npage\",\"linkUrl\":\"http://h/next\"}}");
        assertEquals("Next<br>page", MUserEvent.globalUserEvent.action_tile);
        assertEquals("web_Next<br>page", MUserEvent.globalUserEvent.event_tag);
        assertEquals("http://h/next", MUserEvent.globalUserEvent.link_url);
        assertEquals("app.WebActivity", MUserEvent.globalUserEvent.sender_name);

        // An empty payload still records a click: link_url falls back to "N" and the title to
        // "web_click".
        bridge.send("{\"payload\":{}}");
        assertEquals("N", MUserEvent.globalUserEvent.link_url);
        assertEquals("web_click", MUserEvent.globalUserEvent.action_tile);
    }

    @Test
    public void ajaxAndErrorReportsSkipBadEntriesAndOtherTypes() {
        MobileDispatcher.mServerConfig.isOpenWebview = true;
        // Of the three events, the number 7 is skipped; each of the two objects is logged on its
        // own line together with the page URL, giving two lines.
        bridge.ajaxsend("{\"type\":\"ixnodor_monitor_ajax\",\"payload\":{\"url\":\"http://h/p\","
                + "\"events\":[{\"req_url\":\"/api/one\",\"rep_code\":200},7,{\"req_url\":\"/api/two\"}]}}");
        // A type other than ixnodor_monitor_ajax is dropped, so the count stays at two.
        bridge.ajaxsend("{\"type\":\"other\",\"payload\":{\"events\":[{\"req_url\":\"/api/x\"}]}}");
        List<String> ajax = logs("H5 Ajax Data");
        assertEquals(2, ajax.size());
        assertTrue(ajax.get(0), ajax.get(0).contains("/api/one") && ajax.get(0).contains("http://h/p"));
        assertTrue(ajax.get(1).contains("/api/two"));

        // Errors are logged as one line for the whole list: the string "bad" is skipped and both
        // objects appear in it.
        bridge.errsend("{\"type\":\"ixnodor_monitor\",\"payload\":{\"url\":\"http://h/p\","
                + "\"error_list\":[{\"msg\":\"x is undefined\",\"line\":3},\"bad\",{\"msg\":\"second\"}]}}");
        // A list with no usable entry logs nothing, so the error count stays at one.
        bridge.errsend("{\"type\":\"ixnodor_monitor\",\"payload\":{\"error_list\":[\"bad\"]}}");
        List<String> errors = logs("H5 Error Data");
        assertEquals(1, errors.size());
        assertTrue(errors.get(0).contains("x is undefined") && errors.get(0).contains("second"));
    }

    @Test
    public void resourceTimingNeedsAPageUrlAndFillsAMissingResponseEnd() {
        MobileDispatcher.mServerConfig.isOpenWebview = true;
        // A page URL of about:blank is not reported at all.
        bridge.ressend("{\"type\":\"ixnodor_monitor\",\"payload\":{\"url\":\"about:blank\","
                + "\"navigationTiming\":{\"pageTime\":1}}}");
        assertTrue(logs("H5 Resource").isEmpty());

        // No responseEnd is sent, so domLoading 1200 stands in for it; domain is the host and port
        // of the URL, here h:8080.
        bridge.ressend("{\"type\":\"ixnodor_monitor\",\"payload\":{\"url\":\"http://h:8080/p?q=1\","
                + "\"navigationTiming\":{\"navigationStart\":1000,\"responseStart\":1100,\"domLoading\":1200}}}");
        List<String> pages = logs("H5 Resource Data");
        assertEquals(1, pages.size());
        assertTrue(pages.get(0), pages.get(0).contains("\"domain\":\"h:8080\""));
        // The expected value goes through IxnodorTimer.getIxnodorTimeMilli, because the bridge
        // converts the page's times the same way.
        assertTrue(pages.get(0), pages.get(0).contains("\"responseEnd\":" + IxnodorTimer.getIxnodorTimeMilli(1200)));
    }

    @Test
    public void resourceTimingKeepsAReportedResponseEnd() {
        MobileDispatcher.mServerConfig.isOpenWebview = true;
        // Here responseEnd 1150 is present and is kept instead of being replaced by domLoading
        // 1200.
        bridge.ressend("{\"type\":\"ixnodor_monitor\",\"payload\":{\"url\":\"http://h/p\",\"navigationTiming\":"
                + "{\"navigationStart\":1000,\"responseStart\":1100,\"responseEnd\":1150,\"domLoading\":1200}}}");
        List<String> pages = logs("H5 Resource Data");
        assertEquals(1, pages.size());
        assertTrue(pages.get(0), pages.get(0).contains("\"responseEnd\":" + IxnodorTimer.getIxnodorTimeMilli(1150)));
    }

    /**
     * Filters the agent's [IXNODOR] log lines by message prefix and keeps them in the order they
     * were logged.
     */
    private static List<String> logs(String prefix) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("[IXNODOR]")) {
            if (item.msg.startsWith(prefix)) {
                out.add(item.msg);
            }
        }
        return out;
    }
}
