/*
 * Translates the throwable of a failed request into one of a fixed set of negative codes and
 * stores it on the request's TransactionState. codeOf does the mapping with type tests in a fixed
 * order, and setErrorCodeFromException writes its result, skipping a null state.
 */
package com.ixnodor.agent.app.mobile.g2;

import java.io.FileNotFoundException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * Turns the exception of a failed request into a negative network error code on its state.
 * Negative codes mark network failures; MobileDispatcher.insertHttp treats a positive code as an
 * HTTP error.
 */
public class TransactionStateUtil {
    public static final int UNKNOWN = -1;
    public static final int BAD_URL = -1000;
    public static final int TIMED_OUT = -1001;
    public static final int CANNOT_CONNECT_TO_HOST = -1004;
    public static final int NO_ROUTE_TO_HOST = -1005;
    public static final int DNS_LOOKUP_FAILED = -1006;
    public static final int BAD_SERVER_RESPONSE = -1011;
    public static final int CONNECTION_LOST = -1020;
    public static final int SECURE_CONNECTION_FAILED = -1200;

    public static void setErrorCodeFromException(TransactionState transactionState, Exception e) {
        if (transactionState == null) {
            return;
        }
        transactionState.setErrorCode(codeOf(e));
    }

    /**
     * The first matching test wins: ConnectException, NoRouteToHostException and
     * PortUnreachableException are SocketExceptions and would otherwise fall to CONNECTION_LOST.
     * Example: a ConnectException yields -1004.
     */
    public static int codeOf(Throwable e) {
        if (e instanceof UnknownHostException) {
            return DNS_LOOKUP_FAILED;
        } else if (e instanceof SocketTimeoutException
                || (e != null && e.getClass().getName().equals("org.apache.http.conn.ConnectTimeoutException"))) {
            // The Apache connect timeout is matched by class name, so no compile-time reference to
            // that class is needed; its subclasses are not matched.
            return TIMED_OUT;
        } else if (e instanceof ConnectException) {
            return CANNOT_CONNECT_TO_HOST;
        } else if (e instanceof NoRouteToHostException || e instanceof PortUnreachableException) {
            return NO_ROUTE_TO_HOST;
        } else if (e instanceof MalformedURLException) {
            return BAD_URL;
        } else if (e instanceof SSLException) {
            return SECURE_CONNECTION_FAILED;
        } else if (e instanceof ProtocolException || e instanceof FileNotFoundException) {
            return BAD_SERVER_RESPONSE;
        } else if (e instanceof SocketException) {
            return CONNECTION_LOST;
        }
        // Null or any unmatched type, such as a plain IOException, yields -1.
        return UNKNOWN;
    }
}
