/*
 * Uploads stored monitoring events to a server in batches and also posts single events right away.
 * timingSendData loops forever, sleeping for the server-configured interval and then calling
 * prepareSendData, which chooses how many 20-event batches to send. ContinuedOrNotSendData then
 * repeats immediateSendData until the table is drained, a send fails or that cap is reached. Each
 * batch is read oldest-first from EventsDatasource into an MBasic, posted gzip-compressed with up
 * to three tries, and deleted by id once posted. directSendData skips the database and posts one
 * event on MobileDispatcher's thread pool; policies come from the shared
 * MobileDispatcher.mServerConfig, read again on every pass.
 */
package com.ixnodor.agent.app.mobile.dataupload;

import com.ixnodor.agent.app.conf.ConfManager;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.EventsHolder;
import com.ixnodor.agent.app.mobile.db.EventsDatasource;
import com.ixnodor.agent.app.mobile.db.MEvent;
import com.ixnodor.agent.app.mobile.events.MBasic;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.UploadUtil;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public class CommonDataUpload {
    /**
     * Has no exit condition, so it occupies the calling thread for good; is_new is passed
     * unchanged to every upload. connt_num counts intervals skipped outside the free window and is
     * reset to 0 after every send.
     */
    public static void timingSendData(EventsDatasource db, int is_new) {
        int connt_num = 0;
        while (true) {
            try {
                // Falls back to 60 seconds while no server config is loaded. Without a config the
                // FreeSend policy is treated as off.
                long submitInterval = 60L;
                if (MobileDispatcher.mServerConfig != null) {
                    submitInterval = MobileDispatcher.mServerConfig.submitInterval.get();
                }
                CLog.i("[IXNODOR]", "submitInterval : " + submitInterval);
                // submitInterval is in seconds; for example 60 gives a 60000 ms sleep before each
                // check.
                Thread.sleep(submitInterval * 1000L);
                if (MobileDispatcher.mServerConfig != null && MobileDispatcher.mServerConfig.isFreeSend) {
                    CLog.i("[IXNODOR]", "Support FreeSend.");
                    if (UploadUtil.isFreeTime()) {
                        CLog.i("[IXNODOR]", "Current is FreeSend.");
                        prepareSendData(db,is_new);
                        connt_num = 0;
                    } else {
                        CLog.i("[IXNODOR]", "Current is not FreeSend.");
                        connt_num++;
                        // outside the free window, send only every third interval
                        if (connt_num == 3) {
                            prepareSendData(db,is_new);
                            connt_num = 0;
                        }
                    }
                } else {
                    CLog.i("[IXNODOR]", "do not support FreeSend.");
                    // Without FreeSend, every interval ends in a send.
                    prepareSendData(db,is_new);
                    connt_num = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Decides the batch cap and whether to drain the whole table, then hands off to
     * ContinuedOrNotSendData. With no WiFi-only policy, or when on WiFi, isContinued stays true,
     * the table is drained and currentNum 1 is ignored.
     */
    private static void prepareSendData(EventsDatasource db, int is_new) {
        if (db == null) {
            return;
        }
        try {
            // Nothing is sent while EventsHolder reports less than 1048576 of available memory;
            // the events stay stored for a later pass.
            if (EventsHolder.getAvailableMemSize() < 1048576) {
                CLog.w("[IXNODOR]", "There is not enough available memory.");
                return;
            }
            int currentNum = 1;
            boolean isContinued = true;
            if (MobileDispatcher.mServerConfig != null && MobileDispatcher.mServerConfig.isWifiSend) {
                CLog.i("[IXNODOR]", "Support WIFI.");
                if (UploadUtil.isWifiNet(MobileDispatcher.mAPPContext)) {
                    CLog.i("[IXNODOR]", "WiFi environment, send all data.");
                } else {
                    CLog.i("[IXNODOR]", "Non WiFi environment, send some data.");
                    // Off WiFi under the WiFi policy, the cap is a count of 20-event batches sized
                    // from the backlog.
                    int sqlite_total_num = db.getEventsCount();
                    CLog.i("[IXNODOR]", "sqlite total number = " + sqlite_total_num);
                    if (sqlite_total_num > 10000) {
                        // Over 10000 rows, all but 4000 are targeted: 15000 rows gives 11000, and
                        // ceil(11000 / 20) = 550 batches.
                        double average = Math.ceil(((double) sqlite_total_num) + 6000.0d - 10000.0d);
                        currentNum = (int) Math.ceil(average / 20.0d);
                    } else if (sqlite_total_num > 100) {
                        // From 101 to 10000 rows, about 60 percent are targeted: 500 rows gives
                        // 300, so 15 batches; 150 rows gives 90, which falls to the 5-batch floor.
                        double average2 = Math.ceil(((double) sqlite_total_num) * 0.6d);
                        if (average2 > 100.0d) {
                            currentNum = (int) Math.ceil(average2 / 20.0d);
                        } else {
                            currentNum = 5;
                        }
                    } else {
                        // 100 rows or fewer still get 5 batches, which is enough to cover them
                        // all.
                        currentNum = 5;
                    }
                    CLog.i("[IXNODOR]", "num = " + currentNum);
                    isContinued = false;
                }
            } else {
                CLog.i("[IXNODOR]", "do not support WIFI.");
            }
            ContinuedOrNotSendData(db, isContinued, currentNum,is_new);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Sends one batch per pass. The loop stops when the table is empty, when immediateSendData
     * fails, or when fewer than 20 rows were counted before sending, since that batch took them
     * all. When isContinued is false, the parameter currentNum is reused as a pass counter against
     * the cap saved in currentNum2: with a cap of 5 it rises through 1 to 4 and continues, then
     * reaches 5 after the fifth batch and ends the loop.
     */
    private static void ContinuedOrNotSendData(EventsDatasource db, boolean isContinued, int currentNum, int is_new) {
        int currentNum2 = currentNum;
        boolean result = true;
        currentNum = 0;
        while (result) {
            int sqlite_total_num = db.getEventsCount();
            // Short-circuit order matters: no send is tried on an empty table, and the counter
            // only advances after a successful send with 20 or more rows counted.
            if (sqlite_total_num > 0 && immediateSendData(db,is_new) && sqlite_total_num >= 20 && (isContinued || (currentNum = currentNum + 1) < currentNum2)) {
                result = true;
            } else {
                result = false;
            }
        }
    }

    /**
     * Sends up to the 20 oldest events as one MBasic and deletes them on success. Returns true
     * both after a successful send and when no rows were read; returns false on a missing app key
     * or after all three tries fail.
     */
    public static boolean immediateSendData(EventsDatasource db, int is_new) {
        String appKey = ConfManager.mappInfo.getAppKey();
        if (appKey == null || appKey.equals("")) {
            CLog.w("[IXNODOR]", "Ixnodor Appkey is null and data is not sent.");
            // Without an app key nothing is sent, so only rows older than the save interval are
            // pruned; with a 3600-second interval, rows stamped more than an hour before the agent
            // clock are deleted.
            db.deleteCommentsByTime(IxnodorTimer.getIxnodorTimeMilli() - (ConfManager.mgeneral.getSaveIntervalSeconds() * 1000));
            return false;
        }
        MBasic info = EventsHolder.collectInfo();
        info.is_new = is_new;
        // id is the largest _id read; because getEvents reads in ascending _id order, deleting _id
        // <= id removes this batch and leaves every row with a higher _id.
        long id = getSubmitDataFromDB(db, info, 20);
        if (id <= 0) {
            return true;
        }
        info.is_tracking = true;
        if (send(info)) {
            db.deleteCommentsById(id);
            return true;
        }
        CLog.w("[IXNODOR]", "Failed to send data.");
        // Rows that failed to send stay for a later pass unless they are older than the save
        // interval.
        db.deleteCommentsByTime(IxnodorTimer.getIxnodorTimeMilli() - (ConfManager.mgeneral.getSaveIntervalSeconds() * 1000));
        return false;
    }

    /**
     * Posts one event without storing it, on MobileDispatcher.fixedThreadPool, so the caller
     * returns at once. Only a single try is made through resend; on failure the event is not kept,
     * and stored rows older than the save interval are pruned.
     */
    public static void directSendData(final EventsDatasource db, final String type, final String value,final int is_new) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    if (value == null || value.equals("")) {
                        CLog.w("[IXNODOR]", "Data content is empty.");
                        return;
                    }
                    String appKey = ConfManager.mappInfo.getAppKey();
                    if (appKey == null || appKey.equals("")) {
                        CLog.w("[IXNODOR]", "Ixnodor Appkey is null and data is not sent.");
                        db.deleteCommentsByTime(IxnodorTimer.getIxnodorTimeMilli() - (ConfManager.mgeneral.getSaveIntervalSeconds() * 1000));
                        return;
                    }
                    MBasic info = EventsHolder.collectInfo();
                    info.is_new = is_new;
                    info.addList(info, type, value);
                    info.is_tracking = true;
                    if (!CommonDataUpload.resend(info)) {
                        CLog.w("[IXNODOR]", "Failed to send data.");
                        db.deleteCommentsByTime(IxnodorTimer.getIxnodorTimeMilli() - (ConfManager.mgeneral.getSaveIntervalSeconds() * 1000));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        MobileDispatcher.fixedThreadPool.execute(task);
    }

    /**
     * Tries resend up to three times back to back with no pause, stopping at the first success.
     */
    private static boolean send(MBasic info) {
        boolean result = false;
        int num = 1;
        while (num <= 3 && !result) {
            result = resend(info);
            num++;
        }
        return result;
    }

    /**
     * Writes the body type=android&version=v2&rumData=<info> through gzip on the connection from
     * DataUpload.getCommonConn, and returns true only if the response can then be read to the end.
     */
    private static boolean resend(MBasic info) {
        boolean result = false;
        HttpURLConnection conn = DataUpload.getCommonConn();
        if (conn == null) {
            return false;
        }
        try {
            StringBuilder params = new StringBuilder();
            params.append("type=android&version=v2&rumData=");
            params.append(info.toString());
            String paramsSend = params.toString();
            // Request headers must be set before getOutputStream connects, or HttpURLConnection
            // rejects them.
            conn.setRequestProperty("Content-Encoding", "gzip");
            OutputStream os = conn.getOutputStream();
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new GZIPOutputStream(os)));
            bw.write(paramsSend);
            bw.flush();
            // Closing the writer finishes the gzip stream and writes its trailer; without it the
            // server would receive a truncated body.
            bw.close();
            os.close();
            // getInputStream throws for an HTTP error status, which lands in the catch and returns
            // false; the response body is read and dropped.
            InputStream is = conn.getInputStream();
            while (is.read() != -1) {
            }
            is.close();
            conn.disconnect();
            result = true;
            CLog.i("[IXNODOR]", "Data is submitted successfully.");
            CLog.i("[IXNODOR]", "Data Info : " + info.toString());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            conn.disconnect();
            return result;
        }
    }

    /**
     * Appends each of up to num oldest events (type and content) to info and returns the largest
     * _id among them, or 0 when none were read, which immediateSendData treats as nothing to send.
     */
    private static long getSubmitDataFromDB(EventsDatasource db, MBasic info, int num) {
        List<MEvent> events = db.getEvents(num);
        long id = 0;
        if (events.size() > 0) {
            for (int i = 0; i < events.size(); i++) {
                MEvent event = events.get(i);
                if (event.get_id() > id) {
                    id = event.get_id();
                }
                info.addList(info, event.getType(), event.getEvent());
            }
        }
        return id;
    }
}
