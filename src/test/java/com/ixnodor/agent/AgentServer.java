package com.ixnodor.agent;

import android.app.Application;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.obrilio.zsgs.utils.SystemUtil;

import server.ReplacementServer;

/**
 * One replacement server per Robolectric sandbox: the agent starts once per process (its state is
 * static), so every test points the app's serverUrl at the same server before the agent's init.
 */
final class AgentServer {
    private static ReplacementServer server;

    private AgentServer() {
    }

    /** The running server, with the serverUrl preference of the app pointing at it. */
    static synchronized ReplacementServer forApp(Application app) throws Exception {
        if (server == null) {
            server = new ReplacementServer().start();
        }
        SystemUtil.setContext(app);
        SystemUtil.setSharedString("serverUrl", server.url());
        return server;
    }

    /** As forApp, then starts the agent as QcdzhApplication does (later calls are no-ops). */
    static ReplacementServer startAgent(Application app) throws Exception {
        ReplacementServer s = forApp(app);
        MobileDispatcher.IxnodorInit(app);
        return s;
    }

    static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }
}
