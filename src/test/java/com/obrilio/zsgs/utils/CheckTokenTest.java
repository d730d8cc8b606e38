/*
 * Drives MainActivity against the in-process test server to check the token check the home screen
 * runs when it starts. home() seeds a user, marks the shared preferences as logged in, stores a
 * freshly issued token (expired on the server when asked) and only then builds the activity, so
 * the check reads that stored token. Each test then reads back the shared preferences, the
 * server's request log and the next activity the home screen started.
 */
package com.obrilio.zsgs.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.fentador.qcdzhapp.MainLooper;
import com.fentador.qcdzhapp.ServerApp;
import com.fentador.qcdzhapp.login.view.LoginActivity;
import com.fentador.qcdzhapp.main.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The session token refresh, run by the home screen each time it shows without a forwarded request. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApp.class)
public class CheckTokenTest {

    /**
     * Runs pending main-looper work through MainLooper.idle, so the results of calls made before
     * it are in place when the asserts read them.
     */
    private static void idle() throws InterruptedException {
        MainLooper.idle(60);
    }

    private static MainActivity home(String username, boolean expired) throws InterruptedException {
        ServerApp.server.addUser(username, "Abc12345", "13800000009", "110101199003079999", "用户");
        SystemUtil.setSharedBoolean("isLogin", true);
        // The token is issued and, if asked, expired before it is saved, because the activity
        // reads the stored token as soon as setup() runs.
        String token = ServerApp.server.issueToken(username);
        if (expired) ServerApp.server.state().expireToken(token);
        SystemUtil.setSharedString("token", token);
        // setup() takes the activity through create, start and resume, which is where the token
        // check is triggered.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return home;
    }

    @Test
    public void expiredTokenLogsOutAndOpensTheLoginScreen() throws Exception {
        MainActivity home = home("sunqi", true);
        assertFalse(SystemUtil.getSharedBoolean("isLogin", true));
        assertTrue(android.text.TextUtils.isEmpty(SystemUtil.getSharedString("token")));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void liveTokenIsRefreshedAndNoTokenIsNotChecked() throws Exception {
        MainActivity home = home("zhouba", false);
        // The refresh request carries the token still held in shared preferences.
        assertEquals(SystemUtil.getSharedString("token"), ServerApp.server.requestsOf("/wechat/updateToken.action").get(0).params.get("token"));
        assertTrue(SystemUtil.getSharedBoolean("isLogin", false));
        assertNull(shadowOf(home).getNextStartedActivity());

        // With no stored token, checkToken sends nothing, so the count stays at the single request
        // from the start-up check.
        SystemUtil.setSharedString("token", null);
        CommonUtil.getInstance().checkToken(home);
        idle();
        assertEquals(1, ServerApp.server.requestsOf("/wechat/updateToken.action").size());
    }
}
