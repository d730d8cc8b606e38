/*
 * Robolectric tests that drive SignListActivity against the in-process fake server in
 * ServerApp.server. Each one seeds a two-signer business, opens the list, taps a row's buttons,
 * and then checks the requests the server recorded, the dialogs, the toasts and the intents that
 * were started. business() must run before open(), because the activity loads its rows and the
 * token while it is being set up. Every tap idles the main looper so queued server replies are
 * handled before the assertions read them. The XinAn tests also build MobileSignAty from the
 * intent the list started and pass its result back to the list.
 */
package com.fentador.qcdzhapp.pdfsign.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ccit.www.mobileshieldsdk.ShieldSDK;
import com.ccit.www.mobileshieldsdk.sdkresultvo.User;
import com.fentador.qcdzhapp.Dialogs;
import com.fentador.qcdzhapp.MainLooper;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.ServerApp;
import com.fentador.qcdzhapp.certification.bank.BankCertActivity;
import com.fentador.qcdzhapp.certification.view.PoliceCertActivity;
import com.fentador.qcdzhapp.old.MobileSignAty;
import com.fentador.qcdzhapp.sign.handsign.HandSignActivity;
import com.fentador.qcdzhapp.weigt.LoadingDialog;
import com.obrilio.zsgs.bean.Constant;
import com.obrilio.zsgs.utils.CommonUtil;
import com.obrilio.zsgs.utils.SystemUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import cn.org.bjca.signet.component.core.SignetStore;
import server.ServerState;

/** The signer list the preview's sign button opens: signing in order, sign ways, sharing a sign link. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApp.class)
public class SignListTest {

    /**
     * ID numbers of the two seeded signers; the tests compare them with the cerNo, paperNumber and
     * baseId values in recorded requests and intent extras.
     */
    private static final String FIRST_CERNO = "110101199003070011";
    private static final String SECOND_CERNO = "110101199003070022";

    /**
     * Runs queued main-looper work by passing 80 to MainLooper.idle; open() and tap() both end
     * with it, so callbacks from the fake server land before any assertion.
     */
    private static void idle() throws InterruptedException {
        MainLooper.idle(80);
    }

    /** Business B200 with signers 王五 (first, real-name certified) and 赵六 (second). */
    private static ServerState.Signer[] business() {
        // The first signer's account gets a realNameTime entry; the XinAn and BJCA tests later
        // overwrite it with the current time in the same format.
        ServerApp.server.addUser("wangwu", "Abc12345", "13800000003", FIRST_CERNO, "王五")
                .extra.put("realNameTime", "2026-01-02 10:00:00");
        ServerApp.server.addBusiness("wangwu", "B200", "02", "测试有限公司", "02");
        ServerState st = ServerApp.server.state();
        // Gives the business a stored PDF before any signer is added; pdf("B200") later returns
        // its bytes, and the XinAn test compares lengths against it.
        st.setPdf("B200", null);
        // The last argument is the sign order, 1 then 2, so row 1 is refused while the first
        // signer is unsigned. The page and x0/y0 values are the place that the hand-sign intent
        // and the upload are expected to carry.
        ServerState.Signer first = st.addSigner("B200", "王五", FIRST_CERNO, "13800000003", 1);
        first.page = 2;
        first.x0 = "120.5";
        first.y0 = "300";
        ServerState.Signer second = st.addSigner("B200", "赵六", SECOND_CERNO, "13800000004", 2);
        // Stores a token issued for the business owner's account in shared preferences, where the
        // activity's requests pick it up.
        SystemUtil.setSharedString("token", ServerApp.server.issueToken("wangwu"));
        return new ServerState.Signer[]{first, second};
    }

    /**
     * The same extras the preview's sign button passes; pdfUrl points at the fake server's preview
     * action for B200.
     */
    private static SignListActivity open() throws InterruptedException {
        Intent intent = new Intent()
                .putExtra("busiId", "B200")
                .putExtra("pdfUrl", ServerApp.server.url() + "/signatureArea/previewPdf.action?busiId=B200")
                .putExtra("busiType", "02");
        // setup() runs create, start and resume; the idle that follows lets the signer list arrive
        // from the server.
        SignListActivity activity = Robolectric.buildActivity(SignListActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** The row of the list as the adapter draws it (its buttons are bound while drawing). */
    private static View row(SignListActivity activity, int position) {
        // The adapter is asked for a view with no view to recycle, so each call builds a new row
        // and binds its listeners again. After signer state changes, tests call row() again
        // instead of reusing an older row.
        ListView list = activity.findViewById(R.id.list_view);
        return list.getAdapter().getView(position, null, list);
    }

    private static void tap(View view) throws InterruptedException {
        view.performClick();
        idle();
    }

    /**
     * With relSigns "4" the expected path is: the order check (jyqmsx), the sign config for
     * busiLink "01", the real-name lookup (smrzcx), an SMS code dialog, and then HandSignActivity.
     * A cancelled result is then logged to the server as a sign failure with signCode "4".
     */
    @Test
    public void firstSignerSignsByHandAtTheServersPlaceAfterTheSmsCheck() throws Exception {
        ServerApp.server.setConfig("relSigns", "4");
        business();
        SignListActivity activity = open();
        ListView list = activity.findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());
        View first = row(activity, 0);
        assertEquals("王五", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(FIRST_CERNO, ((TextView) first.findViewById(R.id.tv_number)).getText().toString());

        tap(first.findViewById(R.id.btn_sign));
        // requestsOf returns the recorded calls for one action, and get(0) is the first of them,
        // so a request that was never sent fails here with an index error rather than an assertion
        // message.
        assertEquals(FIRST_CERNO, ServerApp.server.requestsOf("jyqmsx").get(0).params.get("cerNo"));
        assertEquals("01", ServerApp.server.requestsOf("getSingConfig").get(0).params.get("busiLink"));
        // real-name record found by name and ID number, then the SMS code to its phone
        assertEquals("王五", ServerApp.server.requestsOf("smrzcx").get(0).params.get("name"));
        // Dialogs.latestAlert() is the most recent AlertDialog; it is expected to be the SMS code
        // prompt because the code lookup was the last step.
        AlertDialog codeDialog = Dialogs.latestAlert();
        assertNotNull(codeDialog);
        ((EditText) codeDialog.findViewById(R.id.et_num)).setText(ServerApp.server.lastSmsCode("13800000003"));
        // The typed code is the one the fake server last sent to the first signer's phone, so the
        // check passes and the flow moves on to the sign-place request.
        tap(codeDialog.findViewById(R.id.btn_submit));

        Intent hand = shadowOf(activity).getNextStartedActivity();
        assertEquals(HandSignActivity.class.getName(), hand.getComponent().getClassName());
        Map<String, String> place = ServerApp.server.requestsOf("hqqmwz").get(0).params;
        assertEquals("sxqm", place.get("keyword"));
        // The page and coordinates equal those seeded on the first signer in business(), and the
        // name and ID match that signer too.
        assertEquals(2, hand.getIntExtra("pageIndex", 0));
        assertEquals("120.5", hand.getStringExtra("x0"));
        assertEquals("300", hand.getStringExtra("y0"));
        assertEquals("王五", hand.getStringExtra("userName"));
        assertEquals(FIRST_CERNO, hand.getStringExtra("baseId"));
        assertEquals("sqs", hand.getStringExtra("pdfFlag"));
        assertEquals("0", hand.getStringExtra("pdfVersion"));

        // the hand-written signing fails: the failure goes to the server's sign failure log
        shadowOf(activity).receiveResult(hand, Activity.RESULT_CANCELED, null);
        idle();
        Map<String, Object> failure = ServerApp.server.signFailLogs().get(0);
        assertEquals("B200", failure.get("busiId"));
        assertEquals("4", failure.get("signCode"));
        assertEquals("王五", failure.get("name"));
        assertEquals(FIRST_CERNO, failure.get("cerno"));
        // The failure is reported to the server without leaving a sign_fail_tag value in shared
        // preferences.
        assertTrue(TextUtils.isEmpty(SystemUtil.getSharedString("sign_fail_tag")));
    }

    /**
     * All steps share one open activity, so their order matters. Each step restores the flag or
     * config it changed. Earlier steps check that later server actions were not requested, and
     * later steps depend on the state the earlier ones left, such as the first signer being marked
     * signed.
     */
    @Test
    public void signersSignInTheirOrderWithAConfiguredWay() throws Exception {
        ServerState.Signer[] signers = business();
        SignListActivity activity = open();

        // where signers must have an account, one without is told to register first
        SystemUtil.setSharedBoolean("signer_must_regist", true);
        // The second signer has no account, so checkSignerHaveUser is sent with their ID number
        // and the register notice is shown before any order check.
        tap(row(activity, 1).findViewById(R.id.btn_sign));
        assertEquals(SECOND_CERNO, ServerApp.server.requestsOf("/checkSignerHaveUser.action").get(0).params.get("cerNo"));
        assertEquals(activity.getString(R.string.sign_need_regist_notify),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        assertTrue(ServerApp.server.requestsOf("jyqmsx").isEmpty());
        SystemUtil.setSharedBoolean("signer_must_regist", false);

        // the second signer waits for the first
        ServerApp.server.setConfig("relSigns", "4");
        tap(row(activity, 1).findViewById(R.id.btn_sign));
        assertEquals("请等待王五先签名", ShadowToast.getTextOfLatestToast());
        // The order check stops the flow before the sign config is fetched, so getSingConfig has
        // no recorded calls.
        assertTrue(ServerApp.server.requestsOf("getSingConfig").isEmpty());

        // an area with no sign way configured stops before any check
        signers[0].signed = true;
        // With the first signer now signed, only the empty relSigns value stops the flow; no
        // real-name lookup is sent.
        ServerApp.server.setConfig("relSigns", "");
        tap(row(activity, 1).findViewById(R.id.btn_sign));
        assertEquals("当前地区签名方式未配置", ShadowToast.getTextOfLatestToast());
        assertTrue(ServerApp.server.requestsOf("smrzcx").isEmpty());

        // a signer without a real-name record by name and ID number is sent to certify (199)
        ServerApp.server.setConfig("relSigns", "4");
        // With cert_way "3", a signer with no real-name record is expected to go to
        // PoliceCertActivity with request code 199 and their ID number as idCardNumber.
        SystemUtil.setSharedString("cert_way", "3");
        tap(row(activity, 1).findViewById(R.id.btn_sign));
        assertEquals(SECOND_CERNO, ServerApp.server.requestsOf("smrzcx").get(0).params.get("paperNumber"));
        ShadowActivity.IntentForResult certify = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PoliceCertActivity.class.getName(), certify.intent.getComponent().getClassName());
        assertEquals(199, certify.requestCode);
        assertEquals(SECOND_CERNO, certify.intent.getStringExtra("idCardNumber"));

        // a signer who has signed meanwhile is not signed again
        signers[1].signed = true;
        // The order-check count is taken before the tap; the count is unchanged afterwards, so the
        // already-signed toast comes without a new jyqmsx request.
        int orders = ServerApp.server.requestsOf("jyqmsx").size();
        tap(row(activity, 1).findViewById(R.id.btn_sign));
        assertEquals("当前用户已签名", ShadowToast.getTextOfLatestToast());
        assertEquals(orders, ServerApp.server.requestsOf("jyqmsx").size());
    }

    /**
     * Share runs the order check for row 0, asks the server for exactly one random code, and opens
     * a chooser whose inner send intent carries the sign link as EXTRA_TEXT.
     */
    @Test
    public void shareSendsASignLinkWithTheServersRandomCode() throws Exception {
        business();
        SignListActivity activity = open();
        tap(row(activity, 0).findViewById(R.id.btn_share));

        assertEquals(FIRST_CERNO, ServerApp.server.requestsOf("jyqmsx").get(0).params.get("cerNo"));
        List<ServerState.Call> codes = ServerApp.server.requestsOf("/wechat/getRandomCode.action");
        assertEquals(1, codes.size());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith("签名通知:" + ServerApp.server.url()));
        assertTrue(text.contains("/wechat/toQmtz.action?randomCode="));
        // Takes everything after "randomCode=" as the code, which assumes it is the last parameter
        // in the text. A non-null randomCodeParams result shows the fake server issued that exact
        // code.
        String code = text.substring(text.indexOf("randomCode=") + "randomCode=".length());
        assertNotNull(ServerApp.server.state().randomCodeParams(code));
    }

    @Test
    public void xinAnSignerGetsACertificateThenTheOlderScreenSignsAndTheSignedPdfIsUploaded() throws Exception {
        signWithXinAn("Y");
        // Only the "Y" run checks this flag; the "N" run relies on the shared flow's assertions
        // alone.
        assertTrue(SystemUtil.getSharedBoolean("newXinAn", false));
    }

    @Test
    public void xinAnSignerSignsWithTheOldShieldClientWhenTheConfigurationKeepsIt() throws Exception {
        signWithXinAn("N");
    }

    /** The XinAn client the configuration names applies the certificate that the older screen signs with. */
    private static void signWithXinAn(String useNewXinAnCa) throws Exception {
        // relSigns "3" selects the XinAn path. initConfig(null) reloads the app configuration from
        // the fake server so that useNewXinAnCa takes effect, and the idle lets that request
        // finish before the list opens.
        ServerApp.server.setConfig("relSigns", "3");
        ServerApp.server.setConfig("useNewXinAnCa", useNewXinAnCa);
        CommonUtil.getInstance().initConfig(null);
        idle();
        // handWrite off and validate_time "30" are set before the list opens. The real-name time
        // is then rewritten to the current time in the same pattern business() used.
        SystemUtil.setSharedBoolean("handWrite", false);
        SystemUtil.setSharedString("validate_time", "30");
        ServerState.Signer first = business()[0];
        // Replaces the seeded page 2 with page 1, while x0 stays "120.5"; the upload below is
        // expected to carry that x0.
        first.page = 1;
        ServerApp.server.state().findByUsername("wangwu").extra.put("realNameTime",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        SignListActivity activity = open();
        tap(row(activity, 0).findViewById(R.id.btn_sign));

        // no certificate yet: the PIN of the one applied for
        AlertDialog pin = Dialogs.latestAlert();
        ((EditText) pin.findViewById(R.id.et_pin1)).setText("123456");
        ((EditText) pin.findViewById(R.id.et_pin2)).setText("123456");
        // Two matching six-digit PINs are submitted, after which the list is expected to start
        // MobileSignAty for result with request code 999.
        tap(pin.findViewById(R.id.btn_submit));

        ShadowActivity.IntentForResult sign = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MobileSignAty.class.getName(), sign.intent.getComponent().getClassName());
        assertEquals(999, sign.requestCode);
        // the screen opens the PDF under this test's storage; Constant.SDPATH, where it was saved,
        // was fixed by the first test of this run
        Path storage = Paths.get(Environment.getExternalStorageDirectory().getPath(), "zsgs");
        // createSymbolicLink throws if the path already exists, hence the check. The link points
        // the per-test storage directory at Constant.SDPATH so the screen finds the saved PDF.
        if (!Files.exists(storage)) Files.createSymbolicLink(storage, Paths.get(Constant.SDPATH));
        MobileSignAty screen = Robolectric.buildActivity(MobileSignAty.class, sign.intent).setup().get();
        ArrayList<View> buttons = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, so several views can
        // match; the last match is taken as the sign button.
        screen.getWindow().getDecorView().findViewsWithText(buttons, "签名", View.FIND_VIEWS_WITH_TEXT);
        tap(buttons.get(buttons.size() - 1));
        // Idles at most 20 times and stops early once the screen finishes; if it never finishes,
        // the result-code assertion below fails.
        for (int i = 0; i < 20 && !screen.isFinishing(); i++) idle();
        assertEquals("王五", ServerApp.server.requestsOf("/wechat/genSignPic.action").get(0).params.get("userName"));
        assertEquals(999, shadowOf(screen).getResultCode());

        // Hands the screen's result intent back to the list with result code 999, which triggers
        // the PDF upload checked next.
        shadowOf(activity).receiveResult(sign.intent, 999, shadowOf(screen).getResultIntent());
        idle();
        Map<String, String> upload = ServerApp.server.requestsOf("/wechat/uploadPdf.action").get(0).params;
        assertEquals(FIRST_CERNO, upload.get("cerNo"));
        assertEquals("120.5", upload.get("x0"));
        // the server took the PDF with the signature appended as the business's new version
        assertTrue(first.signed);
        // Compares byte lengths only: the business PDF's new length equals the signer's stored
        // signature bytes.
        assertEquals(first.signature.length, ServerApp.server.state().pdf("B200").length);
    }

    /**
     * relSigns "8" selects the BJCA cloud path. With no certificate on the device, the test
     * expects qmjk_bj with the signer's name and then bcpdf_bj with signWay "8", ending in the
     * success toast.
     */
    @Test
    public void bjcaSignerRegistersThenTheCloudSignatureGoesIntoThePdf() throws Exception {
        ServerApp.server.setConfig("relSigns", "8");
        SystemUtil.setSharedString("validate_time", "30");
        ServerState.Signer first = business()[0];
        ServerApp.server.state().findByUsername("wangwu").extra.put("realNameTime",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        SignListActivity activity = open();
        tap(row(activity, 0).findViewById(R.id.btn_sign));
        // the device's certificates are read after two seconds; none here, so one is registered
        for (int i = 0; i < 5 && !first.signed; i++) idle();

        assertEquals("王五", ServerApp.server.requestsOf("qmjk_bj").get(0).params.get("signname"));
        assertEquals("8", ServerApp.server.requestsOf("bcpdf_bj").get(0).params.get("signWay"));
        assertTrue(first.signed);
        assertEquals("签名成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bjcaCertificateOnThisDeviceSignsOnlyWhileTheCloudsLatestDeviceIsThisOne() throws Exception {
        ServerApp.server.setConfig("relSigns", "8");
        ServerState.Signer first = business()[0];
        SystemUtil.setSharedString("cert_way", "1");
        Context app = RuntimeEnvironment.getApplication();
        ServerState st = ServerApp.server.state();
        // Registers a certificate on this device and keeps its msspId, which checkBjca is expected
        // to carry.
        String msspId = SignetStore.register(app, st.newBjcaCode("王五", FIRST_CERNO, "13800000003"));
        st.addBjcaDevice(msspId, SignetStore.deviceId(app), "2026-01-02 10:00:00");
        // Two device records for the same msspId; the second is later and names another phone. The
        // test shows that the latest record decides whether this phone's certificate counts.
        st.addBjcaDevice(msspId, "another-phone", "2026-03-04 10:00:00");
        SignListActivity activity = open();

        // the certificate was moved to another phone since: it no longer counts here
        tap(row(activity, 0).findViewById(R.id.btn_sign));
        for (int i = 0; i < 5 && ServerApp.server.requestsOf("checkBjca").isEmpty(); i++) idle();
        assertEquals(msspId, ServerApp.server.requestsOf("checkBjca").get(0).params.get("msspId"));
        assertEquals(activity.getString(R.string.bjca_cert_lost_efficacy), Dialogs.latestText());
        // The OK button of the lost-certificate dialog is expected to start BankCertActivity for
        // result, with cert_way set to "1" earlier.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        assertEquals(BankCertActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // found back on this phone later: signed with it, without a new registration
        st.addBjcaDevice(msspId, SignetStore.deviceId(app), "2026-05-06 10:00:00");
        tap(row(activity, 0).findViewById(R.id.btn_sign));
        for (int i = 0; i < 5 && !first.signed; i++) idle();
        assertTrue(first.signed);
        // No getBeiJinCA request was made, so signing reused the registered certificate.
        assertTrue(ServerApp.server.requestsOf("getBeiJinCA").isEmpty());
    }

    @Test
    public void foreignSignerBeforeTheLastRowFailingTheEntryExitCheckGetsTheOfflineNotice() throws Exception {
        // The first signer's cerType is set to "40", and cert_way "5" and topiimsCheck are set
        // before opening. On open, the list is expected to send crjCernoInfo with that certType.
        business()[0].cerType = "40";
        SystemUtil.setSharedString("cert_way", "5");
        SystemUtil.setSharedBoolean("topiimsCheck", true);
        SignListActivity activity = open();

        assertEquals("40", ServerApp.server.requestsOf("crjCernoInfo").get(0).params.get("certType"));
        // getShownDialogs lists every dialog shown in the test, so this loop checks that no
        // LoadingDialog was left showing once the check failed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof LoadingDialog && dialog.isShowing());
        }
        // The last dialog's text is the offline-sign notice.
        assertEquals(activity.getString(R.string.offline_sign), Dialogs.latestText());
    }

    @Test
    public void oldXinAnClientSignsARepresentedSignerAtTheKeywordAndReturnsTheSignedPdf() throws Exception {
        // Runs MobileSignAty on its own, without the list. signOneToMore is turned on and a
        // certificate is applied through ShieldSDK for the first signer, with a callback that does
        // nothing.
        SystemUtil.setSharedBoolean("signOneToMore", true);
        User user = new User();
        user.setUserName("王五");
        user.setCardNum(FIRST_CERNO);
        ShieldSDK.getInstance(RuntimeEnvironment.getApplication()).applyCert(user, FIRST_CERNO, "10005", result -> { });
        // 王五 signs for SMITH (passport E12345678): the page shows SMITH's keyword, the first two
        // letters of the name and the last eight characters of the ID
        ServerApp.server.state().setPdf("SM12345678", null);
        // Reads back the PDF that setPdf created and writes it to k.pdf in the zsgs directory of
        // external storage, which the intent's pdfName names.
        byte[] unsigned = ServerApp.server.state().pdf("SM12345678");
        // createDirectories does not fail when the directory already exists, so repeated runs
        // reuse it.
        Path pdf = Files.createDirectories(Paths.get(Environment.getExternalStorageDirectory().getPath(), "zsgs")).resolve("k.pdf");
        Files.write(pdf, unsigned);
        // baseId and baseName name the represented person, while userId and userName name the
        // signer doing the signing.
        MobileSignAty screen = Robolectric.buildActivity(MobileSignAty.class, new Intent().putExtra("pdfName", "k.pdf")
                .putExtra("userId", FIRST_CERNO).putExtra("userName", "王五").putExtra("busiId", "B200").putExtra("busiType", "02")
                .putExtra("baseId", "E12345678").putExtra("baseName", "SMITH")).setup().get();
        ArrayList<View> buttons = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(buttons, "签名", View.FIND_VIEWS_WITH_TEXT);
        tap(buttons.get(buttons.size() - 1));
        for (int i = 0; i < 20 && !screen.isFinishing(); i++) idle();

        assertEquals(999, shadowOf(screen).getResultCode());
        assertEquals("k.pdf", shadowOf(screen).getResultIntent().getStringExtra("pdfName"));
        // The file on disk is larger than the unsigned bytes, so the screen wrote the signed PDF
        // back to the same path it returned as pdfName.
        assertTrue(Files.size(pdf) > unsigned.length);
    }
}
