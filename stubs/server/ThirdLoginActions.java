/* Stands in for the app's own server (which cannot be had here): Alipay login (alipayLogin,
   zfbdl), the SAIC login code (/login/saicAppLoginPhoVerCode.action) and the BJCA cloud
   certificate application at registration (getBeiJinCA, /login/realNameAuthUpdate.action) and the
   applicant of a scanned XinAn application code (zqtsqzs), the BJCA find-back's mobile (xgsjhm_bj,
   /changeMobileByBjca.action) and the devices the BJCA cloud recorded for a user (checkBjca,
   /queryMssgUserMobile.action). */
package server;

import java.util.ArrayList;
import java.util.List;

final class ThirdLoginActions {

    static final String SAIC_SEND_MSG = "/login/saicAppLoginPhoVerCode.action";
    static final String APPLY_CER_CALLBACK = "/login/realNameAuthUpdate.action";

    private ThirdLoginActions() {
    }

    static void register(Dispatcher d) {
        d.action("alipayLogin", ThirdLoginActions::alipaySignInfo);
        d.action("zfbdl", ThirdLoginActions::alipayLogin);
        d.path(SAIC_SEND_MSG, ThirdLoginActions::saicCode);
        d.action("getBeiJinCA", ThirdLoginActions::bjcaRegisterCode);
        d.path(APPLY_CER_CALLBACK, ThirdLoginActions::caApplied);
        d.action("zqtsqzs", ThirdLoginActions::caApplicant);
        d.action("xgsjhm_bj", ThirdLoginActions::bjcaFindBackMobile);
        d.path("/changeMobileByBjca.action", ThirdLoginActions::bjcaFindBackMobile);
        d.action("checkBjca", (req, st) -> bjcaDevices(req, st, "data"));
        d.path("/queryMssgUserMobile.action", (req, st) -> bjcaDevices(req, st, "obj"));
    }

    /**
     * alipayLogin (no params): the signed authorisation string for AuthTask.authV2.
     * reply: {"success":true,"orderInfo":"apiname=com.alipay.account.auth&app_id=...&target_id=..."}
     * | {"success":false,"msg":"支付宝登录未开通"} when no "alipayAppId" is configured.
     */
    private static Reply alipaySignInfo(Request req, ServerState st) {
        String appId = st.config("alipayAppId");
        if (appId == null || appId.isEmpty()) return Reply.fail("支付宝登录未开通");
        String orderInfo = "apiname=com.alipay.account.auth&app_id=" + appId + "&app_name=mc&auth_type=AUTHACCOUNT"
                + "&biz_type=openservice&method=alipay.open.auth.sdk.code.get&product_id=APP_FAST_LOGIN"
                + "&scope=kuaijie&sign_type=RSA2&target_id=" + st.randomHex(16);
        return Reply.ok("orderInfo", orderInfo);
    }

    /**
     * zfbdl: auth_code. The person Alipay names for the code, looked up by certificate number:
     * none -> {"success":true,"cerno":C,"name":N} (register first);
     * one -> {"success":true,"msg":"登录成功","entUser":{username,...}};
     * several -> {"success":false,"msg":"...请选择...","entUser":{"entuserList":[{"username":U},...]}}.
     * A found account may then take its token through hqtoken.
     */
    private static Reply alipayLogin(Request req, ServerState st) {
        String[] person = st.alipayIdentity(req.text("auth_code"));
        if (person == null) return Reply.fail("支付宝授权已失效，请重新授权");
        List<ServerState.User> users = st.findByCerNo(person[0]);
        if (users.isEmpty()) return Reply.ok("cerno", person[0], "name", person[1]);
        for (ServerState.User user : users) st.grantLogin(user.username);
        if (users.size() == 1) return Reply.ok("msg", "登录成功", "entUser", users.get(0).toEntUser());
        List<Object> list = new ArrayList<>();
        for (ServerState.User user : users) list.add(Json.obj("username", user.username));
        return Reply.fail("该支付宝账号对应多个用户，请选择登录账号", "entUser", Json.obj("entuserList", list));
    }

    /**
     * SAIC login code: phone of a registered user.
     * reply: {"success":true,"msg":"短信发送成功"} | success false + msg
     */
    private static Reply saicCode(Request req, ServerState st) {
        String phone = req.text("phone");
        if (phone.isEmpty()) return Reply.fail("请输入手机号");
        if (st.findByPhone(phone).isEmpty()) return Reply.fail("该手机号未注册");
        st.sendSmsCode(phone);
        return Reply.ok("msg", AccountActions.SENT);
    }

    /**
     * getBeiJinCA: name, paperNumber, phone.
     * reply: {"returnCode":"200","userQRCode":CODE} | {"returnCode":"700"} (applied before: find back)
     */
    private static Reply bjcaRegisterCode(Request req, ServerState st) {
        String cerNo = req.text("paperNumber").toUpperCase();
        if (req.text("name").isEmpty() || cerNo.isEmpty()) return Reply.json(Json.obj("returnCode", "400"));
        String code = st.newBjcaCode(req.text("name"), cerNo, req.text("phone"));
        if (code == null) return Reply.json(Json.obj("returnCode", "700"));
        return Reply.json(Json.obj("returnCode", "200", "userQRCode", code));
    }

    /**
     * zqtsqzs: url (where the application is reported), idNumber. The applicant is the person of the
     * latest certification saved for that ID number (smrzbc), else the real-name certified user with it.
     * reply: {"success":true,"name":N,"phone":P} | {"success":false,"msg":...}
     */
    private static Reply caApplicant(Request req, ServerState st) {
        if (!req.has("url")) return Reply.fail("缺少证书申请回调地址");
        ServerState.RealCert saved = st.realCertOf(req.text("idNumber"));
        if (saved != null) return Reply.ok("name", saved.name, "phone", saved.phone);
        for (ServerState.User u : st.findByCerNo(req.text("idNumber"))) {
            if (u.extra.containsKey("realNameTime")) return Reply.ok("name", u.name, "phone", u.phone);
        }
        return Reply.fail("未查到实名认证信息");
    }

    /**
     * xgsjhm_bj (mobile) / changeMobileByBjca.action (phone): name, paperNumber. The BJCA user
     * registered under that number and name may be found back on this mobile.
     * reply: {"success":true,"msg":"修改成功"} | {"success":false,"msg":...}
     */
    private static Reply bjcaFindBackMobile(Request req, ServerState st) {
        String code = st.bjcaCode(req.text("paperNumber").toUpperCase());
        if (code == null || !code.startsWith("name=" + req.text("name") + "&")) return Reply.fail("未查到北京CA用户");
        String mobile = req.has("mobile") ? req.text("mobile") : req.text("phone");
        if (!mobile.matches("1\\d{10}")) return Reply.fail("手机号格式不正确");
        return Reply.ok("msg", "修改成功");
    }

    /**
     * checkBjca / queryMssgUserMobile.action: msspId.
     * reply: {"success":true,KEY:[{"id":DEVICE,"date":"yyyy-MM-dd HH:mm:ss"}, ...]} (KEY data / obj)
     */
    private static Reply bjcaDevices(Request req, ServerState st, String key) {
        if (!req.has("msspId")) return Reply.fail("msspId为空");
        return Reply.ok(key, st.bjcaDevices(req.text("msspId")));
    }

    /** realNameAuthUpdate: paperNumber, applySign, applyType.  reply: {"success":true} */
    private static Reply caApplied(Request req, ServerState st) {
        String cerNo = req.text("paperNumber").toUpperCase();
        if (cerNo.isEmpty()) return Reply.fail("证件号码为空");
        st.recordCaApplication(cerNo, req.text("applyType"));
        return Reply.ok("msg", "同步成功");
    }
}
