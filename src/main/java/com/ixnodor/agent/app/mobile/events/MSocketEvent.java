/*
 * Holds the measurements of one socket's life as public fields that callers fill in: connect,
 * send, receive and disconnect. One renderer per phase turns the fields for that phase into a flat
 * JSON object string. Each renderer adds the current id from MSession.getSessionId(), wraps string
 * values in q and writes numbers bare. The send and receive strings use the same keys, so only the
 * method that produced a string tells the two apart.
 */
package com.ixnodor.agent.app.mobile.events;

public class MSocketEvent extends EventBase {

    public String sockID="";
    public String className="";
    public String methodName="";
    public String clientIP="";
    public int    clientPort=0;
    public String serverIP="";
    public int    serverPort=0;
    /**
     * Float fields are concatenated through Float.toString, so a whole value such as 3f prints as
     * 3.0.
     */
    public float mDNSTimeMilli=0;
    public long   startConnectTimeMilli=0;
    public float mConnectDurationTimeMilli=0;
    public long   endConnectTimeMilli=0;
    public String socketStatus="";
    public long   sendDataNum=0;
    public long   sendDataTotalNum=0;
    public long   sendStartTimeMilli=0;
    public float sendDataTimeMilli=0;
    public float sendDataTotalTimeMilli=0;

    public long   recDataNum=0;
    public long   recDataTotalNum=0;
    public long   recStartTimeMilli=0;
    public float  recDataTimeMilli=0;
    public float  recDataTotalTimeMilli=0;

    public int    errorCode=0;
    public String exceptionInfo="";

    /**
     * Written under key st by the connect and disconnect renderers; stays 1 unless a caller sets
     * it.
     */
    public int    socketType=1;

    public static final String jsonSocketName = "nest_socket";

    public MSocketEvent() {
    }
    /**
     * Connect record: dn is the literal 0 here, and ts is the connect start time.
     */
    public String toStringConnecting() {
        return "{" + q + "sc_id" + q + ":" + q + sockID + q
                + "," + q + "cn_raw" + q + ":" + q + className + q
                + "," + q + "ses_id" + q + ":" + q + MSession.getSessionId() + q
                + "," + q + "mn_raw" + q + ":" + q + methodName + q
                + "," + q + "cIP" + q + ":" + q + clientIP + q
                + "," + q + "cPort" + q + ":" + clientPort
                + "," + q + "sIP" + q + ":" + q + serverIP + q
                + "," + q + "sPort" + q + ":" + serverPort
                + "," + q + "dn" + q + ":" + 0
                + "," + q + "dns" + q + ":" + mDNSTimeMilli
                + "," + q + "st" + q + ":" + socketType
                + "," + q + "ts" + q + ":" + startConnectTimeMilli
                + "," + q + "dt" + q + ":" + mConnectDurationTimeMilli
                + "," + q + "ss" + q + ":" + q + socketStatus + q
                + "," + q + "eco" + q + ":" + errorCode
                + "," + q + "exc_raw" + q + ":" + q + exceptionInfo + q
                +"}";
    }

    /**
     * Send record: dn and dtn take the per-call and running send counts. Only the total time dtt
     * is cut to three decimals by toFloat3; dt is printed as stored.
     */
    public String toStringSendData() {
        return "{" + q + "sc_id" + q + ":" + q + sockID + q
                + "," + q + "cIP" + q + ":" + q + clientIP + q
                + "," + q + "ses_id" + q + ":" + q + MSession.getSessionId() + q
                + "," + q + "sIP" + q + ":" + q + serverIP + q
                + "," + q + "sPort" + q + ":" + serverPort
                + "," + q + "dn" + q + ":" + sendDataNum
                + "," + q + "dtn" + q + ":" + sendDataTotalNum
                + "," + q + "ts" + q + ":" + sendStartTimeMilli
                + "," + q + "dt" + q + ":" + sendDataTimeMilli
                + "," + q + "dtt" + q + ":" + toFloat3(sendDataTotalTimeMilli)
                + "," + q + "ss" + q + ":" + q + socketStatus + q
                + "," + q + "eco" + q + ":" + errorCode
                + "," + q + "exc_raw" + q + ":" + q + exceptionInfo + q
                + "}";
    }

    /**
     * Mirror of the send record, fed from the rec fields under the same keys.
     */
    public String toStringReceData() {
        return "{" + q + "sc_id" + q + ":" + q + sockID + q
                + "," + q + "cIP" + q + ":" + q + clientIP + q
                + "," + q + "ses_id" + q + ":" + q + MSession.getSessionId() + q
                + "," + q + "sIP" + q + ":" + q + serverIP + q
                + "," + q + "sPort" + q + ":" + serverPort
                + "," + q + "dn" + q + ":" + recDataNum
                + "," + q + "dtn" + q + ":" + recDataTotalNum
                + "," + q + "ts" + q + ":" + recStartTimeMilli
                + "," + q + "dt" + q + ":" + recDataTimeMilli
                + "," + q + "dtt" + q + ":" + toFloat3(recDataTotalTimeMilli)
                + "," + q + "ss" + q + ":" + q + socketStatus + q
                + "," + q + "eco" + q + ":" + errorCode
                + "," + q + "exc_raw" + q + ":" + q + exceptionInfo + q
                + "}";
    }

    /**
     * Disconnect record: ts comes from endConnectTimeMilli, dn is fixed at 0, and there is no
     * client port or method name.
     */
    public String toStringDisconnected() {
        return "{" + q + "sc_id" + q + ":" + q + sockID + q
                + "," + q + "ss" + q + ":" + q + socketStatus + q
                + "," + q + "ses_id" + q + ":" + q + MSession.getSessionId() + q
                + "," + q + "dn" + q + ":" + 0
                + "," + q + "cIP" + q + ":" + q + clientIP + q
                + "," + q + "sIP" + q + ":" + q + serverIP + q
                + "," + q + "sPort" + q + ":" + serverPort
                + "," + q + "st" + q + ":" + socketType
                + "," + q + "ts" + q + ":" + endConnectTimeMilli
                + "," + q + "eco" + q + ":" + errorCode
                + "," + q + "exc_raw" + q + ":" + q + exceptionInfo + q
                +"}";
    }

    public static float toFloat3(float value)
    {
        // The long cast truncates toward zero rather than rounding: 12.3456 gives 12345 / 1000.0 =
        // 12.345, and -1.2345 gives -1.234. A product beyond the long range is clamped by the
        // cast.
        return (float)((((long)(value*1000))) /1000.0);
    }
    
}
