/*
 * Maps the exception of a failed socket operation to a numeric error code and writes it, together
 * with the escaped exception text, onto a socket event; a null event is ignored.
 */
package com.ixnodor.agent.app.mobile.g2;

import com.ixnodor.agent.app.mobile.events.EventBase;
import com.ixnodor.agent.app.mobile.events.MSocketEvent;

import java.io.EOFException;
import java.io.InterruptedIOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/** Error codes of socket events. */
public class NIOSocketInjector {
    /**
     * Sets the event's errorCode from the exception type and exceptionInfo to its class and
     * message. MSocketEvent writes exceptionInfo into its JSON unescaped, so it is escaped here.
     */
    public static void socketErrorEnum(MSocketEvent mse, Exception e) {
        if (mse == null) {
            return;
        }
        int code;
        // Subclasses of SocketException are tested before SocketException itself, so each keeps
        // its own code instead of 58.
        if (e instanceof BindException) {
            code = 51;
        } else if (e instanceof ConnectException) {
            code = 52;
        } else if (e instanceof NoRouteToHostException) {
            code = 55;
        } else if (e instanceof PortUnreachableException) {
            code = 56;
        } else if (e instanceof SocketTimeoutException) {
            // SocketTimeoutException extends InterruptedIOException and must come before that test
            // to get 59 rather than 69.
            code = 59;
        } else if (e instanceof SocketException) {
            code = 58;
        } else if (e instanceof UnknownHostException) {
            code = 60;
        } else if (e instanceof SSLException) {
            code = 62;
        } else if (e instanceof EOFException) {
            code = 68;
        } else if (e instanceof InterruptedIOException) {
            code = 69;
        } else {
            // A null exception fails every instanceof test and gets this code, with an empty
            // exceptionInfo.
            code = 70;
        }
        mse.errorCode = code;
        mse.exceptionInfo = (e == null ? "" : EventBase.esc(e.toString()));
    }
}
