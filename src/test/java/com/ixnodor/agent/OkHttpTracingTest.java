package com.ixnodor.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.ixnodor.agent.app.conf.MServerConfig;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.mobile.g2.TransactionState;
import com.ixnodor.agent.app.mobile.g2.TransactionStateUtil;
import com.ixnodor.agent.app.mobile.okhttp.OkhttpInjector;
import com.ixnodor.agent.app.mobile.okhttp3.Okhttp3Injector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;

import server.Reply;
import server.ReplacementServer;

/** Trace headers, timing and sizes of OkHttp 2 and 3 calls wrapped by the agent's injectors. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OkHttpTracingTest {
    private ReplacementServer server;
    private MServerConfig saved;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = AgentServer.forApp(app);
        // Echoes the agent's request id; "code" picks the status, IXNODOR_TRACE marks the trace.
        server.dispatcher().path("/agent-echo", (req, st) -> {
            // A missing header gives the body "none", which is how the tests recognise an untagged
            // call.
            List<String> id = req.headers.get("Ixnodor_request_info");
            int code = req.has("code") ? Integer.parseInt(req.text("code")) : 200;
            return Reply.text(code, id == null ? "none" : id.get(0)).header("IXNODOR_TRACE", "true");
        });
        saved = MobileDispatcher.mServerConfig;
        MobileDispatcher.mServerConfig = new MServerConfig(app);
        // isAddHttpHeader turns the id header on, and only hosts listed in httpDomainMap receive
        // it.
        MobileDispatcher.mServerConfig.isAddHttpHeader = true;
        MobileDispatcher.mServerConfig.httpDomainMap.put("local", "127.0.0.1");
    }

    @After
    public void tearDown() {
        MobileDispatcher.mServerConfig = saved;
        CLog.setDebug(false);
    }

    @Test
    public void okhttp3CallsCarryTheRequestIdOnlyToListedDomains() throws Exception {
        okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
        // The id is added when the call is built, so it can be read from call.request() before
        // execute, and the server echoes the same value back.
        okhttp3.Call call = Okhttp3Injector.newCall((okhttp3.Call.Factory) client,
                new okhttp3.Request.Builder().url(server.url() + "/agent-echo").build());
        String sentId = call.request().header("CLOUDWISEREQUESTINFO");
        assertNotNull(sentId);
        assertEquals(sentId, call.execute().body().string());

        // With only example.org listed, the test server's host no longer matches and the call goes
        // out without the id.
        MobileDispatcher.mServerConfig.httpDomainMap.clear();
        MobileDispatcher.mServerConfig.httpDomainMap.put("other", "example.org");
        okhttp3.Call untagged = Okhttp3Injector.newCall(client,
                new okhttp3.Request.Builder().url(server.url() + "/agent-echo").build());
        assertEquals("none", untagged.execute().body().string());
    }

    @Test
    public void okhttp2CallsCarryTheRequestIdAndFailuresReachTheCaller() throws Exception {
        com.squareup.okhttp.OkHttpClient client = new com.squareup.okhttp.OkHttpClient();
        com.squareup.okhttp.Response response = OkhttpInjector.newCall(client,
                new com.squareup.okhttp.Request.Builder().url(server.url() + "/agent-echo").build()).execute();
        // The echoed id has 36 characters, which shows the OkHttp 2 call was tagged too; an
        // untagged call would echo the 4-character none.
        assertEquals(36, response.body().string().length());

        int closedPort;
        // Binding port 0 and closing the socket at once leaves a port with nothing listening, so
        // the connection is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        try {
            OkhttpInjector.newCall(client, new com.squareup.okhttp.Request.Builder()
                    .url("http://127.0.0.1:" + closedPort + "/").build()).execute();
            fail("connection to a closed port");
        } catch (IOException expected) {
            // The failure reaches the caller as an IOException, and codeOf maps it to
            // CANNOT_CONNECT_TO_HOST.
            assertEquals(TransactionStateUtil.CANNOT_CONNECT_TO_HOST, TransactionStateUtil.codeOf(expected));
        }
    }

    @Test
    public void injectorsRecordStatusTraceSizeAndTimeAndKeepErrorBodies() throws Exception {
        okhttp3.OkHttpClient client3 = new okhttp3.OkHttpClient();
        TransactionState ts3 = started();
        // The plain client makes the call and only the response goes through the injector, using a
        // TransactionState from started().
        okhttp3.Response r3 = Okhttp3Injector.inspectAndInstrumentResponse(ts3, client3.newCall(
                new okhttp3.Request.Builder().url(server.url() + "/agent-echo?code=500").build()).execute());
        assertEquals(500, ts3.getStatusCode());
        // The reply carries IXNODOR_TRACE true, giving a trace of 1; in the OkHttp 2 case below
        // isAddHeader is false and the same header gives 0.
        assertEquals(1, ts3.getRequestTrace());
        // On status 500 the body is copied into responseBody, yet the caller can still read it
        // afterwards.
        assertEquals("none", ts3.responseBody);
        assertEquals("none", r3.body().string());
        // 4 bytes, the length of the body none.
        assertEquals(4, ts3.getTransactionData().getBytesReceived());
        assertTrue(ts3.getTransactionData().getTime() >= 0);

        com.squareup.okhttp.OkHttpClient client2 = new com.squareup.okhttp.OkHttpClient();
        TransactionState ts2 = started();
        ts2.isAddHeader = false;
        com.squareup.okhttp.Response r2 = OkhttpInjector.inspectAndInstrumentResponse(ts2, client2.newCall(
                new com.squareup.okhttp.Request.Builder().url(server.url() + "/agent-echo").build()).execute());
        assertEquals(200, ts2.getStatusCode());
        assertEquals(0, ts2.getRequestTrace());
        assertEquals("none", r2.body().string());
        // inspectAndInstrumentResponse also marks the transaction as ended.
        assertTrue(ts2.isEnded());

        TransactionState failed = started();
        // A SocketTimeoutException maps to TIMED_OUT and still leaves transaction data built.
        OkhttpInjector.okhttpError(failed, new java.net.SocketTimeoutException());
        assertEquals(TransactionStateUtil.TIMED_OUT, failed.getErrorCode());
        assertFalse(failed.getTransactionData() == null);
    }

    @Test
    public void aRefusedConnectionIsRecordedWithItsErrorNumber() throws Exception {
        // Debug logging is switched on so the error record appears in the [IXNODOR] log; tearDown
        // turns it off again.
        CLog.setDebug(true);
        ShadowLog.clear();
        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        try {
            OkhttpInjector.newCall(new com.squareup.okhttp.OkHttpClient(), new com.squareup.okhttp.Request.Builder()
                    .url("http://127.0.0.1:" + closedPort + "/").build()).execute();
            fail("connection to a closed port");
        } catch (IOException expected) {
        }
        String[] logged = new String[1];
        // The error record may be logged on another thread, so the log is polled until a line
        // appears or the wait runs out.
        AgentServer.waitFor(() -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("[IXNODOR]")) {
                if (item.msg.startsWith("Error HTTP Data")) logged[0] = item.msg;
            }
            return logged[0] != null;
        });
        assertNotNull(logged[0]);
        // The record logged for the refused connection carries error_code 52.
        assertTrue(logged[0], logged[0].contains("\"error_code\":\"52\""));
    }

    /**
     * Returns a TransactionState that has headers on and a start time of now, the state the
     * injectors expect a call to begin with.
     */
    private static TransactionState started() {
        TransactionState ts = new TransactionState();
        ts.isAddHeader = true;
        ts.startTime = System.currentTimeMillis();
        return ts;
    }
}
