/*
 * Runs BankCertActivity with the extras the chooser passes: name, ID number, phone, cert type and
 * area. Tests register a card on the server with addBankCard, then fill fills the card number and,
 * if asked, sends and types the SMS code, and submit presses submit and idles. The outcome is read
 * from the activity's result and the server's stored real-name record: 199 with the phone on a
 * match, 198 with a message when the card's owner differs, and 197 on back. Form errors leave the
 * screen open and send no realCertifyCheck request.
 */
package com.fentador.qcdzhapp.certification.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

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

/** Bank-card certification as the certification chooser starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApp.class)
public class BankCertTest {

    private static final String NAME = "张三";
    /**
     * The invalid number used later differs from this one only in its last character, and the
     * screen rejects that one.
     */
    private static final String CER_NO = "110101199003071233";
    private static final String PHONE = "13800000021";
    private static final String CARD = "6222020200112233445";

    private static void idle() throws InterruptedException {
        MainLooper.idle(60);
    }

    /** The screen with the chooser's extras. */
    private static BankCertActivity open(String name, String cerNo) throws InterruptedException {
        Intent intent = new Intent().putExtra("userName", name).putExtra("idCardNumber", cerNo)
                .putExtra("phone", PHONE).putExtra("certType", "10").putExtra("areaCode", "410000");
        BankCertActivity activity = Robolectric.buildActivity(BankCertActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * With sendCode false the code field keeps whatever it already holds;
     * formChecksKeepTheScreenOpen uses this to reach the missing-code check.
     */
    private static void fill(BankCertActivity activity, String card, boolean sendCode) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.et_bank_no)).setText(card);
        if (sendCode) {
            activity.findViewById(R.id.btn_msg).performClick();
            idle();
            ((EditText) activity.findViewById(R.id.et_code)).setText(ServerApp.server.lastSmsCode(PHONE));
        }
    }

    private static void submit(BankCertActivity activity) throws InterruptedException {
        activity.findViewById(R.id.btn_submit).performClick();
        idle();
    }

    @Test
    public void matchingCardCertifiesAndSavesTheRecord() throws Exception {
        // The card is registered with the same ID number, name and phone the screen is opened
        // with, so the server finds a match.
        ServerApp.server.state().addBankCard(CARD, CER_NO, NAME, PHONE);
        BankCertActivity activity = open(NAME, CER_NO);
        fill(activity, CARD, true);
        submit(activity);
        assertTrue(activity.isFinishing());
        assertEquals(199, shadowOf(activity).getResultCode());
        assertEquals(PHONE, shadowOf(activity).getResultIntent().getStringExtra("phone"));
        ServerState.RealCert cert = ServerApp.server.state().realCertOf(CER_NO);
        // The stored record carries authType "2" and the request carries realCertifyModel "1" for
        // this bank path.
        assertEquals("2", cert.authType);
        assertEquals(NAME, cert.name);
        assertEquals("1", ServerApp.server.requestsOf("/wechat/realCertifyCheck.action").get(0).params.get("realCertifyModel"));
    }

    @Test
    public void formChecksKeepTheScreenOpen() throws Exception {
        // Empty name and ID extras leave the form empty, so submit stops at the first check.
        BankCertActivity activity = open("", "");
        submit(activity);
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_name)).setText(NAME);
        ((EditText) activity.findViewById(R.id.et_cerNo)).setText("110101199003071234");
        submit(activity);
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_cerNo)).setText(CER_NO);
        // A number of only 8 digits fails the card check before the code is looked at.
        fill(activity, "62220202", false);
        submit(activity);
        assertEquals("请输入正确的银行卡号", ShadowToast.getTextOfLatestToast());
        fill(activity, CARD, false);
        submit(activity);
        assertEquals("请输入您收到的短信验证码后再提交", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_code)).setText("000000");
        submit(activity);
        assertFalse(activity.isFinishing());
        assertTrue(ServerApp.server.requestsOf("/wechat/realCertifyCheck.action").isEmpty());
    }

    @Test
    public void validityDateMustNotBePast() throws Exception {
        idle(); // the configuration the app loads at start lands first
        // With this flag on, the validity date becomes a required field.
        SystemUtil.setSharedBoolean("show_cert_date", true);
        BankCertActivity activity = open(NAME, CER_NO);
        fill(activity, CARD, true);
        submit(activity);
        assertEquals("请选择认证有效期限后再提交", ShadowToast.getTextOfLatestToast());
        ((TextView) activity.findViewById(R.id.tv_end_data)).setText("2020.01.01");
        submit(activity);
        assertEquals("认证有效期不能早于当前日期", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void mismatchedCardFailsAndBackCancels() throws Exception {
        // The card belongs to the same ID number under a different name, which the server treats
        // as a mismatch.
        ServerApp.server.state().addBankCard(CARD, CER_NO, "李四", PHONE);
        BankCertActivity activity = open(NAME, CER_NO);
        fill(activity, CARD, true);
        submit(activity);
        assertEquals(198, shadowOf(activity).getResultCode());
        assertEquals("银行卡信息与身份信息不一致", shadowOf(activity).getResultIntent().getStringExtra("msg"));
        // A failed check stores no real-name record.
        assertNull(ServerApp.server.state().realCertOf(CER_NO));

        BankCertActivity back = open(NAME, CER_NO);
        // onKeyDown is called directly with a back-key event; the screen answers 197 and finishes.
        back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(197, shadowOf(back).getResultCode());
        assertTrue(back.isFinishing());
    }
}
