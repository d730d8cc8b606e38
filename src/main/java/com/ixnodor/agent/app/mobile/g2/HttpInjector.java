package com.ixnodor.agent.app.mobile.g2;

import com.ixnodor.agent.app.util.StringUtil;

/**
 * Makes the request id a traced request carries in its IXNODOR_REQUEST_INFO header; the server
 * side uses it to join its own trace to the app's record.
 */
public class HttpInjector {
    /** A new unique id, kept as the state's request id and returned as the header value. */
    public static String getIxnodorHeader(TransactionState transactionState) {
        String id = StringUtil.getUniqueID();
        if (transactionState != null) {
            transactionState.setRequestID(id);
        }
        return id;
    }
}
