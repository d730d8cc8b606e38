/* Stands in for the NN public-security real-person service (api_url, which cannot be had here;
   a run reaches it through an HTTP proxy setting pointing at the replacement server): the
   request for a face-check token (OtherAuthRequest). */
package server;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

final class NnActions {

    /** smrzbc authType of the NN real-person check. */
    static final String AUTH_NN = "6";

    private NnActions() {
    }

    static void register(Dispatcher d) {
        d.path("/JMT_API/api/OtherAuth/AuthRequest", NnActions::authRequest);
    }

    /**
     * Body: Base64 of {"parasInfo":{"sbh":"OtherAuthRequest","parameter":"{Account,PWD,IDCard,
     * Mobile,Name,RedirectURL}"}} (the authlibrary's wrapping). The person must be in the resident
     * register under that name; the check is then on record for the app's smrzbc (authType 6).
     * reply (wrapped the same way): {"State":1,"Message":...,"Content":token} | {"State":0,"Message":...}
     */
    @SuppressWarnings("unchecked")
    private static Reply authRequest(Request req, ServerState st) {
        Map<String, Object> parameter;
        try {
            String text = new String(Base64.getDecoder().decode(req.text("__body")), StandardCharsets.UTF_8);
            Map<String, Object> info = (Map<String, Object>) ((Map<String, Object>) Json.parse(text)).get("parasInfo");
            if (!"OtherAuthRequest".equals(info.get("sbh"))) return wrap(Json.obj("State", 0, "Message", "未知的事件编码"));
            parameter = (Map<String, Object>) Json.parse(String.valueOf(info.get("parameter")));
        } catch (RuntimeException e) {
            return wrap(Json.obj("State", 0, "Message", "请求格式错误"));
        }
        String name = String.valueOf(parameter.get("Name"));
        String cerNo = String.valueOf(parameter.get("IDCard"));
        ServerState.Resident resident = st.resident(cerNo);
        if (resident == null || !resident.name.equals(name)) return wrap(Json.obj("State", 0, "Message", "姓名与身份证号不一致"));
        st.markCertPassed(cerNo, AUTH_NN);
        return wrap(Json.obj("State", 1, "Message", "成功", "Content", UUID.randomUUID().toString()));
    }

    private static Reply wrap(Map<String, Object> answer) {
        return Reply.text(200, Base64.getEncoder().encodeToString(Json.write(answer).getBytes(StandardCharsets.UTF_8)));
    }
}
