/* Stands in for the app's own server (which cannot be had here): accounts, SMS codes, picture
   codes, login and tokens (fsdx, qmdxjy, yhdl, hqtoken, selectUsername, forgetPWD, yhmcc,
   checkCerNo, yhzc, /wechat/codeImg.action, /wechat/updateToken.action, /checkSignerHaveUser.action). */
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class AccountActions {

    /** Text the no-username login screen looks for in a fsdx reply (SEND_MSG_SUCCESS). */
    static final String SENT = "短信发送成功";

    private AccountActions() {
    }

    static void register(Dispatcher d) {
        d.action("fsdx", AccountActions::sendCode);
        d.action("qmdxjy", AccountActions::checkCode);
        d.action("yhdl", AccountActions::login);
        d.action("hqtoken", AccountActions::token);
        d.action("selectUsername", AccountActions::selectUsername);
        d.action("forgetPWD", AccountActions::forgetPassword);
        d.action("yhmcc", AccountActions::checkName);
        d.action("checkCerNo", AccountActions::checkCerNo);
        d.action("yhzc", AccountActions::register);
        d.path("/wechat/codeImg.action", AccountActions::pictureCode);
        d.path("/wechat/updateToken.action", AccountActions::updateToken);
        // params: cerNo. reply: success when an account has that certificate number
        d.path("/checkSignerHaveUser.action", (req, st) -> {
            for (ServerState.User u : st.findByAccount(req.text("cerNo"))) {
                if (req.text("cerNo").equalsIgnoreCase(u.cerNo)) return Reply.ok();
            }
            return Reply.fail("签名人未注册");
        });
    }

    /**
     * The user a request acts for: its live "token", else none. (entUser alone is not trusted.)
     */
    static String userOfRequest(Request req, ServerState st) {
        return st.tokenUser(req.text("token"));
    }

    /** The one user for an account (user name first, then phone / certificate number). */
    private static ServerState.User oneUser(ServerState st, String account) {
        List<ServerState.User> found = st.findByAccount(account);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * fsdx, four forms:
     * tel=PHONE [msgType, code, flag, busiId]          -> code to PHONE (registration, checks);
     * username=U, password=P, isTelOrNumber=0          -> U/P checked, code to U's phone (LoginActivity);
     * username=PHONE_OR_CERNO, isTelOrNumber=1          -> code to that account's phone.
     * reply: {"success":true,"msg":"短信发送成功" | <user name, when it differs from the account>,"phone":PHONE}
     */
    private static Reply sendCode(Request req, ServerState st) {
        String tel = req.text("tel");
        if (!tel.isEmpty()) {
            st.sendSmsCode(tel);
            return Reply.ok("msg", SENT, "phone", tel);
        }
        String account = req.text("username");
        if (account.isEmpty()) return Reply.fail("请输入手机号或账号");
        ServerState.User user;
        boolean byPassword = req.param("password") != null && !"1".equals(req.text("isTelOrNumber"));
        if (byPassword) {
            user = st.findByUsername(account);
            if (user == null || user.password == null || !user.password.equals(req.param("password"))) {
                return Reply.fail("用户名或密码错误");
            }
        } else {
            user = oneUser(st, account);
            if (user == null) return Reply.fail("该账号未注册");
        }
        if (user.phone == null || user.phone.isEmpty()) return Reply.fail("该账号未绑定手机号");
        st.sendSmsCode(user.phone);
        String msg = !byPassword && !account.equals(user.username) ? user.username : SENT;
        return Reply.ok("msg", msg, "phone", user.phone);
    }

    /** The phone whose code a check refers to: the phone itself, or an account's phone. */
    private static String phoneFor(ServerState st, String phoneOrAccount) {
        if (st.lastSmsCode(phoneOrAccount) != null) return phoneOrAccount;
        ServerState.User user = oneUser(st, phoneOrAccount);
        return user == null || user.phone.isEmpty() ? phoneOrAccount : user.phone;
    }

    /**
     * qmdxjy: phone (a phone, or an ID number when the code went to that account), captchaCode.
     * reply: {"success":true,"msg":"短信校验成功"} | {"success":false,"msg":"验证码错误"|...}
     */
    private static Reply checkCode(Request req, ServerState st) {
        String phone = phoneFor(st, req.text("phone"));
        String error = st.checkSmsCode(phone, req.text("captchaCode"), false);
        if (error != null) return Reply.fail(error);
        st.markPhoneVerified(phone);
        return Reply.ok("msg", "短信校验成功");
    }

    /**
     * yhdl:
     * username, password and phoneCode (SMS) or picCode+imgCode (picture code) -> password login;
     * loginType=1 username=PHONE_OR_CERNO phoneCode / loginType=2 username=USER phoneCode -> SMS login.
     * reply: {"success":true,"msg":"登录成功","username":USER}; hqtoken may follow for USER.
     */
    private static Reply login(Request req, ServerState st) {
        String account = req.text("username");
        if (account.isEmpty()) return Reply.fail("请输入用户名");
        ServerState.User user;
        if (req.param("password") != null && !req.param("password").isEmpty()) {
            user = st.findByUsername(account);
            if (user == null || user.password == null || !user.password.equals(req.param("password"))) {
                // a wrong password still uses up the picture code
                if (req.has("picCode")) st.checkImageCode(req.text("picCode"), req.text("imgCode"));
                return Reply.fail("用户名或密码错误");
            }
            String error;
            if (req.has("phoneCode")) error = st.checkSmsCode(user.phone, req.text("phoneCode"), true);
            else if (req.has("imgCode") || req.has("picCode")) error = st.checkImageCode(req.text("picCode"), req.text("imgCode"));
            else error = "请输入验证码";
            if (error != null) return Reply.fail(error);
        } else {
            if (!req.has("phoneCode")) return Reply.fail(req.has("loginType") ? "请输入验证码" : "请输入密码");
            user = "2".equals(req.text("loginType")) ? st.findByUsername(account) : oneUser(st, account);
            if (user == null) return Reply.fail("该账号未注册");
            String error = st.checkSmsCode(user.phone, req.text("phoneCode"), true);
            if (error != null) return Reply.fail(error);
        }
        st.grantLogin(user.username);
        return Reply.ok("msg", "登录成功", "username", user.username);
    }

    /**
     * hqtoken: userName (right after a successful yhdl).
     * reply: {"success":true,"token":T,"entName":NAME,"regNo":"","uniScId":"","userFrom":"app",
     *         "flowTypeSign":"","entUser":{id,username,elename,elepaper,elepapernumber,tel,email,userType,...}}
     */
    private static Reply token(Request req, ServerState st) {
        ServerState.User user = st.findByUsername(req.text("userName"));
        if (user == null) return Reply.fail("用户不存在");
        if (!st.takeLoginGrant(user.username)) return Reply.fail("登录已失效，请重新登录");
        String token = st.issueToken(user.username);
        Map<String, Object> entUser = user.toEntUser();
        return Reply.ok("msg", "登录成功", "token", token, "entName", user.name, "regNo", "", "uniScId", "",
                "userFrom", "app", "flowTypeSign", user.extra.getOrDefault("flowTypeSign", ""), "entUser", entUser);
    }

    /**
     * selectUsername: mobilePhone, elepapernumber.
     * reply: {"success":true,"usernameList":[{"id":ID,"username":USER},...]} | success false + msg
     */
    private static Reply selectUsername(Request req, ServerState st) {
        String phone = req.text("mobilePhone");
        String cerNo = req.text("elepapernumber");
        if (phone.isEmpty() || cerNo.isEmpty()) return Reply.fail("请输入手机号和证件号码");
        List<Object> list = new ArrayList<>();
        for (ServerState.User user : st.findByPhone(phone)) {
            if (cerNo.equalsIgnoreCase(user.cerNo)) list.add(Json.obj("id", user.id, "username", user.username));
        }
        if (list.isEmpty()) return Reply.fail("未查询到与该手机号和证件号码匹配的用户");
        return Reply.ok("usernameList", list);
    }

    /**
     * forgetPWD: mobilePhone, elepapernumber, username (the user id from selectUsername; a user
     * name is accepted too). Sets a new random password and "sends" it by SMS.
     * reply: {"success":true,"msg":"密码重置成功，"} | success false + msg
     */
    private static Reply forgetPassword(Request req, ServerState st) {
        ServerState.User user = st.findById(req.text("username"));
        if (user == null) user = st.findByUsername(req.text("username"));
        if (user == null) return Reply.fail("用户不存在");
        if (!user.phone.equals(req.text("mobilePhone")) || !user.cerNo.equalsIgnoreCase(req.text("elepapernumber"))) {
            return Reply.fail("手机号或证件号码与账号不符");
        }
        String password = st.randomPassword(8);
        synchronized (st) {
            user.password = password;
        }
        st.sendSmsText(user.phone, "您的账号" + user.username + "的新密码为：" + password + "，请登录后及时修改。");
        return Reply.ok("msg", "密码重置成功，");
    }

    /** yhmcc: username.  reply: {"success":true,"msg":"用户名可用"} | {"success":false,"msg":"该用户已存在"} */
    private static Reply checkName(Request req, ServerState st) {
        String name = req.text("username");
        if (name.isEmpty()) return Reply.fail("用户名不能为空");
        if (st.findByUsername(name) != null) return Reply.fail("该用户已存在");
        return Reply.ok("msg", "用户名可用");
    }

    /**
     * checkCerNo: mark=phoneCheck, phone, cerNo (optional) - may they register?
     * reply: {"success":true,"msg":"校验通过"} | {"success":false,"msg":"该手机号已注册"|"该证件号码已注册"}
     */
    private static Reply checkCerNo(Request req, ServerState st) {
        String phone = req.text("phone");
        String cerNo = req.text("cerNo");
        if (phone.isEmpty() && cerNo.isEmpty()) return Reply.fail("请输入手机号或证件号码");
        if (!phone.isEmpty() && !st.findByPhone(phone).isEmpty()) return Reply.fail("该手机号已注册");
        if (!cerNo.isEmpty() && !st.findByCerNo(cerNo).isEmpty()) return Reply.fail("该证件号码已注册");
        return Reply.ok("msg", "校验通过");
    }

    /**
     * yhzc: username, password, agentName, agentCerNo, agentCerType, phone, email, phoneCode,
     * nocheckMsg, auth_code. The phone must have passed qmdxjy just before, or phoneCode must be
     * its current code. An empty username registers the phone as user name (SMS login only).
     * reply: {"success":true,"msg":"注册成功","username":USER} | success false + msg
     */
    private static Reply register(Request req, ServerState st) {
        String phone = req.text("phone");
        String username = req.text("username");
        String name = req.text("agentName");
        String cerNo = req.text("agentCerNo").toUpperCase();
        if (phone.isEmpty()) return Reply.fail("请输入手机号");
        if (name.isEmpty() || cerNo.isEmpty()) return Reply.fail("请输入姓名和证件号码");
        if (!username.isEmpty() && st.findByUsername(username) != null) return Reply.fail("该用户已存在");
        if (username.isEmpty()) {
            if (!st.findByPhone(phone).isEmpty() || st.findByUsername(phone) != null) return Reply.fail("该手机号已注册");
            username = phone;
        }
        synchronized (st) {
            boolean verified = st.takePhoneVerified(phone);
            if (!verified) {
                String error = st.checkSmsCode(phone, req.text("phoneCode"), true);
                if (error != null) return Reply.fail(error);
            } else if (req.has("phoneCode")) {
                st.checkSmsCode(phone, req.text("phoneCode"), true); // used up
            }
            String password = req.text("password");
            ServerState.User user = st.addUser(username, password.isEmpty() ? null : password, phone, cerNo, name);
            if (req.has("agentCerType")) user.cerType = req.text("agentCerType");
            user.email = req.text("email");
            if (req.has("auth_code")) user.alipayAuthCode = req.text("auth_code");
            return Reply.ok("msg", "注册成功", "username", user.username);
        }
    }

    /** GET /wechat/codeImg.action?picCode=R: a new 4-digit picture code for R, as a PNG. */
    private static Reply pictureCode(Request req, ServerState st) {
        String picCode = req.text("picCode");
        if (picCode.isEmpty()) return Reply.text(400, "picCode required");
        String code = st.newImageCode(picCode);
        return Reply.bytes(200, "image/png", CodePng.render(code));
    }

    /**
     * /wechat/updateToken.action: token. Extends a live token.
     * reply: {"success":true,"code":0,"msg":"登录信息已更新","token":T} |
     *        {"success":false,"code":-1,"msg":"登录信息已过期，请重新登录"}
     */
    private static Reply updateToken(Request req, ServerState st) {
        String token = req.text("token");
        if (!st.refreshToken(token)) return Reply.fail("登录信息已过期，请重新登录", "code", -1);
        return Reply.ok("code", 0, "msg", "登录信息已更新", "token", token);
    }
}
