/*
 * Tests the agent after AgentServer.startAgent starts it once per process, against a server whose
 * replies leave the licence refused. setUp waits for the first /ixnodor/config request, then
 * points the static MobileDispatcher.db at a database opened for this test's app. The tests check
 * the config and time requests and the activity callback, that capture stores nothing while the
 * licence is refused, and that a periodic MobileDispatcher thread clears stored rows without
 * uploading them.
 */
package com.ixnodor.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixnodor.agent.app.callback.IxnodorActivityLifecycleCallbacks;
import com.ixnodor.agent.app.mobile.db.EventsDatasource;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.util.DBUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;

import server.ReplacementServer;

/** The agent's jobs from its start, against the replacement server, which refuses the licence. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MobileDispatcherTest {
    private ReplacementServer server;
    private EventsDatasource db;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = AgentServer.startAgent(app);
        // Init runs in the background; every test reads or depends on the config request, so setUp
        // waits for it, bounded by AgentServer's timeout.
        AgentServer.waitFor(() -> !server.requestsOf("/ixnodor/config").isEmpty());
        // Each test has its own app and SQLite files: the agent works on this test's database.
        db = new EventsDatasource(app);
        db.open();
        MobileDispatcher.db = db;
    }

    @Test
    public void initFetchesItsConfigurationAndTracksActivities() throws Exception {
        // The request body arrives as a single parameter key, so the first key is the JSON that
        // was sent.
        String body = server.requestsOf("/ixnodor/config").get(0).params.keySet().iterator().next();
        assertTrue(body, body.contains("\"appKey\":\"qcdzhapp\""));
        // The refused licence shows up as isExpired on the loaded config.
        assertTrue(MobileDispatcher.mServerConfig.isExpired);
        assertTrue(MobileDispatcher.isInitFinished());
        AgentServer.waitFor(() -> !server.requestsOf("/ixnodor/time").isEmpty());
        // A /ixnodor/time request follows as well, sent with GET.
        assertEquals("GET", server.requestsOf("/ixnodor/time").get(0).method);

        // Reads Application's private callback list by reflection to confirm that the agent
        // registered its lifecycle callback on its context.
        Field f = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
        f.setAccessible(true);
        boolean registered = false;
        for (Object cb : (List<?>) f.get(MobileDispatcher.mAPPContext)) {
            registered |= cb instanceof IxnodorActivityLifecycleCallbacks;
        }
        assertTrue(registered);
    }

    @Test
    public void captureWithTheLicenceRefusedStoresNothing() throws Exception {
        // One row is written directly; the wait confirms it is stored before capture is tried.
        DBUtils.insert(db, "nest_interactive", "{\"old\":1}", System.currentTimeMillis());
        AgentServer.waitFor(() -> db.getEventsCount() == 1);

        MobileDispatcher.insertCommonEvent(System.currentTimeMillis(), 5, "a.B", "onClick", "click");
        MobileDispatcher.dbinsert("{}", "nest_event_tracking", null, 0);
        // Capture may store on another thread, so the test waits before counting; the count must
        // stay at the single direct row.
        Thread.sleep(300);

        assertEquals(1, db.getEventsCount());
    }

    @Test
    public void periodicUploadStopsAtTheLicenceCheck() throws Exception {
        DBUtils.insert(db, "nest_interactive", "{\"old\":1}", System.currentTimeMillis());
        AgentServer.waitFor(() -> db.getEventsCount() == 1);
        // An interval of 1 makes the upload loop act soon instead of after its usual wait.
        MobileDispatcher.mServerConfig.submitInterval.set(1);
        MobileDispatcher uploader = new MobileDispatcher();
        try {
            uploader.setDaemon(true);
            uploader.start();
            // The row disappears although nothing is uploaded, since the licence check stops the
            // upload.
            AgentServer.waitFor(() -> db.getEventsCount() == 0);
        } finally {
            // the uploader never ends: wake it into its next (60 s) sleep, so no later test's rows go
            MobileDispatcher.mServerConfig.submitInterval.set(60);
            uploader.interrupt();
            // Waiting for TIMED_WAITING makes sure the thread is asleep again before the next test
            // opens its own database.
            AgentServer.waitFor(() -> uploader.getState() == Thread.State.TIMED_WAITING);
        }

        assertEquals(0, db.getEventsCount());
        assertTrue(server.requestsOf("/ixnodor/upload").isEmpty());
    }
}
