/*
 * Checks that CommonUtil keeps failed-signing records in sign_fail_tag as a JSON array while the
 * server cannot be reached, sends them with saveSignFailLog at the next start and clears the store
 * once sent. deadServer() gives an address where nothing listens, which is how the offline state
 * is made. The second test shows that an unreadable store is dropped rather than sent.
 */
package com.obrilio.zsgs.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import com.fentador.qcdzhapp.MainLooper;
import com.fentador.qcdzhapp.ServerApp;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

/** Signing failures kept in sign_fail_tag until the server has them (saveSignFailLog). */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApp.class)
public class SignErrorLogTest {

    private static void idle() throws InterruptedException {
        MainLooper.idle(60);
    }

    /**
     * Port 0 makes the socket bind to a free port; try-with-resources closes it on return, so the
     * address refuses connections.
     */
    private static String deadServer() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    @Test
    public void failuresKeptOfflineAreSentAtTheNextStartAndThenCleared() throws Exception {
        // two failures while offline
        SystemUtil.setSharedString("serverUrl", deadServer());
        CommonUtil.getInstance().addSignErrorInfo("B300", "4", "王五", "110101199003070011", "手写签名失败");
        CommonUtil.getInstance().addSignErrorInfo("B300", "8", "赵六", "110101199003070022", "获取签名data出错");
        idle();
        // Both failures were kept in sign_fail_tag because neither could be sent.
        assertEquals(2, new JSONArray(SystemUtil.getSharedString("sign_fail_tag")).length());

        // at the next start (serverUrl pointed at a server again) the config answer is followed
        // by the resend of the kept log
        ServerApp.server.stop();
        // The stored configuration is cleared so the new start loads it from the server again.
        SystemUtil.setSharedString("config", null);
        // Calling onCreate again stands for the next start of the app.
        RuntimeEnvironment.getApplication().onCreate();
        idle();
        List<Map<String, Object>> logs = ServerApp.server.signFailLogs();
        // Both kept records arrive, in the order they were added, with each field mapped to the
        // server's names.
        assertEquals(2, logs.size());
        assertEquals("B300", logs.get(0).get("busiId"));
        assertEquals("4", logs.get(0).get("signCode"));
        assertEquals("王五", logs.get(0).get("name"));
        assertEquals("110101199003070011", logs.get(0).get("cerno"));
        assertEquals("获取签名data出错", logs.get(1).get("errMsg"));
        assertTrue(((String) logs.get(1).get("mobileDesc")).startsWith("Android_"));
        // The store is emptied once the server has the records.
        assertTrue(TextUtils.isEmpty(SystemUtil.getSharedString("sign_fail_tag")));

        // a failure while the server is reachable is sent at once and not sent again
        CommonUtil.getInstance().addSignErrorInfo("B301", "3", "孙七", "110101199003070033", "信安签名失败");
        idle();
        // A third record reaches the server at once: 2 from the kept log plus this one.
        assertEquals(3, ServerApp.server.signFailLogs().size());
        assertTrue(TextUtils.isEmpty(SystemUtil.getSharedString("sign_fail_tag")));
        CommonUtil.getInstance().sendSignErrorMsg();
        idle();
        // The extra sendSignErrorMsg with an empty store sends nothing, leaving two requests: one
        // for the kept log and one for the third failure.
        assertEquals(2, ServerApp.server.requestsOf("saveSignFailLog").size());
    }

    @Test
    public void unreadableStoredLogIsDroppedWithoutARequest() throws Exception {
        // Start-up work is drained first so it cannot run after the bad value is stored.
        idle();
        SystemUtil.setSharedString("sign_fail_tag", "not a json array");
        CommonUtil.getInstance().sendSignErrorMsg();
        idle();
        // The unreadable value is removed and no saveSignFailLog request is made.
        assertTrue(TextUtils.isEmpty(SystemUtil.getSharedString("sign_fail_tag")));
        assertTrue(ServerApp.server.requestsOf("saveSignFailLog").isEmpty());
    }
}
