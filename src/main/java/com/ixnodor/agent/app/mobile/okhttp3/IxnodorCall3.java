/*
 * OkHttp 3 counterpart of IxnodorCall, implementing Call directly. The constructor runs reinit to
 * copy the request, possibly add two request-id headers and fill a TransactionState, then builds
 * the real call from the copy. execute and enqueue stamp start times and route results through
 * Okhttp3Injector or an IxnodorCallback3 wrapper that shares the state. Reflection helpers reach
 * into the real call's RealCall internals. getCall exposes the real call so
 * Okhttp3Injector.getCall can unwrap it.
 */
package com.ixnodor.agent.app.mobile.okhttp3;

import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.mobile.g2.HttpInjector;
import com.ixnodor.agent.app.mobile.g2.TransactionState;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.StringUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.HttpEngine;

public class IxnodorCall3 implements Call {
    private OkHttpClient client;
    private Request request;
    private TransactionState transactionState = new TransactionState();

    private Call impl;

    private String reqId = "";

    public IxnodorCall3(OkHttpClient client, Request request) {
        this.client = client;
        this.request = reinit(request);
        // Must follow reinit, since the real call is built from its result.
        this.impl = client.newCall(this.request);
    }

    private Request reinit(Request request) {
        // A null request comes back unchanged with the state left empty.
        if(request == null) return request;
        Request.Builder requestBuilder = request.newBuilder();
        reqId = HttpInjector.getIxnodorHeader(transactionState);

        if (MobileDispatcher.mServerConfig != null) {
            // Headers go on only when a server config exists and StringUtil.isAddHeader accepts
            // the full URL; the flag set below later enables reading trace headers.
            if (StringUtil.isAddHeader(MobileDispatcher.mServerConfig.isAddHttpHeader, request.url().toString(),MobileDispatcher.mServerConfig.httpDomainMap)) {
                requestBuilder.addHeader("IXNODOR_REQUEST_INFO", reqId);
                requestBuilder.addHeader("CLOUDWISEREQUESTINFO", reqId);
                transactionState.isAddHeader = true;
            }
        }

        try {
            transactionState.IXNODOR_REQUEST_INFO = reqId;
            String urlString = request.url().toString();
            if (urlString ==null)
                urlString = "";
            transactionState.setUrl(urlString);
            String httpMethod = request.method();
            if(httpMethod == null)
                httpMethod = "";
            transactionState.setHttpMethod(httpMethod);

            // Both counters start at zero; the body length, when it can be read, is bytes sent.
            transactionState.setBytesSent(0);
            transactionState.setBytesReceived(0);
            try {
                if (request.body() != null) {
                    // An unknown length of -1 is stored as is; an IOException is printed and
                    // leaves 0.
                    transactionState.setBytesSent(request.body().contentLength());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception exe) {
            CLog.e("[IXNODOR]","reinit--------Error : " + exe.toString());
        }
        return requestBuilder.build();
    }

    @Override
    public void cancel() {
        impl.cancel();
    }

    @Override
    public void enqueue(Callback responseCallback) {

        // Timing starts at enqueue, as in IxnodorCall.
        transactionState.startTimeMicro = IxnodorTimer.getIxnodorTimeMilli();
        transactionState.startTime = transactionState.startTimeMicro;
        impl.enqueue(new IxnodorCallback3(responseCallback, transactionState));
    }

    @Override
    public Response execute() throws IOException {
        transactionState.startTimeMicro = IxnodorTimer.getIxnodorTimeMilli();
        transactionState.startTime = transactionState.startTimeMicro;
        try {
            Response response = impl.execute();
            return Okhttp3Injector.inspectAndInstrumentResponse(transactionState, response);
        } catch (IOException ioe) {
            try {
                // Recording failures are swallowed so the original IOException is rethrown
                // unchanged.
                Okhttp3Injector.okhttpError(transactionState, ioe);
            } catch (Exception exc) {
          /* don't care */
            }
            throw ioe;
        }
    }

    @Override
    public boolean isCanceled() {
        return impl.isCanceled();
    }

    @Override
    public boolean isExecuted() {
        return impl.isExecuted();
    }

    @Override
    public Request request() {
        // Returns the real call's request, which includes any headers added by reinit.
        return impl.request();
    }

    /**
     * Stays null until getField succeeds.
     */
    public HttpEngine engine;

    public void enqueue(Callback responseCallback,boolean forWebSocket) {
        try {
            // Calls RealCall's two-argument enqueue on the real call, bypassing the timing and
            // callback wrapping of enqueue(Callback). Any failure is printed, and the request is
            // then not enqueued.
            Class clazz = Class.forName("okhttp3.RealCall");
            Method enqueue = clazz.getDeclaredMethod("enqueue",Callback.class,boolean.class);
            enqueue.setAccessible(true);
            enqueue.invoke(impl,responseCallback,forWebSocket);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void getField() {
        try {
            Class clazz = Class.forName("okhttp3.RealCall");
            // Copies RealCall's private engine field from the real call; on any failure engine
            // keeps its previous value.
            Field engineFiled = clazz.getDeclaredField("engine");
            engineFiled.setAccessible(true);
            engine = (HttpEngine) engineFiled.get(impl);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public Call getCall(){
        return impl;
    }
}
