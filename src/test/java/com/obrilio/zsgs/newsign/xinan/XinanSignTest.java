/*
 * Drives XinAn signing from the web page. UpLoadWebView, given a content query with sign request
 * M900 and sign way 4, starts XinanSignActivity for a result, and a certificate for the signer is
 * installed through XinAnUtil. The signing screen is then built from that intent, and its sign
 * button leads to WriteSignPicActivity for a drawn picture. The pad's result is handed back to the
 * signing screen. The tests then check the signer's flag, the PDF held by ServerApp.server and the
 * result codes, once straight through and once with the signing screen recreated while the pad is
 * open.
 */
package com.obrilio.zsgs.newsign.xinan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.fentador.qcdzhapp.HandPad;
import com.fentador.qcdzhapp.MainLooper;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.ServerApp;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.utils.XinAnUtil;
import com.obrilio.zsgs.web.view.UpLoadWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.ServerState;

/** The web page's XinAn signing of a sign request (sendMsgId, sign way 4) through the new signing screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApp.class)
public class XinanSignTest {

    private static final String CERNO = "110101199003070011";

    private static void idle() throws InterruptedException {
        MainLooper.idle(80);
    }

    /** Sign request M900 of business B900 for 王五, whose real-name check is on record. */
    private static ServerState.Signer signRequest() {
        ServerApp.server.addUser("wangwu", "Abc12345", "13800000003", CERNO, "王五")
                .extra.put("realNameTime", "2026-01-02 10:00:00");
        ServerApp.server.addBusiness("wangwu", "B900", "02", "测试有限公司", "02");
        ServerState st = ServerApp.server.state();
        st.setPdf("B900", null);
        ServerState.Signer signer = st.addSigner("B900", "王五", CERNO, "13800000003", 1);
        signer.sendMsgId = "M900";
        // The permissions are granted on the application's shadow before any screen starts, so
        // later permission checks find them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return signer;
    }

    private static void certificateOnThePhone(UpLoadWebView web) {
        // Both callbacks ignore the outcome. The first test instead checks that the sign button is
        // enabled once the signing screen is built.
        XinAnUtil.getInstance().applyCerNoPage(web, "王五", CERNO, "13800000003", "123456", new MessageCallback<String, String>() {
            @Override
            public void success(String value) {
            }

            @Override
            public void fail(String value) {
            }
        });
    }

    @Test
    public void signerWithACertificateSignsThePdfByHandPictureAndTheServerTakesIt() throws Exception {
        ServerState.Signer signer = signRequest();
        ServerState st = ServerApp.server.state();
        // The unsigned PDF's length is kept so the end of the test can show that signing made the
        // PDF longer.
        int unsignedLength = st.pdf("B900").length;

        // the web page's sign call, as WebViewActivity hands it on
        UpLoadWebView web = Robolectric.buildActivity(UpLoadWebView.class, new Intent()
                .putExtra("content", "sendMsgId=M900&signWay=4&pdfSign=native&AreaCodePT=410000")).setup().get();
        idle();
        ShadowActivity.IntentForResult started = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(XinanSignActivity.class.getName(), started.intent.getComponent().getClassName());

        // the device holds the signer's certificate already
        certificateOnThePhone(web);
        XinanSignActivity sign = Robolectric.buildActivity(XinanSignActivity.class, started.intent).setup().get();
        idle();
        assertTrue(sign.findViewById(R.id.btn_sign).isEnabled());
        sign.findViewById(R.id.btn_sign).performClick();
        idle();

        // the configuration asks for a hand-written picture
        ShadowActivity.IntentForResult write = shadowOf(sign).getNextStartedActivityForResult();
        assertEquals(WriteSignPicActivity.class.getName(), write.intent.getComponent().getClassName());
        WriteSignPicActivity pad = Robolectric.buildActivity(WriteSignPicActivity.class, write.intent).setup().get();
        // After a stroke on the pad and a save, the pad's own result code and intent are handed to
        // the signing screen, so it receives exactly what the pad set.
        HandPad.stroke(pad);
        pad.findViewById(R.id.btn_save).performClick();
        shadowOf(sign).receiveResult(write.intent, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        idle();

        assertTrue(signer.signed);
        assertTrue(st.pdf("B900").length > unsignedLength);
        assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
        // The signing screen's OK is passed back to the web page, which then shows the success
        // toast checked next.
        shadowOf(web).receiveResult(started.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals("签名成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void screenRecreatedWhileTheSignatureIsDrawnStillSignsWithThePicture() throws Exception {
        ServerState.Signer signer = signRequest();
        UpLoadWebView web = Robolectric.buildActivity(UpLoadWebView.class, new Intent()
                .putExtra("content", "sendMsgId=M900&signWay=4&pdfSign=native&AreaCodePT=410000")).setup().get();
        idle();
        Intent started = shadowOf(web).getNextStartedActivityForResult().intent;
        certificateOnThePhone(web);
        // The controller is kept, not just the activity, because recreate needs it. After
        // recreate, sign.get() returns the new instance.
        ActivityController<XinanSignActivity> sign = Robolectric.buildActivity(XinanSignActivity.class, started).setup();
        idle();
        sign.get().findViewById(R.id.btn_sign).performClick();
        idle();
        // The pad's intent is taken from the first instance before it is recreated, and the pad is
        // built from it afterwards.
        Intent write = shadowOf(sign.get()).getNextStartedActivityForResult().intent;

        // the signing screen is made again (e.g. the phone turned) while the signature is drawn
        sign.recreate();
        idle();
        WriteSignPicActivity pad = Robolectric.buildActivity(WriteSignPicActivity.class, write).setup().get();
        HandPad.stroke(pad);
        pad.findViewById(R.id.btn_save).performClick();
        // The result goes straight to the new instance through callOnActivityResult with request
        // code 888. This shows that an instance which did not start the pad still signs with the
        // returned picture.
        shadowOf(sign.get()).callOnActivityResult(888, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        idle();

        assertTrue(signer.signed);
        assertEquals(Activity.RESULT_OK, shadowOf(sign.get()).getResultCode());
    }
}
