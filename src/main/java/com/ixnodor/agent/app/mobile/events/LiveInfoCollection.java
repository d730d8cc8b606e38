package com.ixnodor.agent.app.mobile.events;

import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.dataupload.DataUploadUtil;

/**
 * Passes the live data gathered by libIxnodorLive.so to the live upload
 * (DataUploadUtil.submitLiveData). Runs only while that library is loaded.
 *
 * <p>The library provides readLiveInfo(): the live data gathered since the last call, as the
 * JSON text to upload (null or "" when none).
 */
public class LiveInfoCollection extends Thread {
    private static final long PERIOD_MILLI = 5 * 1000;

    private static native String readLiveInfo();

    public LiveInfoCollection() {
        setName("IxnodorLiveInfo");
        setDaemon(true);
    }

    @Override
    public void run() {
        while (MobileDispatcher.isLiveLoadLib) {
            try {
                Thread.sleep(PERIOD_MILLI);
                String data = readLiveInfo();
                if (data == null || data.trim().equals("")) {
                    continue;
                }
                if (!DataUploadUtil.submitLiveData(data)) {
                    CLog.w("[IXNODOR]", "Live data not sent.");
                }
            } catch (InterruptedException e) {
                return;
            } catch (UnsatisfiedLinkError e) {
                CLog.e("[IXNODOR]", "Live collector has no native part : " + e.toString());
                return;
            } catch (Exception e) {
                CLog.e("[IXNODOR]", "Live collector : " + e.toString());
            }
        }
    }
}
