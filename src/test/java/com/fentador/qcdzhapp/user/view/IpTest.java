/*
 * Tests IpActivity, the screen that edits the serverUrl preference. The first test starts a second
 * server on a free port and saves its address with a trailing slash. It then checks that the
 * stored value has no slash, the login flag is cleared, one HQPZX request reaches the new server
 * and the screen closes. The second test tries a wrong scheme, a path, no scheme and an empty
 * field; each must be refused with the same toast and leave the setting unchanged. Reset must then
 * empty the setting.
 */
package com.fentador.qcdzhapp.user.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;
import android.widget.EditText;

import com.fentador.qcdzhapp.MainLooper;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.ServerApp;
import com.obrilio.zsgs.utils.SystemUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;

/** The server address screen writes the serverUrl setting the app's requests go to. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApp.class)
public class IpTest {

    private static void idle() throws InterruptedException {
        MainLooper.idle(60);
    }

    @Test
    public void savingAnotherServerPointsTheAppThereAndLogsOut() throws Exception {
        // Port 0 lets the system choose a free port; the finally block stops the server even when
        // an assertion fails.
        ReplacementServer other = new ReplacementServer(0).start();
        try {
            SystemUtil.setSharedBoolean("isLogin", true);
            SystemUtil.setSharedString("token", "old-token");
            IpActivity activity = Robolectric.buildActivity(IpActivity.class).setup().get();
            EditText url = activity.findViewById(R.id.et_server_url);
            // The field starts out showing the address the app is currently using.
            assertEquals(ServerApp.server.url(), url.getText().toString());
            // The trailing slash is stripped before saving, as the next assertion on serverUrl
            // shows.
            url.setText(other.url() + "/");
            activity.findViewById(R.id.btn_save).performClick();
            idle();
            assertEquals(other.url(), SystemUtil.getSharedString("serverUrl"));
            assertFalse(SystemUtil.getSharedBoolean("isLogin", true));
            // Saving also sends one request to the new address, counted on that server alone.
            assertEquals(1, other.requestsOf("HQPZX").size());
            assertTrue(activity.isFinishing());
        } finally {
            other.stop();
        }
    }

    @Test
    public void addressesWithPathsOrOtherSchemesAreRefusedAndResetClearsTheSetting() throws Exception {
        // Whatever serverUrl holds in this sandbox, a refused save must leave it unchanged.
        String before = SystemUtil.getSharedString("serverUrl");
        IpActivity activity = Robolectric.buildActivity(IpActivity.class).setup().get();
        EditText url = activity.findViewById(R.id.et_server_url);
        // There is no idle between a click and its checks, so each refusal has to show its toast
        // during the click itself.
        for (String bad : new String[]{"ftp://127.0.0.1:21", "http://127.0.0.1:8080/ICPSP", "127.0.0.1:8080", ""}) {
            url.setText(bad);
            activity.findViewById(R.id.btn_save).performClick();
            assertEquals("请输入正确的地址，如 http://192.168.1.10:8080", ShadowToast.getTextOfLatestToast());
            assertEquals(before, SystemUtil.getSharedString("serverUrl"));
        }
        activity.findViewById(R.id.btn_reset).performClick();
        idle();
        assertTrue(TextUtils.isEmpty(SystemUtil.getSharedString("serverUrl")));
        // Reset also rewrites the field, so it no longer shows the old address.
        assertNotEquals(before, url.getText().toString());
    }
}
