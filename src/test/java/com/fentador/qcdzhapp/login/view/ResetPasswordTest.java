/*
 * Drives the forget-password flow against the in-process test server. Each test opens the login
 * screen, clicks its forget-password button and builds the started ResetPasswordActivity from the
 * captured intent. Fields are set through fill and buttons pressed through click, and every click
 * is followed by idle, so queued main-thread work and server replies are handled before any
 * assertion. The first test resets one of two accounts that share a phone and ID number, then
 * checks the server state, the SMS and the closing dialog. The second walks the validation toasts
 * and checks that no reset reaches the server.
 */
package com.fentador.qcdzhapp.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.fentador.qcdzhapp.MainLooper;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.ServerApp;
import com.obrilio.zsgs.weigt.NotifyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.ServerState;

/** Resetting a forgotten password from the login screen's forget-password button. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApp.class)
public class ResetPasswordTest {

    /**
     * Both accounts in the first test share this number; its last four digits, 0008, are what the
     * closing dialog must show.
     */
    private static final String PHONE = "13800000008";
    /**
     * The second test cuts this 18-character ID number to 14 characters to get the format toast.
     */
    private static final String CER_NO = "110101199003074442";

    /**
     * Called after every interaction so posted main-thread work, including handling of server
     * replies, finishes before the next step reads state.
     */
    private static void idle() throws InterruptedException {
        MainLooper.idle(60);
    }

    private static ResetPasswordActivity open() throws InterruptedException {
        // The started intent is only recorded, so the next screen is built by hand below from that
        // same intent, with any extras the login screen put on it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("busiType", "02")).setup().get();
        idle();
        login.findViewById(R.id.btn_forget_password).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(ResetPasswordActivity.class.getName(), intent.getComponent().getClassName());
        ResetPasswordActivity activity = Robolectric.buildActivity(ResetPasswordActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void click(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void fill(Activity activity, String phone, String cerNo, String code) {
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.et_cerId)).setText(cerNo);
        ((EditText) activity.findViewById(R.id.et_code)).setText(code);
    }

    @Test
    public void theChosenAccountGetsANewPasswordBySms() throws Exception {
        // Two usernames with identical phone and ID number, so the lookup finds two accounts and a
        // choice list appears.
        ServerApp.server.addUser("zhou1", "Abc12345", PHONE, CER_NO, "周一");
        ServerApp.server.addUser("zhou2", "Abc12345", PHONE, CER_NO, "周一");
        ResetPasswordActivity activity = open();
        fill(activity, PHONE, CER_NO, "");
        click(activity, R.id.btn_msg);
        ((EditText) activity.findViewById(R.id.et_code)).setText(ServerApp.server.lastSmsCode(PHONE));
        click(activity, R.id.btn_submit);
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, choose.getListView().getAdapter().getCount());
        // Index 1 is the second list entry; the assertion below shows it resolves to zhou2.
        shadowOf(choose.getListView()).performItemClick(1);
        idle();

        ServerState.Call reset = ServerApp.server.requestsOf("forgetPWD").get(0);
        // The forgetPWD call sends the account's id under the key username, not its login name.
        assertEquals(ServerApp.server.state().findByUsername("zhou2").id, reset.params.get("username"));
        String newPassword = ServerApp.server.state().passwordOf("zhou2");
        assertNotEquals("Abc12345", newPassword);
        // The other account on the same phone keeps its old password.
        assertEquals("Abc12345", ServerApp.server.state().passwordOf("zhou1"));
        List<ServerState.Sms> sms = ServerApp.server.state().smsOutbox();
        // The newest outgoing SMS must carry the generated password.
        assertTrue(sms.get(sms.size() - 1).text.contains(newPassword));

        Dialog notify = ShadowDialog.getLatestDialog();
        assertTrue(notify instanceof NotifyDialog);
        String text = ((TextView) notify.findViewById(R.id.tv_content)).getText().toString();
        // Passing text as the message prints the dialog content if the check fails.
        assertTrue(text, text.contains("0008"));
        notify.findViewById(R.id.btn_ok).performClick();
        // Confirming the dialog finishes the reset screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongFieldsCodeOrUnknownUserResetNothing() throws Exception {
        ServerApp.server.addUser("zheng", "Abc12345", PHONE, CER_NO, "郑二");
        ResetPasswordActivity activity = open();
        // Seven digits fail the phone check, so no code is sent.
        fill(activity, "1380000", CER_NO, "");
        click(activity, R.id.btn_msg);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // A 14-digit ID number fails the format check even with a code filled in.
        fill(activity, PHONE, "11010119900307", "123456");
        click(activity, R.id.btn_submit);
        assertEquals("证件号码格式不正确！", ShadowToast.getTextOfLatestToast());
        fill(activity, PHONE, CER_NO, "");
        click(activity, R.id.btn_submit);
        assertEquals("验证码不能为空！", ShadowToast.getTextOfLatestToast());
        // All three rejections stop in the app, before any qmdxjy request.
        assertEquals(0, ServerApp.server.requestsOf("qmdxjy").size());

        click(activity, R.id.btn_msg);
        String code = ServerApp.server.lastSmsCode(PHONE);
        // Gives a six-digit code that differs from the real one: 000000, or 111111 if the real
        // code happens to be 000000.
        fill(activity, PHONE, CER_NO, "000000".equals(code) ? "111111" : "000000");
        click(activity, R.id.btn_submit);
        // A wrong code stops the flow before the selectUsername lookup.
        assertEquals(0, ServerApp.server.requestsOf("selectUsername").size());

        // right code, but an ID number that is not this phone's account
        fill(activity, PHONE, "110101199003077774", code);
        click(activity, R.id.btn_submit);
        assertEquals("未查询到与该手机号和证件号码匹配的用户", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ServerApp.server.requestsOf("forgetPWD").size());
        assertEquals("Abc12345", ServerApp.server.state().passwordOf("zheng"));
        // After the toast the screen stays open and the password is unchanged.
        assertFalse(activity.isFinishing());
    }
}
