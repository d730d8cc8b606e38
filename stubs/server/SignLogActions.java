/* Stands in for the app's own server (which cannot be had here): "saveSignFailLog", the sign
   failure log sent by CommonUtil.addSignErrorInfo / sendSignErrorMsg. */
package server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SignLogActions {

    private SignLogActions() {
    }

    static void register(Dispatcher d) {
        // params: signatureFailLogs = JSON array of {busiId,signCode,name,cerno,errMsg,errDate,mobileDesc}
        // reply: {"success":true,"msg":"保存成功","count":n}
        d.action("saveSignFailLog", (req, st) -> {
            String text = req.text("signatureFailLogs");
            if (text.isEmpty()) return Reply.fail("没有签名失败信息");
            Object parsed;
            try {
                parsed = Json.parse(text);
            } catch (IllegalArgumentException e) {
                return Reply.fail("签名失败信息格式错误");
            }
            if (!(parsed instanceof List)) return Reply.fail("签名失败信息格式错误");
            int count = 0;
            for (Object item : (List<?>) parsed) {
                if (item instanceof String) {
                    try {
                        item = Json.parse((String) item);
                    } catch (IllegalArgumentException e) {
                        return Reply.fail("签名失败信息格式错误");
                    }
                }
                if (!(item instanceof Map)) return Reply.fail("签名失败信息格式错误");
                Map<String, Object> entry = new LinkedHashMap<>();
                for (Map.Entry<?, ?> e : ((Map<?, ?>) item).entrySet()) entry.put(String.valueOf(e.getKey()), e.getValue());
                entry.put("receivedAt", st.now());
                st.addSignFailLog(entry);
                count++;
            }
            return Reply.ok("msg", "保存成功", "count", count);
        });
    }
}
