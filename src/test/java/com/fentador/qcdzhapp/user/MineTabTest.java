/*
 * Tests the mine tab of MainActivity against ServerApp.server. openMineTab seeds a user and marks
 * it logged in through the isLogin, token and user preferences, builds MainActivity, switches to
 * the mine tab and returns UserFragment's view. It also stores the seeded user and the activity in
 * static fields that the tests read afterwards. fillAndConfirm finds the newest AlertDialog, fills
 * its EditTexts in view-tree order and presses OK, so the tests drive the tab's dialogs without
 * knowing their ids. Each test then checks the server's User object, the preferences and the
 * screen.
 */
package com.fentador.qcdzhapp.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fentador.qcdzhapp.Dialogs;
import com.fentador.qcdzhapp.MainLooper;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.ServerApp;
import com.fentador.qcdzhapp.login.view.LoginActivity;
import com.fentador.qcdzhapp.main.view.MainActivity;
import com.fentador.qcdzhapp.user.view.UserFragment;
import com.obrilio.zsgs.utils.SystemUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.Json;
import server.ServerState;

/** The mine tab of the home screen: user name change (yhxxwh), password change (resetPWD), log-out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApp.class)
public class MineTabTest {

    private static void idle() throws InterruptedException {
        MainLooper.idle(60);
    }

    /**
     * Static so openMineTab can hand them back beside the view it returns; each test overwrites
     * them by calling it.
     */
    private static ServerState.User user;
    private static MainActivity home;

    private static View openMineTab() throws InterruptedException {
        user = ServerApp.server.addUser("qianjiu", "Abc12345", "13800000010", "110101199003071010", "钱九");
        // With these three preferences MainActivity starts as logged in; user holds the JSON of
        // the same user the server keeps.
        SystemUtil.setSharedBoolean("isLogin", true);
        SystemUtil.setSharedString("token", ServerApp.server.issueToken("qianjiu"));
        SystemUtil.setSharedString("user", Json.write(user.toEntUser()));
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        home.findViewById(R.id.rb_mine).performClick();
        idle();
        // Drops activities started while opening, so getNextStartedActivity in a test sees only
        // what the tab itself starts.
        shadowOf(home).clearNextStartedActivities();
        // The tab's fragment is found by type among the attached ones; if none is found, the test
        // fails with an AssertionError instead of getting a null view.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof UserFragment) return fragment.getView();
        }
        throw new AssertionError("no mine tab");
    }

    /**
     * Depth-first, parent before children, so inputs are listed in layout order and fillAndConfirm
     * maps its texts to them by that index.
     */
    private static void collect(View view, List<EditText> into) {
        if (view instanceof EditText) into.add((EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), into);
        }
    }

    /** Types the texts into the latest dialog's inputs and presses its OK button. */
    private static void fillAndConfirm(String... texts) throws InterruptedException {
        // Idles first so that a dialog opened by the previous click, or after a server reply, is
        // showing before latestAlert is read.
        idle();
        AlertDialog dialog = Dialogs.latestAlert();
        List<EditText> inputs = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), inputs);
        // Passing more texts than there are inputs throws IndexOutOfBoundsException; passing fewer
        // leaves the remaining inputs as they are.
        for (int i = 0; i < texts.length; i++) inputs.get(i).setText(texts[i]);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void newUserNameIsSavedOnTheServerAndShownButATakenOneIsRefused() throws Exception {
        // Another user already owns the name taken, so the first rename has to be refused by the
        // server.
        ServerApp.server.addUser("taken", "Abc12345", "13800000011", "110101199003071111", "某人");
        View mine = openMineTab();
        mine.findViewById(R.id.ll_user_nickname).performClick();
        fillAndConfirm("taken");
        assertEquals("该用户名已被使用", ShadowToast.getTextOfLatestToast());
        assertEquals("qianjiu", user.username);

        // fillAndConfirm reads the latest alert again, so this retry works whether the refused
        // dialog stayed open or was shown anew.
        fillAndConfirm("qianjiu2");
        assertEquals("qianjiu2", user.username);
        assertEquals("qianjiu2", ((TextView) mine.findViewById(R.id.tv_user_nickname)).getText().toString());
        // The stored user JSON is rewritten as well as the label, so a later start shows the new
        // name.
        assertTrue(SystemUtil.getSharedString("user").contains("\"username\":\"qianjiu2\""));
    }

    @Test
    public void passwordChangeChecksTheInputsThenLogsOutToTheLoginScreen() throws Exception {
        View mine = openMineTab();
        mine.findViewById(R.id.ll_user_pwd).performClick();
        // Inputs are the old password, the new one and its repeat; a repeat that differs is
        // refused with a toast.
        fillAndConfirm("Abc12345", "Xyz67890", "Xyz67899");
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
        // This attempt gets no toast check, but the request count below shows it never reached the
        // server.
        fillAndConfirm("Abc12345", "short", "short");
        fillAndConfirm("Wrong123", "Xyz67890", "Xyz67890");
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        // Only the wrong-old-password attempt was sent: the mismatched repeat and the short
        // password were both refused on the device.
        assertEquals(1, ServerApp.server.requestsOf("resetPWD").size());

        fillAndConfirm("Abc12345", "Xyz67890", "Xyz67890");
        assertEquals("Xyz67890", user.password);
        // The default true makes this fail if the key were left unset, so it passes only when
        // isLogin was written as false.
        assertFalse(SystemUtil.getSharedBoolean("isLogin", true));
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void logOutAfterConfirmationShowsTheLoginEntry() throws Exception {
        View mine = openMineTab();
        mine.findViewById(R.id.btn_logout).performClick();
        // The log-out button only asks; the confirmation's positive button does the log-out.
        Dialogs.latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(SystemUtil.getSharedBoolean("isLogin", true));
        // The same fragment view switches from the user panel to the login entry without being
        // recreated.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.ll_unLogin).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.sv_user).getVisibility());
    }
}
