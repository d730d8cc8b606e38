/*
 * Routes new events by the current send policy: type 1 stores them for timed upload, type 2 posts
 * each at once, and any other type drops them; live data goes out under every policy except 3.
 */
package com.ixnodor.agent.app.mobile.dataupload;

import com.ixnodor.agent.app.mobile.db.EventsDatasource;

public class DataUploadUtil {
    public static void dbinsert(EventsDatasource db, String type, String event, int is_new, long timeStamps) {
        switch (SendPolicyUtil.getSendPolicyType()) {
            case 1:
                db.insert(event, type, timeStamps);
                return;
            case 2:
                CommonDataUpload.directSendData(db, type, event,is_new);
                return;
            default:
                return;
        }
    }

    public static boolean submitLiveData(String data) {
        if (SendPolicyUtil.getSendPolicyType() != 3) {
            return LiveDataUpload.directSendLiveData(data);
        }
        return false;
    }
}
