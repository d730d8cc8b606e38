/* Stands in for the app's own server (which cannot be had here): log-in of a web page by the app
   scanning its QR code (smLogin). */
package server;

final class ScanLoginActions {

    private ScanLoginActions() {
    }

    static void register(Dispatcher d) {
        d.action("smLogin", ScanLoginActions::scanLogin);
    }

    /**
     * smLogin: uId (the waiting web page), the QR code's other parameters, token, username.
     * The token's user logs the page in.
     * reply: {"success":true,"msg":"扫码登录成功"} | {"success":false,"msg":...}
     */
    private static Reply scanLogin(Request req, ServerState st) {
        String username = AccountActions.userOfRequest(req, st);
        if (username == null) return Reply.fail("登录信息已过期，请重新登录");
        String uId = req.text("uId");
        if (uId.isEmpty()) return Reply.fail("无效的登录二维码");
        st.confirmWebLogin(uId, username);
        return Reply.ok("msg", "扫码登录成功");
    }
}
