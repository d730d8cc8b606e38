/*
 * Checks which certification screen registration opens for a given appSmrzfs value from the
 * server. configure() makes the server answer with that value and reloads the app's configuration
 * until cert_way in shared preferences matches. register() then fills RegisterActivity, using the
 * SMS code the server sent, and presses the certification button. In these tests a single method
 * ("1", "4", "5") starts its screen directly, two methods ("35") show a question and then a
 * picker, and an empty value opens the error page.
 */
package com.obrilio.zsgs.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.fentador.qcdzhapp.MainLooper;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.ServerApp;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.certification.bank.BankCertActivity;
import com.fentador.qcdzhapp.certification.silent.SilentLiveStartActivity;
import com.fentador.qcdzhapp.certification.srrz.SrrzActivity;
import com.fentador.qcdzhapp.certification.view.PoliceCertActivity;
import com.fentador.qcdzhapp.config.GsConfig;
import com.obrilio.zsgs.regist.view.RegisterActivity;
import com.obrilio.zsgs.web.view.UpLoadWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The choice of real-name certification (cert_way from the server's appSmrzfs) on registration. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApp.class)
public class RealCertChooserTest {

    /**
     * The registrant's phone, to which the SMS code is sent and from which it is read back.
     */
    private static final String PHONE = "13800000011";
    private static final String CER_NO = "110101199003071233";

    private static void idle() throws InterruptedException {
        MainLooper.idle(60);
    }

    /** Loads the server's configuration the way the app does, so cert_way comes from appSmrzfs. */
    private static void configure(String appSmrzfs) throws InterruptedException {
        // The server must hold the value before initConfig asks for it.
        ServerApp.server.setConfig("appSmrzfs", appSmrzfs);
        // the start-up configuration call may land after this one: load again until it holds
        for (int i = 0; i < 5 && !appSmrzfs.equals(SystemUtil.getSharedString("cert_way")); i++) {
            // The login type passed to success is not needed here; only the stored cert_way
            // matters.
            CommonUtil.getInstance().initConfig(new MessageCallback<Integer, String>() {
                @Override
                public void success(Integer loginType) {
                }

                @Override
                public void fail(String msg) {
                    // A failed configuration load fails the test with the server's message.
                    throw new AssertionError(msg);
                }
            });
            idle();
        }
        // Fails here if five loads never brought the value into shared preferences.
        assertEquals(appSmrzfs, SystemUtil.getSharedString("cert_way"));
    }

    /** Fills the registration form with a received SMS code and asks for certification. */
    private static RegisterActivity register() throws InterruptedException {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        idle();
        ((EditText) activity.findViewById(R.id.et_phone)).setText(PHONE);
        // Asks the server for an SMS code, so lastSmsCode has one to return below.
        activity.findViewById(R.id.btn_msg).performClick();
        idle();
        ((EditText) activity.findViewById(R.id.et_name)).setText("张三");
        ((EditText) activity.findViewById(R.id.et_card)).setText(CER_NO);
        ((EditText) activity.findViewById(R.id.et_ver)).setText(ServerApp.server.lastSmsCode(PHONE));
        // Runs the certification choice for the filled-in registrant.
        activity.findViewById(R.id.btn_checkReal).performClick();
        idle();
        return activity;
    }

    @Test
    public void oneConfiguredMethodStartsDirectlyWithTheRegistrantsData() throws Exception {
        // Bank card only.
        configure("1");
        RegisterActivity activity = register();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BankCertActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("张三", started.getStringExtra("userName"));
        assertEquals(CER_NO, started.getStringExtra("idCardNumber"));
        assertEquals(PHONE, started.getStringExtra("phone"));
        // The area code handed to the bank screen is 410000 here.
        assertEquals("410000", started.getStringExtra("areaCode"));
    }

    @Test
    public void onlyRealPersonMethodInItsAreaStartsTheRealPersonCheckWithItsPassword() throws Exception {
        // GsConfig.AREA is static and is restored in finally so the change does not leak into
        // later tests.
        String area = GsConfig.AREA;
        // real-person verification is offered in areas 001 and 450100 only
        GsConfig.AREA = "450100";
        try {
            // The nnpwd value reaches SrrzActivity as its "password" extra.
            ServerApp.server.setConfig("nnpwd", "nn-pass");
            configure("4");
            Intent started = shadowOf(register()).getNextStartedActivity();
            assertEquals(SrrzActivity.class.getName(), started.getComponent().getClassName());
            assertEquals("nn-pass", started.getStringExtra("password"));
            assertEquals(CER_NO, started.getStringExtra("idCardNumber"));
        } finally {
            GsConfig.AREA = area;
        }
    }

    @Test
    public void severalMethodsOfferAPickerAndNoneOpensTheErrorPage() throws Exception {
        // Two methods configured, so a choice is offered.
        configure("35");
        RegisterActivity activity = register();
        AlertDialog ask = null;
        // Keeps the last AlertDialog shown, which is the question before the picker.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) ask = (AlertDialog) dialog;
        }
        assertNotNull(ask);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The picker dialog's view is a NumberPicker listing the configured methods.
        NumberPicker wheel = (NumberPicker) shadowOf(picker).getView();
        assertEquals("国家政务认证", wheel.getDisplayedValues()[0]);
        assertEquals("公安认证", wheel.getDisplayedValues()[1]);
        // Picking the second entry opens PoliceCertActivity.
        wheel.setValue(1);
        picker.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(PoliceCertActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // One method again, so no picker: the silent liveness screen starts directly.
        configure("5");
        RegisterActivity again = register();
        Intent silent = shadowOf(again).getNextStartedActivity();
        assertEquals(SilentLiveStartActivity.class.getName(), silent.getComponent().getClassName());

        // An empty value offers no method, and the error page carries a message about the failed
        // lookup of methods.
        configure("");
        RegisterActivity none = register();
        Intent error = shadowOf(none).getNextStartedActivity();
        assertEquals(UpLoadWebView.class.getName(), error.getComponent().getClassName());
        assertTrue(error.getStringExtra("error").contains("认证方式失败"));
    }
}
