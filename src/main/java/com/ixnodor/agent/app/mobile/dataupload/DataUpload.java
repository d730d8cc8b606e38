package com.ixnodor.agent.app.mobile.dataupload;

import com.ixnodor.agent.app.conf.ConfManager;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.util.CWUtil;

import java.net.HttpURLConnection;
import java.net.URL;

/** Connections to the agent's server for the uploads of this package. */
public class DataUpload {
    /**
     * A POST connection to the data URL of the config, or null when there is no URL or the
     * licence is not in force (no server config, or the server says it has expired).
     */
    public static HttpURLConnection getCommonConn() {
        return getConn(ConfManager.mappInfo.dataURL);
    }

    static HttpURLConnection getConn(String url) {
        if (MobileDispatcher.mServerConfig == null || CWUtil.isExpired(MobileDispatcher.mServerConfig)) {
            CLog.w("[IXNODOR]", "-------- License已过期，终止数据发送 --------");
            return null;
        }
        if (url == null || url.trim().equals("")) {
            CLog.w("[IXNODOR]", "No upload URL in the agent config.");
            return null;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setConnectTimeout(8 * 1000);
            conn.setReadTimeout(15 * 1000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            return conn;
        } catch (Exception e) {
            CLog.e("[IXNODOR]", "Upload connection : " + e.toString());
            return null;
        }
    }
}
