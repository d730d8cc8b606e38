/* Stands in for the app's own server (which cannot be had here): the mine tab's changes of the
   logged-in user (yhxxwh, resetPWD). */
package server;

final class UserInfoActions {

    private UserInfoActions() {
    }

    static void register(Dispatcher d) {
        d.action("yhxxwh", UserInfoActions::rename);
        d.action("resetPWD", UserInfoActions::changePassword);
    }

    /** The token's user when it is the user of "id", else null. */
    private static ServerState.User self(Request req, ServerState st) {
        String username = AccountActions.userOfRequest(req, st);
        ServerState.User user = st.findByUsername(username);
        return user != null && user.id.equals(req.text("id")) ? user : null;
    }

    /** yhxxwh: token, id, username (the new one). reply: {"success":true,"msg"} | {"success":false,"msg"} */
    private static Reply rename(Request req, ServerState st) {
        synchronized (st) {
            ServerState.User user = self(req, st);
            if (user == null) return Reply.fail("登录信息已过期，请重新登录");
            String name = req.text("username").trim();
            if (name.isEmpty()) return Reply.fail("用户名不能为空");
            ServerState.User other = st.findByUsername(name);
            if (other != null && other != user) return Reply.fail("该用户名已被使用");
            st.renameUser(user, name);
            return Reply.ok("msg", "修改成功");
        }
    }

    /**
     * resetPWD: token, id, username, oldPassword, newPassword.
     * reply: {"success":true,"msg"} | {"success":false,"msg"}
     */
    private static Reply changePassword(Request req, ServerState st) {
        synchronized (st) {
            ServerState.User user = self(req, st);
            if (user == null) return Reply.fail("登录信息已过期，请重新登录");
            if (user.password == null || !user.password.equals(req.param("oldPassword"))) return Reply.fail("原密码错误");
            String password = req.text("newPassword");
            if (password.isEmpty()) return Reply.fail("新密码不能为空");
            user.password = password;
            return Reply.ok("msg", "密码修改成功");
        }
    }
}
