/*
 * Tests the forwarded signing flow against the in-process test server. forwarded writes a link
 * into the key preference, starts MainActivity and returns the activity it starts, after checking
 * the preference was consumed; open grants the needed permissions and builds
 * SignForwardNoIndexActivity from that intent. business sets up a two-signer business whose first
 * signer has signed. The tests cover signing by a listed signer, XinAn signing with a certificate
 * applied through ShieldSDK and the PDF upload, a notice signed at its keyword, matching the
 * signer by ID number, dropped incomplete links, and clearing a signed notice before the sign ways
 * are asked.
 */
package com.fentador.qcdzhapp.pdfsign.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;

import com.ccit.www.mobileshieldsdk.ShieldSDK;
import com.ccit.www.mobileshieldsdk.sdkresultvo.User;
import com.fentador.qcdzhapp.MainLooper;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.ServerApp;
import com.fentador.qcdzhapp.main.view.MainActivity;
import com.istyle.pdf.SPReaderViews;
import com.obrilio.zsgs.utils.SystemUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ServerState;

/**
 * A forwarded signing request: the `key` preference (written here as the missing link receiver
 * would) opens the signing screen from the home screen, which finds the signer in the PDF's list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApp.class)
public class SignForwardTest {

    /**
     * The second signer's ID number, given as signCerNo in the forwarded links.
     */
    private static final String CERNO = "110101199003070022";

    /**
     * Runs the main looper helper with 80 rather than the 60 used in other tests.
     */
    private static void idle() throws InterruptedException {
        MainLooper.idle(80);
    }

    /**
     * Creates business B500 with a PDF set with null content and signers at positions 1 and 2, the
     * first already signed; both are returned so tests can change their flags.
     */
    private static ServerState.Signer[] business() {
        ServerApp.server.addUser("wangwu", "Abc12345", "13800000003", "110101199003070011", "王五");
        ServerApp.server.addBusiness("wangwu", "B500", "02", "测试有限公司", "02");
        ServerState st = ServerApp.server.state();
        st.setPdf("B500", null);
        ServerState.Signer first = st.addSigner("B500", "王五", "110101199003070011", "13800000003", 1);
        first.signed = true;
        ServerState.Signer second = st.addSigner("B500", "赵六", CERNO, "13800000004", 2);
        return new ServerState.Signer[]{first, second};
    }

    private static Intent forwarded(String key) throws InterruptedException {
        // The link sits in the key preference that MainActivity reads at start and then clears.
        SystemUtil.setSharedString("key", key);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertNull(SystemUtil.getSharedString("key"));
        // Null when MainActivity starts nothing, as for a link it drops.
        return shadowOf(main).getNextStartedActivity();
    }

    private static SignForwardNoIndexActivity open(Intent intent) throws InterruptedException {
        // Granting these up front lets the activity pass its permission checks without prompting.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        SignForwardNoIndexActivity activity = Robolectric.buildActivity(SignForwardNoIndexActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void forwardedRequestShowsThePdfAndLetsTheListedSignerSign() throws Exception {
        // Each signing test sets its own relSigns value, which decides the sign ways offered.
        ServerApp.server.setConfig("relSigns", "4");
        business();
        Intent intent = forwarded("busiId=B500&busiType=02&areaCode=410000&signCerNo=" + CERNO + "&tag=&pdfFlag=sqs&pdfCode=null");
        assertEquals(SignForwardNoIndexActivity.class.getName(), intent.getComponent().getClassName());
        // Link fields become extras: signCerNo turns into cerNo, pdfFlag stays, and a pdfCode of
        // the text null is left out.
        assertEquals(CERNO, intent.getStringExtra("cerNo"));
        assertEquals("sqs", intent.getStringExtra("pdfFlag"));
        assertTrue(!intent.hasExtra("pdfCode"));

        SignForwardNoIndexActivity activity = open(intent);
        FrameLayout container = activity.findViewById(R.id.container);
        // The PDF viewer is added as the container's last child.
        assertTrue(container.getChildAt(container.getChildCount() - 1) instanceof SPReaderViews);
        // The signer list is requested with busiId for this link.
        assertEquals("B500", ServerApp.server.requestsOf("qmryxx").get(0).params.get("busiId"));
        View sign = activity.findViewById(R.id.btn_sign);
        assertEquals(View.VISIBLE, sign.getVisibility());

        sign.performClick();
        idle();
        // Signing checks the signer by cerNo, then requests the sign configuration with busiLink
        // 01.
        assertEquals(CERNO, ServerApp.server.requestsOf("jyqmsx").get(0).params.get("cerNo"));
        assertEquals("01", ServerApp.server.requestsOf("getSingConfig").get(0).params.get("busiLink"));
    }

    @Test
    public void xinAnSignerWithACertificateOnThePhoneSignsAndTheServerTakesTheSignedPdf() throws Exception {
        ServerApp.server.setConfig("relSigns", "3");
        ServerState.Signer signer = business()[1];
        // applied for earlier with the XinAn client the configuration keeps (the old one)
        User user = new User();
        user.setUserName("赵六");
        user.setCardNum(CERNO);
        // The result callback is ignored; the certificate only needs to be applied before the
        // screen opens.
        ShieldSDK.getInstance(RuntimeEnvironment.getApplication()).applyCert(user, CERNO, "10005", result -> { });
        SignForwardNoIndexActivity activity = open(forwarded("busiId=B500&busiType=02&areaCode=410000&signCerNo=" + CERNO + "&tag=&pdfFlag=sqs&pdfCode=null"));
        activity.findViewById(R.id.btn_sign).performClick();
        // Idles up to five times until the platform AlertDialog, not the support one, offering the
        // sign ways appears.
        for (int i = 0; i < 5 && !(ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog); i++) idle();
        // the sign ways offered: XinAn alone
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Signing runs off the main thread, so this idles up to ten times until the server marks
        // the signer.
        for (int i = 0; i < 10 && !signer.signed; i++) idle();
        // The signed PDF is uploaded with the signer's ID number as userId.
        assertEquals(CERNO, ServerApp.server.requestsOf("/wechat/uploadPdf.action").get(0).params.get("userId"));
        assertTrue(signer.signed);
    }

    @Test
    public void forwardedNoticeSignedAtItsKeywordWithTheOldXinAnClientIsUploaded() throws Exception {
        ServerApp.server.setConfig("relSigns", "1");   // a notice's sign ways: "1" is XinAn
        ServerApp.server.addUser("wangwu", "Abc12345", "13800000003", "110101199003070011", "王五");
        // the one-page PDF shows its business id, here the notice's keyword
        ServerApp.server.addBusiness("wangwu", "qmwz", "02", "测试有限公司", "02").extra.put("pdfCode", "GZS1");
        ServerState st = ServerApp.server.state();
        st.setPdf("qmwz", null);
        // The only signer, listed first.
        ServerState.Signer legal = st.addSigner("qmwz", "王五", "110101199003070011", "13800000003", 1);
        User user = new User();
        user.setUserName("王五");
        user.setCardNum("110101199003070011");
        ShieldSDK.getInstance(RuntimeEnvironment.getApplication()).applyCert(user, "110101199003070011", "10005", result -> { });
        // tag zzfl, pdfFlag gzs and pdfCode GZS1 mark the link as the notice, matching the pdfCode
        // stored on the business.
        SignForwardNoIndexActivity activity = open(forwarded("busiId=qmwz&busiType=02&areaCode=410000&signCerNo=110101199003070011&tag=zzfl&pdfFlag=gzs&pdfCode=GZS1"));
        activity.findViewById(R.id.btn_sign).performClick();
        for (int i = 0; i < 5 && !(ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog); i++) idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 10 && !legal.signed; i++) idle();
        assertTrue(legal.signed);
        // The upload carries the notice's pdfFlag.
        assertEquals("gzs", ServerApp.server.requestsOf("/wechat/uploadPdf.action").get(0).params.get("pdfFlag"));
    }

    @Test
    public void signerIsMatchedByIdNumberAndIncompleteRequestsAreDropped() throws Exception {
        ServerState.Signer[] signers = business();

        // a request without its area is dropped once
        assertNull(forwarded("busiId=B500&busiType=02&signCerNo=" + CERNO));
        // The link lacks areaCode, so MainActivity starts nothing and shows a toast.
        assertEquals("签名转发数据丢失", ShadowToast.getTextOfLatestToast());

        // an ID number not on the PDF's list
        SignForwardNoIndexActivity stranger = open(forwarded("busiId=B500&busiType=02&areaCode=410000&signCerNo=110101199003079999"));
        // An ID number absent from the signer list gets a toast and a hidden sign button.
        assertEquals("未找到签名人信息", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, stranger.findViewById(R.id.btn_sign).getVisibility());

        // a listed signer who has signed already
        signers[1].signed = true;
        SignForwardNoIndexActivity signed = open(forwarded("busiId=B500&busiType=02&areaCode=410000&signCerNo=" + CERNO));
        // A listed signer already marked signed also gets a toast and a hidden sign button.
        assertEquals("当前用户已签名", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, signed.findViewById(R.id.btn_sign).getVisibility());
    }

    @Test
    public void signedNoticeIsClearedOnConfirmBeforeTheSignWaysAreAsked() throws Exception {
        ServerState.Signer[] signers = business();
        // The business gets the same pdfCode the link carries, so this is treated as the notice
        // flow.
        ServerApp.server.state().findBusiness("B500").extra.put("pdfCode", "GZS1");
        String link = "busiId=B500&busiType=02&areaCode=410000&signCerNo=" + CERNO + "&tag=zzfl&pdfFlag=gzs&pdfCode=GZS1";

        // not signed over yet: the legal person (the first listed) may sign
        SignForwardNoIndexActivity unsigned = open(forwarded(link));
        // In this flow the signer list is requested with id rather than busiId.
        assertEquals("B500", ServerApp.server.requestsOf("qmryxx").get(0).params.get("id"));
        // The notice is first checked with operateType check.
        assertEquals("check", ServerApp.server.requestsOf("czzzflpdf").get(0).params.get("operateType"));
        assertEquals(View.VISIBLE, unsigned.findViewById(R.id.btn_sign).getVisibility());

        // signed over: confirming clears the signatures, then the sign ways are asked for
        signers[1].signed = true;
        open(forwarded(link));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button is the confirming one in this dialog.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The third czzzflpdf call is the delete.
        assertEquals("delete", ServerApp.server.requestsOf("czzzflpdf").get(2).params.get("operateType"));
        // Both signatures are cleared.
        assertFalse(signers[0].signed || signers[1].signed);
        // The sign configuration is requested once, after clearing.
        assertEquals(1, ServerApp.server.requestsOf("getSingConfig").size());
    }
}
