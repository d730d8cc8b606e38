/*
 * Drives the SAIC phone-code login against the in-process test server. open starts from the login
 * screen, clicks tv_zongju and builds SaicLoginActivity from the captured intent; each click then
 * lets the main looper run so server replies are handled before asserting. The first test requests
 * a code, types the code the server recorded and checks the login and token calls, the saved login
 * preferences and that the screen finishes. The second checks each toast that keeps the user
 * logged out, in the order the screen checks them.
 */
package com.fentador.qcdzhapp.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

import server.ServerState;

/** SAIC (总局) log-in with a code sent to the phone, from the login screen's SAIC entry. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApp.class)
public class SaicLoginTest {

    /**
     * Path under which the test server records the code request; the other calls here are looked
     * up by short names.
     */
    private static final String SAIC_SEND_MSG = "/login/saicAppLoginPhoVerCode.action";

    private static void idle() throws InterruptedException {
        MainLooper.idle(60);
    }

    private static SaicLoginActivity open() throws InterruptedException {
        // busiType 02 given to the login screen is expected to be saved to preferences after a
        // successful login.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("busiType", "02")).setup().get();
        idle();
        login.findViewById(R.id.tv_zongju).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(SaicLoginActivity.class.getName(), intent.getComponent().getClassName());
        SaicLoginActivity activity = Robolectric.buildActivity(SaicLoginActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void click(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Sets text without clicking or idling; the next click then reads the field.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void phoneCodeLogsInThroughTheSaicCode() throws Exception {
        ServerApp.server.addUser("chen", "Abc12345", "13800000011", "110101199003073335", "陈十");
        SaicLoginActivity activity = open();
        type(activity, R.id.et_phone, "13800000011");
        click(activity, R.id.btn_msg);
        // The code request carries the typed number under the key phone.
        assertEquals("13800000011", ServerApp.server.requestsOf(SAIC_SEND_MSG).get(0).params.get("phone"));
        type(activity, R.id.et_ver, ServerApp.server.lastSmsCode("13800000011"));
        click(activity, R.id.btn_login);
        // The yhdl login call is marked with loginFrom saic, and the token call that follows uses
        // the account's username found from the phone.
        ServerState.Call login = ServerApp.server.requestsOf("yhdl").get(0);
        assertEquals("saic", login.params.get("loginFrom"));
        assertEquals("chen", ServerApp.server.requestsOf("hqtoken").get(0).params.get("userName"));
        // A successful login leaves the isLogin flag set and busiType 02 saved.
        assertTrue(SystemUtil.getSharedBoolean("isLogin", false));
        assertEquals("02", SystemUtil.getSharedString("busiType"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingWrongCodeOrUnknownPhoneKeepTheUserLoggedOut() throws Exception {
        ServerApp.server.addUser("lin", "Abc12345", "13800000012", "110101199003076667", "林十一");
        SaicLoginActivity activity = open();
        // Login before any code request is refused with a toast.
        click(activity, R.id.btn_login);
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_phone, "1380000");
        click(activity, R.id.btn_msg);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_phone, "13900000019");
        click(activity, R.id.btn_msg);
        // An unregistered number gets its own toast, and the login that follows is still refused,
        // so a failed send does not count as a code request.
        assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.btn_login);
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.et_phone, "13800000012");
        click(activity, R.id.btn_msg);
        // After a code request an empty code field gets a different toast.
        click(activity, R.id.btn_login);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        String code = ServerApp.server.lastSmsCode("13800000012");
        // Types a code sure to be wrong: 000000, or 111111 if the real code is 000000.
        type(activity, R.id.et_ver, "000000".equals(code) ? "111111" : "000000");
        click(activity, R.id.btn_login);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A wrong code leaves the isLogin flag unset and the screen open.
        assertFalse(SystemUtil.getSharedBoolean("isLogin", false));
        assertFalse(activity.isFinishing());
    }
}
