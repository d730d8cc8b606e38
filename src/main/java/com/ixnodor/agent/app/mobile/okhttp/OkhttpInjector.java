/*
 * Static entry points for OkHttp 2. newCall returns an IxnodorCall, and open wraps an OkUrlFactory
 * connection in HttpUrlConnectionDelegate. inspectAndInstrumentResponse reads the trace and
 * app-data headers, the status code and the body size, and on HTTP errors also captures headers,
 * stack and body text; it then ends the state and sends it to MobileDispatcher. okhttpError ends
 * the state for a failed request instead. Any path that reads body bytes rebuilds the response
 * with a fresh body, so the caller can still read it.
 */
package com.ixnodor.agent.app.mobile.okhttp;

import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.mobile.g2.HttpUrlConnectionDelegate;
import com.ixnodor.agent.app.mobile.g2.TransactionState;
import com.ixnodor.agent.app.mobile.g2.TransactionStateUtil;
import com.ixnodor.agent.app.util.CWUtil;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class OkhttpInjector {
    public static com.squareup.okhttp.Call newCall(OkHttpClient client, Request request) {
        return new IxnodorCall(client, request);
    }

    public static HttpURLConnection open(OkUrlFactory okUrlFactory, URL url) {
        return new HttpUrlConnectionDelegate(okUrlFactory.open(url));
    }

    public static Response inspectAndInstrumentResponse(TransactionState transactionState, Response response) {

        try {
            // Trace headers are checked only for requests that carried the id headers. The first
            // header is preferred and the second is used only when the first is missing or empty;
            // any value other than "true" records 0.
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
            // CWUtil.isHttpError decides which status codes get the extra capture below.
            boolean isError = CWUtil.isHttpError(statusCode);

            if (isError) {
                // a failure while copying the body keeps the original response
                try {
                    if (response.headers().size() > 0) {
                        // The map is cleared only when there are headers to copy, and it keeps one
                        // value per name, as returned by response.header.
                        transactionState.responseHeadersMap.clear();
                       for (String name : response.headers().names()) {
                            transactionState.responseHeadersMap.put(name, response.header(name));
                        }
                    }

                    transactionState.threadStack = Thread.currentThread().getStackTrace();
                    final ResponseBody body = response.body();
                    // Pulls the whole body into the source buffer; reading a clone of that buffer
                    // takes the bytes without draining the source.
                    body.source().request(Long.MAX_VALUE);
                    final byte[] content = body.source().buffer().clone().readByteArray();
                    contentLength = content.length;
                    try {
                        final ResponseBody newBody = ResponseBody.create(body.contentType(), content);
                        // The body is replaced with one built from the copied bytes, so the caller
                        // still gets the full content.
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
                        if (contentLength == 0) {
                            final ResponseBody body = response.body();
                            // bytes() consumes the original body, so the response has to be
                            // rebuilt from the copy.
                            final byte[] content = body.bytes();
                            contentLength = content.length;
                            final ResponseBody newBody = ResponseBody.create(body.contentType(), content);
                            response = response.newBuilder().body(newBody).build();
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // A still-unknown length of -1 is not stored, leaving bytes received at the 0 set in
            // reinit.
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

        // Returns a rebuilt copy. If an exception cut the work short, the copy is built from
        // whichever response was current at that point.
        return response.newBuilder().build();
    }

    public static void okhttpError(TransactionState transactionState, Exception e) {
        try {
            // The error code is derived from the exception before the state is ended and
            // dispatched along with it.
            TransactionStateUtil.setErrorCodeFromException(transactionState, e);
            transactionState.end();
            MobileDispatcher.insertHttpEvent(transactionState, e);
        } catch (Exception exception) {
            /* don't care */
        }
    }
}
