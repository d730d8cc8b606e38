/*
 * Collects app telemetry (activity lifecycle timings, UI clicks, method interactions, HTTP
 * results, native crash records and a startup marker), stores each record in a local events
 * database and uploads the records in batches from a background thread. Setup runs once through
 * init or its Activity fallback, which open the database, start the collector threads and set the
 * static state that every other method reads. Events flow through dbinsert, which checks free
 * storage and memory and either stores the record or posts it for immediate upload. The run loop
 * and sendData read stored events back in groups of 20, compress them and POST them to the data
 * URL, then delete what was sent. Server configuration and user info are fetched or posted on
 * their own threads over the same POST connection helper.
 */
package com.ixnodor.agent.app.mobile.events;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.ixnodor.agent.app.callback.IxnodorActivityLifecycleCallbacks;
import com.ixnodor.agent.app.conf.ConfManager;
import com.ixnodor.agent.app.conf.MServerConfig;
import com.ixnodor.agent.app.intercept.InterceptHelper;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.AndroidCpuMemMonitor;
import com.ixnodor.agent.app.mobile.EventsHolder;
import com.ixnodor.agent.app.mobile.db.EventsDatasource;
import com.ixnodor.agent.app.mobile.db.MEvent;
import com.ixnodor.agent.app.mobile.g2.AnrListener;
import com.ixnodor.agent.app.mobile.g2.Ixnodor_trace;
import com.ixnodor.agent.app.mobile.g2.HttpNativeCollection;
import com.ixnodor.agent.app.mobile.g2.TransactionState;
import com.ixnodor.agent.app.mobile.g2.ViewHelper;
import com.ixnodor.agent.app.socket.SocketClient;
import com.ixnodor.agent.app.util.CWUtil;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.DBUtils;
import com.ixnodor.agent.app.util.JsonSpread;
import com.ixnodor.agent.app.util.StringUtil;
import com.ixnodor.agent.app.util.UploadUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

import org.apache.http.client.HttpResponseException;

/**
 * Runs as the single daemon upload thread; all other state and entry points are static, so one
 * instance is created by init and the rest of the process talks to the class statically.
 */
public class MobileDispatcher extends Thread {
    public final static String CRASH_DEFAULT = "-";
    /**
     * Server-side settings (expiry, submit interval, WiFi-only and idle-time upload, data
     * retention, collector switches); null until init, and several methods test for null before
     * use.
     */
    public static MServerConfig mServerConfig;
    public static Context mAPPContext;
    public static AndroidCpuMemMonitor cpuMemMonitor;
    /**
     * Set by the static initializer once the main native library has loaded; it gates native crash
     * setup and the native HTTP timing match.
     */
    public static boolean isLoadLib = false;
    public static boolean isLiveLoadLib = false;
    public static boolean isLiveLoadInit = false;
    public static boolean isCurlstart = false;
    public static boolean isNativeCrashInit = false;
    /**
     * Device id string, filled by initUUID and later copied into user info posts.
     */
    public static String uid;
    public static String dev_val;
    public static DeviceUuidFactory duf;
    /**
     * Class name of the Activity last seen in onCreate or onStart; copied into interaction events
     * as their view class.
     */
    public static String currViewClassName = "";
    public static String previousActivityClassName = "";
    /**
     * Time the SDK finished its early setup; onResume of the first Activity measures app startup
     * from here.
     */
    public static long mainStartedMilli = 0;
    /**
     * Events database; stays null before init, and dbinsert returns early while it is null.
     */
    public static EventsDatasource db;
    public static SessionObserver sessionObserver;
    /**
     * 1 for a new user and 0 for a returning one; set by loadNewUser and cleared by setNewUser
     * after the first successful upload.
     */
    public static int newUser = 1;
    private static String appChannel = "";

    /**
     * Replaces any earlier user info, so a new object with done unset is posted again on the next
     * successful upload.
     */
    public static void setCustomUserInfo(String id, Map<String, String> ext_user_info) {
        user_info = new MUserinfo();
        user_info.id = id;
        user_info.ext_user_info = ext_user_info;
    }

    /**
     * Keeps the previous channel and returns false when the given channel is null or empty.
     */
    public static boolean setChannel(String channel) {
        if (channel == null || channel.isEmpty()) {
            return false;
        } else {
            appChannel = channel;
            return true;
        }
    }

    public static String getChannel() {
        return appChannel;
    }

    /**
     * Returns an empty string until init has created the session observer.
     */
    public static String getSessionId() {
        if (sessionObserver != null) {
            return sessionObserver.getSessionId();
        }
        return "";
    }

    /**
     * True only after init or its Activity fallback has run to its end.
     */
    public static boolean isInitFinished() {
        return created;
    }

    /**
     * @param context App Context
     */
    public static void IxnodorInit(Context context) {
        // Passes the application context so no Activity is held in the static fields.
        if (!created) {
            init(context.getApplicationContext());
        }
    }

    /**
     * Sets the key that every upload checks for, and switches debug logging on or off both in the
     * config and the logger.
     */
    public static void setIxnodorAppKey(String mConfAppKey, boolean logFlag) {
        ConfManager.mappInfo.setAppKey(mConfAppKey);
        ConfManager.debug.set(logFlag);
        CLog.setDebug(logFlag);
    }

    /**
     * Called at the start of a lifecycle method; the time stored here is shared with
     * insertActivityLifeCycleMethod, which measures durations from it.
     */
    public static void enterActivityLifeCycleMethod(Activity activity, String view_event) {
        // Falls back to starting the SDK from the Activity when no explicit init has been made.
        if (!created) {
            mainActivityOnCreateCaughtException(activity);
        }
        enter_time = IxnodorTimer.getIxnodorTimeMilli();
        if (activity != null && view_event.equals("onCreate")) {
            currViewClassName = (activity.getClass().getName() != null ? activity.getClass().getName() : "");
            CLog.i("[IXNODOR]", "Current View ClassName : " + currViewClassName);
        }
    }

    /**
     * The static initializer already creates the pool, so this only rebuilds it when the field is
     * null.
     */
    public static void initThreadPool() {
        if (fixedThreadPool == null) {
            fixedThreadPool = Executors.newFixedThreadPool(20);
        }
    }

    /**
     * Entry point for every collected record: nothing is stored once the license check fails or
     * before the dispatcher thread and database exist. The record's effective time comes from
     * DBUtils.getEffectiveTime with the sdk flag.
     */
    public static void dbinsert(String event, String type, Object mdata, int sdk_flag) {
        if (CWUtil.isExpired(mServerConfig)) {
            CLog.w("[IXNODOR]", "-------- License已过期，终止数据采集 --------");
            return;
        }
        if (mobileDispatcher == null || db == null) {
            return;
        }
        try {
            long internalMemAvail = EventsHolder.getAvailableInternalMemorySize();
            long memAvail = EventsHolder.getAvailableMemSize();
            // Thresholds are 5 MiB of internal storage and 1 MiB of free memory; for example 3 MiB
            // storage with 2 MiB memory takes the send-now branch, and 3 MiB storage with 512 KiB
            // memory drops the record.
            if (internalMemAvail >= 5 * 1024 * 1024) {
                if (memAvail >= 1024 * 1024) {
                    //1、Internal storage 5M available and memory 1M available, we will collect data.
                    db.insert(event, type, DBUtils.getEffectiveTime(mdata, sdk_flag));
                    CLog.i("[IXNODOR]", "Data is collected successfully.");
                } else {
                    //2、If internal storage 5M available and memory 1M not available, then do nothing.
                    CLog.w("[IXNODOR]", "There is not enough available memory.");
                }
            } else {
                if (memAvail >= 1024 * 1024) {
                    //3、If internal storage 5M not available and memory 1M available, then send now.
                    CLog.w("[IXNODOR]", "There is not enough available internal storage.");
                    CLog.i("[IXNODOR]", "Send data immediately.");
                    try {
                        // Sending now goes through directThread on the shared pool, so the network
                        // call never runs on the caller's thread.
                        initThreadPool();
                        directThread cd = new directThread(type, event, DBUtils.getEffectiveTime(mdata, sdk_flag));
                        fixedThreadPool.execute(cd);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error error) {
                        error.printStackTrace();
                    }
                } else {
                    //4、If internal storage 5M not available and memory 1M not available, then do nothing.
                    CLog.w("[IXNODOR]", "There is not enough available memory and not enough available storage.");
                }
            }
        } catch (Exception | Error v) {
        }
    }

    /**
     * Turns lifecycle callbacks into view-tracking rows; each row's duration starts at enter_time
     * set by enterActivityLifeCycleMethod and is clamped to at least 1 ms.
     */
    public static void insertActivityLifeCycleMethod(Activity activity, boolean isOnCreate, String view_event) {
        if (activity != null && view_event != null) {

            String class_name;
            if (activity.getClass().getName() != null) {
                class_name = activity.getClass().getName().replace('.', '/');
            }

            // The name kept for the rows is the dotted class name, or "N" when none is returned.
            class_name = (activity.getClass().getName() == null ? "N" : activity.getClass().getName());
            // onCreate is not stored yet; it is held in mc_oncreate so that onStart can extend its
            // duration to cover both steps.
            if (view_event.equals("onCreate")) {
                if (mc_oncreate != null)
                    mc_oncreate = null;
                mc_oncreate = new MViewController();
                mc_oncreate.class_name = class_name;
                mc_oncreate.timestamp = enter_time;
                mc_oncreate.duration = IxnodorTimer.getIxnodorTimeMilli() - enter_time;
                if (mc_oncreate.duration <= 0)
                    mc_oncreate.duration = 1;
                mc_oncreate.view_class = class_name;
                mc_oncreate.view_class_raw = mc_oncreate.view_class;
                mc_oncreate.view_event = view_event;
                mc_oncreate.previous_class = previousActivityClassName;
                mc_oncreate.view_event_raw = view_event;
                mc_oncreate.method_name = view_event;
                // A null title becomes "N"; otherwise the CharSequence is turned into a String.
                mc_oncreate.page_name = (activity.getTitle() == null ? "N" : activity.getTitle() + "");
            } else if (view_event.equals("onStart")) {
                // A pending onCreate record is finished here: its duration runs from the onCreate
                // entry to now, for example entry at 1000 and now 1350 gives 350 ms, then the
                // record is stored and cleared.
                if (mc_oncreate != null) {
                    mc_oncreate.duration = IxnodorTimer.getIxnodorTimeMilli() - mc_oncreate.timestamp;
                    if (mc_oncreate.duration <= 0)
                        mc_oncreate.duration = 1;
                    CLog.i("[IXNODOR]", "ViewController onCreate method Data : " + mc_oncreate.toString());
                    dbinsert(mc_oncreate.toString(), "nest_view_tracking", mc_oncreate, 0);
                    mc_oncreate = null;
                } else {
                    // No pending onCreate, such as on a restart, so onStart is stored as its own
                    // row with an empty previous class.
                    MViewController mc = new MViewController();
                    mc.class_name = class_name;
                    mc.timestamp = enter_time;
                    mc.duration = IxnodorTimer.getIxnodorTimeMilli() - enter_time;
                    if (mc.duration <= 0)
                        mc.duration = 1;
                    mc.view_class = class_name;
                    mc.view_class_raw = mc.view_class;
                    mc.view_event = view_event;
                    mc.view_event_raw = view_event;
                    mc.previous_class = "";
                    mc.method_name = view_event;
                    mc.page_name = (activity.getTitle() == null ? "N" : activity.getTitle() + "");
                    CLog.i("[IXNODOR]", "ViewController onStart method Data : " + mc.toString());
                    dbinsert(mc.toString(), "nest_view_tracking", mc, 0);
                }

                // Both names are updated after the row is built, so the next onCreate reports this
                // Activity as its previous class.
                currViewClassName = class_name;
                previousActivityClassName = class_name;
                CLog.i("[IXNODOR]", "Previous ClassName : " + previousActivityClassName);
            } else if (view_event.equals("onStop")) {
                MViewController mc = new MViewController();
                mc.class_name = class_name;
                mc.timestamp = enter_time;
                mc.duration = IxnodorTimer.getIxnodorTimeMilli() - enter_time;
                if (mc.duration <= 0)
                    mc.duration = 1;
                mc.view_class = class_name;
                mc.view_class_raw = mc.view_class;
                mc.view_event = view_event;
                mc.view_event_raw = view_event;
                mc.previous_class = "";
                mc.method_name = view_event;
                mc.page_name = (activity.getTitle() == null ? "N" : activity.getTitle() + "");
                CLog.i("[IXNODOR]", "ViewController onStop method Data : " + mc.toString());
                dbinsert(mc.toString(), "nest_view_tracking", mc, 0);
            } else {
                // onResume of an Activity that passed through onCreate records startup time
                // measured from mainStartedMilli.
                if (isOnCreate) {
                    if (view_event.equals("onResume")) {
                        MStartup mst = new MStartup();
                        mst.endMilli = IxnodorTimer.getIxnodorTimeMilli();
                        mst.startMilli = mainStartedMilli;
                        mst.durationMicro = mst.endMilli - mst.startMilli;
                        dbinsert(mst.toString(), "nest_startups", mst, 0);
                    }
                }

            }
        }
    }

    /**
     * Sets the context only once, keeping the first non-null application context.
     */
    public static void initAppContext(Context context) {
        if (mAPPContext == null && context != null) {
            mAPPContext = context.getApplicationContext();
        }
    }

    /**
     * Builds one interaction row for the calling thread; thread id 1 is treated as the main
     * thread. Any failure is swallowed so the instrumented call is never disturbed.
     */
    public static void insertCommonEvent(long startTimeMilli, long durationTimeMilli, String className, String methodName, String eventType) {
        try {
            MInteractionEvent me = new MInteractionEvent();
            me.startTimeMilli = startTimeMilli;
            me.durationTimeMilli = durationTimeMilli;
            me.className = className;
            me.methodName = methodName;
            Thread current = Thread.currentThread();
            me.threadID = current.getId();
            me.threadName = current.getName();
            me.threadType = (current.getId() == 1);
            me.eventType = eventType;
            me.viewClassName = currViewClassName;
            CLog.i("[IXNODOR]", "Interaction " + eventType + " Data : " + me.toString());
            dbinsert(me.toString(), "nest_interactive", me, 0);
        } catch (Exception | Error v) {

        }
    }

    /**
     * Looks only at direct children, in order, and returns the first text or title found; nested
     * groups are not searched and null means none was found.
     */
    private static String drillComponents(ViewGroup container) {
        for (int childIndex = 0; childIndex < container.getChildCount(); ++childIndex) {
            View child = container.getChildAt(childIndex);
            String t = null;
            try {
                Method m = findMethod(child.getClass(), "getText", null);
                if (m != null)
                    t = (String) m.invoke(child, (Object[]) null);
            } catch (Exception | Error v) {

            }

            if (t != null) {
                return t;
            } else {
                try {
                    Method m = findMethod(child.getClass(), "getTitle", null);
                    if (m != null)
                        t = (String) m.invoke(child, (Object[]) null);
                } catch (Exception | Error v) {

                }
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Records a UI click or similar callback: resolves the view from the callback arguments, picks
     * a label, stores a user event and, when recording is on, sends a screenshot. Returns without
     * a record when no view can be found.
     */
    public static void monitorListener(List<Object> paramList, final String className, final String methodName, final String fromElement) {
        String superClassname = "N";
        String eventTag;
        View element = ViewHelper.getCurrentView(paramList, fromElement);
        if (element == null) {//can not find the view
            return;
        }
        String accessibilityLabel = "";
        try {
            accessibilityLabel = element.getId() + "";
        } catch (Exception e) {
        }
        //if we can get text, use it
        String title = null;
        try {
            // findMethod returns null when no class in the chain declares getText, and the
            // resulting NullPointerException is caught here, leaving title null.
            Method m = findMethod(element.getClass(), "getText", null);
            title = (String) m.invoke(element, (Object[]) null);
        } catch (Exception v) {
        }


        if (title == null) { //android:text or setText
            //if we can get getTitle, use it
            try {
                Method m = findMethod(element.getClass(), "getTitle", null);
                title = (String) m.invoke(element, (Object[]) null);
            } catch (Exception v) {
            }
        }

        if (title == null) {
            //if the target is ViewGroup such as Layout, we can try drillComponents
            if (element instanceof ViewGroup) {
                title = drillComponents((ViewGroup) element);
            } else if (paramList.size() > 1 && paramList.get(1) instanceof ViewGroup) {
                title = drillComponents((ViewGroup) paramList.get(1));
            }
        }

        if (title == null) {
            title = "N";
        }

        eventTag = title;
        try {
            Method m = findMethod(element.getClass(), "getParent", null);
            Object parent_view = m.invoke(element, (Object[]) null);
            superClassname = parent_view.getClass().getName();
        } catch (Exception v) {
        }
        final MUserEvent ue = new MUserEvent();
        ue.event_type = methodName;
        ue.timestamp = IxnodorTimer.getIxnodorTimeMilli();
        ue.action_name = methodName;
        ue.action_tile = title;
        // Without any label the event tag falls back to the method name, for example an unlabelled
        // view in onClick gets tag onClick.
        ue.event_tag = eventTag.equals("N") ? methodName : eventTag;
        // The last user event and its tag are kept in static fields on MUserEvent for other
        // collectors to read.
        MUserEvent.globalEventTag = ue.event_tag;
        ue.sender_name = element.getClass().getName();
        ue.superview_name = superClassname;
        // Target names arrive in slash form and are stored dotted, for example a/b/C becomes
        // a.b.C.
        ue.target_name = (className == null ? "" : className.replace("/", "."));
        MUserEvent.globalUserEvent = ue;

        if (ConfManager.mrecord.isRecord) {
            final MActionRecord mar = new MActionRecord();
            mar.event_class = className;
            mar.event_method = methodName;
            mar.event_text = title;

            try {
                final View view = element;
                // The screenshot and socket send run on a new thread so the click handler is not
                // slowed; the end marker is appended after the JSON so the receiver can split
                // messages.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mar.img_data = ViewHelper.getScreenImage(view);
                            String jsonStr = mar.toString() + "<IXNODOR_END>";
                            SocketClient.getInstance().addListData(jsonStr);
                        } catch (Exception e) {
                        }
                    }
                });
                t.start();
            } catch (Exception | Error v) {
            }
        }
        CLog.i("[IXNODOR]", "MonitorListener Data : " + ue.toString());
        dbinsert(ue.toString(), "nest_event_tracking", ue, 0);
    }

    /**
     * The factory is created once and reused, while the id and device value are read again on each
     * call.
     */
    private static void initUUID(Context context) {
        if (duf == null)
            duf = new DeviceUuidFactory(context);
        uid = duf.getDeviceUuid().toString();
        dev_val = duf.getDeviceValue();
    }

    /**
     * Walks up the superclass chain with getDeclaredMethod, so private and inherited methods are
     * both found; null params means a no-argument method, and reaching past Object gives null.
     */
    private static Method findMethod(Class CC, String methodName, Class[] params) {
        if (CC == null)
            return null;
        Method method;
        try {
            method = CC.getDeclaredMethod(methodName, params);
        } catch (Exception e) {
            return findMethod(CC.getSuperclass(), methodName, params);
        }
        return method;
    }

    /**
     * Turns a crash record written by the native handler into a stored crash row. The record has
     * three parts: crash time, signal line with stack, and session info.
     */
    private static void saveNativeData() {
        String[] str = LoadLibNativeCrash.insertFileData();
        if (str == null || str.length < 3) {
            CLog.i("[IXNODOR]", "-----saveNativeData  is not native crash data");
            return;
        } else if (str[0] == null || str[1] == null || str[2] == null) {
            return;
        }
        MBasic mb = EventsHolder.collectInfo();
        // Loads the crash rows already stored so a record that was saved before is not saved
        // twice.
        prepareForSubmit(mb, "thread_breakdowns", mb.thread_breakdowns);
        String tracks = mb.thread_breakdowns.toString();
        CLog.i("[IXNODOR]", "NativeCrash str : " + str[1]);

        String strTrack = LoadLibNativeCrash.handleNativeStack(str[1]);
        strTrack = LoadLibNativeCrash.getNativeStack(strTrack);

        // If the processed native stack already appears in any stored crash row, the file is only
        // deleted.
        if (tracks.indexOf(strTrack) != -1) { //if the crash info has already been saved, not need to save.
            CLog.i("[IXNODOR]", "----- not need to save native crash data.  ");
            LoadLibNativeCrash.deleteFileData();
            return;
        }
        MThreadBreakdown mtb = new MThreadBreakdown();
        Map<Integer, String> mSIG = LoadLibNativeCrash.getmSIG();
        mtb.crash_type = 2;
        mtb.cpu_arch = LoadLibNativeCrash.getCpuArchitecture();
        mtb.mem_free = EventsHolder.freeMem();
        String crashName = CRASH_DEFAULT;
        if (str[1] != null) {
            // The signal line is split on spaces into at most three parts and the second part is
            // the signal number; for example a number found in the signal map gives a name
            // followed by the number in brackets, and a number not in the map gives CRASH_DEFAULT.
            String[] sigArr = str[1].split(" ", 3);
            if (sigArr != null && sigArr.length >= 2) {
                Integer signal = Integer.valueOf(sigArr[1]);
                if (mSIG.get(signal) == null) {
                    crashName = CRASH_DEFAULT;
                } else {
                    crashName = mSIG.get(signal) + "(" + signal + ")";
                }
            }
        }
        mtb.crash_name = crashName;
        try {
            // Session info is three fields joined by "&&": setup flag, session start and session
            // id; fewer fields leave the session fields unset, and parse errors are logged and
            // skipped.
            String[] sesionMsg = str[2].split("&&");
            mtb.session_end = Long.parseLong(str[0]);
            if (sesionMsg.length >= 3) {
                mtb.session_setup = Integer.parseInt(sesionMsg[0].toString());
                mtb.session_start = Long.parseLong(sesionMsg[1]);
                mtb.session_id = sesionMsg[2].toString();
                CLog.i("[IXNODOR]", "NativeCrash session : " + mtb.session_id + "||" + mtb.session_setup + "||" + mtb.session_start + "||" + mtb.session_end);
            }
        } catch (Exception e) {
            CLog.e("[IXNODOR]", "NativeCrash not session, Exception : " + e.toString());
        }

        mtb.native_track = strTrack;

        // An empty crash time falls back to now; otherwise the native time is used for both
        // collection and event time.
        if (TextUtils.isEmpty(str[0])) {
            mtb.collect_time = IxnodorTimer.getIxnodorTimeMilli();
            mtb.timestamp = IxnodorTimer.getIxnodorTimeMilli();
        } else {
            mtb.collect_time = Long.parseLong(str[0]);
            mtb.timestamp = Long.parseLong(str[0]);
        }
        CLog.i("[IXNODOR]", "-----insert  NDK Crash Data Info : " + mtb.toString());
        dbinsert(mtb.toString(), "thread_breakdowns", mtb, 0);
        // The crash file is deleted only after the row is stored, so a record still present on the
        // next start is processed again.
        LoadLibNativeCrash.deleteFileData();
    }


    /**
     * Decides new versus returning user from a marker file named after the package on external
     * storage: an existing file means returning, otherwise the file is written and the user counts
     * as new.
     */
    private static void loadNewUser(Context context) {
        try {
            File F_SDCARD = Environment.getExternalStorageDirectory();
            if (F_SDCARD.exists()) {
                File new_user_file = new File(F_SDCARD + "/" + context.getPackageName() + ".txt");
                if (new_user_file.exists()) {
                    newUser = 0;
                } else {
                    try {
                        FileOutputStream fos = new FileOutputStream(F_SDCARD + "/" + context.getPackageName() + ".txt");
                        String str = "1";
                        byte[] buf = str.getBytes();
                        fos.write(buf);
                        fos.close();
                        newUser = 1;
                    } catch (Exception e) {
                        // When the marker cannot be written or external storage is missing, the
                        // stored preference decides, defaulting to new.
                        SharedPreferences sp = context.getSharedPreferences("newUser", 0);
                        newUser = sp.getInt("newUser", 1);
                    }
                }
            } else {
                SharedPreferences sp = context.getSharedPreferences("newUser", 0);
                newUser = sp.getInt("newUser", 1);
            }
        } catch (Exception e) {
            newUser = 1;
        }
    }

    /**
     * Starts one file watcher on the system ANR directory; later calls reuse it.
     */
    public static void initAnr(Context cxt){
        if (mAnrFileListener == null) {
            mAnrFileListener = new AnrListener(cxt,"/data/anr/");
            mAnrFileListener.startWatching();
        }
    }

    /**
     * Order matters: config and time sync come before anything that timestamps or checks expiry,
     * and the database must be open before the first dbinsert, which returns early while db is
     * null.
     */
    private static void init(Context context) {
        if (created) {
            return;
        }
        initAppContext(context);
        ConfManager.init(context.getAssets());
        IxnodorTimer.syncTimeCheck();
        mServerConfig = new MServerConfig(context);
        mServerConfig.getSharedPreference();
        EventsHolder.act = context;
        // The upload thread, CPU and memory monitor and native HTTP collector are started once, as
        // low-priority daemons that do not keep the process alive.
        if (mobileDispatcher == null) {
            try {
                mobileDispatcher = new MobileDispatcher();
                mobileDispatcher.setDaemon(true);
                mobileDispatcher.setPriority(Thread.MIN_PRIORITY);
                mobileDispatcher.start();
                AndroidCpuMemMonitor mcm = new AndroidCpuMemMonitor();
                mcm.setDaemon(true);
                mcm.start();
                HttpNativeCollection hc = new HttpNativeCollection();
                hc.setDaemon(true);
                hc.start();
            } catch (Exception | Error r) {

            }
        }
        initUUID(context);
        mainStartedMilli = IxnodorTimer.getIxnodorTimeMilli();


        if (!created) {
            // Opens storage, starts the session, installs exception interception and the native
            // collectors, then stores one startup event stamped with mainStartedMilli.
            db = new EventsDatasource(context);
            db.open();
            sessionObserver = new SessionObserver();
            loadNewUser(context);
            InterceptHelper.handleException();
            initNativeCrashAndCurl();
            MUserEvent ue = new MUserEvent();
            ue.timestamp = mainStartedMilli;
            ue.target_name = "StartupPage";
            ue.event_tag = "Startup";
            dbinsert(ue.toString(), "nest_event_tracking", ue, 0);
        }

        initAnr(context);

        try {
            // Lifecycle callbacks need an Application; IxnodorInit passes getApplicationContext,
            // which normally is one, and a failed cast is only logged.
            Application app = ((Application) context);
            app.registerActivityLifecycleCallbacks(new IxnodorActivityLifecycleCallbacks());
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Fetching the server config runs on its own thread; when it arrives it may turn on
        // collectors that were off during initNativeCrashAndCurl above.
        loadServerConfig();
        if (!created) {
            try {
                // After a 3 second wait, any native crash left from an earlier run is saved and a
                // first upload is made without waiting for the first submit interval.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(3 * 1000);
                            saveNativeData();
                            sendData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                t.start();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
        // Set only at the end, so isInitFinished reports false while setup is still running.
        created = true;
        CLog.i("[IXNODOR]", "IXNODOR SDK Started!");
    }

    /**
     * Fallback init from the first tracked Activity when IxnodorInit was never called. It
     * repeats init's steps using the Activity's application context.
     */
    public static void mainActivityOnCreateCaughtException(Activity act) {
        if (created) {
            return;
        }
        // Each step uses the Activity's application context so the Activity itself is not kept in
        // static fields.
        initAppContext(act.getApplicationContext());
        ConfManager.init(act.getApplicationContext().getAssets());
        IxnodorTimer.syncTimeCheck();
        mServerConfig = new MServerConfig(act.getApplicationContext());
        mServerConfig.getSharedPreference();
        EventsHolder.act = act.getApplicationContext();
        if (mobileDispatcher == null) {
            try {
                mobileDispatcher = new MobileDispatcher();
                mobileDispatcher.setDaemon(true);
                mobileDispatcher.setPriority(Thread.MIN_PRIORITY);
                mobileDispatcher.start();
                AndroidCpuMemMonitor mcm = new AndroidCpuMemMonitor();
                mcm.setDaemon(true);
                mcm.start();
                HttpNativeCollection hc = new HttpNativeCollection();
                hc.setDaemon(true);
                hc.start();
            } catch (Exception | Error r) {

            }
        }
        initUUID(act.getApplicationContext());
        mainStartedMilli = IxnodorTimer.getIxnodorTimeMilli();


        if (!created) {
            db = new EventsDatasource(act.getApplicationContext());
            db.open();
            sessionObserver = new SessionObserver();
            loadNewUser(act.getApplicationContext());
            InterceptHelper.handleException();
            initNativeCrashAndCurl();
            MUserEvent ue = new MUserEvent();
            ue.timestamp = mainStartedMilli;
            ue.target_name = "StartupPage";
            ue.event_tag = "Startup";
            dbinsert(ue.toString(), "nest_event_tracking", ue, 0);

        }

        initAnr(act.getApplicationContext());

        // Unlike init, registration here uses the Activity's Application directly without a try
        // block.
        act.getApplication().registerActivityLifecycleCallbacks(new IxnodorActivityLifecycleCallbacks());

        loadServerConfig();

        if (!created) {
            try {
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(3 * 1000);
                            saveNativeData();
                            sendData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                t.start();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
        created = true;
        CLog.i("[IXNODOR]", "IXNODOR SDK Started!");
    }

    /**
     * Returns a File with the given name in the app files directory and creates it as an empty
     * regular file when missing; null comes back only for a null context or empty name.
     */
    public static File getInternalFilesDirectory(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            CLog.e("[IXNODOR]", "context or fileName is null.");
            return null;
        }
        File appCacheDir = new File(context.getFilesDir(), name);
        if (appCacheDir == null) {
            CLog.e("[IXNODOR]", "getInternalFilesDirectory fail , appCacheDir is null.");
            return appCacheDir;
        }
        if (!appCacheDir.exists()) {
            try {
                appCacheDir.createNewFile();
            } catch (IOException ex) {
                CLog.e("[IXNODOR]", "create the new File " + appCacheDir.getPath() + " fail.");
            }
        }
        return appCacheDir;
    }

    /**
     * Synchronized because it runs both from init and from the config thread after a config
     * arrives; each collector has its own started flag, so each starts at most once per process.
     */
    public static synchronized void initNativeCrashAndCurl() {
        try {
            // Native crash capture needs the native library, the server switch and no earlier
            // start; the handler is given the path of the crash file it writes to.
            if (isLoadLib && mServerConfig != null && mServerConfig.isOpenCrash && !isNativeCrashInit) {
                CLog.d("[IXNODOR]", "Crash collector is start.");
                File appCacheDir = getInternalFilesDirectory(mAPPContext, "nativeCrash.txt");
                if (appCacheDir != null) {
                    LoadLibNativeCrash.setNativeCrashFile(appCacheDir.getPath());
                    LoadLibNativeCrash.nativeInit(appCacheDir.getPath());
                    isNativeCrashInit = true;
                }
            }

            if (mServerConfig != null && mServerConfig.isOpenCurl && !isCurlstart) {
                CLog.d("[IXNODOR]", "Curl collector is start.");
                CurlInfoCollection cic = new CurlInfoCollection();
                cic.start();
                isCurlstart = true;
            }

            // The live collector needs its own native library, loaded separately in the static
            // initializer.
            if (isLiveLoadLib && mServerConfig != null && mServerConfig.isOpenLive && !isLiveLoadInit) {
                CLog.d("[IXNODOR]", "Live collector is start.");
                LiveInfoCollection lic = new LiveInfoCollection();
                lic.start();
                isLiveLoadInit = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error a) {
            a.printStackTrace();
        }
    }

    /**
     * Stamps end time and session id on the calling thread so they reflect when the request ended,
     * then hands the record building to the pool because insertHttp may sleep.
     */
    public static void insertHttpEvent(final TransactionState transactionState) {

        try {
            transactionState.endTimeMicro = IxnodorTimer.getIxnodorTimeMilli();
            transactionState.session_id = MobileDispatcher.getSessionId();
            // Memory figures are only taken for HTTP error statuses of 400 and above.
            if (transactionState.getStatusCode() >= 400) {
                transactionState.mem_free = EventsHolder.getCurrAppMemAvail();
                transactionState.mem_used = EventsHolder.getCurrAppMemUsed();
            }
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    insertHttp(transactionState);
                }
            };
            initThreadPool();
            fixedThreadPool.execute(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }

    }

    /**
     * Builds a request row for a completed response; response time is end minus start truncated to
     * int, for example start 5000 and end 5230 gives 230.
     */
    public static void insertHttp(TransactionState transactionState) {
        try {
            MRequest mr = new MRequest();
            mr.url = transactionState.getUrl();
            mr.domain = StringUtil.getDomain(mr.url);
            mr.httpMethod = transactionState.getHttpMethod();
            mr.execute_time = transactionState.startTimeMicro;
            mr.session_id = transactionState.session_id;
            mr.response_time = (int) (transactionState.endTimeMicro - transactionState.startTimeMicro);
            mr.ixnodor_request_info = transactionState.IXNODOR_REQUEST_INFO;
            mr.request_trace = transactionState.getRequestTrace();
            mr.request_id = transactionState.getRequestID();
            mr.http_body = transactionState.getHttpBody();
            //if HTTP response code error, collect the data
            if (transactionState.getStatusCode() >= 400) {
                mr.error_code = transactionState.getStatusCode() + "";
                mr.error_type = "http";
                mr.is_error = 1;
                mr.responseHeaders = JsonSpread.map2Json(transactionState.responseHeadersMap);
                mr.exceptionStack = CWUtil.getStackFromStackTrace(transactionState.threadStack);
                mr.responseBody = transactionState.responseBody;

                mr.mem_free = transactionState.mem_free;
                mr.mem_used = transactionState.mem_used;
            }

            // With the native library loaded, waits 4 seconds so the native collector can report
            // DNS, TCP and SSL timings before they are matched by URL.
            if (isLoadLib) {
                try {
                    Thread.sleep(4 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                getHttpNativeInfo(mr);
            }

            if (transactionState.getTransactionData() != null) {
                mr.receive = (int) transactionState.getTransactionData().getBytesReceived();
                mr.send = (int) transactionState.getTransactionData().getBytesSent();
                // The Java-side first-packet time is used only when no native value was set and
                // the request is not an error.
                if (mr.first_packet_time <= 0 && mr.is_error != 1) {
                    mr.first_packet_time = (long) transactionState.getTransactionData().getTime();
                }
            }
            CLog.i("[IXNODOR]", "HTTP Data : " + mr.toString());
            dbinsert(mr.toString(), "requests", mr, 0);
        } catch (Exception | Error v) {

        }

    }

    /**
     * Same hand-off as the single-argument version, but memory is always taken because a failure
     * is assumed.
     */
    public static void insertHttpEvent(final TransactionState transactionState, final Exception e) {

        try {
            transactionState.endTimeMicro = IxnodorTimer.getIxnodorTimeMilli();
            transactionState.session_id = MobileDispatcher.getSessionId();
            transactionState.mem_free = EventsHolder.getCurrAppMemAvail();
            transactionState.mem_used = EventsHolder.getCurrAppMemUsed();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    insertHttp(transactionState, e);
                }
            };
            initThreadPool();
            fixedThreadPool.execute(runnable);
        } catch (Exception e1) {
            e1.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }

    }

    /**
     * Builds a request row for a request that ended in an exception and decides whether it counts
     * as an HTTP error or a network error.
     */
    public static void insertHttp(TransactionState transactionState, Exception e) {

        try {
            MRequest mr = new MRequest();
            mr.done = true;
            mr.url = transactionState.getUrl();
            mr.domain = StringUtil.getDomain(mr.url);
            mr.httpMethod = transactionState.getHttpMethod();
            mr.execute_time = transactionState.startTimeMicro;
            mr.response_time = (int) (transactionState.endTimeMicro - transactionState.startTimeMicro);

            mr.session_id = transactionState.session_id;
            mr.ixnodor_request_info = transactionState.IXNODOR_REQUEST_INFO;
            mr.request_trace = transactionState.getRequestTrace();
            mr.request_id = transactionState.getRequestID();
            mr.http_body = transactionState.getHttpBody();
            mr.mem_free = transactionState.mem_free;
            mr.mem_used = transactionState.mem_used;
            mr.is_error = 0;
            //if we got a ResponseException, it may be an HTTP error.
            if (e instanceof HttpResponseException || transactionState.getErrorCode() > 0) {
                if (transactionState.getStatusCode() >= 400) {
                    mr.is_error = 1;
                    mr.error_code = transactionState.getStatusCode() + "";
                    mr.error_type = "http";
                    mr.responseHeaders = JsonSpread.map2Json(transactionState.responseHeadersMap);
                    mr.exceptionStack = CWUtil.getStackFromThrowable(e);
                    mr.responseBody = transactionState.responseBody;
                }
            } else {
                //we got something else like IOException, we know it is a network error
                mr.is_error = 1;
                networkErrorEnum(mr, e);
                mr.error_type = "network";
                mr.responseHeaders = JsonSpread.map2Json(transactionState.responseHeadersMap);
                mr.exceptionStack = CWUtil.getStackFromThrowable(e);
                mr.responseBody = transactionState.responseBody;
            }
            // When the device has no network, the error type is overridden whatever branch ran
            // above.
            if (!EventsHolder.isNetworkConnected())
                mr.error_type = "nonet";
            domain(mr);
            if (isLoadLib) {
                try {
                    Thread.sleep(4 * 1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                getHttpNativeInfo(mr);
            }

            if (transactionState.getTransactionData() != null) {
                mr.receive = (int) transactionState.getTransactionData().getBytesReceived();
                mr.send = (int) transactionState.getTransactionData().getBytesSent();
                if (mr.first_packet_time <= 0 && mr.is_error != 1) {
                    // Unlike the success path, first-packet time here is the transaction data
                    // timestamp minus the request start time.
                    mr.first_packet_time = transactionState.getTransactionData().getTimestamp() -
                            transactionState.startTimeMicro;

                }
            }
            CLog.i("[IXNODOR]", "Error HTTP Data : " + mr.toString());
            dbinsert(mr.toString(), "requests", mr, 0);
        } catch (Exception | Error v) {
        }


    }


    /**
     * Matches one native timing record to the request: the first one whose DNS start, converted to
     * milliseconds, is after the request start and whose URL shares the domain. The match is
     * removed so each native record is used once.
     */
    public static void getHttpNativeInfo(MRequest mr) {
        String message = mr.url;
        // The size check is made without the lock; the scan and removal run under httpNativeLock
        // shared with the collector that fills the list.
        if (mHttpNative.size() > 0) {
            MHttpNative mhttpNative = null;
            synchronized (httpNativeLock) {
                for (int i = 0; i < mHttpNative.size(); i++) {
                    mhttpNative = mHttpNative.get(i);
                    long mhttpTime = IxnodorTimer.getIxnodorTimeMilli(mhttpNative.dnsStartTime);
                    if (mhttpTime > mr.execute_time && StringUtil.hasDomain(mr.url, mhttpNative.url)) {
                        mr.dnsDuration = mhttpNative.dnsdur;
                        mr.tcpDuration = mhttpNative.tcpdur;
                        mr.sslDuration = mhttpNative.ssldur;
                        if (mhttpNative.firstdur > 0) {
                            mr.first_packet_time = (long) mhttpNative.firstdur;
                        }
                        mHttpNative.remove(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Copies a finished trace into an interaction row; duration is exit minus entry, for example
     * 120 and 150 give 30 ms, and thread type 1 is stored as the main-thread flag.
     */
    public static void insetInteractionEvent(Ixnodor_trace cwtrace) {
        MInteractionEvent me = new MInteractionEvent();
        me.startTimeMilli = cwtrace.enterTimeMilli;//毫秒
        me.durationTimeMilli = cwtrace.exitTimeMilli - cwtrace.enterTimeMilli;
        me.threadType = (cwtrace.threadType == 1);
        me.threadID = cwtrace.threadId;
        me.threadName = cwtrace.threadName;
        me.className = cwtrace.className;
        me.methodName = cwtrace.methodName;
        me.eventType = cwtrace.eventType;
        dbinsert(me.toString(), "nest_interactive", me, 0);
    }

    /**
     * Maps the exception to a fixed numeric code by testing types in order, so the first matching
     * instanceof wins and subclasses listed after their superclass take the superclass code;
     * unknown types store their simple class name.
     */
    private static void networkErrorEnum(MRequest mr, Exception e) {
        if (e instanceof BindException) {
            mr.error_code = 51 + "";
        } else if (e instanceof ConnectException) {
            mr.error_code = 52 + "";
        } else if (e instanceof HttpRetryException) {
            mr.error_code = 53 + "";
        } else if (e instanceof MalformedURLException) {
            mr.error_code = 54 + "";
        } else if (e instanceof NoRouteToHostException) {
            mr.error_code = 55 + "";
        } else if (e instanceof PortUnreachableException) {
            mr.error_code = 56 + "";
        } else if (e instanceof ProtocolException) {
            mr.error_code = 57 + "";
        } else if (e instanceof SocketException) {
            mr.error_code = 58 + "";
        } else if (e instanceof SocketTimeoutException) {
            mr.error_code = 59 + "";
        } else if (e instanceof UnknownHostException) {
            mr.error_code = 60 + "";
        } else if (e instanceof UnknownServiceException) {
            mr.error_code = 61 + "";
        } else if (e instanceof SSLException) {
            mr.error_code = 62 + "";
        } else if (e instanceof SSLHandshakeException) {
            mr.error_code = 63 + "";
        } else if (e instanceof SSLKeyException) {
            mr.error_code = 64 + "";
        } else if (e instanceof SSLPeerUnverifiedException) {
            mr.error_code = 65 + "";
        } else if (e instanceof SSLProtocolException) {
            mr.error_code = 66 + "";
        } else if (e instanceof FileNotFoundException) {
            mr.error_code = 67 + "";
        } else {
            mr.error_code = e.getClass().getSimpleName();
        }
    }

    private static void domain(MRequest mr) {
        try {
            int mindex = mr.url.indexOf("/");
            int maxindex = mr.url.indexOf("/", mindex + 2);
            mr.domain = mr.url.substring(0, maxindex);
        } catch (Exception e) {
        }
    }

    public void destroy() {
        EventsHolder.destory();
    }

    @Override
    public void run() {
        int num = 0;
        while (true) {
            try {
                long sub_interval = 60;
                if (mServerConfig != null)
                    sub_interval = mServerConfig.submitInterval.get();
                CLog.i("[IXNODOR]", "submitInterval : " + sub_interval);
                Thread.currentThread().sleep(sub_interval * 1000);

                // Once the license has expired nothing is sent and all stored events up to now are
                // deleted on each cycle.
                if (CWUtil.isExpired(mServerConfig)) {
                    CLog.w("[IXNODOR]", "-------- License已过期，终止数据发送 --------");
                    DBUtils.deleteCommentsByTime(db, IxnodorTimer.getIxnodorTimeMilli());
                    continue;
                }

                if (mServerConfig.isFreeSend) {
                    CLog.i("[IXNODOR]", "Support FreeSend.");
                    // In idle-time mode, uploads run in idle periods; outside them a counter
                    // uploads every third cycle, for example at a 60 second interval at least once
                    // every 180 seconds.
                    if (UploadUtil.isFreeTime()) {
                        CLog.i("[IXNODOR]", "Current is FreeSend.");
                        num = 0;
                        sendData();
                    } else {
                        CLog.i("[IXNODOR]", "Current is not FreeSend.");
                        num += 1;
                        if (num >= 3) {
                            num = 0;
                            sendData();
                        }
                    }
                } else {
                    CLog.i("[IXNODOR]", "do not support FreeSend.");
                    num = 0;
                    sendData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prunes old session rows, then uploads only with at least 1 MiB of free memory. Off WiFi in
     * WiFi-only mode it limits the number of 20-event batches by how much is stored.
     */
    private static void sendData() {
        try {

            int num = 1;
            boolean ContinuedOrNot = true;
            if (mServerConfig != null)
                DBUtils.deleteCommentsByTime(db, IxnodorTimer.getIxnodorTimeMilli() - mServerConfig.dataPeriod.get(), "nest_sessions");
            long memAvail = EventsHolder.getAvailableMemSize();
            if (memAvail >= 1024 * 1024) {
                if (mServerConfig.isWifiSend) {
                    CLog.i("[IXNODOR]", "Support WIFI.");
                    if (!UploadUtil.isWifiNet(mAPPContext)) {
                        CLog.i("[IXNODOR]", "Non WiFi environment, send some data.");
                        ContinuedOrNot = false;
                        int total_sqlite_Num = db.getEventsCount();
                        CLog.i("[IXNODOR]", "sqlite total number = " + total_sqlite_Num);
                        // Batch limit examples: 50 stored gives 5; 150 stored gives ceil(90) = 90,
                        // still up to 100, so 5; 1000 stored gives 600 and ceil(600 / 20) = 30;
                        // 20000 stored gives 20000 + 6000 - 10000 = 16000 and 800.
                        if (total_sqlite_Num <= 100) {
                            num = 5;
                        } else if (100 < total_sqlite_Num && total_sqlite_Num <= 10000) {
                            int sqlite_Num = (int) Math.ceil(total_sqlite_Num * 0.6);
                            if (sqlite_Num <= 100) {
                                num = 5;
                            } else {
                                num = (int) Math.ceil(sqlite_Num / 20.0);
                            }
                        } else {
                            int sqlite_Num = (int) Math.ceil(total_sqlite_Num + 6000 - 10000.0);
                            num = (int) Math.ceil(sqlite_Num / 20.0);
                        }
                        CLog.i("[IXNODOR]", "num = " + num);
                    } else {
                        CLog.i("[IXNODOR]", "WiFi environment, send all data.");
                        ContinuedOrNot = true;
                    }
                } else {
                    CLog.i("[IXNODOR]", "do not support WIFI.");
                    ContinuedOrNot = true;
                    num = 1;
                }
                ContinuedOrNotSendData(ContinuedOrNot, num);

            } else {
                CLog.w("[IXNODOR]", "There is not enough available memory.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

    }

    /**
     * Repeats batch uploads while events remain, the last upload succeeded and at least 20 are
     * left; with ContinuedOrNot false it also stops after num loops. Because of short-circuit
     * evaluation, no upload is tried when the table is empty.
     */
    private static void ContinuedOrNotSendData(boolean ContinuedOrNot, int num) {
        boolean shouldRun = true;
        int count = 0;
        while (shouldRun) {
            int eventsCount = db.getEventsCount();
            shouldRun = eventsCount > 0 && immediateSendData() && (eventsCount >= 20);
            if (!ContinuedOrNot) {
                count += 1;
                if (count >= num) {
                    break;
                }
            }
        }
    }

    /**
     * Uploads one batch of up to 20 stored events. Returns true after a successful send or when
     * every fetched event was expired and deleted, false when nothing could be sent.
     */
    private static boolean immediateSendData() {
        String app_key = ConfManager.mappInfo.getAppKey();
        if (app_key == null || app_key.equals("")) {
            CLog.w("[IXNODOR]", "Ixnodor Appkey is null and data is not sent.");
            // Without an app key nothing is sent, and stored events older than the save interval
            // are deleted so the table does not grow without limit.
            db.deleteCommentsByTime(IxnodorTimer.getIxnodorTimeMilli() - ConfManager.mgeneral.getSaveIntervalSeconds() * 1000);
            return false;
        }

        List<MEvent> mEvents = db.getEvents(20);

        if (mEvents.size() <= 0) { //no data
            return false;
        }

        while (mEvents.size() > 0) { //have data

            MBasic mb = EventsHolder.collectInfo();
            mb.is_new = newUser;

            List<MEvent> tin;
            MEvent minfo;
            // Events other than sessions are dropped when older than the data period; session rows
            // are kept for 7 days, which is 604,800,000 ms and still fits in an int.
            long savedata_tin_time = IxnodorTimer.getIxnodorTimeMilli() - mServerConfig.dataPeriod.get();
            long minfo_max_id = 0;
            long log_current_time = 0;
            int send_num = 0;

            for (; ; ) {
                if (mEvents.size() > 0) {
                    tin = mEvents.subList(0, 1);
                    minfo = tin.get(0);
                    // Expired rows are skipped but their ids still raise minfo_max_id, so the
                    // delete after the batch also clears them.
                    if (minfo.getType().equals("nest_sessions")) {
                        long save_session_time = IxnodorTimer.getIxnodorTimeMilli() - 7 * 24 * 3600 * 1000;
                        if (minfo.getTimestamp() < save_session_time) {
                            if (minfo.get_id() > minfo_max_id) {
                                minfo_max_id = minfo.get_id();
                            }
                            mEvents.remove(0);
                            continue;
                        }
                    } else {
                        if (minfo.getTimestamp() < savedata_tin_time) {
                            if (minfo.get_id() > minfo_max_id) {
                                minfo_max_id = minfo.get_id();
                            }
                            mEvents.remove(0);
                            continue;
                        }
                    }

                    // One payload holds one calendar day by millisecond epoch day; for example
                    // timestamps at 10:00 and 23:00 of the same day go together, and the first
                    // event from another day ends the batch and waits for the next call.
                    if (log_current_time == 0) {
                        log_current_time = minfo.getTimestamp();
                    } else if (log_current_time / (1000 * 3600 * 24) == minfo.getTimestamp() / (1000 * 3600 * 24)) {
                        //for the same day
                        if (log_current_time < minfo.getTimestamp()) {
                            log_current_time = minfo.getTimestamp();
                        }
                    } else {
                        //For multiple days
                        break;
                    }

                    if (minfo.get_id() > minfo_max_id) {
                        minfo_max_id = minfo.get_id();
                    }
                    mb.addList(mb, minfo.getType(), minfo.getEvent());
                    send_num++;
                    mEvents.remove(0);
                } else {
                    break;
                }

            }

            // Nothing sendable: expired rows, if any, are deleted by the highest id seen and the
            // method returns true so the caller's loop can continue.
            if (send_num <= 0) {
                if (minfo_max_id > 0) {
                    DBUtils.deleteCommentsById(db, minfo_max_id);
                }
                break;
            } else {
                if (minfo_max_id <= 0) {
                    return false;
                }

                mb.is_tracking = true;
                mb.current_time = log_current_time;
                // The expiry is checked again right before sending because the batch may have been
                // built near the deadline.
                if (CWUtil.isExpired(mServerConfig)) {
                    CLog.w("[IXNODOR]", "-------- License已过期，终止数据发送 --------");
                    DBUtils.deleteCommentsByTime(db, IxnodorTimer.getIxnodorTimeMilli());
                    return false;
                }
                // Rows are deleted by the highest id seen only after a successful send; on failure
                // only rows older than the save interval are removed, so recent data is tried
                // again later.
                if (send(mb)) {
                    //sucess submit
                    DBUtils.deleteCommentsById(db, minfo_max_id);
                    //update new user file
                    setNewUser();
                    sendUserInfo();
                    return true;
                } else {
                    //delete  db >= SaveInterval   data
                    CLog.w("[IXNODOR]", "Failed to send data.");
                    DBUtils.deleteCommentsByTime(db, IxnodorTimer.getIxnodorTimeMilli() - ConfManager.mgeneral.getSaveIntervalSeconds() * 1000);
                    return false;
                }
            }


        }

        return true;
    }

    /**
     * Uploads one event as its own payload when storage is low; an empty event counts as sent and
     * returns true without any network call.
     */
    private static boolean directSendData(String type, String event, long timestamp) {
        if (event == null || event.equals("")) {
            CLog.w("[IXNODOR]", "Data content is empty.");
            return true;
        }
        String app_key = ConfManager.mappInfo.getAppKey();
        if (app_key == null || app_key.equals("")) {
            CLog.w("[IXNODOR]", "Ixnodor Appkey is null and data is not sent.");
            db.deleteCommentsByTime(IxnodorTimer.getIxnodorTimeMilli() - ConfManager.mgeneral.getSaveIntervalSeconds() * 1000);
            return false;
        }
        //have data
        MBasic mb = EventsHolder.collectInfo();
        mb.is_new = newUser;
        mb.current_time = timestamp;
        mb.addList(mb, type, event);
        mb.is_tracking = true;

        if (send(mb)) {
            //update new user file
            setNewUser();
            sendUserInfo();
            return true;
        } else {
            //delete  db >= SaveInterval   data
            CLog.w("[IXNODOR]", "Failed to send data.");
            db.deleteCommentsByTime(IxnodorTimer.getIxnodorTimeMilli() - ConfManager.mgeneral.getSaveIntervalSeconds() * 1000);
            return false;
        }

    }

    /**
     * Runnable carrying one event that dbinsert could not store; its result is ignored and any
     * failure is swallowed.
     */
    private static class directThread implements Runnable {
        private String type;
        private String value;
        private long time;

        public directThread(String type, String value, long time) {
            this.type = type;
            this.value = value;
            this.time = time;
        }

        @Override
        public void run() {
            try {
                directSendData(type, value, time);

            } catch (Exception | Error v) {

            }
        }
    }


    /**
     * After the first successful upload the user counts as returning: the preference is set to 0
     * when the marker file is absent or storage is missing, and the in-memory flag is cleared.
     */
    private static void setNewUser() {
        if (newUser == 1) {
            File F_SDCARD = Environment.getExternalStorageDirectory();
            if (F_SDCARD.exists()) {
                File new_user_file = new File(F_SDCARD + "/" + mAPPContext.getPackageName() + ".txt");
                if (!new_user_file.exists()) {
                    SharedPreferences sp_user = mAPPContext.getSharedPreferences("newUser", 0);
                    sp_user.edit().putInt("newUser", 0).commit();
                }
            } else {
                SharedPreferences sp_user = mAPPContext.getSharedPreferences("newUser", 0);
                sp_user.edit().putInt("newUser", 0).commit();
            }
            newUser = 0;
        }
    }


    /**
     * Posts the custom user info at most once per MUserinfo object, and only when an app key is
     * set; the key and device id are attached just before posting.
     */
    private static void sendUserInfo() {
        if (user_info != null) {
            String app_key = ConfManager.mappInfo.getAppKey();
            if (app_key != null && !app_key.equals("")) {
                user_info.app_key = app_key;
                user_info.uid = uid;
            } else {
                return;
            }
            if (!user_info.done) {
                user_info.done = sendUserInfo(user_info.toString());
            }
        }
    }

    /**
     * Posts the given text as the body and reads the response to its end; an error status makes
     * HttpURLConnection throw on reading, which returns false.
     */
    private static boolean sendUserInfo(String data) {
        HttpURLConnection conn = getConn(ConfManager.mappInfo.userInfo);
        if (conn == null) {
            return false;
        }
        try {
            OutputStream os = conn.getOutputStream();
            BufferedOutputStream bos = new BufferedOutputStream(os);
            bos.write(data.getBytes());
            bos.flush();
            bos.close();
            os.close();
            InputStream is = conn.getInputStream();
            while (is.read() != -1) {
            }

            is.close();
            conn.disconnect();
            CLog.i("[IXNODOR]", "User info is submitted successfu.\r\n" + data + "===>>");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        } finally {
            conn.disconnect();
        }
        return false;
    }

    /**
     * Fetches server config on a new thread so startup is not blocked; nothing is requested
     * without an app key. The request carries the key, app version or the text null, and the time
     * in seconds.
     */
    private static void loadServerConfig() {
        try {
            Thread t = new Thread() {
                public void run() {
                    String app_key = ConfManager.mappInfo.getAppKey();
                    if (app_key == null || app_key.equals("")) {
                        return;
                    }
                    MConfigRequest mr = new MConfigRequest();
                    mr.appKey = app_key;
                    mr.appVer = EventsHolder.versionName();
                    mr.appVer = (mr.appVer == null ? "null" : mr.appVer);
                    mr.timestamp = IxnodorTimer.getIxnodorTimeMilli() / 1000;
                    int count = 1;
                    // up to three attempts, stop on the first success
                    for (; ; ) {
                        if (count <= 3) {
                            if (!getServerConfig(mr.toString())) {
                                count++;
                                continue;
                            }
                        }
                        break;
                    }
                }
            };
            t.start();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the config request, reads the whole reply in 128-byte chunks and hands it to the
     * server config parser. Then collectors are checked again, since the new config may switch
     * some on.
     */
    private static boolean getServerConfig(String data) {
        HttpURLConnection conn = getConn(ConfManager.mappInfo.configUrl);
        if (conn == null) {
            return false;
        }
        try {
            OutputStream os = conn.getOutputStream();
            BufferedOutputStream bos = new BufferedOutputStream(os);

            bos.write(data.getBytes());
            bos.flush();
            bos.close();
            os.close();

            InputStream is = conn.getInputStream();
            byte[] a = new byte[128];
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int len;
            while ((len = is.read(a)) != -1) {
                // The whole response is collected first and decoded once with the platform charset.
                out.write(a, 0, len);
            }
            CLog.i("[IXNODOR]", "Config Data : " + out.toString());
            if (mServerConfig != null) {
                mServerConfig.parse(out.toString());
            }
            is.close();
            conn.disconnect();
            initNativeCrashAndCurl();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        } finally {
            conn.disconnect();
        }
        return false;
    }

    /**
     * Makes up to three attempts and stops at the first success.
     */
    private static boolean send(MBasic mData) {
        boolean success = false;
        for (int count = 1; count <= 3; count++) {
            if (!success) {
                success = resend(mData);
            } else {
                break;
            }
        }
        return success;
    }

    /**
     * Sends the batch as a form body with the JSON after rumData, gzip-compressed with a matching
     * Content-Encoding header; the response is read to its end and an error status ends in false.
     */
    private static boolean resend(MBasic mData) {
        HttpURLConnection conn = getConn(ConfManager.mappInfo.dataURL);
        if (conn == null) {
            return false;
        }
        try {
            String data = "type=android&version=v2&rumData=" + mData.toString();
            conn.setRequestProperty("Content-Encoding", "gzip");

            OutputStream os = conn.getOutputStream();
            // Closing the writer finishes the gzip stream, writing its trailer before the request
            // is completed.
            BufferedWriter bwriter = new BufferedWriter(new OutputStreamWriter(new GZIPOutputStream(os)));
            bwriter.write(data);
            bwriter.flush();
            bwriter.close();
            os.close();

            InputStream is = conn.getInputStream();
            while (is.read() != -1) {
            }

            is.close();
            conn.disconnect();
            CLog.i("[IXNODOR]", "Data is submitted successfully.");
            CLog.i("[IXNODOR]", "Data Info : " + mData.toString());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        } finally {
            conn.disconnect();
        }
        return false;
    }

    /**
     * Every request is a form-encoded POST with output enabled, no cache and an 8 second connect
     * timeout; null is returned only when building the URL or opening the connection fails.
     */
    private static HttpURLConnection getConn(String url) {
        HttpURLConnection conn = null;
        try {
            URL u = new URL(url);
            conn = (HttpURLConnection) u.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setConnectTimeout(8 * 1000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return conn;
    }

    /**
     * Appends the text of every stored event of the given type to trackEvents and returns the
     * highest id among them, or 0 when there are none.
     */
    private static long prepareForSubmit(MBasic mb, String type, List<String> trackEvents) {

        List<MEvent> cwlightEvents = db.getEventsByType(type);
        long thread_breakdowns_max_id = 0;
        for (MEvent e : cwlightEvents) {
            trackEvents.add(e.getEvent());
            if (e.get_id() > thread_breakdowns_max_id) {
                thread_breakdowns_max_id = e.get_id();
            }
        }
        return thread_breakdowns_max_id;

    }

    /**
     * Adds up to number stored events into the payload; returns a placeholder event with id 0 and
     * the current time, or null when nothing was stored.
     */
    private static MEvent prepareForSubmit(MBasic mb, int number) {
        List<MEvent> cwlightEvents = db.getEvents(number);
        long max_id = 0;
        MEvent bigMEvent = null;
        if (cwlightEvents.size() > 0) {
            bigMEvent = new MEvent();
            bigMEvent.set_id(0);
            bigMEvent.setTimestamp(IxnodorTimer.getIxnodorTimeMilli());
            for (int j = 0; j < cwlightEvents.size(); j++) {
                MEvent e = cwlightEvents.get(j);
                if (e.get_id() > max_id) {
                    max_id = e.get_id();
                }
                mb.addList(mb, e.getType(), e.getEvent());
            }
        }
        return bigMEvent;
    }

    private static MobileDispatcher mobileDispatcher;
    /**
     * Entry time of the lifecycle method now running, written by enterActivityLifeCycleMethod and
     * read by insertActivityLifeCycleMethod.
     */
    private static long enter_time;

    /**
     * Guards setup so init and its Activity fallback run their steps once.
     */
    private static boolean created = false;

    /**
     * onCreate row waiting for onStart to finish its duration; null when none is pending.
     */
    private static MViewController mc_oncreate;
    private static MUserinfo user_info;


    private static AnrListener mAnrFileListener;

    public static ExecutorService fixedThreadPool;
    public static ExecutorService fixedNativeThreadPool;
    /**
     * Native HTTP timing records waiting to be matched by getHttpNativeInfo; access is guarded by
     * httpNativeLock.
     */
    public static List<MHttpNative> mHttpNative;
    public static Object httpNativeLock;

    /**
     * Keeps the current session active; does nothing before init.
     */
    public static void updateSessionTime() {
        if (null != sessionObserver)
            sessionObserver.updateTime();
    }

    public static void IxnodorThreadStart() {
        MInteractionEvent.threadStart();
    }

    public static void IxnodorThreadStart(Object crash_object) {
        MInteractionEvent.threadStart(crash_object);
    }

    public static void IxnodorThreadEnd(String local_className, String sys_className) {
        MInteractionEvent.threadEnd(local_className, sys_className);
    }

    static {
        try {
            // The main native library is loaded only on API levels 5 through 24; on other levels,
            // or if loading fails, isLoadLib stays false and the native crash and HTTP timing
            // steps are skipped.
            if (Build.VERSION.SDK_INT >= 5 && Build.VERSION.SDK_INT <= 24) {
                System.loadLibrary("Ixnodor");
                isLoadLib = true;
                Log.i("[IXNODOR]", "Load libIxnodor.so successfully");
            } else {
                isLoadLib = false;
                Log.e("[IXNODOR]", "Does not support the NDK in API " + Build.VERSION.SDK_INT);
            }
        } catch (UnsatisfiedLinkError l) {
            isLoadLib = false;
            l.printStackTrace();
            Log.e("[IXNODOR]", "Load libIxnodor.so unsuccessfully");
        } catch (Exception e) {
            isLoadLib = false;
            e.printStackTrace();
            Log.e("[IXNODOR]", "Load libIxnodor.so unsuccessfully");
        } catch (Error error) {
            isLoadLib = false;
            error.printStackTrace();
            Log.e("[IXNODOR]", "Load libIxnodor.so unsuccessfully");
        }

        try {
            // The live library is tried on every API level and only sets isLiveLoadLib; a failure
            // is logged without a stack trace.
            System.loadLibrary("IxnodorLive");
            isLiveLoadLib = true;
            Log.i("[IXNODOR]", "Load libIxnodorLive.so successfully");
        } catch (UnsatisfiedLinkError l) {
            isLiveLoadLib = false;
            Log.e("[IXNODOR]", "Load libIxnodorLive.so unsuccessfully");
        } catch (Exception e) {
            isLiveLoadLib = false;
            Log.e("[IXNODOR]", "Load libIxnodorLive.so unsuccessfully");
        } catch (Error error) {
            isLiveLoadLib = false;
            Log.e("[IXNODOR]", "Load libIxnodorLive.so unsuccessfully");
        }

        // Pools and the native timing list are created when the class loads, so they exist before
        // init runs; the general pool has 20 threads and the native one 4.
        fixedThreadPool = Executors.newFixedThreadPool(20);
        fixedNativeThreadPool = Executors.newFixedThreadPool(4);
        mHttpNative = new ArrayList<MHttpNative>();
        httpNativeLock = new Object();
    }
}
