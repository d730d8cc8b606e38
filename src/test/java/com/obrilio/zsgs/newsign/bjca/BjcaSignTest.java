/*
 * Drives BJCA signing from the web page. UpLoadWebView gets a content query naming sign request
 * M910 and sign way 8, and must start BjcaSignActivity for a result. That intent then builds the
 * signing screen, whose sign button is pressed. The three tests vary what ServerApp.server and the
 * device's certificate store hold beforehand, then read back the recorded requests, the signer's
 * signed flag and the screen's result code. Waits are loops of at most three idle rounds that stop
 * early once the expected dialog or finishing state shows.
 */
package com.obrilio.zsgs.newsign.bjca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fentador.qcdzhapp.MainLooper;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.ServerApp;
import com.fentador.qcdzhapp.certification.bank.BankCertActivity;
import com.obrilio.zsgs.utils.SystemUtil;
import com.obrilio.zsgs.web.view.UpLoadWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.org.bjca.signet.component.core.SignetStore;
import server.ServerState;

/** The web page's BJCA signing of a sign request (sendMsgId, sign way 8) through the new signing screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApp.class)
public class BjcaSignTest {

    private static final String CERNO = "110101199003070011";

    /**
     * Every wait in this class goes through this one helper, so the argument passed to
     * MainLooper.idle is set in one place.
     */
    private static void idle() throws InterruptedException {
        MainLooper.idle(80);
    }

    /** Sign request M910 of business B910 for 王五, opened from the web page as the program does. */
    private static BjcaSignActivity open(ServerState.Signer[] signer) throws InterruptedException {
        ServerApp.server.addBusiness("wangwu", "B910", "02", "测试有限公司", "02");
        ServerState st = ServerApp.server.state();
        st.setPdf("B910", null);
        // The signer is handed back through the one-element array because the method's return
        // value is already the signing screen. Its sendMsgId is set to the same value the content
        // query below carries.
        signer[0] = st.addSigner("B910", "王五", CERNO, "13800000003", 1);
        signer[0].sendMsgId = "M910";
        UpLoadWebView web = Robolectric.buildActivity(UpLoadWebView.class, new Intent()
                .putExtra("content", "sendMsgId=M910&signWay=8&pdfSign=native&AreaCodePT=410000")).setup().get();
        idle();
        ShadowActivity.IntentForResult started = shadowOf(web).getNextStartedActivityForResult();
        // With signWay=8 in the query the web page must start the BJCA screen; the sign button is
        // pressed right after setup, so every caller starts from that press.
        assertEquals(BjcaSignActivity.class.getName(), started.intent.getComponent().getClassName());
        BjcaSignActivity sign = Robolectric.buildActivity(BjcaSignActivity.class, started.intent).setup().get();
        idle();
        sign.findViewById(R.id.btn_sign).performClick();
        return sign;
    }

    @Test
    public void signerWithoutACertificateIsCertifiedRegisteredAndSignsInTheCloud() throws Exception {
        // The shared cert_way value is put in place before open, so it is already stored when the
        // signing screen is built.
        SystemUtil.setSharedString("cert_way", "1");
        ServerState.Signer[] signer = new ServerState.Signer[1];
        BjcaSignActivity sign = open(signer);
        // the device's certificates are read after two seconds; none is the signer's
        for (int i = 0; i < 3 && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) == null; i++) idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        idle();

        // real-name certification (bank card, tested on its own) passes with the signer's phone
        ShadowActivity.IntentForResult auth = shadowOf(sign).getNextStartedActivityForResult();
        assertEquals(BankCertActivity.class.getName(), auth.intent.getComponent().getClassName());
        // The certification answers with code 199 and the signer's phone. After that the screen
        // registers the signer and signs, and it may take up to three more idle rounds to finish.
        shadowOf(sign).receiveResult(auth.intent, 199, new Intent().putExtra("phone", "13800000003"));
        for (int i = 0; i < 3 && !sign.isFinishing(); i++) idle();

        // Registration is shown by the recorded addUserForBjca request carrying the signer's ID
        // number as paperNumber.
        assertEquals(CERNO, ServerApp.server.requestsOf("/addUserForBjca.action").get(0).params.get("paperNumber"));
        assertTrue(signer[0].signed);
        assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
    }

    @Test
    public void certificateOnThisDeviceSignsWhenTheCloudsLatestDeviceIsThisOne() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A certificate is registered in the device store for the signer, and the cloud then lists
        // two devices for it. The one added second, with the later time, is this device's id,
        // which makes this device the latest.
        String msspId = SignetStore.register(app, ServerApp.server.state().newBjcaCode("王五", CERNO, "13800000003"));
        ServerApp.server.state().addBjcaDevice(msspId, "another-phone", "2026-01-02 10:00:00");
        ServerApp.server.state().addBjcaDevice(msspId, SignetStore.deviceId(app), "2026-03-04 10:00:00");
        ServerState.Signer[] signer = new ServerState.Signer[1];
        BjcaSignActivity sign = open(signer);
        for (int i = 0; i < 3 && !sign.isFinishing(); i++) idle();

        assertEquals(msspId, ServerApp.server.requestsOf("/queryMssgUserMobile.action").get(0).params.get("msspId"));
        // With the device's own certificate in use no addUserForBjca request is sent; the only
        // cloud lookup asserted is the one by msspId.
        assertTrue(ServerApp.server.requestsOf("/addUserForBjca.action").isEmpty());
        assertTrue(signer[0].signed);
        assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
    }

    @Test
    public void saveRefusedBecauseThePdfChangedMeanwhileIsNotReportedAsSigned() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String msspId = SignetStore.register(app, ServerApp.server.state().newBjcaCode("王五", CERNO, "13800000003"));
        ServerApp.server.state().addBjcaDevice(msspId, SignetStore.deviceId(app), "2026-03-04 10:00:00");
        ServerState.Signer[] signer = new ServerState.Signer[1];
        BjcaSignActivity sign = open(signer);
        // another signature went into the PDF after this screen read its version
        ServerApp.server.state().findBusiness("B910").extra.put("pdfVersion", "9");
        for (int i = 0; i < 3 && !sign.isFinishing(); i++) idle();

        // Exactly one save request is made, so the refusal is not retried on its own.
        assertEquals(1, ServerApp.server.requestsOf("/bjcaSignSave.action").size());
        assertFalse(signer[0].signed);
        // the server's reason is shown and the screen stays open for another try
        assertEquals("文件已更新，请重新签名", ShadowToast.getTextOfLatestToast());
        assertFalse(sign.isFinishing());
        assertTrue(sign.findViewById(R.id.btn_sign).isEnabled());
    }
}
