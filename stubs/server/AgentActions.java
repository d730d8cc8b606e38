/* Stands in for the monitoring agent's server (which cannot be had here): the three calls of
   com.ixnodor.agent (assets/ixnodor_agent.json names them as paths under the app's serverUrl).
   This replacement holds no licence for the agent, so every configuration answer says the
   licence is expired and uploads are refused. */
package server;

final class AgentActions {

    static final String CONFIG_PATH = "/ixnodor/config";
    static final String UPLOAD_PATH = "/ixnodor/upload";
    static final String TIME_PATH = "/ixnodor/time";

    private AgentActions() {
    }

    static void register(Dispatcher d) {
        // POST body: {"appKey":"...","appVer":"...","os":"android","timestamp":<s>}.
        // reply: {"isExpired":true} (MServerConfig.parse; every collector stays off).
        d.path(CONFIG_PATH, (req, st) -> Reply.json(Json.obj("isExpired", true)));

        // POST, Content-Encoding gzip: type=android&version=v2&rumData=<json>.
        // reply: 403, the licence has expired (the agent counts any error as not sent).
        d.path(UPLOAD_PATH, (req, st) -> {
            if (!req.has("rumData")) return Reply.text(400, "no rumData");
            return Reply.text(403, "licence expired");
        });

        // GET: the server clock in milliseconds, plain text (IxnodorTimer).
        d.path(TIME_PATH, (req, st) -> Reply.text(200, String.valueOf(System.currentTimeMillis())));
    }
}
