package com.obrilio.zsgs.newsign.bjca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import server.ServerState;

/** The web page's BJCA signing of a sign request (sendMsgId, sign way 8) through the new signing screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApp.class)
public class BjcaSignTest {

    private static final String CERNO = "110101199003070011";

    private static void idle() throws InterruptedException {
        MainLooper.idle(80);
    }

    @Test
    public void signerWithoutACertificateIsCertifiedRegisteredAndSignsInTheCloud() throws Exception {
        ServerApp.server.addBusiness("wangwu", "B910", "02", "测试有限公司", "02");
        ServerState st = ServerApp.server.state();
        st.setPdf("B910", null);
        ServerState.Signer signer = st.addSigner("B910", "王五", CERNO, "13800000003", 1);
        signer.sendMsgId = "M910";
        SystemUtil.setSharedString("cert_way", "1");

        UpLoadWebView web = Robolectric.buildActivity(UpLoadWebView.class, new Intent()
                .putExtra("content", "sendMsgId=M910&signWay=8&pdfSign=native&AreaCodePT=410000")).setup().get();
        idle();
        ShadowActivity.IntentForResult started = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(BjcaSignActivity.class.getName(), started.intent.getComponent().getClassName());
        BjcaSignActivity sign = Robolectric.buildActivity(BjcaSignActivity.class, started.intent).setup().get();
        idle();
        sign.findViewById(R.id.btn_sign).performClick();
        // the device's certificates are read after two seconds; none is the signer's
        for (int i = 0; i < 3 && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) == null; i++) idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        idle();

        // real-name certification (bank card, tested on its own) passes with the signer's phone
        ShadowActivity.IntentForResult auth = shadowOf(sign).getNextStartedActivityForResult();
        assertEquals(BankCertActivity.class.getName(), auth.intent.getComponent().getClassName());
        shadowOf(sign).receiveResult(auth.intent, 199, new Intent().putExtra("phone", "13800000003"));
        for (int i = 0; i < 3 && !sign.isFinishing(); i++) idle();

        assertEquals(CERNO, ServerApp.server.requestsOf("/addUserForBjca.action").get(0).params.get("paperNumber"));
        assertTrue(signer.signed);
        assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
    }
}
