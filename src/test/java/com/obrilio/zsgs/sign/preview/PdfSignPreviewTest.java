/*
 * Opens PdfSignPreviewActivity with a map extra of the kind WebViewActivity's signPreview uses.
 * ServerApp.server holds one business, its PDF and two signers. The tests check the viewer in the
 * frame and which of the sign, submit, pre-submit and modify buttons show or are enabled. They
 * also check the server requests those buttons send and the result handed back to the caller. The
 * owner's token and user are put in shared storage first, and several tests open a second screen
 * to see a later state of the same or a new business.
 */
package com.obrilio.zsgs.sign.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.fentador.qcdzhapp.Dialogs;
import com.fentador.qcdzhapp.MainLooper;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.ServerApp;
import com.fentador.qcdzhapp.pdfsign.view.SignListActivity;
import com.istyle.pdf.SPReaderViews;
import com.obrilio.zsgs.bean.Constant;
import com.obrilio.zsgs.utils.SystemUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;

import server.ServerState;

/** Preview of a business PDF as WebViewActivity's signPreview opens it, then signing and submit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApp.class)
public class PdfSignPreviewTest {

    private static void idle() throws InterruptedException {
        MainLooper.idle(80);
    }

    /** A logged-in owner of business busiId with two signers, the first of whom has signed. */
    private static ServerState.Business business(String busiId, String busiType, boolean allSigned) {
        // The first signer is always marked signed and the second follows allSigned, so allSigned
        // decides whether every signer has signed.
        ServerApp.server.addUser("wangwu", "Abc12345", "13800000003", "110101199003070011", "王五");
        ServerState.Business b = ServerApp.server.addBusiness("wangwu", busiId, busiType, "测试有限公司", "02");
        ServerState st = ServerApp.server.state();
        st.setPdf(busiId, null);
        st.addSigner(busiId, "王五", "110101199003070011", "13800000003", 1).signed = true;
        st.addSigner(busiId, "赵六", "110101199003070022", "13800000004", 2).signed = allSigned;
        // A token issued by ServerApp.server and a user record naming the owner are stored, so the
        // screen's requests carry a session the server accepts. The pre-audit test later swaps the
        // token for one it refuses.
        SystemUtil.setSharedString("token", ServerApp.server.issueToken("wangwu"));
        SystemUtil.setSharedString("user", "{\"username\":\"wangwu\"}");
        return b;
    }

    /**
     * The screen opens the downloaded file under its lower-cased path, as a device's storage path
     * is; the host's temporary storage path has capitals, so its lower-cased form is linked to it.
     */
    private static void lowerCaseStorage() throws IOException {
        File real = new File(Constant.SDPATH);
        // The real directory is made first so its path exists to be linked to.
        real.mkdirs();
        Path lower = Paths.get(real.getPath().toLowerCase());
        // If the lower-cased path already exists, as it does when the real path has no capitals,
        // no link is made.
        if (!Files.exists(lower)) {
            Files.createDirectories(lower.getParent());
            Files.createSymbolicLink(lower, real.toPath());
        }
    }

    private static PdfSignPreviewActivity open(String busiId, String busiType, String... more) throws Exception {
        HashMap<String, String> map = new HashMap<>();
        map.put("uploadUrl", "/signatureArea/previewPdf.action");
        map.put("busiId", busiId);
        map.put("busiType", busiType);
        map.put("signed", "0");
        // more holds keys and values in turn and must have an even count. Its pairs are put after
        // the defaults, so a caller can replace signed=0 with signed=1.
        for (int i = 0; i < more.length; i += 2) map.put(more[i], more[i + 1]);
        // The storage link is made before the screen is built, because the viewer is expected to
        // be in place right after setup and one idle.
        lowerCaseStorage();
        PdfSignPreviewActivity activity = Robolectric.buildActivity(PdfSignPreviewActivity.class,
                new Intent().putExtra("map", map)).setup().get();
        idle();
        return activity;
    }

    private static void affirmLatestDialog() throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The affirm presses btn_ok on whichever dialog was shown last, so it must follow the
        // press that showed the intended dialog.
        dialog.findViewById(R.id.btn_ok).performClick();
        idle();
    }

    @Test
    public void signedBusinessIsShownThenSubmittedAndTheCallerToldToGoToTheIndex() throws Exception {
        ServerState.Business b = business("B100", "02", true);
        PdfSignPreviewActivity activity = open("B100", "02");

        FrameLayout frame = activity.findViewById(R.id.frame);
        // Only the frame's last child is checked here, so earlier children may remain under it;
        // the returning test checks that the viewer is alone.
        assertTrue(frame.getChildAt(frame.getChildCount() - 1) instanceof SPReaderViews);
        assertTrue(activity.findViewById(R.id.btn_sign).isEnabled());
        assertTrue(activity.findViewById(R.id.btn_submit).isEnabled());
        // Opening the screen already sends pdsftj with the business id, before any button is
        // pressed.
        assertEquals("B100", ServerApp.server.requestsOf("pdsftj").get(0).params.get("id"));

        activity.findViewById(R.id.btn_submit).performClick();
        idle();
        // Submitting is recorded on the business and through a qrtj request with the business
        // type. The result then gives the caller tag index, the business id and regNo 0.
        assertEquals("submitted", b.extra.get("submit"));
        assertEquals("02", ServerApp.server.requestsOf("qrtj").get(0).params.get("busiType"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("index", result.getStringExtra("tag"));
        assertEquals("B100", result.getStringExtra("busiId"));
        assertEquals("0", result.getStringExtra("regNo"));
    }

    @Test
    public void returningToTheScreenLeavesOneViewerInTheFrame() throws Exception {
        business("B106", "02", true);
        // The map is built here rather than through open because this test needs the
        // ActivityController to move the screen through its lifecycle.
        HashMap<String, String> map = new HashMap<>();
        map.put("uploadUrl", "/signatureArea/previewPdf.action");
        map.put("busiId", "B106");
        map.put("busiType", "02");
        map.put("signed", "0");
        lowerCaseStorage();
        ActivityController<PdfSignPreviewActivity> screen = Robolectric.buildActivity(PdfSignPreviewActivity.class,
                new Intent().putExtra("map", map)).setup();
        idle();
        // back from another screen: the document is downloaded and shown again
        screen.pause().stop().restart().start().resume();
        idle();
        FrameLayout frame = screen.get().findViewById(R.id.frame);
        assertEquals(1, frame.getChildCount());
        assertTrue(frame.getChildAt(0) instanceof SPReaderViews);
    }

    @Test
    public void unsignedSignerKeepsSubmitOffAndSignOpensTheSignerList() throws Exception {
        business("B101", "02", false);
        PdfSignPreviewActivity activity = open("B101", "02");
        // With the second signer unsigned, submit stays disabled while sign stays usable.
        assertFalse(activity.findViewById(R.id.btn_submit).isEnabled());

        activity.findViewById(R.id.btn_sign).performClick();
        idle();
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("B101", list.getStringExtra("busiId"));
        assertEquals("02", list.getStringExtra("busiType"));
        // The pdfUrl given to the signer list is the server's address, then the uploadUrl, then a
        // query that includes the business id.
        assertTrue(list.getStringExtra("pdfUrl").startsWith(ServerApp.server.url()));
        assertTrue(list.getStringExtra("pdfUrl").contains("/signatureArea/previewPdf.action?"));
        assertTrue(list.getStringExtra("pdfUrl").contains("busiId=B101"));
    }

    @Test
    public void signedNoticeIsClearedOnConfirmBeforeTheSignerListOpens() throws Exception {
        business("B105", "02", true).extra.put("pdfCode", "GZS1");
        // With tag zzfl and signed=1 the submit button is gone, and pressing sign first shows a
        // dialog that must be affirmed.
        PdfSignPreviewActivity activity = open("B105", "02", "tag", "zzfl", "pdfCode", "GZS1", "signed", "1");
        assertEquals(View.GONE, activity.findViewById(R.id.btn_submit).getVisibility());

        activity.findViewById(R.id.btn_sign).performClick();
        affirmLatestDialog();
        // Affirming sends czzzflpdf with operateType delete, and every signer's flag is cleared
        // before the list opens with the same tag and pdfCode.
        assertEquals("delete", ServerApp.server.requestsOf("czzzflpdf").get(0).params.get("operateType"));
        for (ServerState.Signer s : ServerApp.server.state().signersOf("B105")) assertFalse(s.signed);
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("zzfl", list.getStringExtra("tag"));
        assertEquals("GZS1", list.getStringExtra("pdfCode"));
    }

    @Test
    public void halfFlowSubmitAsksTheServerFirst() throws Exception {
        // a warning (grade 2) asks for confirmation and then submits
        ServerState.Business warned = business("B102", "01", true);
        // The <br/> in the server's warning shows as a line break in the dialog text, and the
        // business stays unsubmitted until the dialog is affirmed.
        warned.extra.put("submitWarn", "请核对<br/>股东信息");
        PdfSignPreviewActivity activity = open("B102", "01");
        activity.findViewById(R.id.btn_submit).performClick();
        idle();
        // For busiType 01, submit first sends appCheckSubmit with pdfSign true, and the server's
        // answer decides whether the submit goes on.
        assertEquals("true", ServerApp.server.requestsOf("appCheckSubmit").get(0).params.get("pdfSign"));
        assertEquals("请核对\n股东信息", Dialogs.latestText());
        assertNull(warned.extra.get("submit"));
        affirmLatestDialog();
        assertEquals("submitted", warned.extra.get("submit"));
        assertTrue(activity.isFinishing());

        // a forbidding answer (grade 1) only informs: its affirm does not submit
        ServerState.Business forbidden = ServerApp.server.addBusiness("wangwu", "B103", "01", "禁止有限公司", "02");
        ServerApp.server.state().setPdf("B103", null);
        forbidden.extra.put("submitForbid", "经营范围不合规");
        PdfSignPreviewActivity second = open("B103", "01");
        second.findViewById(R.id.btn_submit).performClick();
        idle();
        assertEquals("经营范围不合规", Dialogs.latestText());
        affirmLatestDialog();
        assertNull(forbidden.extra.get("submit"));
        // The qrtj count stays at one, the request from the warned business, so the forbidden
        // business sent none.
        assertTrue(ServerApp.server.requestsOf("qrtj").size() == 1);
        assertFalse(second.isFinishing());
    }

    @Test
    public void preAuditStatesOfferPreSubmitOrReturnToModify() throws Exception {
        // Pre-audit is switched on both in the server configuration and in the shared isPreAudit
        // flag before any screen opens.
        ServerApp.server.setConfig("isPreAudit", "Y");
        SystemUtil.setSharedBoolean("isPreAudit", true);
        ServerState.Business b = business("B104", "02", true);

        // no allowReSub: pre-audit only
        PdfSignPreviewActivity pre = open("B104", "02", "state", "02");
        // With state 02 and no allowReSub, sign and submit are gone and no pdsftj request is sent
        // on open, so only pre-submit is left.
        assertEquals(View.GONE, pre.findViewById(R.id.btn_sign).getVisibility());
        assertEquals(View.GONE, pre.findViewById(R.id.btn_submit).getVisibility());
        assertTrue(ServerApp.server.requestsOf("pdsftj").isEmpty());
        pre.findViewById(R.id.btn_pre).performClick();
        idle();
        assertEquals("preSubmitted", b.extra.get("submit"));
        assertEquals(Activity.RESULT_OK, shadowOf(pre).getResultCode());

        // allowReSub 6: return to modify beside sign and submit
        PdfSignPreviewActivity modify = open("B104", "02", "state", "02", "allowReSub", "6");
        // With allowReSub 6, modify shows beside submit. Pressing modify records returned on the
        // business and closes the screen.
        assertEquals(View.VISIBLE, modify.findViewById(R.id.btn_modify).getVisibility());
        assertEquals(View.VISIBLE, modify.findViewById(R.id.btn_submit).getVisibility());
        modify.findViewById(R.id.btn_modify).performClick();
        idle();
        assertEquals("returned", b.extra.get("submit"));
        assertTrue(modify.isFinishing());

        // an expired session is refused and the screen stays
        SystemUtil.setSharedString("token", "expired");
        PdfSignPreviewActivity refused = open("B104", "02", "state", "02");
        refused.findViewById(R.id.btn_pre).performClick();
        idle();
        // The business still reads returned from the modify step, so the refused pre-submit
        // changed nothing.
        assertEquals("returned", b.extra.get("submit"));
        assertFalse(refused.isFinishing());
    }
}
