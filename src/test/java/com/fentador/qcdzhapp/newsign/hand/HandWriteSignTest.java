package com.fentador.qcdzhapp.newsign.hand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

/** Hand-writing on the server's signing page after the SMS check, as UpLoadWebView starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApp.class)
public class HandWriteSignTest {

    private static final String PHONE = "13800000005";

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private static HandWriteSignActivity open() throws InterruptedException {
        Intent intent = new Intent()
                .putExtra("sendMsgId", "M600").putExtra("server", ServerApp.server.url())
                .putExtra("phone", PHONE).putExtra("randomCode", "R600")
                .putExtra("name", "孙七").putExtra("cerNo", "110101199003070033").putExtra("cerType", "10");
        HandWriteSignActivity activity = Robolectric.buildActivity(HandWriteSignActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void enter(String code) throws InterruptedException {
        AlertDialog dialog = Dialogs.latestAlert();
        findEdit(dialog.getWindow().getDecorView()).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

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
        HandWriteSignActivity activity = open();
        WebView page = activity.findViewById(R.id.webview2);
        assertEquals(PHONE, ServerApp.server.requestsOf("fsdx").get(0).params.get("tel"));

        enter(ServerApp.server.lastSmsCode(PHONE));
        assertEquals(ServerApp.server.url() + "/wechat/toHandleSign.action?sendMsgId=M600&randomCode=R600",
                shadowOf(page).getLastLoadedUrl());

        // the page hands back through app.method
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://app.method?method=success&code=899"));
        assertEquals(899, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongCodeKeepsThePageClosedAndCancelReturnsSignCancelled() throws Exception {
        HandWriteSignActivity activity = open();
        WebView page = activity.findViewById(R.id.webview2);
        String right = ServerApp.server.lastSmsCode(PHONE);
        enter("000000".equals(right) ? "111111" : "000000");
        assertNull(shadowOf(page).getLastLoadedUrl());
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        Dialogs.latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(99, shadowOf(activity).getResultCode());
        assertEquals("签名取消", shadowOf(activity).getResultIntent().getStringExtra("msg"));
    }
}
