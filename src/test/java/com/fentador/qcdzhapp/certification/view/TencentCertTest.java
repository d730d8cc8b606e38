/*
 * Robolectric tests that drive TencentCertActivity against the in-process test server held by
 * ServerApp.server. Each test first runs configure, which puts a Tencent appId into the server's
 * configuration and loads it through CommonUtil, because open reads that appId back from the
 * shared setting appTxId. Then resident stores a person under CER_NO, and open builds the activity
 * and waits until it has finished or started another screen for a result. The tests check the
 * result code, the result extras, and what the server state recorded or left empty.
 */
package com.fentador.qcdzhapp.certification.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.fentador.qcdzhapp.MainLooper;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.ServerApp;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.obrilio.zsgs.utils.CommonUtil;
import com.obrilio.zsgs.utils.SystemUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.ServerState;

/** Tencent face certification: signature, the SDK's token, the encrypted detail, saving. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApp.class)
public class TencentCertTest {

    private static final String NAME = "张三";
    private static final String CER_NO = "110101199003071233";
    private static final String PHONE = "13800000041";

    /**
     * Every wait in this class goes through this helper, so the idle amount is set in one place.
     */
    private static void idle() throws InterruptedException {
        MainLooper.idle(60);
    }

    /** The area's configuration with a Tencent appId, loaded as the app loads it. */
    private static void configure(String area) throws InterruptedException {
        // This is set on the server before initConfig so that the configuration it loads already
        // carries the appId.
        ServerApp.server.setConfig("appTxId", "1400");
        // The success callback ignores the login type because only the stored settings matter
        // here; the fail callback turns a rejected load into an AssertionError.
        CommonUtil.getInstance().initConfig(area, new MessageCallback<Integer, String>() {
            @Override
            public void success(Integer loginType) {
            }

            @Override
            public void fail(String msg) {
                throw new AssertionError(msg);
            }
        });
        // initConfig answers through the test server, so the test waits for that reply before
        // anything reads the settings.
        idle();
    }

    private static ServerState.Resident resident(String name) {
        // The record always uses CER_NO, but the name can differ from the one passed to open; the
        // mismatch test relies on that.
        ServerState.Resident resident = ServerApp.server.state().addResident(CER_NO, name);
        resident.phone = PHONE;
        // The test reads this front picture back as the fileFront extra of the saved
        // certification.
        resident.frontPic = "ZnJvbnQ=";
        resident.backPic = "YmFjaw==";
        return resident;
    }

    private static TencentCertActivity open(String name) throws InterruptedException {
        // open passes the same name, ID number and phone that resident stores; the end-date test
        // checks that areaCode reaches the next screen.
        Intent intent = new Intent().putExtra("userName", name).putExtra("idCardNumber", CER_NO)
                .putExtra("phone", PHONE).putExtra("certType", "10").putExtra("areaCode", "410000")
                .putExtra("appId", SystemUtil.getSharedString("appTxId"));
        TencentCertActivity activity = Robolectric.buildActivity(TencentCertActivity.class, intent).setup().get();
        // the check takes three server calls: wait until the screen has answered or moved on
        for (int i = 0; i < 10 && !activity.isFinishing()
                && shadowOf(activity).peekNextStartedActivityForResult() == null; i++) {
            // The loop runs at most ten rounds. Using peek rather than get leaves the started
            // intent in place, so a test can still take it with getNextStartedActivityForResult.
            idle();
        }
        // If neither condition was met after ten rounds, the activity is returned anyway, and the
        // test's own asserts report the failure.
        return activity;
    }

    @Test
    public void faceCheckOfAPersonOnFileCertifiesAndSaves() throws Exception {
        configure("410000");
        resident(NAME);
        TencentCertActivity activity = open(NAME);
        // Result code 199 with the phone extra is what this suite treats as a successful
        // certification.
        assertEquals(199, shadowOf(activity).getResultCode());
        assertEquals(PHONE, shadowOf(activity).getResultIntent().getStringExtra("phone"));
        ServerState.RealCert cert = ServerApp.server.state().realCertOf(CER_NO);
        assertEquals("5", cert.authType);
        assertEquals("ZnJvbnQ=", cert.extra.get("fileFront"));
        // Once a certification succeeds, the server holds no face signatures.
        assertTrue(ServerApp.server.state().faceSignatures().isEmpty());
    }

    @Test
    public void endDateScreenSavesWithTheChosenValidity() throws Exception {
        configure("410000");
        // With show_cert_date on, the activity does not finish. It starts the end-date screen for
        // a result with request code 79.
        SystemUtil.setSharedBoolean("show_cert_date", true);
        resident(NAME);
        TencentCertActivity activity = open(NAME);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TencentCerEndDateActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(79, started.requestCode);
        assertEquals("410000", started.intent.getStringExtra("areaCode"));

        // Robolectric does not launch the started screen, so the test builds it from the captured
        // intent.
        TencentCerEndDateActivity endDate = Robolectric.buildActivity(TencentCerEndDateActivity.class, started.intent).setup().get();
        TextView date = endDate.findViewById(R.id.tv_end_data);
        // The first submit has no date, the second has a past date, and only the third has a
        // future date, so only the third submit saves.
        endDate.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择证件有效期截止日期", ShadowToast.getTextOfLatestToast());
        date.setText("2020.01.01");
        endDate.findViewById(R.id.btn_submit).performClick();
        assertEquals("证件已过有效期", ShadowToast.getTextOfLatestToast());
        date.setText("2036.06.30");
        endDate.findViewById(R.id.btn_submit).performClick();
        idle();
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(endDate).getResultCode());
        // The chosen date is saved without its dots, so 2036.06.30 becomes 20360630.
        assertEquals("20360630", ServerApp.server.state().realCertOf(CER_NO).validEndTime);
        // After the save, the shared frontPic setting is an empty string.
        assertEquals("", SystemUtil.getSharedString("frontPic"));

        // The test hands the end-date screen's result back to the certification screen by hand,
        // since Robolectric does not deliver it.
        shadowOf(activity).receiveResult(started.intent, shadowOf(endDate).getResultCode(), shadowOf(endDate).getResultIntent());
        assertEquals(199, shadowOf(activity).getResultCode());
        assertEquals(PHONE, shadowOf(activity).getResultIntent().getStringExtra("phone"));

        // leaving the end-date screen cancels the certification
        TencentCertActivity again = open(NAME);
        ShadowActivity.IntentForResult second = shadowOf(again).getNextStartedActivityForResult();
        TencentCerEndDateActivity left = Robolectric.buildActivity(TencentCerEndDateActivity.class, second.intent).setup().get();
        // The back key closes the end-date screen, and the result it leaves makes the
        // certification screen answer 197.
        left.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(again).receiveResult(second.intent, shadowOf(left).getResultCode(), shadowOf(left).getResultIntent());
        assertEquals(197, shadowOf(again).getResultCode());
    }

    @Test
    public void missingDataUnknownPersonOrOtherNameFail() throws Exception {
        configure("410000");
        // An empty name is rejected with code 198 before any request for the login signature
        // reaches the server.
        TencentCertActivity noName = open("");
        assertEquals(198, shadowOf(noName).getResultCode());
        assertEquals("认证信息不全", shadowOf(noName).getResultIntent().getStringExtra("msg"));
        assertTrue(ServerApp.server.requestsOf("/wechat/getTencentRealCertifyLoginSignature.action").isEmpty());

        // No resident is stored yet, so the same ID number is reported as not on file.
        TencentCertActivity unknown = open(NAME);
        assertEquals(198, shadowOf(unknown).getResultCode());
        assertEquals("身份证信息不存在", shadowOf(unknown).getResultIntent().getStringExtra("msg"));

        // the person read must be the one being certified, in the default area too
        resident("李四");
        // A resident with a different name under the same ID number fails the check, and no
        // certification is stored.
        TencentCertActivity other = open(NAME);
        assertEquals(198, shadowOf(other).getResultCode());
        assertEquals("认证失败，签名人信息与认证人信息不符合", shadowOf(other).getResultIntent().getStringExtra("msg"));
        assertNull(ServerApp.server.state().realCertOf(CER_NO));
    }
}
