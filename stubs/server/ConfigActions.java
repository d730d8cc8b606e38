/* Stands in for the app's own server (which cannot be had here): remote configuration "HQPZX",
   read by CommonUtil.initConfig into ConfigBean. */
package server;

import java.util.LinkedHashMap;
import java.util.Map;

final class ConfigActions {

    private ConfigActions() {
    }

    static void register(Dispatcher d) {
        // params: tag=tag.  reply: {"success":true,"sysConstants":{<JSON key>:"<value>",...}}
        d.action("HQPZX", (req, st) -> {
            Map<String, Object> constants = new LinkedHashMap<>(st.configSnapshot());
            return Reply.ok("sysConstants", constants);
        });
    }
}
