/*
 * Each test builds UpLoadWebView with a scanned code in its "content" extra; the keys in that
 * string pick the flow: sxqm for a hand signature after an SMS check, paperNumber with name and
 * phone for a certificate application, uId with pId and bu for an application for a certified
 * holder, flag=bjca for the BJCA certificate, and smca for XinAn signing. Tests seed the test
 * server's state, fill in the dialogs the flow shows, and replay the results of the activities it
 * starts. They then check the server's request log, its recorded state and the latest toast.
 * QrCodeUtil's single instance is cleared before each test so nothing carries over between them.
 */
package com.obrilio.zsgs.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.fentador.qcdzhapp.HandPad;
import com.fentador.qcdzhapp.Dialogs;
import com.fentador.qcdzhapp.MainLooper;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.ServerApp;
import com.fentador.qcdzhapp.main.view.MainActivity;
import com.fentador.qcdzhapp.pdfsign.view.HandWriteActivity;
import com.fentador.qcdzhapp.sign.handsign.HandSignActivity;
import com.obrilio.zsgs.web.view.UpLoadWebView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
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

/** A scanned signing code as the scanner hands it to UpLoadWebView, which drives QrCodeUtil. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApp.class)
public class QrCodeSignTest {

    /**
     * One ID number shared by the seeded user, the real-name record and the signer, so every
     * lookup in a test meets the same person.
     */
    private static final String CERNO = "110101199003070011";

    /**
     * Lets pending main-looper work, such as server replies, run before the next check.
     */
    private static void idle() throws InterruptedException {
        MainLooper.idle(80);
    }

    /** Each test is a new start of the app, with a new QrCodeUtil (one per process). */
    @Before
    public void newProcess() throws Exception {
        // The static field is found by name; if it is renamed, getDeclaredField throws
        // NoSuchFieldException and every test here fails in setup.
        Field instance = QrCodeUtil.class.getDeclaredField("qrCodeUtil");
        instance.setAccessible(true);
        // Setting a static field through reflection takes null as the target object; the value
        // null drops the old instance.
        instance.set(null, null);
    }

    /**
     * The code string goes in the same "content" extra the scanner fills, and idle() lets the
     * first server calls and dialogs of the flow appear before the test looks at them.
     */
    private static UpLoadWebView scanned(String content) throws InterruptedException {
        UpLoadWebView activity = Robolectric.buildActivity(UpLoadWebView.class,
                new Intent().putExtra("content", content)).setup().get();
        idle();
        return activity;
    }


    @Test
    public void handSignCodeChecksTheSignersSmsThenTheWrittenSignatureReachesTheServer() throws Exception {
        ServerApp.server.addUser("wangwu", "Abc12345", "13800000003", CERNO, "王五");
        // certified by bank card in the app (smrzbc saved it)
        ServerApp.server.state().addRealCert(CERNO, "王五", "10", "13800000003", "2", "");
        ServerApp.server.addBusiness("wangwu", "B700", "02", "测试有限公司", "02");
        ServerApp.server.state().setPdf("B700", null);
        // The signer record is kept so its signed flag can be checked after the upload.
        ServerState.Signer signer = ServerApp.server.state().addSigner("B700", "王五", CERNO, "13800000003", 1);
        // A hand-sign code for business B700 and the signer's ID number.
        UpLoadWebView activity = scanned("sxqm=1&area=410000&cerNo=" + CERNO + "&userName=王五&busiId=B700&signInfoType=0&pdfFlag=sqs&pdfVersion=0");

        // the signer's real-name record gives the phone the SMS code goes to
        assertEquals(CERNO, ServerApp.server.requestsOf("smrzcx").get(0).params.get("paperNumber"));
        // The SMS code dialog the flow shows once the phone is known.
        AlertDialog codeDialog = Dialogs.latestAlert();
        assertNotNull(codeDialog);
        ((EditText) codeDialog.findViewById(R.id.et_num)).setText(ServerApp.server.lastSmsCode("13800000003"));
        codeDialog.findViewById(R.id.btn_submit).performClick();
        idle();

        // Robolectric only records the start; the intent is replayed below into a real
        // HandSignActivity.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(HandSignActivity.class.getName(), started.intent.getComponent().getClassName());
        // The "qrCode" flag travels in the intent and comes back in the upload request.
        assertEquals("qrCode", started.intent.getStringExtra("signFromFlag"));
        HandSignActivity hand = Robolectric.buildActivity(HandSignActivity.class, started.intent).setup().get();
        // HandPad.stroke is called so the pad holds a drawn signature before submitting.
        HandPad.stroke(hand);
        hand.findViewById(R.id.btn_submit).performClick();
        idle();
        // The server marks the signer as signed when the upload arrives.
        assertTrue(signer.signed);
        assertEquals("qrCode", ServerApp.server.requestsOf("/wechat/uploadPdf.action").get(0).params.get("signFromFlag"));

        // Hands HandSignActivity's result to UpLoadWebView, whose result handling shows the
        // success toast and finishes the activity.
        shadowOf(activity).receiveResult(started.intent, shadowOf(hand).getResultCode(), shadowOf(hand).getResultIntent());
        idle();
        assertEquals("签名成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void handSignCodeWithAnEmptySmsCodeSendsNoCheckToTheServer() throws Exception {
        ServerApp.server.addUser("wangwu", "Abc12345", "13800000003", CERNO, "王五");
        ServerApp.server.state().addRealCert(CERNO, "王五", "10", "13800000003", "2", "");
        ServerApp.server.addBusiness("wangwu", "B701", "02", "测试有限公司", "02");
        ServerApp.server.state().setPdf("B701", null);
        ServerApp.server.state().addSigner("B701", "王五", CERNO, "13800000003", 1);
        scanned("sxqm=1&area=410000&cerNo=" + CERNO + "&userName=王五&busiId=B701&signInfoType=0&pdfFlag=sqs&pdfVersion=0");

        // Submits with the code field left empty.
        Dialogs.latestAlert().findViewById(R.id.btn_submit).performClick();
        idle();
        // An empty code is refused on the device, so no qmdxjy request reaches the server.
        assertTrue(ServerApp.server.requestsOf("qmdxjy").isEmpty());
        assertEquals("验证码为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void certificateCodeAppliesForAXinAnCertificateWithMatchingPins() throws Exception {
        // A certificate application code carrying the holder's ID number, name, phone and area.
        UpLoadWebView activity = scanned("paperNumber=" + CERNO + "&name=王五&phone=13800000003&area=410000");
        AlertDialog pinDialog = Dialogs.latestAlert();
        ((EditText) pinDialog.findViewById(R.id.et_pin1)).setText("123456");
        ((EditText) pinDialog.findViewById(R.id.et_pin2)).setText("654321");
        // No idle() is needed before the toast check: the PIN mismatch is caught at once on the
        // device.
        pinDialog.findViewById(R.id.btn_submit).performClick();
        assertEquals("对不起，您两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

        ((EditText) pinDialog.findViewById(R.id.et_pin2)).setText("123456");
        pinDialog.findViewById(R.id.btn_submit).performClick();
        idle();
        assertEquals("证书申请成功！", ShadowToast.getTextOfLatestToast());
        // The server records the application for this ID number as "1".
        assertEquals("1", ServerApp.server.state().caApplication(CERNO));
        // After applying, the flow opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void xinAnApplicationCodeAppliesForTheCertifiedHolderOfItsIdNumber() throws Exception {
        // The holder's real-name record, which the lookup below finds by ID number.
        ServerApp.server.state().addRealCert(CERNO, "王五", "10", "13800000003", "2", "");
        // bu points at the test server, so the follow-up call after applying reaches it.
        scanned("uId=U900&pId=" + CERNO + "&bu=" + ServerApp.server.url() + "/login/realNameAuthUpdate.action");
        // The holder is looked up through zqtsqzs by the pId value.
        assertEquals(CERNO, ServerApp.server.requestsOf("zqtsqzs").get(0).params.get("idNumber"));
        AlertDialog pinDialog = Dialogs.latestAlert();
        // The dialog is filled with the name from the real-name record.
        assertEquals("王五", ((TextView) pinDialog.findViewById(R.id.tv_name)).getText().toString());
        ((EditText) pinDialog.findViewById(R.id.et_pin1)).setText("123456");
        ((EditText) pinDialog.findViewById(R.id.et_pin2)).setText("123456");
        pinDialog.findViewById(R.id.btn_submit).performClick();
        idle();
        assertEquals("证书申请成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("1", ServerApp.server.state().caApplication(CERNO));
        // The server records that U900 was told of the application.
        assertTrue(ServerApp.server.state().caApplicationNoticed("U900"));

        // the next application in this run is an ordinary one: reported to the app's server, no notice
        scanned("paperNumber=110101199003078888&name=赵六&phone=13800000004&area=410000");
        AlertDialog next = Dialogs.latestAlert();
        ((EditText) next.findViewById(R.id.et_pin1)).setText("123456");
        ((EditText) next.findViewById(R.id.et_pin2)).setText("123456");
        next.findViewById(R.id.btn_submit).performClick();
        idle();
        assertEquals("1", ServerApp.server.state().caApplication("110101199003078888"));
        // Only one realCertifyCheck request in total: the ordinary application sent it, the uId
        // application before it did not.
        assertEquals(1, ServerApp.server.requestsOf("/wechat/realCertifyCheck.action").size());

        // an ID number with no real-name record applies for nothing
        UpLoadWebView unknown = scanned("uId=U901&pId=110101199003079999&bu=" + ServerApp.server.url());
        assertEquals("未查到实名认证信息", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(unknown).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bjcaCodeRegistersTheCertificateOnceAndFindsItBackAfter() throws Exception {
        // The same code string is scanned three times to walk through the first application, the
        // recovery and the cancel.
        String code = "flag=bjca&userName=王五&cerNo=" + CERNO + "&phone=13800000003&area=410000";
        UpLoadWebView first = scanned(code);
        // The first scan applies through getBeiJinCA with the ID number as paperNumber.
        assertEquals(CERNO, ServerApp.server.requestsOf("getBeiJinCA").get(0).params.get("paperNumber"));
        assertEquals("证书申请成功，请刷新二维码后再进行扫码签名操作", Dialogs.latestText());
        // Pressing OK on the success dialog finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(first.isFinishing());

        // applied before: found back on this device once the mobile is confirmed
        UpLoadWebView second = scanned(code);
        // A second scan of the same code finds the earlier application and offers recovery.
        assertEquals("您已经申请过证书，是否马上找回？", Dialogs.latestText());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        idle();
        // Recovery sends xgsjhm_bj with the holder's phone as mobile.
        assertEquals("13800000003", ServerApp.server.requestsOf("xgsjhm_bj").get(0).params.get("mobile"));
        assertEquals("证书找回成功，请刷新二维码后再进行扫码签名操作", Dialogs.latestText());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(second.isFinishing());

        // A third scan, this time cancelling the recovery.
        scanned(code);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertEquals("用户取消找回", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bjcaCodeWithDataIsSignedWithTheCertificateTheCloudRecordsOnThisDevice() throws Exception {
        // A certificate is registered on this device and the server records the device for that
        // msspId, so the signing flow finds it.
        Context app = RuntimeEnvironment.getApplication();
        String msspId = SignetStore.register(app, ServerApp.server.state().newBjcaCode("王五", CERNO, "13800000003"));
        ServerApp.server.state().addBjcaDevice(msspId, SignetStore.deviceId(app), "2026-01-02 10:00:00");
        scanned("flag=bjca&userName=王五&cerNo=" + CERNO + "&busiId=B900&data=D900&area=410000");
        // Signing takes several server round trips, so the looper is drained up to five more times
        // until any toast appears.
        for (int i = 0; i < 5 && ShadowToast.getTextOfLatestToast() == null; i++) idle();
        // The device's msspId is what the flow checks with the server.
        assertEquals(msspId, ServerApp.server.requestsOf("checkBjca").get(0).params.get("msspId"));
        assertEquals("签名成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bjcaCodeWithoutACertificateAppliesWithNoSmsWithinAThirtyDayFreePeriod() throws Exception {
        // certified just now, with no certificate on this device
        ServerApp.server.state().addRealCert(CERNO, "王五", "10", "13800000003", "2", "");
        // The free period is set in shared preferences, where the flow reads it; 43200 minutes is
        // 30 × 24 × 60.
        SystemUtil.setSharedString("validate_time", "30");
        // the free period is given in minutes: 30 days
        SystemUtil.setSharedString("sms_verification_time", "43200");
        scanned("flag=bjca&userName=王五&cerNo=" + CERNO + "&busiId=B901&data=D901&area=410000");
        // Drains the looper up to five times until the application request arrives.
        for (int i = 0; i < 5 && ServerApp.server.requestsOf("getBeiJinCA").isEmpty(); i++) idle();
        // No SMS was sent: the fresh certification falls within the free period.
        assertTrue(ServerApp.server.state().smsOutbox().isEmpty());
        assertEquals(CERNO, ServerApp.server.requestsOf("getBeiJinCA").get(0).params.get("paperNumber"));
    }

    @Test
    public void xinAnCodeAppliesTheMissingCertificateThenTheSignatureOfTheServicesHashIsTaken() throws Exception {
        // realNameTime is set to now, so the holder counts as certified just now.
        ServerApp.server.addUser("wangwu", "Abc12345", "13800000003", CERNO, "王五").extra.put("realNameTime",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        SystemUtil.setSharedString("validate_time", "30");
        // XinAn signing calls go to the test server's /xinan path.
        SystemUtil.setSharedString("xinAn_newSign_url", ServerApp.server.url() + "/xinan");
        // this code signs with the new XinAn client only
        SystemUtil.setSharedBoolean("newXinAn", true);
        // An smca code for business B800 whose id H800 is later sent as cert_id.
        UpLoadWebView activity = scanned("smca=1&userName=王五&cerNo=" + CERNO + "&busiId=B800&id=H800&area=410000&signInfoType=0");

        // no certificate on the device: one is applied for with its PIN, then signing goes on
        AlertDialog pinDialog = Dialogs.latestAlert();
        ((EditText) pinDialog.findViewById(R.id.et_pin1)).setText("123456");
        ((EditText) pinDialog.findViewById(R.id.et_pin2)).setText("123456");
        // Submitting matching PINs applies for the certificate before signing continues.
        pinDialog.findViewById(R.id.btn_submit).performClick();
        idle();
        // the configuration asks for a hand-written signature picture
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The hand-written picture is drawn in HandWriteActivity, replayed here from the recorded
        // intent.
        assertEquals(HandWriteActivity.class.getName(), started.intent.getComponent().getClassName());
        HandWriteActivity hand = Robolectric.buildActivity(HandWriteActivity.class, started.intent).setup().get();
        HandPad.stroke(hand);
        hand.findViewById(R.id.btn_save).performClick();
        // Returns the drawn picture to UpLoadWebView, which continues the signing with it.
        shadowOf(activity).receiveResult(started.intent, shadowOf(hand).getResultCode(), shadowOf(hand).getResultIntent());
        idle();
        // The picture and certificate go to recCertAndPicOrSign with the code's id as cert_id.
        assertEquals("H800", ServerApp.server.requestsOf("/xinan/recCertAndPicOrSign").get(0).params.get("cert_id"));
        // The signature is taken only after delayed work runs, so the looper clock is moved on two
        // seconds at a time, at most three times (six seconds), until the server's record for H800
        // holds one.
        for (int i = 0; i < 3 && ServerApp.server.state().xinAnSigning("H800", false).get("signature") == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            idle();
        }
        assertNotNull(ServerApp.server.state().xinAnSigning("H800", false).get("signature"));
        assertEquals("签名成功", ShadowToast.getTextOfLatestToast());
        // Once signed, the flow returns to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

}
