/*
 * Wraps an HttpURLConnection so that one request can be timed and stored through
 * MobileDispatcher.insertHttpEvent while the app uses the wrapper as it would use the connection.
 * The constructor tags the request with a fresh id, and start() fixes the start time on the first
 * call that can open the connection. The counting streams add up bytes and keep up to
 * MAX_ERROR_BODY bytes of an error body, and readResponse() copies status and headers into the
 * shared TransactionState. record() and recordError() both end the state, and the recorded flag
 * lets only the first of them store it.
 */
package com.ixnodor.agent.app.mobile.g2;

import com.ixnodor.agent.app.conf.MServerConfig;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.util.CWUtil;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.Permission;
import java.util.List;
import java.util.Map;

/**
 * An HttpURLConnection that hands every call to the wrapped connection and records the request
 * like the OkHttp wrappers do: the tracing headers are added where the server config asks for
 * them, the time runs from the first call that opens the connection, the bytes written and read
 * are counted, and the record is stored once the answer has been read to its end or closed, the
 * connection is disconnected, or the request fails.
 */
public class HttpUrlConnectionDelegate extends HttpURLConnection {
    private static final int MAX_ERROR_BODY = 4096;

    /**
     * The real connection: every call ends up here, and every setting lives on it, not on the
     * fields this class inherits.
     */
    private final HttpURLConnection impl;
    /**
     * One state per wrapper, filled by the constructor, start(), readResponse() and the finishing
     * methods, and handed to MobileDispatcher at the end.
     */
    private final TransactionState transactionState = new TransactionState();
    private boolean started = false;
    /**
     * Set by whichever of record() or recordError() stores first; later calls return at once.
     */
    private boolean recorded = false;
    private long bytesSent = 0;
    private long bytesReceived = 0;
    /**
     * Created only by getErrorStream(), so bytes of the normal input stream are never kept.
     */
    private ByteArrayOutputStream errorBody;

    public HttpUrlConnectionDelegate(HttpURLConnection impl) {
        super(impl.getURL());
        this.impl = impl;
        String urlString = impl.getURL() == null ? "" : impl.getURL().toString();
        transactionState.setUrl(urlString);
        // The fresh id is kept on the state both as request id and as IXNODOR_REQUEST_INFO,
        // whether or not the headers are sent.
        String reqId = HttpInjector.getIxnodorHeader(transactionState);
        transactionState.IXNODOR_REQUEST_INFO = reqId;
        MServerConfig config = MobileDispatcher.mServerConfig;
        // The headers go out only when a server config exists and StringUtil.isAddHeader accepts
        // this URL against isAddHttpHeader and httpDomainMap.
        if (config != null && StringUtil.isAddHeader(config.isAddHttpHeader, urlString, config.httpDomainMap)) {
            try {
                impl.setRequestProperty("IXNODOR_REQUEST_INFO", reqId);
                impl.setRequestProperty("CLOUDWISEREQUESTINFO", reqId);
                // Reached only when neither call threw; readResponse() looks for trace headers
                // only when this is true.
                transactionState.isAddHeader = true;
            } catch (IllegalStateException ignored) {
                // already connected
            }
        }
    }

    private synchronized void start() {
        // Runs once per wrapper under the lock, so two threads making opening calls still give one
        // start time.
        if (!started) {
            started = true;
            transactionState.startTimeMicro = IxnodorTimer.getIxnodorTimeMilli();
            transactionState.startTime = transactionState.startTimeMicro;
            // Read from the wrapped connection, so the method set on it before the first opening
            // call is the one recorded.
            transactionState.setHttpMethod(impl.getRequestMethod());
        }
    }

    /** Reads status and headers of the answer into the state; failures leave them unset. */
    private void readResponse() {
        try {
            // May block until the status line has arrived; any failure ends in the empty catch and
            // leaves the state as it was up to that point.
            int status = impl.getResponseCode();
            transactionState.setStatusCode(status);
            if (transactionState.isAddHeader) {
                String trace = impl.getHeaderField("IXNODOR_TRACE");
                if (trace == null || trace.equals("")) {
                    trace = impl.getHeaderField("CLOUDWISETRACE");
                }
                if (trace != null && !trace.equals("")) {
                    // Only the exact text "true" counts: "true" gives 1, while "TRUE" or "false"
                    // give 0, and a missing header leaves the trace unset.
                    transactionState.setRequestTrace(trace.equals("true") ? 1 : 0);
                }
            }
            String appData = impl.getHeaderField("X-ixnodor-App-Data");
            if (appData != null && !appData.equals("")) {
                transactionState.setAppData(appData);
            }
            // Headers and the stack are kept only for answers that CWUtil.isHttpError counts as
            // errors.
            if (CWUtil.isHttpError(status)) {
                transactionState.responseHeadersMap.clear();
                Map<String, List<String>> fields = impl.getHeaderFields();
                if (fields != null) {
                    for (Map.Entry<String, List<String>> e : fields.entrySet()) {
                        // Skips the null key that HttpURLConnection uses for the status line, and
                        // any null value list.
                        if (e.getKey() != null && e.getValue() != null) {
                            transactionState.responseHeadersMap.put(e.getKey(), join(e.getValue()));
                        }
                    }
                }
                transactionState.threadStack = Thread.currentThread().getStackTrace();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Joins header values with commas: ["a", "b"] gives "a,b", an empty list gives "", and ["",
     * "b"] gives "b", because a comma is added only after non-empty text.
     */
    private static String join(List<String> values) {
        StringBuilder sb = new StringBuilder();
        for (String v : values) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(v);
        }
        return sb.toString();
    }

    /** Stores the finished request once. */
    private synchronized void record() {
        // A wrapper that never made an opening call stores nothing, and a second finishing call
        // stores nothing again.
        if (recorded || !started) {
            return;
        }
        recorded = true;
        try {
            // Status 0 means no status has been read yet, for example when the app only read
            // header fields, so the answer is read here before the record is built.
            if (transactionState.getStatusCode() == 0) {
                readResponse();
            }
            if (errorBody != null) {
                // Decoded with the platform default charset.
                transactionState.responseBody = new String(errorBody.toByteArray());
            }
            transactionState.setBytesSent(bytesSent);
            transactionState.setBytesReceived(bytesReceived);
            transactionState.end();
            MobileDispatcher.insertHttpEvent(transactionState);
        } catch (Exception ignored) {
        }
    }

    /** Stores a failed request once; an answer with an HTTP status is stored as an answer. */
    private synchronized void recordError(IOException e) {
        // Returns at once when the request is already stored, so an exception from a later read
        // does not replace a stored answer.
        if (recorded) {
            return;
        }
        // An error on the very first call, such as a failed connect(), still needs a start time
        // for the duration.
        start();
        readResponse();
        // An HTTP status means the server answered: a 404 that makes getInputStream throw is
        // stored by record() as an answer, not as a failure. The lock is reentrant, so calling
        // record() from here works.
        if (transactionState.getStatusCode() > 0) {
            record();
            return;
        }
        recorded = true;
        try {
            // Only a request with no status reaches this point; the error code comes from the
            // exception, which also goes along to insertHttpEvent.
            TransactionStateUtil.setErrorCodeFromException(transactionState, e);
            transactionState.setBytesSent(bytesSent);
            transactionState.setBytesReceived(bytesReceived);
            transactionState.end();
            MobileDispatcher.insertHttpEvent(transactionState, e);
        } catch (Exception ignored) {
        }
    }

    private synchronized void addReceived(long n, byte[] b, int off, boolean keep) {
        bytesReceived += n;
        if (keep && b != null && errorBody != null && errorBody.size() < MAX_ERROR_BODY) {
            // Copies no more than what is left under the cap: with 4000 bytes kept and 200 read,
            // 96 are copied and the rest only counted. The cast stays in range because the value
            // is at most 4096.
            errorBody.write(b, off, (int) Math.min(n, MAX_ERROR_BODY - errorBody.size()));
        }
    }

    private synchronized void addSent(long n) {
        bytesSent += n;
    }

    /** Counts what is read; the end of the stream or its close stores the record. */
    private class CountingInputStream extends FilterInputStream {
        private final boolean keep;

        CountingInputStream(InputStream in, boolean keep) {
            super(in);
            this.keep = keep;
        }

        @Override
        public int read() throws IOException {
            try {
                // A return of -1 marks the end of the answer and stores the record; any other
                // value is one byte.
                int b = super.read();
                if (b < 0) {
                    record();
                } else {
                    addReceived(1, new byte[]{(byte) b}, 0, keep);
                }
                return b;
            } catch (IOException e) {
                recordError(e);
                throw e;
            }
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            try {
                // FilterInputStream.read(byte[]) lands here too, so block reads of either form are
                // counted once.
                int n = super.read(b, off, len);
                if (n < 0) {
                    record();
                } else {
                    addReceived(n, b, off, keep);
                }
                return n;
            } catch (IOException e) {
                // The exception is stored through recordError and then thrown on unchanged, so the
                // caller sees the same failure the wrapped stream gave.
                recordError(e);
                throw e;
            }
        }

        @Override
        public void close() throws IOException {
            try {
                super.close();
            } finally {
                // In finally, so the record is stored even when closing the wrapped stream throws.
                record();
            }
        }
    }

    private class CountingOutputStream extends FilterOutputStream {
        CountingOutputStream(OutputStream out) {
            super(out);
        }

        @Override
        public void write(int b) throws IOException {
            try {
                out.write(b);
                addSent(1);
            } catch (IOException e) {
                recordError(e);
                throw e;
            }
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            try {
                // Calls out directly rather than super.write, whose FilterOutputStream form writes
                // byte by byte through write(int) and would count each byte a second time.
                out.write(b, off, len);
                addSent(len);
            } catch (IOException e) {
                recordError(e);
                throw e;
            }
        }
    }

    @Override
    public void connect() throws IOException {
        // The clock starts before the connect, so connection setup is part of the duration.
        start();
        try {
            impl.connect();
        } catch (IOException e) {
            recordError(e);
            throw e;
        }
    }

    @Override
    public InputStream getInputStream() throws IOException {
        start();
        try {
            InputStream in = impl.getInputStream();
            // The answer is available once getInputStream returns, so status and headers are read
            // now, before the body; keep is false, so a successful body is counted but never
            // copied.
            readResponse();
            return new CountingInputStream(in, false);
        } catch (IOException e) {
            recordError(e);
            throw e;
        }
    }

    @Override
    public InputStream getErrorStream() {
        InputStream in = impl.getErrorStream();
        if (in == null) {
            return null;
        }
        // The buffer is made once under the lock, so repeated calls share one copy capped at
        // MAX_ERROR_BODY.
        synchronized (this) {
            if (errorBody == null) {
                errorBody = new ByteArrayOutputStream();
            }
        }
        return new CountingInputStream(in, true);
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        start();
        try {
            return new CountingOutputStream(impl.getOutputStream());
        } catch (IOException e) {
            recordError(e);
            throw e;
        }
    }

    @Override
    public int getResponseCode() throws IOException {
        start();
        try {
            int code = impl.getResponseCode();
            // With the code stored here, record() skips readResponse(), whose reading of the
            // status depends on this field being 0.
            transactionState.setStatusCode(code);
            return code;
        } catch (IOException e) {
            recordError(e);
            throw e;
        }
    }

    @Override
    public String getResponseMessage() throws IOException {
        start();
        try {
            return impl.getResponseMessage();
        } catch (IOException e) {
            recordError(e);
            throw e;
        }
    }

    @Override
    public void disconnect() {
        // record() runs before the wrapped connection is disconnected, so readResponse() can still
        // query it for status and headers.
        record();
        impl.disconnect();
    }

    @Override
    public boolean usingProxy() {
        return impl.usingProxy();
    }

    @Override
    public Object getContent() throws IOException {
        // This method and the content and header getters below can make the wrapped connection
        // connect, so each one calls start() first; none of them stores the record.
        start();
        return impl.getContent();
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Object getContent(Class[] classes) throws IOException {
        start();
        return impl.getContent(classes);
    }

    @Override
    public String getContentEncoding() {
        start();
        return impl.getContentEncoding();
    }

    @Override
    public int getContentLength() {
        start();
        return impl.getContentLength();
    }

    @Override
    public long getContentLengthLong() {
        start();
        return impl.getContentLengthLong();
    }

    @Override
    public String getContentType() {
        start();
        return impl.getContentType();
    }

    @Override
    public long getDate() {
        start();
        return impl.getDate();
    }

    @Override
    public long getExpiration() {
        start();
        return impl.getExpiration();
    }

    @Override
    public long getLastModified() {
        start();
        return impl.getLastModified();
    }

    @Override
    public String getHeaderField(int pos) {
        start();
        return impl.getHeaderField(pos);
    }

    @Override
    public String getHeaderField(String key) {
        start();
        return impl.getHeaderField(key);
    }

    @Override
    public long getHeaderFieldDate(String field, long defaultValue) {
        start();
        return impl.getHeaderFieldDate(field, defaultValue);
    }

    @Override
    public int getHeaderFieldInt(String field, int defaultValue) {
        start();
        return impl.getHeaderFieldInt(field, defaultValue);
    }

    @Override
    public long getHeaderFieldLong(String field, long defaultValue) {
        start();
        return impl.getHeaderFieldLong(field, defaultValue);
    }

    @Override
    public String getHeaderFieldKey(int posn) {
        start();
        return impl.getHeaderFieldKey(posn);
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        start();
        return impl.getHeaderFields();
    }

    @Override
    public Permission getPermission() throws IOException {
        // From here to the end, the calls only read or change settings, so they forward without
        // start(). Setters change only the wrapped connection, and the fields this object inherits
        // keep their defaults, which is why the getters forward as well.
        return impl.getPermission();
    }

    @Override
    public URL getURL() {
        return impl.getURL();
    }

    @Override
    public boolean getAllowUserInteraction() {
        return impl.getAllowUserInteraction();
    }

    @Override
    public void setAllowUserInteraction(boolean newValue) {
        impl.setAllowUserInteraction(newValue);
    }

    @Override
    public int getConnectTimeout() {
        return impl.getConnectTimeout();
    }

    @Override
    public void setConnectTimeout(int timeout) {
        impl.setConnectTimeout(timeout);
    }

    @Override
    public int getReadTimeout() {
        return impl.getReadTimeout();
    }

    @Override
    public void setReadTimeout(int timeout) {
        impl.setReadTimeout(timeout);
    }

    @Override
    public boolean getDefaultUseCaches() {
        return impl.getDefaultUseCaches();
    }

    @Override
    public void setDefaultUseCaches(boolean newValue) {
        impl.setDefaultUseCaches(newValue);
    }

    @Override
    public boolean getDoInput() {
        return impl.getDoInput();
    }

    @Override
    public void setDoInput(boolean newValue) {
        impl.setDoInput(newValue);
    }

    @Override
    public boolean getDoOutput() {
        return impl.getDoOutput();
    }

    @Override
    public void setDoOutput(boolean newValue) {
        impl.setDoOutput(newValue);
    }

    @Override
    public long getIfModifiedSince() {
        return impl.getIfModifiedSince();
    }

    @Override
    public void setIfModifiedSince(long newValue) {
        impl.setIfModifiedSince(newValue);
    }

    @Override
    public boolean getUseCaches() {
        return impl.getUseCaches();
    }

    @Override
    public void setUseCaches(boolean newValue) {
        impl.setUseCaches(newValue);
    }

    @Override
    public boolean getInstanceFollowRedirects() {
        return impl.getInstanceFollowRedirects();
    }

    @Override
    public void setInstanceFollowRedirects(boolean followRedirects) {
        impl.setInstanceFollowRedirects(followRedirects);
    }

    @Override
    public String getRequestMethod() {
        return impl.getRequestMethod();
    }

    @Override
    public void setRequestMethod(String method) throws ProtocolException {
        impl.setRequestMethod(method);
        // The state takes the method only after the wrapped connection has accepted it; a
        // ProtocolException skips this line.
        transactionState.setHttpMethod(method);
    }

    @Override
    public Map<String, List<String>> getRequestProperties() {
        return impl.getRequestProperties();
    }

    @Override
    public String getRequestProperty(String field) {
        return impl.getRequestProperty(field);
    }

    @Override
    public void setRequestProperty(String field, String newValue) {
        // A field named IXNODOR_REQUEST_INFO or CLOUDWISEREQUESTINFO set here replaces the id the
        // constructor put on the wrapped connection.
        impl.setRequestProperty(field, newValue);
    }

    @Override
    public void addRequestProperty(String field, String newValue) {
        impl.addRequestProperty(field, newValue);
    }

    @Override
    public void setChunkedStreamingMode(int chunkLength) {
        impl.setChunkedStreamingMode(chunkLength);
    }

    @Override
    public void setFixedLengthStreamingMode(int contentLength) {
        impl.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public void setFixedLengthStreamingMode(long contentLength) {
        impl.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public String toString() {
        return impl.toString();
    }
}
