/*
 * Tags and times each OkHttp 2 request. The constructor runs reinit, which copies the request, may
 * add two request-id headers and fills a per-call TransactionState. It then builds the real call
 * from that copy. execute and enqueue stamp the start time and hand off to the real call: execute
 * passes the response or IOException to OkhttpInjector, while enqueue gives the same state to an
 * IxnodorCallback wrapper. The remaining Call methods forward to the real call.
 */
package com.ixnodor.agent.app.mobile.okhttp;

import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.mobile.g2.HttpInjector;
import com.ixnodor.agent.app.mobile.g2.TransactionState;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.StringUtil;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class IxnodorCall extends Call {
    private OkHttpClient client;
    private Request request;
    /**
     * One record per call instance; reinit, execute and enqueue all write into it, and the same
     * object goes to OkhttpInjector or the callback wrapper.
     */
    private TransactionState transactionState = new TransactionState();

    private com.squareup.okhttp.Call impl;

    private String reqId = "";

    protected IxnodorCall(OkHttpClient client, Request network) {
        super(client, network);
        this.client = client;
        this.request = reinit(network);
        // Built after reinit so the real call sends the copy carrying any added headers, not the
        // caller's original.
        this.impl = client.newCall(this.request);
    }

    private Request reinit(Request request) {
        // A null request is passed through unchanged and the state stays unfilled.
        if(request == null) return request;
        Request.Builder requestBuilder = request.newBuilder();
        // The id is made even when no header is added, and is always stored as
        // IXNODOR_REQUEST_INFO.
        reqId = HttpInjector.getIxnodorHeader(transactionState);
        if (MobileDispatcher.mServerConfig != null) {
            // Headers are added only when a server config is loaded and StringUtil.isAddHeader
            // accepts the URL against its flag and domain map; isAddHeader then makes the response
            // side look for trace headers.
            if (StringUtil.isAddHeader(MobileDispatcher.mServerConfig.isAddHttpHeader,request.urlString(),MobileDispatcher.mServerConfig.httpDomainMap)) {
                requestBuilder.addHeader("IXNODOR_REQUEST_INFO", reqId);
                requestBuilder.addHeader("CLOUDWISEREQUESTINFO", reqId);
                transactionState.isAddHeader = true;
            }
        }

        try {
            transactionState.IXNODOR_REQUEST_INFO = reqId;
            String urlString = request.urlString();
            if (urlString ==null)
                urlString = "";
            transactionState.setUrl(urlString);
            String httpMethod = request.method();
            if(httpMethod == null)
                httpMethod = "";
            transactionState.setHttpMethod(httpMethod);

            transactionState.setBytesSent(0);
            transactionState.setBytesReceived(0);
            long contentLength = 0;
            try {
                if (request.body() != null) {
                    // An unknown length (-1) is stored as is; an IOException here is printed and
                    // leaves bytes sent at 0.
                    contentLength = request.body().contentLength();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            transactionState.setBytesSent(contentLength);
        } catch (Exception exe) {
            CLog.e("[IXNODOR]","reinit--------Error : " + exe.toString());
        }
        return requestBuilder.build();
    }

    @Override
    public Response execute() throws IOException {
        // Both start fields take the same timer reading, taken just before the blocking call.
        transactionState.startTimeMicro = IxnodorTimer.getIxnodorTimeMilli();
        transactionState.startTime = transactionState.startTimeMicro;
        try {
            Response response = impl.execute();
            return OkhttpInjector.inspectAndInstrumentResponse(transactionState, response);
        } catch (IOException ioe) {
            try {
                // Recording errors are swallowed so the caller still receives the original
                // IOException.
                OkhttpInjector.okhttpError(transactionState, ioe);
            } catch (Exception exc) {
          /* don't care */
            }
            throw ioe;
        }
    }

    @Override
    public void enqueue(Callback responseCallback) {

        transactionState.startTimeMicro = IxnodorTimer.getIxnodorTimeMilli();
        transactionState.startTime = transactionState.startTimeMicro;
        impl.enqueue(new IxnodorCallback(responseCallback, transactionState));

    }

    @Override public void cancel() { impl.cancel(); }

    @Override public boolean isCanceled() { return impl.isCanceled(); }

    @Override public synchronized boolean isExecuted() { return impl.isExecuted(); }

}
