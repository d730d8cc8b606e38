package com.ixnodor.agent.app.mobile.dataupload;

import com.ixnodor.agent.app.mobile.EventsHolder;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.util.CWUtil;

/**
 * How a new event is handled, from the licence and the free storage and memory (the same limits
 * as MobileDispatcher.dbinsert).
 */
public class SendPolicyUtil {
    /** Store the event for the timed upload. */
    public static final int STORE = 1;
    /** Send the event now (storage is low, memory is not). */
    public static final int SEND_NOW = 2;
    /** Neither store nor send: no licence, or neither storage nor memory to spare. */
    public static final int DROP = 3;

    private static final long MIN_STORAGE = 5 * 1024 * 1024;
    private static final long MIN_MEMORY = 1024 * 1024;

    public static int getSendPolicyType() {
        if (MobileDispatcher.mServerConfig == null || CWUtil.isExpired(MobileDispatcher.mServerConfig)) {
            return DROP;
        }
        boolean memory = EventsHolder.getAvailableMemSize() >= MIN_MEMORY;
        if (!memory) {
            return DROP;
        }
        return EventsHolder.getAvailableInternalMemorySize() >= MIN_STORAGE ? STORE : SEND_NOW;
    }
}
