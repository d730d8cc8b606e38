/*
 * Exercises CheckPhoneActivity started with only the "phone" extra. open builds and drains the
 * screen, click presses a view and then idles, and field casts an input. The success path requests
 * a code, types the code the server last issued for that number and expects result 203 with the
 * phone echoed back. The failure path steps through each validation message, sends one wrong code,
 * and ends with the back button, which gives 201.
 */
package com.fentador.qcdzhapp.base;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Verifying a phone by SMS code, opened as the real-name screens open it (extra "phone"). */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApp.class)
public class CheckPhoneTest {

    private static void idle() throws InterruptedException {
        MainLooper.idle(60);
    }

    private static CheckPhoneActivity open(String phone) throws InterruptedException {
        Intent intent = new Intent().putExtra("phone", phone);
        CheckPhoneActivity activity = Robolectric.buildActivity(CheckPhoneActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void click(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        idle();
    }

    private static EditText field(Activity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    @Test
    public void theVerifiedPhoneIsReturnedWithResult203() throws Exception {
        CheckPhoneActivity activity = open("13800000021");
        assertEquals("13800000021", field(activity, R.id.et_name).getText().toString());
        click(activity, R.id.btn_msg);
        // The server records each code it issues, so the right code can be typed without a real
        // SMS; btn_msg must have been clicked first or there is nothing to read.
        field(activity, R.id.et_ver).setText(ServerApp.server.lastSmsCode("13800000021"));
        click(activity, R.id.btn_next);
        // The verification call is qmdxjy, and the number it checks comes from the phone field.
        assertEquals("13800000021", ServerApp.server.requestsOf("qmdxjy").get(0).params.get("phone"));
        assertTrue(activity.isFinishing());
        assertEquals(203, shadowOf(activity).getResultCode());
        assertEquals("13800000021", shadowOf(activity).getResultIntent().getStringExtra("phone"));
    }

    @Test
    public void missingOrWrongCodeKeepsTheScreenAndBackAnswers201() throws Exception {
        CheckPhoneActivity activity = open("not-a-phone");
        // A value that is not a phone number is not copied into the field, which is why it starts
        // empty.
        assertEquals("", field(activity, R.id.et_name).getText().toString());
        click(activity, R.id.btn_next);
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
        // A 7-digit number fails the phone format check, so no code is sent.
        field(activity, R.id.et_name).setText("1380000");
        click(activity, R.id.btn_msg);
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        field(activity, R.id.et_name).setText("13800000022");
        click(activity, R.id.btn_msg);
        // Whitespace alone counts as an empty code.
        field(activity, R.id.et_ver).setText("  ");
        click(activity, R.id.btn_next);
        assertEquals("短信验证码不能为空", ShadowToast.getTextOfLatestToast());
        String code = ServerApp.server.lastSmsCode("13800000022");
        // Picks a code that differs from the issued one: if the server issued 000000 the test
        // types 111111, otherwise it types 000000.
        field(activity, R.id.et_ver).setText("000000".equals(code) ? "111111" : "000000");
        click(activity, R.id.btn_next);
        // Only the wrong code reached the server; none of the earlier refused steps sent a
        // verification request.
        assertEquals(1, ServerApp.server.requestsOf("qmdxjy").size());
        assertFalse(activity.isFinishing());
        click(activity, R.id.iv_back);
        assertTrue(activity.isFinishing());
        assertEquals(201, shadowOf(activity).getResultCode());
    }
}
