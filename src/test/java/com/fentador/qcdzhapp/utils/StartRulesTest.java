/*
 * Checks start-up rules that other screens depend on, against ServerApp.server. URLs are built
 * from the serverUrl setting and an action, and getUrl with area 340000 adds /ICPSP in between.
 * With serverUrl empty, getAppserver still returns a non-empty address other than the test
 * server's. initConfig copies appSmrzfs and isNoUserNameRegister from the server into the cert_way
 * and noUserName preferences and reports a login type. login with "03" then opens
 * LoginNoUsernameActivity.
 */
package com.fentador.qcdzhapp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.fentador.qcdzhapp.MainLooper;
import com.fentador.qcdzhapp.ServerApp;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.login.view.LoginNoUsernameActivity;
import com.fentador.qcdzhapp.main.view.MainActivity;
import com.obrilio.zsgs.utils.CommonUtil;
import com.obrilio.zsgs.utils.SystemUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules the start rests on: URLs from area and action, the remote configuration, the login branch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApp.class)
public class StartRulesTest {

    private static void idle() throws InterruptedException {
        MainLooper.idle(50);
    }

    @Test
    public void urlsComeFromTheServerSettingTheAreaPrefixAndTheAction() {
        String server = ServerApp.server.url();
        // Without an area the action goes straight onto the server's /wechat/index.action; area
        // 340000 puts /ICPSP before it.
        assertEquals(server + "/wechat/index.action?action=zbsl", AppUtils.getInstance().getUrl("zbsl"));
        assertEquals(server + "/ICPSP/wechat/index.action?action=hqtoken", AppUtils.getInstance().getUrl("340000", "hqtoken"));

        // With the setting empty, getAppserver falls back to another address for the area; the
        // test checks only that the address is non-empty and is not the test server.
        SystemUtil.setSharedString("serverUrl", "");
        String fallback = AppUtils.getInstance().getAppserver("410000");
        assertFalse(fallback.isEmpty());
        assertFalse(fallback.startsWith(server));
    }

    @Test
    public void configurationFromTheServerSetsCertWaysAndTheLoginScreen() throws Exception {
        ServerApp.server.setConfig("appSmrzfs", "35");
        ServerApp.server.setConfig("isNoUserNameRegister", "Y");
        // An array so the anonymous callback can write the result; fail throws, so any reported
        // failure fails the test.
        final int[] loginType = {0};
        CommonUtil.getInstance().initConfig(new MessageCallback<Integer, String>() {
            @Override
            public void success(Integer type) {
                loginType[0] = type;
            }

            @Override
            public void fail(String msg) {
                throw new AssertionError(msg);
            }
        });
        idle();
        // For this configuration the reported type is 3, and both values land in preferences: "35"
        // in cert_way, true in noUserName.
        assertEquals(3, loginType[0]);
        assertEquals("35", SystemUtil.getSharedString("cert_way"));
        assertTrue(SystemUtil.getSharedBoolean("noUserName", false));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Called directly from a plain MainActivity, login with "03" starts
        // LoginNoUsernameActivity.
        CommonUtil.getInstance().login(activity, "03");
        assertEquals(LoginNoUsernameActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
