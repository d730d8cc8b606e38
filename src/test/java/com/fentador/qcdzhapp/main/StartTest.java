/*
 * Starts the app against the in-process test server and checks its first screen. The local idle
 * loops on wall-clock time, draining the main looper and sleeping in turns, so background work has
 * real time to post back. The test checks that the HQPZX request was made before any activity
 * exists, then that MainActivity opens on the business tab with one list entry per server business
 * type and the server URL saved to preferences. Finally it clicks each bottom tab and checks which
 * fragment is visible.
 */
package com.fentador.qcdzhapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.ServerApp;
import com.fentador.qcdzhapp.already.view.AlreadyFragment2;
import com.fentador.qcdzhapp.law.view.LawFragment;
import com.fentador.qcdzhapp.user.view.UserFragment;
import com.obrilio.zsgs.business.view.BusinessFragment;
import com.fentador.qcdzhapp.main.view.MainActivity;
import com.obrilio.zsgs.utils.SystemUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApp.class)
public class StartTest {

    /**
     * Drains the main looper, then sleeps 20 ms, until ms milliseconds of real time pass;
     * idle(1500) gives at most about 75 rounds.
     */
    private static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void startLoadsConfigurationAndShowsTheHomeTabs() throws Exception {
        // Work begun by the application itself, before any activity, must already have sent HQPZX.
        idle(1500);
        assertTrue(ServerApp.server.requestsOf("HQPZX").size() > 0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1500);
        RadioButton business = activity.findViewById(R.id.rb_business);
        assertTrue(business.isChecked());
        RecyclerView types = activity.findViewById(R.id.recyclerView);
        // The list shows one entry for each business type the server holds.
        assertEquals(ServerApp.server.state().busiTypes().size(), types.getAdapter().getItemCount());
        assertEquals(ServerApp.server.url(), SystemUtil.getSharedString("serverUrl"));

        // Parallel arrays: tabs[i] must show shown[i]; the business tab comes last so the home tab
        // is selected again at the end.
        int[] tabs = {R.id.rb_already, R.id.rb_law, R.id.rb_mine, R.id.rb_business};
        Class<?>[] shown = {AlreadyFragment2.class, LawFragment.class, UserFragment.class, BusinessFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            idle(300);
            Fragment visible = null;
            // When several fragments report visible, the last one in the manager's list is kept.
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment.isVisible()) {
                    visible = fragment;
                }
            }
            assertEquals(shown[i], visible.getClass());
        }
    }
}
