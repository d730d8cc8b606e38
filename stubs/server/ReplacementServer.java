/* Stands in for the app's own server (which cannot be had here): a small working replacement on
   the JDK's com.sun.net.httpserver, bound to 127.0.0.1 behind a plain socket that collapses the
   leading slashes of each request target first (the JDK server reads "//getPdfView.action" as a
   host with no path and answers 404; the real server takes it). Tests and the start command start it
   in-process and point the app's "serverUrl" preference at url(). Requests go through a
   Dispatcher (action key of "/wechat/index.action?action=KEY", or normalised path) to handlers
   that answer from the shared in-memory ServerState. */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

public final class ReplacementServer {

    private final int requestedPort;
    private final Dispatcher dispatcher = new Dispatcher();
    private volatile ServerState state = new ServerState();
    private HttpServer http;
    private ServerSocket front;
    private ExecutorService executor;

    /** A server for the port; 0 = any free port. Call start(). */
    public ReplacementServer(int port) {
        this.requestedPort = port;
        ConfigActions.register(dispatcher);
        BusinessActions.register(dispatcher);
        VersionActions.register(dispatcher);
        AccountActions.register(dispatcher);
        SignLogActions.register(dispatcher);
        AgentActions.register(dispatcher);
        ThirdLoginActions.register(dispatcher);
        CertActions.register(dispatcher);
        SignActions.register(dispatcher);
        ScanLoginActions.register(dispatcher);
        LawActions.register(dispatcher);
        UserInfoActions.register(dispatcher);
        DoneActions.register(dispatcher);
        NnActions.register(dispatcher);
        XinAnSignActions.register(dispatcher);
    }

    public ReplacementServer() {
        this(0);
    }

    // ------------------------------------------------------------------ life cycle

    public synchronized ReplacementServer start() throws IOException {
        if (http != null) return this;
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        front = new ServerSocket(requestedPort, 50, loopback);
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        AtomicInteger n = new AtomicInteger();
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "replacement-server-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::exchange);
        http.start();
        executor.execute(this::acceptLoop);
        return this;
    }

    public synchronized void stop() {
        if (http == null) return;
        try {
            front.close();
        } catch (IOException ignored) {
        }
        http.stop(0);
        executor.shutdownNow();
        http = null;
        executor = null;
    }

    public synchronized boolean isRunning() {
        return http != null;
    }

    /** Bound port (after start). */
    public synchronized int port() {
        if (http == null) throw new IllegalStateException("not started");
        return front.getLocalPort();
    }

    /** "http://127.0.0.1:PORT", without a trailing slash: the value for the "serverUrl" preference. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** Handlers by action key / path; later work and tests may add or replace handlers here. */
    public Dispatcher dispatcher() {
        return dispatcher;
    }

    /** The shared state all handlers answer from. */
    public ServerState state() {
        return state;
    }

    /** Drops all state (users, tokens, codes, logs, config...) and starts again from the defaults. */
    public void reset() {
        state = new ServerState();
    }

    // ------------------------------------------------------------------ test hooks

    /** Seeds an account (password null = SMS-code login only). */
    public ServerState.User addUser(String username, String password, String phone, String cerNo, String name) {
        return state.addUser(username, password, phone, cerNo, name);
    }

    /** Adds a business of a user (busiId null = generated). */
    public ServerState.Business addBusiness(String username, String busiId, String busiType, String entName, String busiState) {
        return state.addBusiness(username, busiId, busiType, entName, busiState);
    }

    /** Sets an HQPZX value under its JSON key (e.g. "appSmrzfs", "isNoUserNameRegister"); null removes it. */
    public void setConfig(String key, String value) {
        state.setConfig(key, value);
    }

    public void setVersion(int versionCode, String versionName, int minVersionCode, boolean ifNeed, String msg) {
        state.setVersion(versionCode, versionName, minVersionCode, ifNeed, msg);
    }

    public void setApk(byte[] bytes) {
        state.setApk(bytes);
    }

    /** The last SMS code "sent" to the phone, or null. */
    public String lastSmsCode(String phone) {
        return state.lastSmsCode(phone);
    }

    /** The current picture code of a client's picCode, or null. */
    public String imageCode(String picCode) {
        return state.imageCode(picCode);
    }

    /** Issues a token for a user as hqtoken would (without a login). */
    public String issueToken(String username) {
        return state.issueToken(username);
    }

    public List<ServerState.Call> requests() {
        return state.calls();
    }

    public List<ServerState.Call> requestsOf(String actionOrPath) {
        return state.callsOf(actionOrPath);
    }

    public List<ServerState.Call> unknownCalls() {
        return state.unknownCalls();
    }

    public List<Map<String, Object>> signFailLogs() {
        return state.signFailLogs();
    }

    // ------------------------------------------------------------------ HTTP

    private void acceptLoop() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                executor.execute(() -> relay(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * One request of the connection goes to the JDK server with the leading slashes of its target
     * collapsed ("GET //getPdfView.action" -> "GET /getPdfView.action"); both heads say
     * "Connection: close", so the client opens a new connection for its next request.
     */
    private void relay(Socket client) {
        try (Socket c = client; Socket inner = new Socket(http.getAddress().getAddress(), http.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            String head = readHead(in);
            if (head == null) return;
            OutputStream toInner = inner.getOutputStream();
            toInner.write(closing(head.replaceFirst("^(\\S+ )/{2,}", "$1/")).getBytes(StandardCharsets.ISO_8859_1));
            executor.execute(() -> {
                try {
                    copy(in, toInner);
                } catch (IOException ignored) {
                    // the exchange is over
                }
            });
            InputStream fromInner = inner.getInputStream();
            String response = readHead(fromInner);
            if (response == null) return;
            OutputStream out = c.getOutputStream();
            out.write(closing(response).getBytes(StandardCharsets.ISO_8859_1));
            copy(fromInner, out);
        } catch (IOException ignored) {
            // the client went away
        }
    }

    /** The bytes up to and including the blank line that ends a head, or null at end of stream. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        int last = 0;
        while ((b = in.read()) != -1) {
            head.write(b);
            last = (last << 8) | b;
            if (last == 0x0D0A0D0A) return new String(head.toByteArray(), StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    /** The head with "Connection: close" in place of its own Connection header. */
    private static String closing(String head) {
        return head.replaceAll("(?im)^Connection:.*\r\n", "").replaceFirst("\r\n", "\r\nConnection: close\r\n");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            out.flush();
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request request = readRequest(ex);
            ServerState st = state;
            Handler handler = dispatcher.find(request);
            st.logCall(request, handler != null);
            if (handler == null) {
                reply = Reply.fail("unknown action");
            } else {
                try {
                    reply = handler.handle(request, st);
                } catch (Exception e) {
                    e.printStackTrace();
                    reply = Reply.fail("服务器内部错误：" + e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text(400, "bad request: " + e);
        }
        try {
            byte[] body = reply.rawBody();
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
            for (Map.Entry<String, String> h : reply.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
            boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
            if (head) {
                ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
                ex.sendResponseHeaders(reply.status, -1);
            } else {
                ex.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
                if (body.length > 0) {
                    try (OutputStream out = ex.getResponseBody()) {
                        out.write(body);
                    }
                }
            }
        } finally {
            ex.close();
        }
    }

    private Request readRequest(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        // a proxied request's absolute URI keeps its authority as the host
        String rawPath = uri.getRawPath() == null ? "" : uri.getRawPath();
        String decodedPath = decode(rawPath);
        String path = Dispatcher.normalise(decodedPath);

        Map<String, String> params = new LinkedHashMap<>();
        parseForm(uri.getRawQuery(), params);
        List<UploadedFile> files = new ArrayList<>();
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
        byte[] body = readAll(in);
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0) {
            String ct = contentType == null ? "" : contentType.toLowerCase();
            if (ct.startsWith("multipart/")) {
                Multipart.parse(body, contentType, params, files);
            } else if (ct.isEmpty() || ct.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, charsetOf(contentType)), params);
            } else {
                params.put("__body", new String(body, StandardCharsets.UTF_8));
            }
        }
        String action = Dispatcher.INDEX_PATH.equals(path) ? queryParam(uri.getRawQuery(), "action") : null;
        String host = ex.getRequestHeaders().getFirst("Host");
        String baseUrl = host == null || host.isEmpty() ? url() : "http://" + host;
        return new Request(ex.getRequestMethod().toUpperCase(), decodedPath, path, action, params, files,
                ex.getRequestHeaders(), baseUrl);
    }

    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String p = part.trim();
                if (p.toLowerCase().startsWith("charset=")) return p.substring(8).replace("\"", "").trim();
            }
        }
        return "UTF-8";
    }

    private static String queryParam(String rawQuery, String name) {
        Map<String, String> map = new LinkedHashMap<>();
        parseForm(rawQuery, map);
        return map.get(name);
    }

    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!key.isEmpty()) into.put(key, value);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ start command

    /**
     * java server.ReplacementServer [port] [--demo]: runs until killed and prints the URL for the
     * "serverUrl" preference. --demo seeds user "demo" / "demo1234" (phone 13800000000) with a
     * few businesses.
     */
    public static void main(String[] args) throws Exception {
        int port = 0;
        boolean demo = false;
        for (String arg : args) {
            if ("--demo".equals(arg)) demo = true;
            else port = Integer.parseInt(arg);
        }
        ReplacementServer server = new ReplacementServer(port).start();
        if (demo) {
            server.addUser("demo", "demo1234", "13800000000", "110101199003071234", "演示用户");
            server.addBusiness("demo", null, "01", "演示名称有限公司", "01");
            server.addBusiness("demo", null, "02", "演示设立有限公司", "02");
        }
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("ReplacementServer listening at " + server.url());
        Thread.currentThread().join();
    }
}
