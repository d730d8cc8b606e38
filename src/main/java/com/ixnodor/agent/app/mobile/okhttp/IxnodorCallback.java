package com.ixnodor.agent.app.mobile.okhttp;

import com.ixnodor.agent.app.mobile.g2.TransactionState;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * The app's OkHttp 2 callback with the request's record around it: the answer or the failure is
 * recorded first, then handed to the app's callback.
 */
public class IxnodorCallback implements Callback {
    private final Callback impl;
    private final TransactionState transactionState;

    public IxnodorCallback(Callback impl, TransactionState transactionState) {
        this.impl = impl;
        this.transactionState = transactionState;
    }

    @Override
    public void onFailure(Request request, IOException e) {
        OkhttpInjector.okhttpError(transactionState, e);
        impl.onFailure(request, e);
    }

    @Override
    public void onResponse(Response response) throws IOException {
        impl.onResponse(OkhttpInjector.inspectAndInstrumentResponse(transactionState, response));
    }
}
