/*
 * addListData offers each accepted text to a bounded queue and starts the sender thread if none
 * runs. sendLoop takes one text at a time and connects on demand; after a failure it closes the
 * socket, pauses ten seconds and retries the same text. A minute without texts ends the thread and
 * its connection, and the next addListData starts a fresh one.
 */
package com.ixnodor.agent.app.socket;

import com.ixnodor.agent.app.conf.ConfManager;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.util.CWUtil;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The record-mode connection: texts queued with {@link #addListData(String)} are written in
 * order, UTF-8, to the socket named in the agent config (record.host / record.port). One
 * background thread owns the connection and reconnects after a failure. While the licence is not
 * in force nothing is queued, and at most 50 texts wait; more are dropped.
 */
public class SocketClient {
    private static final int MAX_QUEUE = 50;
    private static final int CONNECT_TIMEOUT = 8 * 1000;
    private static final long RETRY_MILLI = 10 * 1000;

    private static volatile SocketClient instance;

    /**
     * Bounded at MAX_QUEUE, so offer fails at once instead of blocking the caller when the queue
     * is full.
     */
    private final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<String>(MAX_QUEUE);
    /**
     * Read and written only under this object's lock, in startSender and the idle exit of
     * sendLoop, so at most one sender thread runs.
     */
    private Thread sender;

    private SocketClient() {
    }

    public static SocketClient getInstance() {
        // Double-checked locking: the volatile field makes the unlocked first check see a fully
        // built instance, and the second check stops two threads from each creating one.
        if (instance == null) {
            synchronized (SocketClient.class) {
                if (instance == null) {
                    instance = new SocketClient();
                }
            }
        }
        return instance;
    }

    private static boolean licensed() {
        return MobileDispatcher.mServerConfig != null && !CWUtil.isExpired(MobileDispatcher.mServerConfig);
    }

    public void addListData(String data) {
        if (data == null || data.equals("") || !ConfManager.mrecord.isRecord || !licensed()) {
            return;
        }
        if (!queue.offer(data)) {
            CLog.w("[IXNODOR]", "Record queue is full, record dropped.");
            return;
        }
        startSender();
    }

    private synchronized void startSender() {
        if (sender != null) {
            return;
        }
        sender = new Thread(new Runnable() {
            @Override
            public void run() {
                sendLoop();
            }
        }, "IxnodorRecordSocket");
        sender.setDaemon(true);
        sender.start();
    }

    private void sendLoop() {
        Socket socket = null;
        OutputStream os = null;
        String pending = null;
        try {
            while (true) {
                if (pending == null) {
                    pending = queue.poll(60, TimeUnit.SECONDS);
                    if (pending == null) {
                        // Checking emptiness and clearing sender under the lock startSender uses
                        // means a text offered meanwhile is either seen here, so the loop
                        // continues, or finds sender null and starts a new thread.
                        synchronized (this) {
                            // idle: the thread ends and the connection closes
                            if (queue.isEmpty()) {
                                sender = null;
                                return;
                            }
                        }
                        continue;
                    }
                }
                // Checked before every send: once the licence lapses, all waiting texts are
                // discarded.
                if (!licensed()) {
                    queue.clear();
                    pending = null;
                    continue;
                }
                try {
                    if (socket == null || socket.isClosed()) {
                        socket = new Socket();
                        socket.connect(new InetSocketAddress(ConfManager.mrecord.host, ConfManager.mrecord.port), CONNECT_TIMEOUT);
                        os = socket.getOutputStream();
                    }
                    os.write(pending.getBytes("UTF-8"));
                    os.flush();
                    // Cleared only after a successful flush, so a text whose write failed is sent
                    // again on a new connection.
                    pending = null;
                } catch (Exception e) {
                    CLog.e("[IXNODOR]", "Record socket : " + e.toString());
                    close(socket);
                    socket = null;
                    Thread.sleep(RETRY_MILLI);
                }
            }
        } catch (InterruptedException ignored) {
        } finally {
            close(socket);
        }
    }

    private static void close(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
    }
}
