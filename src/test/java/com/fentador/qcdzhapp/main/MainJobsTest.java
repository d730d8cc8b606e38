/*
 * Checks the home screen's startup jobs against the in-process test server. start builds
 * MainActivity and lets the main looper run so startup requests and their replies are handled.
 * tapFirstBusiness lays out the business list and clicks its first entry, which starts login or
 * the business web page depending on the isLogin preference. Other tests cover the business
 * reopened after a login round trip, the update dialog shown only for a newer server version, and
 * the prompt to remove an installed package under the app's old name.
 */
package com.fentador.qcdzhapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.fentador.qcdzhapp.Dialogs;
import com.fentador.qcdzhapp.MainLooper;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.ServerApp;
import com.fentador.qcdzhapp.login.view.LoginActivity;
import com.fentador.qcdzhapp.main.view.MainActivity;
import com.obrilio.zsgs.utils.SystemUtil;
import com.obrilio.zsgs.web.view.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The home screen's jobs: starting a business, the update check and the old-app prompt. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApp.class)
public class MainJobsTest {

    private static void idle() throws InterruptedException {
        MainLooper.idle(60);
    }

    private static MainActivity start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * A RecyclerView creates no child views until measured and laid out; a 1080 by 1920 pass makes
     * child 0 exist so it can be clicked.
     */
    private static void tapFirstBusiness(MainActivity activity) throws InterruptedException {
        RecyclerView types = activity.findViewById(R.id.recyclerView);
        types.measure(1080, 1920);
        types.layout(0, 0, 1080, 1920);
        types.getChildAt(0).performClick();
        idle();
    }

    @Test
    public void businessAsksForLoginUntilLoggedInThenOpensTheBusinessPage() throws Exception {
        MainActivity activity = start();
        tapFirstBusiness(activity);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The first business type passes busiType 01 on to the login screen.
        assertEquals("01", login.getStringExtra("busiType"));

        // With the isLogin preference set, the same tap opens the web page instead of login.
        SystemUtil.setSharedBoolean("isLogin", true);
        tapFirstBusiness(activity);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The page URL is built on the test server's base URL.
        assertTrue(web.getStringExtra("url").startsWith(ServerApp.server.url()));
        assertEquals("01", web.getStringExtra("busiType"));
    }

    @Test
    public void businessChosenAtLoginOpensOnlyAtTheFirstRestart() throws Exception {
        SystemUtil.setSharedBoolean("isLogin", true);
        // The login and busiType extras mark a launch that returns from login with business 01
        // chosen.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("login", "login").putExtra("busiType", "01");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        idle();
        // Clears the starts recorded during setup so only those caused by the restarts are seen.
        shadowOf(controller.get()).clearNextStartedActivities();
        // the business tab tapped (else onRestart commits a tab switch while stopped, which throws)
        controller.get().findViewById(R.id.rb_business).performClick();
        idle();
        // back from the login screen: the chosen business opens
        controller.pause().stop().restart().start().resume();
        idle();
        Intent web = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("01", web.getStringExtra("busiType"));
        // back from the business page: the home screen stays
        controller.pause().stop().restart().start().resume();
        idle();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void updateCheckOffersOnlyANewerVersion() throws Exception {
        // With no version set on the server, startup shows no alert.
        start();
        assertNull(Dialogs.latestAlert());

        // Once the server reports version name 2.0, a new start shows the dialog with the
        // installed 1.0 and the new name.
        ServerApp.server.setVersion(5, "2.0", 0, false, "修复问题");
        start();
        AlertDialog dialog = Dialogs.latestAlert();
        assertNotNull(dialog);
        TextView message = dialog.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("当前版本：1.0"));
        assertTrue(message.getText().toString().contains("2.0"));
    }

    @Test
    public void oldAppInstalledAsksToUninstallIt() throws Exception {
        PackageInfo old = new PackageInfo();
        old.packageName = "com.fentador.qcdzhapp";
        // Registers a package under this name with the shadow package manager so startup finds it
        // installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(old);
        start();
        AlertDialog dialog = Dialogs.latestAlert();
        TextView message = dialog.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("旧版App"));
        // While this prompt is shown no appUpdate request is made.
        assertTrue(ServerApp.server.requestsOf("appUpdate").isEmpty());
        // 马上卸载 (its caller then exits the process)
        assertTrue(SystemUtil.removeApp("com.fentador.qcdzhapp"));
        Intent delete = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.fentador.qcdzhapp", delete.getDataString());
    }
}
