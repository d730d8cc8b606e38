/* Stands in for the app's own server (which cannot be had here): business types
   "getBusiTypeIsEnableNew" and in-progress counts "zbsl" (BusinessModel, BusiInfoBean,
   BusiCountBean). */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class BusinessActions {

    /** BusiCountBean field -> business type code. */
    static final Map<String, String> COUNT_FIELDS = new LinkedHashMap<>();

    static {
        COUNT_FIELDS.put("mcSize", "01");
        COUNT_FIELDS.put("slSize", "02");
        COUNT_FIELDS.put("bgSize", "03");
        COUNT_FIELDS.put("zxSize", "04");
        COUNT_FIELDS.put("bmSize", "08");
        COUNT_FIELDS.put("qszSize", "11");
    }

    private BusinessActions() {
    }

    static void register(Dispatcher d) {
        // params: apSign=0.  reply: {"success":true,"busiTypeIsEnable":[{"code":"01","name":"..."},...]}
        d.action("getBusiTypeIsEnableNew", (req, st) -> {
            List<Object> list = new ArrayList<>();
            for (ServerState.BusiType type : st.busiTypes()) {
                if (type.enabled) list.add(Json.obj("code", type.code, "name", type.name));
            }
            return Reply.ok("busiTypeIsEnable", list);
        });

        // params: entUser (the saved entUser JSON), token.
        // reply: {"success":true,"mcSize":"1","slSize":"0",...,"total":"n"} counted over the
        // user's businesses that are in progress; unknown/expired token -> success false, code -1.
        d.action("zbsl", (req, st) -> {
            String username = AccountActions.userOfRequest(req, st);
            if (username == null) return Reply.fail("登录信息已过期，请重新登录", "code", -1);
            Map<String, Integer> byType = new LinkedHashMap<>();
            int total = 0;
            for (ServerState.Business b : st.businessesOf(username)) {
                if (!st.inProgress(b)) continue;
                byType.merge(b.busiType, 1, Integer::sum);
                total++;
            }
            Map<String, Object> reply = Json.obj("success", true);
            for (Map.Entry<String, String> field : COUNT_FIELDS.entrySet()) {
                reply.put(field.getKey(), String.valueOf(byType.getOrDefault(field.getValue(), 0)));
            }
            reply.put("total", String.valueOf(total));
            return Reply.json(reply);
        });
    }
}
