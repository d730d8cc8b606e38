/*
 * Tests the handwritten signing screen against the in-process test server. open builds
 * HandWriteSignActivity with the extras that pair it with a server signer, and opening already
 * sends the SMS code. enter types a code into the dialog found by walking its view tree and
 * confirms it. A right code loads the server's signing page; the test then posts a PNG as the
 * page's canvas would and has the WebViewClient catch the page's return link, which ends the
 * activity with RESULT_OK. A wrong code loads nothing, and cancelling the dialog returns result
 * code 99 with a cancel message.
 */
package com.fentador.qcdzhapp.newsign.hand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.EditText;

import com.fentador.qcdzhapp.Dialogs;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.ServerApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.imageio.ImageIO;

import server.ServerState;

/** Hand-writing on the server's signing page after the SMS check, as UpLoadWebView starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApp.class)
public class HandWriteSignTest {

    /**
     * The signer's phone; the fsdx SMS request must go to it.
     */
    private static final String PHONE = "13800000005";

    /**
     * Sixty rounds, each advancing the looper clock 20 ms for delayed tasks and sleeping 20 ms so
     * real background threads progress.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private static HandWriteSignActivity open() throws InterruptedException {
        // sendMsgId and randomCode end up in the signing page's URL; sendMsgId must match the
        // signer set up on the server.
        Intent intent = new Intent()
                .putExtra("sendMsgId", "M600").putExtra("server", ServerApp.server.url())
                .putExtra("phone", PHONE).putExtra("randomCode", "R600")
                .putExtra("name", "孙七").putExtra("cerNo", "110101199003070033").putExtra("cerType", "10");
        HandWriteSignActivity activity = Robolectric.buildActivity(HandWriteSignActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void enter(String code) throws InterruptedException {
        // The dialog's EditText is found by walking its view tree rather than by id.
        AlertDialog dialog = Dialogs.latestAlert();
        findEdit(dialog.getWindow().getDecorView()).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Depth-first search returning the first EditText in child order, or null when the tree holds
     * none.
     */
    private static EditText findEdit(android.view.View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEdit(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void smsCheckedThenTheSigningPageLoadsAndItsSuccessCodeIsReturned() throws Exception {
        ServerApp.server.addUser("wangwu", "Abc12345", "13800000003", "110101199003070011", "王五");
        ServerApp.server.addBusiness("wangwu", "B600", "02", "测试有限公司", "02");
        ServerState.Signer signer = ServerApp.server.state().addSigner("B600", "孙七", "110101199003070033", PHONE, 1);
        // Links this signer to the M600 extra passed by open.
        signer.sendMsgId = "M600";
        HandWriteSignActivity activity = open();
        WebView page = activity.findViewById(R.id.webview2);
        // Opening the screen has already sent the code to the signer's phone.
        assertEquals(PHONE, ServerApp.server.requestsOf("fsdx").get(0).params.get("tel"));

        enter(ServerApp.server.lastSmsCode(PHONE));
        String url = shadowOf(page).getLastLoadedUrl();
        // The page URL is the server extra plus sendMsgId and randomCode.
        assertEquals(ServerApp.server.url() + "/wechat/toHandleSign.action?sendMsgId=M600&randomCode=R600", url);

        // the page (rendered by no WebView here) posts what was written on its canvas, then hands back
        String html = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html.contains("<canvas"));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A new TYPE_INT_RGB image has all pixels zero, so the posted signature is a blank 40 by
        // 20 PNG.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        HttpURLConnection post = (HttpURLConnection) new URL(ServerApp.server.url() + "/wechat/saveHandleSign.action").openConnection();
        post.setDoOutput(true);
        // The data URL is URL-encoded because Base64 output may hold plus, slash and equals signs.
        post.getOutputStream().write(("sendMsgId=M600&randomCode=R600&signature=" + URLEncoder.encode(
                "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray()), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        assertTrue(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("签名成功"));
        // The server marks the signer as signed once the upload is accepted.
        assertTrue(signer.signed);
        String back = "http://app.method?method=success&code=-1";
        assertTrue(html.contains(back));
        // The client intercepts the page's return link, returning true, and that sets RESULT_OK
        // and finishes the activity.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, back));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongCodeKeepsThePageClosedAndCancelReturnsSignCancelled() throws Exception {
        HandWriteSignActivity activity = open();
        WebView page = activity.findViewById(R.id.webview2);
        String right = ServerApp.server.lastSmsCode(PHONE);
        enter("000000".equals(right) ? "111111" : "000000");
        // After a wrong code no URL is loaded and the dialog stays up.
        assertNull(shadowOf(page).getLastLoadedUrl());
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // The dialog's negative button cancels signing with result code 99 and a msg extra.
        Dialogs.latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(99, shadowOf(activity).getResultCode());
        assertEquals("签名取消", shadowOf(activity).getResultIntent().getStringExtra("msg"));
    }
}
