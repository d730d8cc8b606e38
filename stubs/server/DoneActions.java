/* Stands in for the app's own server (which cannot be had here): the done-business list and what
   its rows lead to (zbybinfo, hasHztzs, checkZzhmDelay, dealWithZzhmForNameDelay,
   applyNameDelaySave). A business's extra map holds its row fields (nameId, hasWp, blicId, ...),
   "hasHztzs" ("true" once the approval notice is signed), "keepEndDate" (yyyy-MM-dd, end of the
   name's keeping period), "serialNum" and, after a delay, "delayed"/"delayReason". */
package server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class DoneActions {

    private DoneActions() {
    }

    static void register(Dispatcher d) {
        d.action("zbybinfo", DoneActions::doneList);
        d.action("hasHztzs", DoneActions::hasHztzs);
        d.action("checkZzhmDelay", DoneActions::checkDelay);
        d.action("dealWithZzhmForNameDelay", DoneActions::delayInfo);
        d.action("applyNameDelaySave", DoneActions::saveDelay);
    }

    /**
     * zbybinfo: id, token, signData, and busiType (one type) or value (part of the name).
     * reply: {"success":true,"msg":"查询成功","InfoList":[{busiId, busiType, name, state, status, date, ...extra}]}
     */
    private static Reply doneList(Request req, ServerState st) {
        String username = AccountActions.userOfRequest(req, st);
        ServerState.User user = st.findByUsername(username);
        if (user == null || !user.id.equals(req.text("id"))) return Reply.fail("登录信息已过期，请重新登录", "code", -1);
        String busiType = req.text("busiType");
        String value = req.text("value").trim();
        List<Map<String, Object>> list = new ArrayList<>();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        synchronized (st) {
            for (ServerState.Business b : st.businessesOf(username)) {
                if (!busiType.isEmpty() && !busiType.equals(b.busiType)) continue;
                if (!value.isEmpty() && !b.entName.contains(value)) continue;
                Map<String, Object> row = Json.obj("busiId", b.busiId, "busiType", b.busiType, "name", b.entName,
                        "state", b.state, "status", b.status, "date", day.format(new Date(b.created)));
                row.putAll(b.extra);
                list.add(row);
            }
        }
        return Reply.ok("msg", "查询成功", "InfoList", list);
    }

    /** The token user's business by busiId, or null. */
    private static ServerState.Business ownBusiness(Request req, ServerState st, String busiId) {
        String username = AccountActions.userOfRequest(req, st);
        ServerState.Business b = st.findBusiness(busiId);
        return username != null && b != null && b.owner.equals(username) ? b : null;
    }

    /** The token user's business holding the name nameId, or null. */
    private static ServerState.Business byNameId(Request req, ServerState st) {
        String username = AccountActions.userOfRequest(req, st);
        String nameId = req.text("nameId");
        if (username == null || nameId.isEmpty()) return null;
        for (ServerState.Business b : st.businessesOf(username)) {
            if (nameId.equals(b.extra.get("nameId"))) return b;
        }
        return null;
    }

    /** hasHztzs: busiId, token. reply: {"success":true,"hasHztzs":bool} */
    private static Reply hasHztzs(Request req, ServerState st) {
        ServerState.Business b = ownBusiness(req, st, req.text("busiId"));
        if (b == null) return Reply.fail("未找到该业务");
        return Reply.ok("hasHztzs", "true".equals(b.extra.get("hasHztzs")));
    }

    /**
     * checkZzhmDelay: token, nameId. A kept name (state 91) may be delayed once, while the
     * configuration allows delays (zzhmCanDelay = Y).
     * reply: {"success":true,"nameFlag":true} | {"success":true,"nameFlag":false,"msg"} | {"success":false,"msg"}
     */
    private static Reply checkDelay(Request req, ServerState st) {
        ServerState.Business b = byNameId(req, st);
        if (b == null) return Reply.fail("未找到该名称");
        String refusal = delayRefusal(st, b);
        if (refusal != null) return Reply.ok("nameFlag", false, "msg", refusal);
        return Reply.ok("nameFlag", true);
    }

    private static String delayRefusal(ServerState st, ServerState.Business b) {
        if (!"Y".equals(st.config("zzhmCanDelay"))) return "暂未开通名称延期";
        if (!"91".equals(b.state)) return "当前业务不可办理名称延期";
        if ("true".equals(b.extra.get("delayed"))) return "该名称已办理过延期";
        if (b.extra.get("keepEndDate") == null) return "未找到名称保留期限";
        return null;
    }

    /** The keeping period's new end: the old end plus validiteTime days (configuration); null when not set. */
    private static String newEndDate(ServerState st, String oldEnd) {
        int days;
        try {
            days = Integer.parseInt(st.config("validiteTime"));
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
        if (days <= 0) return null;
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(day.parse(oldEnd));
            calendar.add(Calendar.DAY_OF_MONTH, days);
            return day.format(calendar.getTime());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * dealWithZzhmForNameDelay: busiId, nameId, token.
     * reply: {"success":true,"qxspFlag":false,"prepareApp":{"serialNum"},"nameDelay":{"nameId",
     * "keepEndDateOld","keepEndDateNew"},"nameStore":{"id","entName"}} | {"success":false,"msg"}
     */
    private static Reply delayInfo(Request req, ServerState st) {
        ServerState.Business b = byNameId(req, st);
        if (b == null || !b.busiId.equals(req.text("busiId"))) return Reply.fail("未找到该名称");
        String refusal = delayRefusal(st, b);
        if (refusal != null) return Reply.fail(refusal);
        String oldEnd = b.extra.get("keepEndDate");
        String newEnd = newEndDate(st, oldEnd);
        if (newEnd == null) return Reply.fail("未配置名称延期期限");
        String serial = b.extra.containsKey("serialNum") ? b.extra.get("serialNum") : b.busiId;
        return Reply.ok("qxspFlag", false,
                "prepareApp", Json.obj("serialNum", serial),
                "nameDelay", Json.obj("nameId", b.extra.get("nameId"), "keepEndDateOld", oldEnd, "keepEndDateNew", newEnd),
                "nameStore", Json.obj("id", b.extra.get("nameId"), "entName", b.entName));
    }

    /**
     * applyNameDelaySave: token, nameId, keepEndDateNew, reason, remark, userId, qxspFlag.
     * reply: {"success":true,"msg":"名称延期成功"} | {"success":false,"msg"}
     */
    private static Reply saveDelay(Request req, ServerState st) {
        synchronized (st) {
            ServerState.Business b = byNameId(req, st);
            if (b == null) return Reply.fail("未找到该名称");
            String refusal = delayRefusal(st, b);
            if (refusal != null) return Reply.fail(refusal);
            String newEnd = newEndDate(st, b.extra.get("keepEndDate"));
            if (newEnd == null || !newEnd.equals(req.text("keepEndDateNew"))) return Reply.fail("延期日期有误");
            if (req.text("reason").trim().isEmpty()) return Reply.fail("请填写延期原因");
            b.extra.put("keepEndDate", newEnd);
            b.extra.put("delayed", "true");
            b.extra.put("delayReason", req.text("reason").trim());
            return Reply.ok("msg", "名称延期成功");
        }
    }
}
