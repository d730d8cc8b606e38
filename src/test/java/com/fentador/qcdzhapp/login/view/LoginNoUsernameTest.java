/*
 * Robolectric tests for LoginNoUsernameActivity, where the user logs in with a phone or ID number
 * plus an SMS code, or through Alipay. open turns no-username login on in the server's
 * configuration, waits until the noUserName setting is stored, and then checks that
 * CommonUtil.login starts this screen before building it from that intent. count and requestsOf
 * read the requests the test server recorded, so the tests can check both which calls were made
 * and their parameters. alipayAnswers skips the Alipay app. It posts the result map to the
 * activity's private mHandler, as the app's answer would arrive.
 */
package com.fentador.qcdzhapp.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.fentador.qcdzhapp.Dialogs;
import com.fentador.qcdzhapp.MainLooper;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.ServerApp;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.regist.view.RegisterPhoneActivity;
import com.obrilio.zsgs.utils.CommonUtil;
import com.obrilio.zsgs.utils.SystemUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.ServerState;

/** Log-in without a user name (phone or ID number + SMS code) and Alipay log-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApp.class)
public class LoginNoUsernameTest {

    /**
     * Every wait goes through this one helper.
     */
    private static void idle() throws InterruptedException {
        MainLooper.idle(60);
    }

    /** The login screen CommonUtil.login opens when the server has no-username login on. */
    private static LoginNoUsernameActivity open() throws InterruptedException {
        // the server's configuration turns no-username login on
        ServerApp.server.setConfig("isNoUserNameRegister", "Y");
        // Both callbacks are empty because the poll below is what decides whether the setting
        // arrived.
        CommonUtil.getInstance().initConfig(new MessageCallback<Integer, String>() {
            @Override
            public void success(Integer loginType) {
            }

            @Override
            public void fail(String msg) {
            }
        });
        // the start-up configuration call may answer after this one: wait for the setting
        for (int i = 0; i < 10 && !SystemUtil.getSharedBoolean("noUserName", false); i++) {
            // The poll runs at most ten rounds and stops as soon as the setting is true.
            idle();
        }
        // If the setting never arrived, the test stops here rather than on a wrong screen.
        assertTrue(SystemUtil.getSharedBoolean("noUserName", false));
        // A plain Activity serves as the caller so that the intent CommonUtil.login starts can be
        // captured from it.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CommonUtil.getInstance().login(from, "02");
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(LoginNoUsernameActivity.class.getName(), intent.getComponent().getClassName());
        LoginNoUsernameActivity activity = Robolectric.buildActivity(LoginNoUsernameActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Each click is followed by a wait so that any server reply has been handled before the test
     * continues.
     */
    private static void click(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * This counts every recorded request for that action across the whole test.
     */
    private static int count(String action) {
        return ServerApp.server.requestsOf(action).size();
    }

    /** What Alipay's AuthTask.authV2 answers after the user agreed. */
    private static void alipayAnswers(LoginNoUsernameActivity activity, String authCode) throws Exception {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "9000");
        // The test's auth code is placed inside the quoted auth_code pair, so auth-one gives
        // auth_code="auth-one".
        result.put("result", "success=\"true\"&auth_code=\"" + authCode + "\"&result_code=\"200\"&alipay_open_id=\"o1\"");
        // The handler is reached by reflection, so renaming the mHandler field makes this throw
        // NoSuchFieldException.
        Field field = LoginNoUsernameActivity.class.getDeclaredField("mHandler");
        field.setAccessible(true);
        // Only obj is set; the message keeps what = 0.
        Message msg = new Message();
        msg.obj = result;
        ((Handler) field.get(activity)).sendMessage(msg);
        idle();
    }

    @Test
    public void idNumberAndSmsCodeLogInTheAccountTheCodeWentTo() throws Exception {
        ServerApp.server.addUser("wangwu", "Abc12345", "13800000003", "110101199003073458", "王五");
        LoginNoUsernameActivity activity = open();
        type(activity, R.id.et_name, "110101199003073458");
        click(activity, R.id.btn_msg);
        // The code is read from the SMS sent to the phone on the account that the ID number
        // belongs to.
        type(activity, R.id.et_ver, ServerApp.server.lastSmsCode("13800000003"));
        click(activity, R.id.btn_login);
        ServerState.Call login = ServerApp.server.requestsOf("yhdl").get(0);
        // An ID-number login is sent with loginType 2 and the account's username, not the number
        // that was typed.
        assertEquals("2", login.params.get("loginType"));
        assertEquals("wangwu", login.params.get("username"));
        assertTrue(SystemUtil.getSharedBoolean("isLogin", false));
        assertEquals("02", SystemUtil.getSharedString("busiType"));
        assertEquals("110101199003073458", SystemUtil.getSharedString("userNumber"));
        assertFalse(SystemUtil.getSharedString("token").isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void codeSentAgainForAnotherAccountLogsInThatAccount() throws Exception {
        ServerApp.server.addUser("wangwu", "Abc12345", "13800000003", "110101199003073458", "王五");
        // This account has no password, and its username is its phone number.
        ServerApp.server.addUser("13800000004", null, "13800000004", "110101199003075672", "赵六");
        LoginNoUsernameActivity activity = open();
        // the reply for the ID number names the account wangwu; then the user types a phone instead
        type(activity, R.id.et_name, "110101199003073458");
        click(activity, R.id.btn_msg);
        type(activity, R.id.et_name, "13800000004");
        // The second send is for a different account, and the login that follows uses that
        // account.
        click(activity, R.id.btn_msg);
        type(activity, R.id.et_ver, ServerApp.server.lastSmsCode("13800000004"));
        click(activity, R.id.btn_login);
        ServerState.Call login = ServerApp.server.requestsOf("yhdl").get(0);
        // A phone login is sent with loginType 1 and the phone as the username.
        assertEquals("1", login.params.get("loginType"));
        assertEquals("13800000004", login.params.get("username"));
        assertTrue(SystemUtil.getSharedBoolean("isLogin", false));
    }

    @Test
    public void accountLoginSwitchOpensTheAccountLoginScreen() throws Exception {
        // This screen is built directly from an intent with flag username, without going through
        // open.
        Intent intent = new Intent().putExtra("flag", "username").putExtra("busiType", "02");
        LoginNoUsernameActivity activity = Robolectric.buildActivity(LoginNoUsernameActivity.class, intent).setup().get();
        click(activity, R.id.tv_change);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The busiType is passed on to the account login screen, and this screen finishes.
        assertEquals("02", next.getStringExtra("busiType"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void codeRulesAndUnknownAccountKeepTheUserLoggedOut() throws Exception {
        ServerApp.server.addUser("13800000004", null, "13800000004", "110101199003075672", "赵六");
        LoginNoUsernameActivity activity = open();
        // no code sent yet, then a malformed account
        click(activity, R.id.btn_login);
        // Pressing login before any code has been requested only shows a toast.
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_name, "12345");
        click(activity, R.id.btn_msg);
        assertEquals("请输入正确格式的手机号或者证件号", ShadowToast.getTextOfLatestToast());
        // A malformed account never reaches the server, so no fsdx request is recorded.
        assertEquals(0, count("fsdx"));
        // unknown phone
        type(activity, R.id.et_name, "13900000009");
        click(activity, R.id.btn_msg);
        assertEquals("该账号未注册", ShadowToast.getTextOfLatestToast());
        // known phone: empty code, then a wrong one
        type(activity, R.id.et_name, "13800000004");
        click(activity, R.id.btn_msg);
        // The code was sent, but the code field is still empty, so the check for incomplete input
        // applies.
        click(activity, R.id.btn_login);
        assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
        String code = ServerApp.server.lastSmsCode("13800000004");
        // As in LoginTest, this chooses a code that always differs from the real one.
        type(activity, R.id.et_ver, "000000".equals(code) ? "111111" : "000000");
        click(activity, R.id.btn_login);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // The wrong code is still sent as a yhdl request, and the server rejects it.
        assertEquals("1", ServerApp.server.requestsOf("yhdl").get(0).params.get("loginType"));
        assertFalse(SystemUtil.getSharedBoolean("isLogin", false));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void alipayLoginAsksForTheSignedAuthorisationAndLogsInTheOneAccount() throws Exception {
        ServerApp.server.setConfig("alipayAppId", "2021000000000001");
        // Alipay login needs the server's alipayAppId and the shared zfbLogin flag set before
        // open.
        SystemUtil.setSharedBoolean("zfbLogin", true);
        ServerApp.server.addUser("sunqi", "Abc12345", "13800000005", "110101199003079999", "孙七");
        ServerApp.server.state().addAlipayIdentity("auth-one", "110101199003079999", "孙七");
        LoginNoUsernameActivity activity = open();
        click(activity, R.id.tv_alipay);
        // Tapping the Alipay entry makes exactly one alipayLogin request before the hand-over.
        assertEquals(1, count("alipayLogin"));
        // the hand-over to the Alipay app; its answer is given here
        alipayAnswers(activity, "auth-one");
        // The auth code goes to zfbdl, and the account it maps to is then sent to hqtoken by
        // username.
        assertEquals("auth-one", ServerApp.server.requestsOf("zfbdl").get(0).params.get("auth_code"));
        assertEquals("sunqi", ServerApp.server.requestsOf("hqtoken").get(0).params.get("userName"));
        assertTrue(SystemUtil.getSharedBoolean("isLogin", false));
        assertEquals("110101199003079999", SystemUtil.getSharedString("userNumber"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alipayUnknownPersonRegistersAndSeveralAccountsAreChosenFrom() throws Exception {
        // This Alipay identity has no account, so the screen asks whether to register.
        ServerApp.server.state().addAlipayIdentity("auth-new", "110101199003071110", "周八");
        LoginNoUsernameActivity activity = open();
        alipayAnswers(activity, "auth-new");
        AlertDialog prompt = Dialogs.latestAlert();
        assertNotNull(prompt);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent register = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterPhoneActivity.class.getName(), register.getComponent().getClassName());
        // The registration screen receives the identity's ID number, name and auth code.
        assertEquals("110101199003071110", register.getStringExtra("cerno"));
        assertEquals("周八", register.getStringExtra("name"));
        assertEquals("auth-new", register.getStringExtra("authcode"));

        ServerApp.server.addUser("wu1", "Abc12345", "13800000006", "110101199003072228", "吴九");
        ServerApp.server.addUser("wu2", "Abc12345", "13800000007", "110101199003072228", "吴九");
        ServerApp.server.state().addAlipayIdentity("auth-two", "110101199003072228", "吴九");
        alipayAnswers(activity, "auth-two");
        // Two accounts share one ID number, so a chooser with two rows appears, and row 1 picks
        // wu2, the second account added.
        AlertDialog choose = Dialogs.latestAlert();
        assertEquals(2, choose.getListView().getAdapter().getCount());
        shadowOf(choose.getListView()).performItemClick(1);
        idle();
        List<ServerState.Call> token = ServerApp.server.requestsOf("hqtoken");
        assertEquals("wu2", token.get(token.size() - 1).params.get("userName"));
        assertTrue(SystemUtil.getSharedBoolean("isLogin", false));

        // an auth code the server does not know
        SystemUtil.setSharedBoolean("isLogin", false);
        alipayAnswers(activity, "auth-unknown");
        assertEquals("支付宝授权已失效，请重新授权", ShadowToast.getTextOfLatestToast());

        // back from the phone registration (which made this account): the auth code logs in again
        ServerApp.server.addUser("13800000010", null, "13800000010", "110101199003071110", "周八");
        shadowOf(activity).receiveResult(register, RegisterPhoneActivity.RESULT_REGISTERED, new Intent().putExtra("authCode", "auth-new"));
        idle();
        token = ServerApp.server.requestsOf("hqtoken");
        // The auth code from the result logs in the new account, whose username is its phone.
        assertEquals("13800000010", token.get(token.size() - 1).params.get("userName"));
        assertTrue(SystemUtil.getSharedBoolean("isLogin", false));
    }
}
