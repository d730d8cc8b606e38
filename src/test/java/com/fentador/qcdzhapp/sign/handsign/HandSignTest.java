/*
 * Drives HandSignActivity under Robolectric against the in-process ServerApp.server. signer()
 * seeds a user, a business B400 and a signer placed on page 2 at x0 "120.5". open() launches the
 * activity with a fixed set of extras, so the x0 and hztzs a test passes decide which path the
 * submit button takes. Each test draws on the pad with HandPad.stroke, clicks btn_submit, lets the
 * main looper run, then checks the server state and the requests it recorded. The tests cover the
 * normal PDF upload, refusal of an empty pad or a mismatched position, and the hztzs upload, which
 * needs a valid token.
 */
package com.fentador.qcdzhapp.sign.handsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fentador.qcdzhapp.HandPad;
import com.fentador.qcdzhapp.MainLooper;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.ServerApp;
import com.obrilio.zsgs.utils.SystemUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.ServerState;

/** Hand-written signature of a listed signer, with the extras SignListActivity starts it with. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApp.class)
public class HandSignTest {

    /**
     * The same value is stored on the seeded user and signer and sent as both userId and baseId,
     * so the activity can match the signer it signs for.
     */
    private static final String CERNO = "110101199003070011";

    /**
     * Lets queued main-looper work, such as handling of server replies, run before the next click
     * or assertion.
     */
    private static void idle() throws InterruptedException {
        MainLooper.idle(60);
    }

    private static ServerState.Signer signer() {
        ServerApp.server.addUser("wangwu", "Abc12345", "13800000003", CERNO, "王五");
        ServerApp.server.addBusiness("wangwu", "B400", "02", "测试有限公司", "02");
        ServerApp.server.state().setPdf("B400", null);
        ServerState.Signer s = ServerApp.server.state().addSigner("B400", "王五", CERNO, "13800000003", 1);
        // Page and x0 here match the pageIndex 2 and the x0 "120.5" that the passing tests give
        // open(); any other x0, such as "999", breaks the match.
        s.page = 2;
        s.x0 = "120.5";
        s.y0 = "300";
        return s;
    }

    /**
     * x0 is the only position extra a test varies; an hztzs of "hztzs" sends the upload to
     * uploadHztzsPdf instead of uploadPdf.
     */
    private static HandSignActivity open(String x0, String hztzs) throws InterruptedException {
        Intent intent = new Intent()
                .putExtra("pdfName", "missing.pdf")
                .putExtra("userId", CERNO).putExtra("userName", "王五")
                .putExtra("baseId", CERNO).putExtra("baseName", "王五")
                .putExtra("busiId", "B400").putExtra("busiType", "02")
                .putExtra("pageIndex", 2)
                .putExtra("x0", x0).putExtra("y0", "300").putExtra("x1", "200").putExtra("y1", "150")
                .putExtra("keyword", "qmwz").putExtra("hztzs", hztzs)
                .putExtra("pdfFlag", "sqs").putExtra("pdfVersion", "0");
        // setup() runs create, start and resume, so the views exist before findViewById is called.
        HandSignActivity activity = Robolectric.buildActivity(HandSignActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void writtenSignatureIsUploadedAtTheSignersPlace() throws Exception {
        ServerState.Signer signer = signer();
        HandSignActivity activity = open("120.5", "");
        // Without a stroke the empty-pad refusal shown in the second test would fire instead of
        // the upload.
        HandPad.stroke(activity);
        activity.findViewById(R.id.btn_submit).performClick();
        idle();

        assertTrue(signer.signed);
        assertNotNull(signer.signature);
        // A successful upload moves the business's pdfVersion from the "0" the intent sent to "1".
        assertEquals("1", ServerApp.server.state().findBusiness("B400").extra.get("pdfVersion"));
        // The pageIndex extra 2 reaches the upload request as nPageNo.
        assertEquals("2", ServerApp.server.requestsOf("/wechat/uploadPdf.action").get(0).params.get("nPageNo"));
        assertEquals(HandSignActivity.SIGN_SUCCESS_CODE, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nothingWrittenOrAWrongPlaceIsRefusedAndBackReportsWhy() throws Exception {
        ServerState.Signer signer = signer();
        // An x0 of "999" differs from the signer's "120.5", which the second submit below reports
        // as a position mismatch.
        HandSignActivity activity = open("999", "");
        // First submit with an empty pad: the toast appears and no uploadPdf request is sent.
        activity.findViewById(R.id.btn_submit).performClick();
        idle();
        assertEquals("请先书写签名", ShadowToast.getTextOfLatestToast());
        assertTrue(ServerApp.server.requestsOf("/wechat/uploadPdf.action").isEmpty());

        // Once a stroke exists, the pad check passes and the position check fails instead; the
        // signer stays unsigned and the activity stays open.
        HandPad.stroke(activity);
        activity.findViewById(R.id.btn_submit).performClick();
        idle();
        assertEquals("签名位置不符", ShadowToast.getTextOfLatestToast());
        assertFalse(signer.signed);
        assertFalse(activity.isFinishing());

        // Back returns RESULT_CANCELED with the last refusal text in the msg extra, so the caller
        // can show why signing stopped.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("签名位置不符", shadowOf(activity).getResultIntent().getStringExtra("msg"));
    }

    @Test
    public void approvalNoticeIsUploadedOnlyFromTheOwnersSession() throws Exception {
        ServerState.Signer signer = signer();
        // An unknown token makes the first submit fail with the expired-login toast before
        // anything is signed.
        SystemUtil.setSharedString("token", "expired");
        HandSignActivity activity = open("120.5", "hztzs");
        HandPad.stroke(activity);
        activity.findViewById(R.id.btn_submit).performClick();
        idle();
        assertEquals("登录信息已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(signer.signed);

        // A fresh token issued for the signer's own user lets the same activity retry without
        // being reopened.
        SystemUtil.setSharedString("token", ServerApp.server.issueToken("wangwu"));
        activity.findViewById(R.id.btn_submit).performClick();
        idle();
        assertTrue(signer.signed);
        // The count covers every uploadHztzsPdf request this server saw in the test, both submits
        // included; uploadPdf is never called on this path.
        assertEquals(2, ServerApp.server.requestsOf("/wechat/uploadHztzsPdf.action").size());
        assertTrue(ServerApp.server.requestsOf("/wechat/uploadPdf.action").isEmpty());
    }
}
