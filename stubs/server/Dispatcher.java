/* Stands in for the app's own server (which cannot be had here): maps the action keys of
   "/wechat/index.action?action=KEY" and the normalised paths of the other calls to handlers. */
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Dispatcher {

    /** The path that carries an "action" query parameter (AppUtils.getUrl). */
    public static final String INDEX_PATH = "/wechat/index.action";

    private final Map<String, Handler> actions = new ConcurrentHashMap<>();
    private final Map<String, Handler> paths = new ConcurrentHashMap<>();

    /** Handler for "/wechat/index.action?action=key" (replaces an earlier one). */
    public Dispatcher action(String key, Handler handler) {
        actions.put(key, handler);
        return this;
    }

    /** Handler for a path such as "/wechat/updateToken.action"; it is normalised first. */
    public Dispatcher path(String path, Handler handler) {
        paths.put(normalise(path), handler);
        return this;
    }

    /** The handler for the request, or null when the action or path is unknown. */
    public Handler find(Request request) {
        if (INDEX_PATH.equals(request.path)) {
            return request.action == null ? null : actions.get(request.action);
        }
        return paths.get(request.path);
    }

    public List<String> actionKeys() {
        return new ArrayList<>(actions.keySet());
    }

    public List<String> pathKeys() {
        return new ArrayList<>(paths.keySet());
    }

    /**
     * Collapses repeated slashes and drops a leading "/ICPSP" deployment prefix:
     * "/ICPSP//wechat/updateToken.action" and "//wechat/updateToken.action" both give
     * "/wechat/updateToken.action".
     */
    public static String normalise(String rawPath) {
        String path = rawPath == null ? "/" : rawPath.replaceAll("/{2,}", "/");
        if (!path.startsWith("/")) path = "/" + path;
        if (path.equals("/ICPSP")) return "/";
        if (path.startsWith("/ICPSP/")) path = path.substring("/ICPSP".length());
        return path;
    }
}
