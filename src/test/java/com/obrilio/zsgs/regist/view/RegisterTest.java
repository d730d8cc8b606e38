/*
 * Drives registration from the login screen's register button. RegisterActivity takes the phone,
 * an SMS code, a name and an ID number and starts a real-name check; when that check returns
 * success it starts RegisterUserNameActivity, whose intent the tests use to build the last screen.
 * Server configuration and existing users are set on ServerApp.server first. Results are read from
 * its recorded requests, its user store and the latest toast or dialog. One test follows a full
 * registration to the certificate offer and the login screen, and the others walk each refusal in
 * turn and check that nothing was sent or stored.
 */
package com.obrilio.zsgs.regist.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.fentador.qcdzhapp.MainLooper;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.ServerApp;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.login.view.LoginActivity;
import com.obrilio.zsgs.utils.CommonUtil;
import com.obrilio.zsgs.utils.SystemUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ServerState;

/** Registration from the login screen: identity and phone, real-name result, user name and password. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApp.class)
public class RegisterTest {

    /**
     * No account the tests add uses PHONE or CER_NO, so registration with them can succeed. The
     * refusal tests add accounts with other numbers for the clashes they need.
     */
    private static final String PHONE = "13800000031";
    private static final String CER_NO = "110101199003071233";

    private static void idle() throws InterruptedException {
        MainLooper.idle(60);
    }

    /**
     * Each click is followed by idle because a press can start server calls whose outcome the next
     * line reads. Typing only sets text and needs no wait.
     */
    private static void click(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static RegisterActivity openRegister() throws InterruptedException {
        // The register button's intent is taken from the login screen's shadow rather than run,
        // and RegisterActivity is built from it here.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("busiType", "02")).setup().get();
        idle();
        login.findViewById(R.id.btn_register).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** RegisterActivity up to the real-name check, whose success (199) is given here. */
    private static Intent identityChecked(String name, String phone, String cerNo) throws InterruptedException {
        // the server offers one real-name method (bank card), which opens without a picker
        ServerApp.server.setConfig("appSmrzfs", "1");
        // The configuration is fetched through initConfig, and the looper is idled, before the
        // register screen opens, so the appSmrzfs value just set is already loaded. Both callbacks
        // ignore the outcome.
        CommonUtil.getInstance().initConfig(new MessageCallback<Integer, String>() {
            @Override
            public void success(Integer loginType) {
            }

            @Override
            public void fail(String msg) {
            }
        });
        idle();
        RegisterActivity activity = openRegister();
        // The phone is typed before the SMS button is pressed, and the code is read from the
        // server only after that press, since lastSmsCode looks up the code for that phone.
        type(activity, R.id.et_phone, phone);
        click(activity, R.id.btn_msg);
        type(activity, R.id.et_name, name);
        type(activity, R.id.et_card, cerNo);
        type(activity, R.id.et_ver, ServerApp.server.lastSmsCode(phone));
        click(activity, R.id.btn_checkReal);
        // The check is started with the typed ID number as idCardNumber. The test answers it with
        // result 199 and no data, after which the screen must start the user-name screen.
        Intent check = shadowOf(activity).getNextStartedActivity();
        assertEquals(cerNo, check.getStringExtra("idCardNumber"));
        shadowOf(activity).receiveResult(check, 199, null);
        idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterUserNameActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void registeredUserGetsTheBjcaCertificateAndGoesToLogin() throws Exception {
        ServerApp.server.setConfig("registApply", "2"); // offer the BJCA cloud certificate
        Intent next = identityChecked("钱十二", PHONE, CER_NO);
        // The ID number and certType 10 travel on to the user-name screen as extras of its intent.
        assertEquals(CER_NO, next.getStringExtra("cerNo"));
        assertEquals("10", next.getStringExtra("certType"));
        RegisterUserNameActivity activity = Robolectric.buildActivity(RegisterUserNameActivity.class, next).setup().get();
        idle();
        type(activity, R.id.et_name, "qian12");
        type(activity, R.id.et_password1, "abc123");
        type(activity, R.id.et_password2, "abc123");
        click(activity, R.id.btn_submit);
        // The account is found by the typed user name and holds the phone, ID number and name from
        // the first screen as well as this screen's password.
        ServerState.User user = ServerApp.server.state().findByUsername("qian12");
        assertEquals("abc123", user.password);
        assertEquals(PHONE, user.phone);
        assertEquals(CER_NO, user.cerNo);
        assertEquals("钱十二", user.name);

        // The offer is cast to AlertDialog so its negative button can be fetched by constant, and
        // pressing that button asks for the certificate.
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 马上申请
        idle();
        assertEquals(CER_NO, ServerApp.server.requestsOf("getBeiJinCA").get(0).params.get("paperNumber"));
        // The application is checked twice: the getBeiJinCA request carries the ID number, and the
        // server's record for that number reads 2.
        assertEquals("2", ServerApp.server.state().caApplication(CER_NO));
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void identityPhoneAndCodeChecksStopRegistration() throws Exception {
        // The taken account's phone and ID number are the ones this test must see refused: the
        // phone at the SMS step and the ID number at the final check.
        ServerApp.server.addUser("taken", "abc123", "13800000032", "110101199003077774", "冯十三");
        RegisterActivity activity = openRegister();
        type(activity, R.id.et_phone, "13800000032");
        click(activity, R.id.btn_msg);
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
        // No fsdx request is recorded, so the refusal happens before any fsdx call is made for
        // that phone.
        assertEquals(0, ServerApp.server.requestsOf("fsdx").size());

        type(activity, R.id.et_phone, PHONE);
        click(activity, R.id.btn_msg);
        // With a valid code but an empty name, the check stops at the name. The fields are then
        // filled one at a time, so each later press fails on the next rule.
        type(activity, R.id.et_ver, ServerApp.server.lastSmsCode(PHONE));
        click(activity, R.id.btn_checkReal);
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_name, "钱十二");
        // The screen refuses this ID number as badly formed. The next one passes that check, which
        // lets the check reach the code and account rules.
        type(activity, R.id.et_card, "110101199003071234");
        click(activity, R.id.btn_checkReal);
        assertEquals("证件号格式不正确", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_card, "110101199003077774");
        type(activity, R.id.et_ver, "");
        click(activity, R.id.btn_checkReal);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        String code = ServerApp.server.lastSmsCode(PHONE);
        // A wrong code is made by typing 000000, or 111111 if the sent code is 000000, so the
        // typed code always differs from the real one.
        type(activity, R.id.et_ver, "000000".equals(code) ? "111111" : "000000");
        click(activity, R.id.btn_checkReal);
        assertEquals("短信验证失败", ShadowToast.getTextOfLatestToast());
        // right code, but the ID number has an account already
        type(activity, R.id.et_ver, code);
        click(activity, R.id.btn_checkReal);
        assertEquals("该证件号码已注册", ShadowToast.getTextOfLatestToast());
        // None of the refused checks started another screen, so the real-name step never opened.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void userNameAndPasswordRulesAreCheckedBeforeRegistering() throws Exception {
        ServerApp.server.addUser("taken", "abc123", "13800000033", "110101199003075672", "冯十三");
        // isComplexPwd Y on the server switches the user-name screen to the complex rule, as its
        // notice text confirms below.
        ServerApp.server.setConfig("isComplexPwd", "Y");
        Intent next = identityChecked("钱十二", PHONE, CER_NO);
        RegisterUserNameActivity activity = Robolectric.buildActivity(RegisterUserNameActivity.class, next).setup().get();
        idle();
        String notice = ((TextView) activity.findViewById(R.id.tv_pwd_notify)).getText().toString();
        assertEquals(activity.getString(R.string.pwd_complex_msg), notice);
        // Each row is a user name, a password, its confirmation and the expected toast. The last
        // row's password passes every password rule, so only the taken user name is left to refuse
        // it.
        String[][] refused = {
                {"q", "abc123!@", "abc123!@", "用户名长度应该在2~20位之间"},
                {"qian12", "", "", "密码不可为空"},
                {"qian12", "Abcdefg1", "Abcdefg1", "密码不符合规则"}, // no symbol
                {"qian12", "ab1!", "ab1!", "密码不符合规则"}, // too short
                {"qian12", "abc123!@", "", "请确认密码"},
                {"qian12", "abc123!@", "abc123!#", "两次密码不一致"},
                {"taken", "abc123!@", "abc123!@", "该用户已存在"},
        };
        for (String[] c : refused) {
            type(activity, R.id.et_name, c[0]);
            type(activity, R.id.et_password1, c[1]);
            type(activity, R.id.et_password2, c[2]);
            click(activity, R.id.btn_submit);
            // The assertion message is the row's user name and password, which names the row that
            // failed.
            assertEquals(c[0] + "/" + c[1], c[3], ShadowToast.getTextOfLatestToast());
        }
        // After all seven refusals no yhzc request was sent and no account exists, so each check
        // ran before registering.
        assertEquals(0, ServerApp.server.requestsOf("yhzc").size());
        assertNull(ServerApp.server.state().findByUsername("qian12"));
        assertFalse(activity.isFinishing());

        // the plain rule: letters and digits, 6 to 20, not one kind only
        SystemUtil.setSharedBoolean("complex_pwd", false);
        activity = Robolectric.buildActivity(RegisterUserNameActivity.class, next).setup().get();
        idle();
        // Each password breaks the plain rule in one way: 123456 is digits only, abcdef is letters
        // only, abc12 has five characters, and abc123! holds a symbol.
        for (String pwd : new String[]{"123456", "abcdef", "abc12", "abc123!"}) {
            type(activity, R.id.et_name, "qian12");
            type(activity, R.id.et_password1, pwd);
            type(activity, R.id.et_password2, pwd);
            click(activity, R.id.btn_submit);
            assertEquals(pwd, "密码不符合规则", ShadowToast.getTextOfLatestToast());
        }
    }
}
