/*
 * Robolectric tests for two registration screens, driven by typing into fields, clicking buttons,
 * and reading users and SMS codes from the fake server. RegisterPhoneActivity reports through
 * result codes, RESULT_REGISTERED with an authCode extra or RESULT_FAILED with a msg extra.
 * RegisterNoCertActivity finishes after a toast.
 */
package com.fentador.qcdzhapp.regist.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fentador.qcdzhapp.MainLooper;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.ServerApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.ServerState;

/**
 * Registration without certificate check (RegisterNoCertActivity, the no-username login's register
 * button) and the phone step of an Alipay person who has no account (RegisterPhoneActivity).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApp.class)
public class RegisterPhoneTest {

    private static void idle() throws InterruptedException {
        MainLooper.idle(60);
    }

    /**
     * Every click is followed by an idle with 60, so server replies are handled before the next
     * assertion.
     */
    private static void click(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Only sets the text without idling; the screens read their fields when a button is clicked.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Builds the identity extras the phone step reads; passing a null authCode gives the
     * lost-identity case.
     */
    private static Intent alipayPerson(String cerNo, String name, String authCode) {
        return new Intent().putExtra("cerno", cerNo).putExtra("name", name).putExtra("authcode", authCode);
    }

    @Test
    public void alipayPersonRegistersWithAPhoneAndGetsTheAuthCodeBack() throws Exception {
        RegisterPhoneActivity activity = Robolectric.buildActivity(RegisterPhoneActivity.class,
                alipayPerson("110101199003071110", "周八", "auth-new")).setup().get();
        // The masked ID keeps the first 3 and last 4 characters of the 18-character number, so 11
        // asterisks fill the middle: 3 + 11 + 4 = 18.
        assertEquals("110***********1110", ((TextView) activity.findViewById(R.id.tv_cer)).getText().toString());
        type(activity, R.id.et_phone, "13800000041");
        click(activity, R.id.btn_msg);
        type(activity, R.id.et_ver, ServerApp.server.lastSmsCode("13800000041"));
        click(activity, R.id.btn_submit);
        ServerState.User user = ServerApp.server.state().findByUsername("13800000041");
        assertEquals("110101199003071110", user.cerNo);
        assertEquals("auth-new", user.alipayAuthCode);
        // The account is created with the phone as username and no password, and the intent's
        // authcode is stored on it and returned as authCode.
        assertNull(user.password);
        assertTrue(activity.isFinishing());
        assertEquals(RegisterPhoneActivity.RESULT_REGISTERED, shadowOf(activity).getResultCode());
        assertEquals("auth-new", shadowOf(activity).getResultIntent().getStringExtra("authCode"));
    }

    @Test
    public void lostIdentityTakenPhoneWrongCodeOrBackDoNotRegister() throws Exception {
        RegisterPhoneActivity lost = Robolectric.buildActivity(RegisterPhoneActivity.class,
                alipayPerson("110101199003071110", "周八", null)).setup().get();
        // With a null authcode, the screen sets RESULT_FAILED during setup, before any input.
        assertEquals(RegisterPhoneActivity.RESULT_FAILED, shadowOf(lost).getResultCode());
        assertEquals("身份信息丢失，请稍后再试", shadowOf(lost).getResultIntent().getStringExtra("msg"));

        ServerApp.server.addUser("he", "abc123", "13800000042", "110101199003073335", "何十四");
        RegisterPhoneActivity activity = Robolectric.buildActivity(RegisterPhoneActivity.class,
                alipayPerson("110101199003071110", "周八", "auth-new")).setup().get();
        type(activity, R.id.et_phone, "13800000042");
        click(activity, R.id.btn_msg);
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_phone, "13800000043");
        click(activity, R.id.btn_submit);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.btn_msg);
        String code = ServerApp.server.lastSmsCode("13800000043");
        // Picks a code sure to differ from the one sent: "000000" unless the sent code is itself
        // "000000", in which case "111111".
        type(activity, R.id.et_ver, "000000".equals(code) ? "111111" : "000000");
        click(activity, R.id.btn_submit);
        // A wrong code sends no yhzc request and leaves the screen open; pressing back then fails
        // with the cancel message.
        assertEquals(0, ServerApp.server.requestsOf("yhzc").size());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertEquals(RegisterPhoneActivity.RESULT_FAILED, shadowOf(activity).getResultCode());
        assertEquals("已取消注册", shadowOf(activity).getResultIntent().getStringExtra("msg"));
    }

    @Test
    public void registrationWithoutCertificateCheckMakesAnSmsLoginAccount() throws Exception {
        RegisterNoCertActivity activity = Robolectric.buildActivity(RegisterNoCertActivity.class).setup().get();
        type(activity, R.id.et_phone, "13800000044");
        click(activity, R.id.btn_msg);
        type(activity, R.id.et_name, "许十五");
        type(activity, R.id.et_card, "110101199003076667");
        type(activity, R.id.et_ver, ServerApp.server.lastSmsCode("13800000044"));
        click(activity, R.id.btn_submit);
        ServerState.User user = ServerApp.server.state().findByUsername("13800000044");
        assertEquals("许十五", user.name);
        assertEquals("110101199003076667", user.cerNo);
        // The screen stores the name, ID number and cerType "10" on an account whose username is
        // the phone number.
        assertEquals("10", user.cerType);
        assertEquals("注册成功，请登录", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
