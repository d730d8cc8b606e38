/*
 * Collects one upload's device fields and stored events and renders them as a single JSON object.
 * Events are added by type through addList into an insertion-ordered map whose first entry is
 * thread_breakdowns. toString writes the fixed fields first, then one array per type, in the order
 * the types were first added.
 */
package com.ixnodor.agent.app.mobile.events;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One upload: the device and app description (filled by EventsHolder.collectInfo) and the stored
 * events, grouped by their type. toString gives the JSON sent as rumData; each type becomes an
 * array of the stored event objects.
 */
public class MBasic extends EventBase {
    public String app_key = "";
    public String app_name = "";
    public String app_ver = "";
    public String pkg = "";
    public String channel = "";
    public String uid = "";
    public String dev_val = "";
    public String mac = "";
    public String os = "android";
    public String os_ver = "";
    public int api_level = 0;
    public String brand = "";
    public String manufacturer = "";
    public String model = "";
    public String cpu_arch = "";
    public String resolution = "";
    public String net_type = "";
    public String carrier = "";
    public long total_mem = 0;

    public int is_new = 0;
    public boolean is_tracking = false;
    public long current_time = 0;

    public final List<String> thread_breakdowns = new ArrayList<String>();
    private final Map<String, List<String>> lists = new LinkedHashMap<String, List<String>>();

    public MBasic() {
        // Registering the public list here means thread_breakdowns is always written, as [] when
        // empty, and anything added to that list directly is also written.
        lists.put("thread_breakdowns", thread_breakdowns);
    }

    /** Adds one stored event (its JSON text) to mb under its type. */
    public void addList(MBasic mb, String type, String event) {
        // Null or blank events are skipped; duplicates are not, so the same text added twice is
        // written twice.
        if (mb == null || type == null || event == null || event.trim().equals("")) {
            return;
        }
        // Writes into mb's map, not this one, so callers pass the MBasic being filled.
        List<String> list = mb.lists.get(type);
        if (list == null) {
            list = new ArrayList<String>();
            mb.lists.put(type, list);
        }
        list.add(event);
    }

    @Override
    public String toString() {
        Json j = new Json()
                .str("app_key", app_key)
                .str("app_name", app_name)
                .str("app_ver", app_ver)
                .str("pkg", pkg)
                .str("channel", channel)
                .str("uid", uid)
                .str("dev_val", dev_val)
                .str("mac", mac)
                .str("os", os)
                .str("os_ver", os_ver)
                .num("api_level", api_level)
                .str("brand", brand)
                .str("manufacturer", manufacturer)
                .str("model", model)
                .str("cpu_arch", cpu_arch)
                .str("resolution", resolution)
                .str("net_type", net_type)
                .str("carrier", carrier)
                .num("total_mem", total_mem)
                .num("is_new", is_new)
                .bool("is_tracking", is_tracking)
                .num("current_time", current_time);
        // Example: adding two "requests" events a and b and one "crash" event c ends the object
        // with "thread_breakdowns":[],"requests":[a,b],"crash":[c].
        for (Map.Entry<String, List<String>> e : lists.entrySet()) {
            j.objects(e.getKey(), e.getValue());
        }
        return j.toString();
    }
}
