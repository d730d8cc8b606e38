package com.ixnodor.agent.app.mobile.g2;

import com.ixnodor.agent.app.util.IxnodorTimer;

import java.util.HashMap;
import java.util.Map;

/**
 * The state of one traced HTTP request, filled by the OkHttp wrappers and
 * HttpUrlConnectionDelegate and stored by MobileDispatcher.insertHttpEvent. Times are
 * milliseconds of the agent clock (the "Micro" names are historical). end() closes the
 * measurement once the response head (or the failure) is in.
 */
public class TransactionState {
    public long startTimeMicro = 0;
    public long startTime = 0;
    public long endTimeMicro = 0;
    public String session_id = "";
    public long mem_free = 0;
    public long mem_used = 0;
    public String IXNODOR_REQUEST_INFO = "";
    /** True when the tracing headers were added, so the trace headers of the answer are read. */
    public boolean isAddHeader = false;
    public final Map<String, String> responseHeadersMap = new HashMap<String, String>();
    public String responseBody = "";
    public StackTraceElement[] threadStack;

    private String url = "";
    private String httpMethod = "";
    private String requestID = "";
    private String appData = "";
    private long bytesSent = 0;
    private long bytesReceived = 0;
    private int statusCode = 0;
    private int errorCode = 0;
    private int requestTrace = 0;
    private TransactionData transactionData;

    /** Sizes and times of a finished request. */
    public static class TransactionData {
        private final long bytesSent;
        private final long bytesReceived;
        private final double time;
        private final long timestamp;

        TransactionData(long bytesSent, long bytesReceived, double time, long timestamp) {
            this.bytesSent = bytesSent;
            this.bytesReceived = bytesReceived;
            this.time = time;
            this.timestamp = timestamp;
        }

        public long getBytesSent() {
            return bytesSent;
        }

        public long getBytesReceived() {
            return bytesReceived;
        }

        /** Milliseconds from the start of the request to end(). */
        public double getTime() {
            return time;
        }

        /** Agent time of end(). */
        public long getTimestamp() {
            return timestamp;
        }
    }

    /** Ends the measurement; later calls keep the first result. */
    public synchronized TransactionData end() {
        if (transactionData == null) {
            long now = IxnodorTimer.getIxnodorTimeMilli();
            double time = (startTime > 0 && now >= startTime) ? (double) (now - startTime) : 0;
            transactionData = new TransactionData(bytesSent, bytesReceived, time, now);
        }
        return transactionData;
    }

    /** Null until end() has run. */
    public synchronized TransactionData getTransactionData() {
        return transactionData;
    }

    public boolean isEnded() {
        return getTransactionData() != null;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = (url == null ? "" : url);
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = (httpMethod == null ? "" : httpMethod);
    }

    public void setBytesSent(long bytesSent) {
        this.bytesSent = bytesSent;
    }

    public void setBytesReceived(long bytesReceived) {
        this.bytesReceived = bytesReceived;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /** Negative for a network failure (see TransactionStateUtil), 0 without one. */
    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /** 1 when the server answered that it traced the request, else 0. */
    public int getRequestTrace() {
        return requestTrace;
    }

    public void setRequestTrace(int requestTrace) {
        this.requestTrace = requestTrace;
    }

    public String getRequestID() {
        return requestID;
    }

    public void setRequestID(String requestID) {
        this.requestID = (requestID == null ? "" : requestID);
    }

    /** The server's X-ixnodor-App-Data answer header. */
    public void setAppData(String appData) {
        this.appData = (appData == null ? "" : appData);
    }

    /** What the request record carries as http_body: the server's app data header, if any. */
    public String getHttpBody() {
        return appData;
    }
}
