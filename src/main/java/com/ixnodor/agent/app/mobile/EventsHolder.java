/*
 * Static helpers that read device and app facts through the shared context in act, which must be
 * set before use. Each helper that reads act directly catches its own exceptions, so with act null
 * it falls back to null, 0, false or "" instead of throwing; collectInfo checks act itself and
 * returns a partly filled record. collectInfo builds the MBasic description, dropData prunes old
 * database rows at most once per period, and destory clears the context and the cached MAC.
 */
package com.ixnodor.agent.app.mobile;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.ixnodor.agent.app.conf.ConfManager;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.events.LoadLibNativeCrash;
import com.ixnodor.agent.app.mobile.events.MBasic;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.MacAddrUtil;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Device and app facts for the agent: the description sent with every upload, memory and
 * storage figures, the network state. Memory and storage sizes are in bytes.
 */
public class EventsHolder {
    private static final String TAG = "[IXNODOR]";
    /** Old rows are pruned at most this often when events are read. */
    private static final long DROP_PERIOD_MILLI = 60 * 1000;

    /**
     * Read by every context-based helper here; nothing in this class sets it, and destory clears
     * it.
     */
    public static Context act;

    /**
     * Looked up once and then reused. destory clears it, so the next collectInfo looks it up
     * again.
     */
    private static String macAddress;
    /**
     * Agent-clock time of the last prune. It starts at 0, so the first dropData call prunes.
     */
    private static long lastDropMilli = 0;

    /** The device and app description, with no events yet; current_time is now. */
    public static MBasic collectInfo() {
        MBasic mb = new MBasic();
        mb.app_key = ConfManager.mappInfo.getAppKey();
        mb.channel = MobileDispatcher.getChannel();
        // A null uid or dev_val becomes "", so these fields always hold a string.
        mb.uid = MobileDispatcher.uid == null ? "" : MobileDispatcher.uid;
        mb.dev_val = MobileDispatcher.dev_val == null ? "" : MobileDispatcher.dev_val;
        mb.os_ver = Build.VERSION.RELEASE;
        mb.api_level = Build.VERSION.SDK_INT;
        mb.brand = Build.BRAND;
        mb.manufacturer = Build.MANUFACTURER;
        mb.model = Build.MODEL;
        mb.cpu_arch = LoadLibNativeCrash.getCpuArchitecture();
        mb.current_time = IxnodorTimer.getIxnodorTimeMilli();
        Context context = act;
        // Without a context, only the build, key and time fields above are filled.
        if (context == null) {
            return mb;
        }
        try {
            mb.pkg = context.getPackageName();
            // May be null when the package lookup fails.
            mb.app_ver = versionName();
            ApplicationInfo ai = context.getApplicationInfo();
            mb.app_name = String.valueOf(context.getPackageManager().getApplicationLabel(ai));
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Width then height in pixels, e.g. "1080*2340".
            mb.resolution = dm.widthPixels + "*" + dm.heightPixels;
            mb.net_type = netType(context);
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                mb.carrier = tm.getNetworkOperatorName();
            }
            ActivityManager.MemoryInfo mi = memoryInfo();
            // MemoryInfo.totalMem exists from API 16. Below that, total_mem keeps its default.
            if (mi != null && Build.VERSION.SDK_INT >= 16) {
                mb.total_mem = mi.totalMem;
            }
            if (macAddress == null) {
                macAddress = MacAddrUtil.getLocalMacAddress(context);
            }
            mb.mac = macAddress;
        } catch (Exception e) {
            // A failure partway through keeps the fields set so far and still returns the record.
            CLog.e(TAG, "collectInfo : " + e.toString());
        }
        return mb;
    }

    /** Free bytes of the internal storage (the data partition). */
    @SuppressWarnings("deprecation")
    public static long getAvailableInternalMemorySize() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            // getAvailableBytes exists from API 18. Older systems multiply block count by block
            // size, cast to long first so large partitions do not overflow int.
            if (Build.VERSION.SDK_INT >= 18) {
                return stat.getAvailableBytes();
            }
            return (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
        } catch (Exception e) {
            // Failure returns 0, which cannot be told apart from a full partition.
            return 0;
        }
    }

    /** Memory the system can still give to apps. */
    public static long getAvailableMemSize() {
        ActivityManager.MemoryInfo mi = memoryInfo();
        // 0 when the memory info cannot be read, for example while act is null.
        return mi == null ? 0 : mi.availMem;
    }

    /** Unused memory of the device (MemFree of /proc/meminfo), or the available memory. */
    public static long freeMem() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemFree:")) {
                    // For "MemFree:  123456 kB" this keeps "123456" and returns 123456 × 1024 =
                    // 126418944 bytes.
                    String kb = line.substring("MemFree:".length()).replace("kB", "").trim();
                    return Long.parseLong(kb) * 1024;
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
        // Reached when the file cannot be read or has no MemFree line.
        return getAvailableMemSize();
    }

    /** Java heap this app can still grow into. */
    public static long getCurrAppMemAvail() {
        Runtime rt = Runtime.getRuntime();
        // Maximum heap minus heap in use. For example, max 256 MB, total 64 MB and free 16 MB give
        // 48 MB used and 208 MB still available.
        return rt.maxMemory() - (rt.totalMemory() - rt.freeMemory());
    }

    /** Java heap this app uses. */
    public static long getCurrAppMemUsed() {
        Runtime rt = Runtime.getRuntime();
        return rt.totalMemory() - rt.freeMemory();
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkConnected() {
        try {
            // A null act throws here and is caught, giving false.
            ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    public static String versionName() {
        try {
            PackageInfo pi = act.getPackageManager().getPackageInfo(act.getPackageName(), 0);
            return pi.versionName;
        } catch (Exception e) {
            // null when act is null or the package is not found.
            return null;
        }
    }

    public static String deviceId2() {
        try {
            // Returns null when act is null.
            return Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Removes stored rows older than the configured save interval, at most once a minute. Called
     * whenever events are read for an upload, so stale rows are never read.
     */
    public static void dropData() {
        long now = IxnodorTimer.getIxnodorTimeMilli();
        // The check and the update of lastDropMilli happen under the class lock, so concurrent
        // readers start at most one prune per period. The delete itself runs outside the lock.
        synchronized (EventsHolder.class) {
            if (now - lastDropMilli < DROP_PERIOD_MILLI) {
                return;
            }
            lastDropMilli = now;
        }
        if (MobileDispatcher.db != null) {
            // The cutoff is now minus the save interval in milliseconds. With 259200 seconds, rows
            // stamped before now − 259,200,000 ms are deleted.
            int n = MobileDispatcher.db.deleteCommentsByTime(now - ConfManager.mgeneral.getSaveIntervalSeconds() * 1000);
            if (n > 0) {
                CLog.i(TAG, "Dropped " + n + " rows older than the save interval.");
            }
        }
    }

    /**
     * Clears the context and the cached MAC. Later calls fall back to their empty results until
     * act is set again.
     */
    public static void destory() {
        act = null;
        macAddress = null;
    }

    private static ActivityManager.MemoryInfo memoryInfo() {
        try {
            ActivityManager am = (ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            return mi;
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    private static String netType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // No active network, or one that is not connected, reports "none".
            if (info == null || !info.isConnected()) {
                return "none";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            String sub = info.getSubtypeName();
            // Mobile networks give type and subtype, e.g. "MOBILE/LTE". The bare type name is used
            // when there is no subtype.
            return (sub == null || sub.equals("")) ? info.getTypeName() : info.getTypeName() + "/" + sub;
        } catch (Exception e) {
            // Any failure, including a null context, gives "".
            return "";
        }
    }
}
