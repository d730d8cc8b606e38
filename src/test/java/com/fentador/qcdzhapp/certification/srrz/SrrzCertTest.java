/*
 * Tests SrrzActivity. It first starts CheckPhoneActivity for a result; checkPhone runs that screen
 * for real and passes its result code and intent back. SrrzActivity then starts SrrzAuthActivity,
 * which faceCheck builds with the JVM's HTTP proxy properties pointing at ServerApp.server, so the
 * token request lands there. The outcomes are 199 with the phone and an smrzbc save carrying
 * authType 6, a toast and no save for a person not in the register, 198 with a message for missing
 * data or a malformed ID, and 197 when the phone check is backed out.
 */
package com.fentador.qcdzhapp.certification.srrz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.net.URI;

import com.fentador.qcdzhapp.MainLooper;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.ServerApp;
import com.fentador.qcdzhapp.base.CheckPhoneActivity;
import com.obrilio.srrz.SrrzAuthActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * NN real-person certification as the chooser starts it: the phone check, then NNCertUtil hands
 * the person to SrrzAuthActivity, which asks the NN service at api_url (reached through an HTTP
 * proxy setting that points at the replacement server) for a face-check token.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApp.class)
public class SrrzCertTest {

    private static final String NAME = "张三";
    private static final String CER_NO = "110101199003071233";
    private static final String PHONE = "13800000061";

    private static void idle() throws InterruptedException {
        MainLooper.idle(60);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SrrzActivity open(String name, String cerNo) throws InterruptedException {
        Intent intent = new Intent().putExtra("userName", name).putExtra("idCardNumber", cerNo)
                .putExtra("phone", PHONE).putExtra("certType", "10").putExtra("areaCode", "410000")
                .putExtra("password", "");
        SrrzActivity activity = Robolectric.buildActivity(SrrzActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Runs the phone check screen SrrzActivity opened and hands its result back. */
    private static void checkPhone(SrrzActivity activity, boolean confirm) throws InterruptedException {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CheckPhoneActivity.class.getName(), started.intent.getComponent().getClassName());
        CheckPhoneActivity check = Robolectric.buildActivity(CheckPhoneActivity.class, started.intent).setup().get();
        if (confirm) {
            // Pressing next before sending shows the get-code-first toast, which proves no code
            // exists yet for the screen.
            click(check, R.id.btn_next);
            assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
            click(check, R.id.btn_msg);
            idle();
            ((EditText) check.findViewById(R.id.et_ver)).setText(ServerApp.server.lastSmsCode(PHONE));
            click(check, R.id.btn_next);
            idle();
        } else {
            click(check, R.id.iv_back);
        }
        assertTrue(check.isFinishing());
        // The child's own result code and intent are passed back unchanged, so the outcome is 203
        // after a confirmed check or 201 after back, as CheckPhoneTest shows.
        shadowOf(activity).receiveResult(started.intent, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
        idle();
    }

    /** Runs the face check SrrzActivity started, with the NN host proxied to the replacement server. */
    private static SrrzAuthActivity faceCheck(SrrzActivity activity) throws InterruptedException {
        Intent auth = shadowOf(activity).getNextStartedActivity();
        assertEquals(SrrzAuthActivity.class.getName(), auth.getComponent().getClassName());
        // The host and port come from the server's URL; these properties apply to the whole JVM's
        // plain HTTP connections.
        URI server = URI.create(ServerApp.server.url());
        System.setProperty("http.proxyHost", server.getHost());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // The request is made while the activity is set up and idled, so it must happen before the
        // finally block clears the proxy.
        try {
            SrrzAuthActivity face = Robolectric.buildActivity(SrrzAuthActivity.class, auth).setup().get();
            idle();
            return face;
        } finally {
            // Clearing both properties keeps later tests from being sent through the proxy.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void checkedPhoneAndFaceCheckSaveTheCertification() throws Exception {
        ServerApp.server.state().addResident(CER_NO, NAME);
        SrrzActivity activity = open(NAME, CER_NO);
        checkPhone(activity, true);
        SrrzAuthActivity face = faceCheck(activity);
        assertTrue(face.isFinishing());
        assertEquals(199, shadowOf(activity).getResultCode());
        assertEquals(PHONE, shadowOf(activity).getResultIntent().getStringExtra("phone"));
        // A successful face check saves the certification with authType "6".
        assertEquals("6", ServerApp.server.requestsOf("smrzbc").get(0).params.get("authType"));
    }

    @Test
    public void personNotInTheRegisterGetsTheServiceMessageAndNoCertification() throws Exception {
        SrrzActivity activity = open(NAME, CER_NO);
        checkPhone(activity, true);
        SrrzAuthActivity face = faceCheck(activity);
        // The service's message is shown, and the face screen stays open instead of finishing.
        assertEquals("姓名与身份证号不一致", ShadowToast.getTextOfLatestToast());
        assertFalse(face.isFinishing());
        assertTrue(ServerApp.server.requestsOf("smrzbc").isEmpty());
    }

    @Test
    public void missingDataWrongIdNumberAndCancel() throws Exception {
        // A missing name fails as soon as the screen opens, before any phone check is started.
        SrrzActivity noName = open("", CER_NO);
        assertEquals(198, shadowOf(noName).getResultCode());
        assertEquals("认证信息不全", shadowOf(noName).getResultIntent().getStringExtra("msg"));

        // The malformed ID number gets through the phone check and is refused only afterwards,
        // with 198 and a format message.
        SrrzActivity wrongId = open(NAME, "110101199003071234");
        checkPhone(wrongId, true);
        assertEquals(198, shadowOf(wrongId).getResultCode());
        assertEquals("身份证号格式不正确", shadowOf(wrongId).getResultIntent().getStringExtra("msg"));

        SrrzActivity cancelled = open(NAME, CER_NO);
        checkPhone(cancelled, false);
        assertEquals(197, shadowOf(cancelled).getResultCode());
    }
}
