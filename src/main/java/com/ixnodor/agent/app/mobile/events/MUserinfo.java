package com.ixnodor.agent.app.mobile.events;

import java.util.Map;

/** The app's own user id and extra fields (MobileDispatcher.setCustomUserInfo), sent once. */
public class MUserinfo extends EventBase {
    public String id = "";
    public Map<String, String> ext_user_info;
    public String app_key = "";
    public String uid = "";
    /** True once the server has taken it. */
    public volatile boolean done = false;

    @Override
    public String toString() {
        Json ext = new Json();
        if (ext_user_info != null) {
            for (Map.Entry<String, String> e : ext_user_info.entrySet()) {
                if (e.getKey() != null) {
                    ext.str(e.getKey(), e.getValue());
                }
            }
        }
        return new Json()
                .str("app_key", app_key)
                .str("uid", uid)
                .str("id", id)
                .raw("ext_user_info", ext.toString())
                .toString();
    }
}
