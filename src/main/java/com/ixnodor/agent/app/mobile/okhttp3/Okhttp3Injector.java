/*
 * Static entry points for OkHttp 3. The newCall overloads wrap requests in IxnodorCall3, and
 * getCall unwraps one back to its real call. open wraps an OkUrlFactory connection in
 * HttpUrlConnectionDelegate. The two record methods finish a TransactionState and send it to
 * MobileDispatcher. inspectAndInstrumentResponse follows the OkHttp 2 version but copies body
 * bytes with peekBody, and each body it reads is put back as a new ResponseBody.
 */
package com.ixnodor.agent.app.mobile.okhttp3;

import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.mobile.g2.HttpUrlConnectionDelegate;
import com.ixnodor.agent.app.mobile.g2.TransactionState;
import com.ixnodor.agent.app.mobile.g2.TransactionStateUtil;
import com.ixnodor.agent.app.util.CWUtil;

import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class Okhttp3Injector {

    public static Call newCall(Call.Factory factory, Request request) {
        // Only OkHttpClient factories are wrapped; any other Call.Factory makes its own call and
        // nothing is recorded for it.
        if (factory instanceof OkHttpClient) {
            return new IxnodorCall3((OkHttpClient) factory, request);
        }
        return factory.newCall(request);
    }

    public static Call getCall(Call call){
        // Calls that are not wrapped are returned as given.
        if(call instanceof IxnodorCall3){
            return ((IxnodorCall3) call).getCall();
        }
        return call;
    }

    public static Call newCall(OkHttpClient client, Request request) {
        // Always wraps, unlike the Call.Factory overload.
        return new IxnodorCall3(client, request);
    }

    public static HttpURLConnection open(OkUrlFactory okUrlFactory, URL url) {
        return new HttpUrlConnectionDelegate(okUrlFactory.open(url));
    }

    public static Response inspectAndInstrumentResponse(TransactionState transactionState, Response response) {

        try {
            // Only requests that carried the id headers are checked. The second trace header is a
            // fallback when the first is missing or empty, and any value but "true" records 0.
            if (transactionState.isAddHeader) {
                String trace = response.header("IXNODOR_TRACE");
                if ((null != trace) && !trace.equals("")) {
                    transactionState.setRequestTrace(trace.equals("true") ? 1 : 0);
                } else {
                    trace = response.header("CLOUDWISETRACE");
                    if ((null != trace) && !trace.equals("")) {
                        transactionState.setRequestTrace(trace.equals("true") ? 1 : 0);
                    }
                }
            }


            String appData = response.header("X-ixnodor-App-Data");
            if (null != appData && !"".equals(appData)) {
                transactionState.setAppData(appData);
            }

            int statusCode = response.code();
            transactionState.setStatusCode(statusCode);

            long contentLength = 0;
            // CWUtil.isHttpError selects the status codes that get headers, stack and body
            // captured.
            boolean isError = CWUtil.isHttpError(statusCode);

            if (isError) {
                // a failure while copying the body keeps the original response
                try {
                    if (response.headers().size() > 0) {
                        // Cleared only when headers exist; each name keeps the single value
                        // response.header returns.
                        transactionState.responseHeadersMap.clear();
                        for (String name : response.headers().names()) {
                            transactionState.responseHeadersMap.put(name, response.header(name));
                        }
                    }

                    transactionState.threadStack = Thread.currentThread().getStackTrace();
                    final ResponseBody body = response.body();
                    // peekBody with Long.MAX_VALUE copies the whole body without consuming it; the
                    // response is still rebuilt below from that copy.
                    final byte[] content = response.peekBody(Long.MAX_VALUE).bytes();
                    contentLength = content.length;
                    try {
                        final ResponseBody newBody = ResponseBody.create(body.contentType(), content);
                        response = response.newBuilder().body(newBody).build();
                        try {
                            // Decoded with the platform default charset.
                            transactionState.responseBody = new String(content);
                        } catch (Exception ignored) {
                        }
                    } catch (Exception createFailed) {
                    }
                } catch (Exception readFailed) {
                }
            }

            try {
                // When the size is still unknown, a declared length of 0 makes the body be
                // buffered to count it; an undeclared length (-1) leaves the body unread.
                if (contentLength <= 0) {
                    if (null != response.body()) {
                        contentLength = response.body().contentLength();
                        // A declared length of 0 is confirmed by peeking at the body, and the
                        // number of bytes found becomes the recorded size.
                        if (contentLength == 0) {
                            final ResponseBody body = response.body();
                            final byte[] content = response.peekBody(Long.MAX_VALUE).bytes();
                            contentLength = content.length;
                            final ResponseBody newBody = ResponseBody.create(body.contentType(), content);
                            response = response.newBuilder().body(newBody).build();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A remaining -1 is skipped, so bytes received keeps the 0 set in reinit.
            if (contentLength >= 0) {
                transactionState.setBytesReceived(contentLength);
            }


            transactionState.end();
            MobileDispatcher.insertHttpEvent(transactionState);
        } catch (Exception e) {
            CLog.e("[IXNODOR]", "-------" + e.toString());
        } catch (Error error) {
            error.printStackTrace();
        }

        // Built from whichever response was current, so a failure midway still returns a usable
        // response.
        return response.newBuilder().build();
    }

    public static void okhttpError(TransactionState transactionState, Exception e) {
        try {
            // The error code is derived from the exception, then the state is ended and dispatched
            // with it.
            TransactionStateUtil.setErrorCodeFromException(transactionState, e);
            transactionState.end();
            MobileDispatcher.insertHttpEvent(transactionState, e);
        } catch (Exception exception) {
            /* don't care */
        }
    }
}
