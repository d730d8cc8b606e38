package com.ixnodor.agent.app.mobile.dataupload;

import com.ixnodor.agent.app.conf.ConfManager;
import com.ixnodor.agent.app.log.CLog;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.zip.GZIPOutputStream;

/** Sends live data at once, without storing it, to the live-data URL of the config. */
public class LiveDataUpload {
    /**
     * One gzip POST of "type=android&amp;version=v2&amp;liveData=...". True when the server's
     * answer could be read to its end; false without licence, URL or on any failure.
     */
    public static boolean directSendLiveData(String data) {
        if (data == null || data.equals("")) {
            return false;
        }
        HttpURLConnection conn = DataUpload.getConn(ConfManager.mappInfo.liveDataURL);
        if (conn == null) {
            return false;
        }
        try {
            conn.setRequestProperty("Content-Encoding", "gzip");
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new GZIPOutputStream(os), "UTF-8"));
            writer.write("type=android&version=v2&appKey=" + URLEncoder.encode(ConfManager.mappInfo.getAppKey(), "UTF-8")
                    + "&liveData=" + URLEncoder.encode(data, "UTF-8"));
            writer.close();
            InputStream is = conn.getInputStream();
            byte[] buf = new byte[256];
            while (is.read(buf) != -1) {
            }
            is.close();
            CLog.i("[IXNODOR]", "Live data is submitted successfully.");
            return true;
        } catch (Exception e) {
            CLog.e("[IXNODOR]", "Live data not sent : " + e.toString());
            return false;
        } finally {
            conn.disconnect();
        }
    }
}
