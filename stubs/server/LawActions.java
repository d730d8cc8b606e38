/* Stands in for the app's own server (which cannot be had here): the laws and regulations tab
   (flfgqy, flfgtb, flfgcl). */
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class LawActions {

    private LawActions() {
    }

    static void register(Dispatcher d) {
        d.action("flfgqy", LawActions::categories);
        d.action("flfgtb", LawActions::icons);
        d.action("flfgcl", LawActions::items);
    }

    /** flfgqy: the enabled categories. reply: {"success":true,"data":[{"type","name"}]} */
    private static Reply categories(Request req, ServerState st) {
        List<Map<String, Object>> data = new ArrayList<>();
        for (ServerState.LawCategory c : st.lawCategories()) {
            if (c.enabled) data.add(Json.obj("type", c.type, "name", c.name));
        }
        return Reply.ok("data", data);
    }

    /** flfgtb: the categories' icons. reply: {"success":true,"data":[{"type","icon"}]} */
    private static Reply icons(Request req, ServerState st) {
        List<Map<String, Object>> data = new ArrayList<>();
        for (ServerState.LawCategory c : st.lawCategories()) {
            if (c.enabled && !c.icon.isEmpty()) data.add(Json.obj("type", c.type, "icon", c.icon));
        }
        return Reply.ok("data", data);
    }

    /** flfgcl: type. reply: {"success":true,"data":[{"id","name","url"}]} | {"success":false,"msg"} */
    private static Reply items(Request req, ServerState st) {
        ServerState.LawCategory c = st.lawCategory(req.text("type"));
        if (c == null || !c.enabled) return Reply.fail("该分类不存在");
        synchronized (st) {
            return Reply.ok("data", new ArrayList<>(c.items));
        }
    }
}
