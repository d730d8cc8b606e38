package com.ixnodor.agent.app.conf;

import android.content.res.AssetManager;

import com.ixnodor.agent.app.log.CLog;
import com.obrilio.zsgs.utils.SystemUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The agent's local configuration, read once from the app's assets file {@link #CONF_FILE}
 * (a JSON object, see the keys below). It names the app key and the agent server's URLs; the
 * agent has no built-in server address, so a missing file or key leaves the URL empty and the
 * matching requests fail without sending anything. A URL without a scheme is a path on the app's
 * server (the "serverUrl" preference, which must be set before init).
 *
 * <pre>
 * {
 *   "appKey": "...",                 // may also come from MobileDispatcher.setIxnodorAppKey
 *   "configUrl": "https://...",      // or a path: server configuration (POST), see MServerConfig
 *   "dataUrl": "https://...",        // gzip event upload (POST)
 *   "userInfoUrl": "https://...",    // custom user info (POST)
 *   "liveDataUrl": "https://...",    // live data upload (POST)
 *   "cloudTimerUrl": "https://...",  // server clock, plain milliseconds (GET)
 *   "saveIntervalSeconds": 259200,   // unsent rows older than this are pruned
 *   "debug": false,                  // agent log output
 *   "record": {"isRecord": false, "host": "...", "port": 0}   // tap screenshots to a socket
 * }
 * </pre>
 */
public class ConfManager {
    public static final String TAG = "[IXNODOR]";
    /** Name of the config file in the app's assets folder. */
    public static final String CONF_FILE = "ixnodor_agent.json";

    public static final MAppInfo mappInfo = new MAppInfo();
    public static final MGeneral mgeneral = new MGeneral();
    public static final MRecord mrecord = new MRecord();
    public static final AtomicBoolean debug = new AtomicBoolean(false);

    private static volatile boolean loaded = false;

    public static class MAppInfo {
        private volatile String appKey = "";
        public volatile String configUrl = "";
        public volatile String dataURL = "";
        public volatile String userInfo = "";
        public volatile String liveDataURL = "";

        public String getAppKey() {
            return appKey;
        }

        public void setAppKey(String appKey) {
            this.appKey = (appKey == null ? "" : appKey.trim());
        }
    }

    public static class MGeneral {
        /** Three days unless the config file says otherwise. */
        private volatile long saveIntervalSeconds = 3L * 24 * 3600;
        public volatile String cloudTimer = "";

        public long getSaveIntervalSeconds() {
            return saveIntervalSeconds;
        }
    }

    public static class MRecord {
        public volatile boolean isRecord = false;
        public volatile String host = "";
        public volatile int port = 0;
    }

    /**
     * A URL as written, or a relative path joined to the app's "serverUrl" preference
     * ("" when the path or the preference is empty).
     */
    static String resolve(String url) {
        url = url.trim();
        if (url.equals("") || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        String base = SystemUtil.getSharedString("serverUrl");
        if (base == null || base.trim().equals("")) {
            return "";
        }
        return base.trim().replaceAll("/+$", "") + "/" + url.replaceAll("^/+", "");
    }

    /**
     * Reads the assets file once. An app key already set through setIxnodorAppKey is kept.
     */
    public static synchronized void init(AssetManager assets) {
        if (loaded || assets == null) {
            return;
        }
        InputStream is = null;
        try {
            is = assets.open(CONF_FILE);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            JSONObject conf = new JSONObject(new String(bos.toByteArray(), "UTF-8"));

            String key = conf.optString("appKey", "");
            if (mappInfo.getAppKey().equals("") && !key.trim().equals("")) {
                mappInfo.setAppKey(key);
            }
            mappInfo.configUrl = resolve(conf.optString("configUrl", ""));
            mappInfo.dataURL = resolve(conf.optString("dataUrl", ""));
            mappInfo.userInfo = resolve(conf.optString("userInfoUrl", ""));
            mappInfo.liveDataURL = resolve(conf.optString("liveDataUrl", ""));
            mgeneral.cloudTimer = resolve(conf.optString("cloudTimerUrl", ""));
            long save = conf.optLong("saveIntervalSeconds", 0);
            if (save > 0) {
                mgeneral.saveIntervalSeconds = save;
            }
            if (conf.optBoolean("debug", false)) {
                debug.set(true);
                CLog.setDebug(true);
            }
            JSONObject record = conf.optJSONObject("record");
            if (record != null) {
                mrecord.host = record.optString("host", "").trim();
                mrecord.port = record.optInt("port", 0);
                mrecord.isRecord = record.optBoolean("isRecord", false)
                        && !mrecord.host.equals("") && mrecord.port > 0;
            }
            loaded = true;
            CLog.i(TAG, "Agent config loaded from assets/" + CONF_FILE);
        } catch (Exception e) {
            CLog.e(TAG, "Agent config assets/" + CONF_FILE + " not read : " + e.toString());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
