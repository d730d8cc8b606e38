/*
 * Robolectric tests for LoginActivity against accounts added to the test server. open builds the
 * screen with busiType 02, type fills the name, password and picture-code fields, and
 * shownPictureCode asks the server which code it issued for the most recent picture request. A
 * correct login stores the session in shared settings and finishes the screen. A wrong password or
 * code leaves the user logged out and the screen open.
 */
package com.fentador.qcdzhapp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.fentador.qcdzhapp.MainLooper;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.ServerApp;
import com.fentador.qcdzhapp.login.view.LoginActivity;
import com.obrilio.zsgs.utils.SystemUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import server.ServerState;

/** Log-in with user name, password and picture code on the login screen the home screen opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApp.class)
public class LoginTest {

    /**
     * Every wait goes through this one helper.
     */
    private static void idle() throws InterruptedException {
        MainLooper.idle(60);
    }

    private static LoginActivity open() throws InterruptedException {
        // The busiType given here is the value the successful login stores under busiType.
        Intent intent = new Intent().putExtra("busiType", "02");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void type(LoginActivity activity, String name, String password, String code) {
        ((EditText) activity.findViewById(R.id.et_name)).setText(name);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        ((EditText) activity.findViewById(R.id.et_ver)).setText(code);
    }

    private static String shownPictureCode() {
        List<ServerState.Call> calls = ServerApp.server.requestsOf("/wechat/codeImg.action");
        // The last codeImg request is used because that picCode belongs to the picture the screen
        // shows now; earlier codes are no longer the current ones.
        return ServerApp.server.imageCode(calls.get(calls.size() - 1).params.get("picCode"));
    }

    @Test
    public void loginWithPictureCodeSetsTheSessionTheHomeScreenReads() throws Exception {
        ServerApp.server.addUser("zhangsan", "Abc12345", "13800000001", "110101199003077777", "张三");
        LoginActivity activity = open();
        // The code is read after open has idled, once the screen has requested its picture.
        type(activity, "zhangsan", "Abc12345", shownPictureCode());
        activity.findViewById(R.id.btn_login).performClick();
        idle();
        assertTrue(SystemUtil.getSharedBoolean("isLogin", false));
        assertEquals("login", SystemUtil.getSharedString("login"));
        assertEquals("02", SystemUtil.getSharedString("busiType"));
        // The stored token is only checked for being non-empty.
        assertFalse(SystemUtil.getSharedString("token").isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPasswordOrCodeKeepsTheUserLoggedOut() throws Exception {
        ServerApp.server.addUser("lisi", "Abc12345", "13800000002", "110101199003071234", "李四");
        LoginActivity activity = open();
        type(activity, "lisi", "wrong-pass", shownPictureCode());
        activity.findViewById(R.id.btn_login).performClick();
        idle();
        // This picks a code that always differs from the real one: if the real code is 0000 it
        // sends 1111, and otherwise it sends 0000.
        type(activity, "lisi", "Abc12345", "0000".equals(shownPictureCode()) ? "1111" : "0000");
        activity.findViewById(R.id.btn_login).performClick();
        idle();
        assertFalse(SystemUtil.getSharedBoolean("isLogin", false));
        // The screen stays open after both failures.
        assertFalse(activity.isFinishing());
    }
}
