package com.ixnodor.agent.app.conf;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnodor.agent.app.log.CLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The configuration the agent's server answers to the config request (MobileDispatcher
 * getServerConfig). The server decides the licence: {@link #isExpired} is taken only from an
 * answer of the server, and it stays true (expired) until an answer has been parsed. The last
 * answer is kept in the app's preferences and read again at the next start
 * ({@link #getSharedPreference()}), so the previous answer of the server applies until a new one
 * arrives. All collectors are off until the server turns them on.
 *
 * <p>Answer format (JSON object): boolean keys named like the fields below ("isExpired",
 * "isOpenCrash", ...), "submitInterval" in seconds, "dataPeriod" in milliseconds and
 * "httpDomainMap" as an object of name to domain or an array of domains. A missing "isExpired"
 * counts as expired.
 */
public class MServerConfig {
    private static final String PREF_NAME = "Ixnodor_ServerConfig";
    private static final String PREF_KEY = "server_config";

    public volatile boolean isExpired = true;

    public volatile boolean isOpenCrash = false;
    public volatile boolean isOpenAnr = false;
    public volatile boolean isOpenWebview = false;
    public volatile boolean isOpenSocket = false;
    public volatile boolean isOpenCurl = false;
    public volatile boolean isOpenPostParams = false;
    public volatile boolean isAddHttpHeader = false;
    public volatile boolean isFreeSend = false;
    public volatile boolean isWifiSend = false;
    public volatile boolean isOpenLive = false;
    public volatile boolean isOpenInteractive = false;

    /** Seconds between two upload passes. */
    public final AtomicLong submitInterval = new AtomicLong(60);
    /** Milliseconds that collected rows are kept for upload (seven days until the server says). */
    public final AtomicLong dataPeriod = new AtomicLong(7L * 24 * 3600 * 1000);

    public volatile HashMap<String, String> httpDomainMap = new HashMap<String, String>();

    private final Context context;

    public MServerConfig(Context context) {
        this.context = (context == null ? null : context.getApplicationContext());
    }

    /**
     * Applies the last answer the server gave, if one was saved. Without one everything stays
     * off and the licence counts as expired.
     */
    public void getSharedPreference() {
        try {
            if (context == null) {
                return;
            }
            SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            String saved = sp.getString(PREF_KEY, null);
            if (saved != null && !saved.equals("")) {
                apply(new JSONObject(saved));
                CLog.i("[IXNODOR]", "Server config restored from the last answer.");
            }
        } catch (Exception e) {
            CLog.e("[IXNODOR]", "Saved server config not read : " + e.toString());
        }
    }

    /**
     * Parses an answer of the server. Text that is not a JSON object throws and changes nothing.
     * A parsed answer is saved for the next start.
     */
    public void parse(String answer) throws Exception {
        JSONObject obj = new JSONObject(answer);
        apply(obj);
        if (context != null) {
            context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                    .edit().putString(PREF_KEY, obj.toString()).commit();
        }
    }

    private synchronized void apply(JSONObject obj) {
        isOpenCrash = obj.optBoolean("isOpenCrash", false);
        isOpenAnr = obj.optBoolean("isOpenAnr", false);
        isOpenWebview = obj.optBoolean("isOpenWebview", false);
        isOpenSocket = obj.optBoolean("isOpenSocket", false);
        isOpenCurl = obj.optBoolean("isOpenCurl", false);
        isOpenPostParams = obj.optBoolean("isOpenPostParams", false);
        isAddHttpHeader = obj.optBoolean("isAddHttpHeader", false);
        isFreeSend = obj.optBoolean("isFreeSend", false);
        isWifiSend = obj.optBoolean("isWifiSend", false);
        isOpenLive = obj.optBoolean("isOpenLive", false);
        isOpenInteractive = obj.optBoolean("isOpenInteractive", false);

        long interval = obj.optLong("submitInterval", 0);
        if (interval > 0) {
            submitInterval.set(interval);
        }
        long period = obj.optLong("dataPeriod", 0);
        if (period > 0) {
            dataPeriod.set(period);
        }

        HashMap<String, String> domains = new HashMap<String, String>();
        JSONObject map = obj.optJSONObject("httpDomainMap");
        if (map != null) {
            Iterator<String> keys = map.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                domains.put(k, map.optString(k, ""));
            }
        } else {
            JSONArray list = obj.optJSONArray("httpDomainMap");
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    String d = list.optString(i, "");
                    domains.put(d, d);
                }
            }
        }
        httpDomainMap = domains;

        // Set last: whatever the server says, and expired when it says nothing.
        isExpired = obj.optBoolean("isExpired", true);
    }
}
