/*
 * Robolectric tests for the law tab of MainActivity, run against data seeded into the test
 * server's state. openLawTab builds the home screen, switches to the tab, and clears the
 * started-activity record so that later checks only see launches made by the tab. In the list
 * lv_law, categories are shown first. Clicking a category requests flfgcl with its type and
 * refills the same list with that category's materials. Clicking a material that has a page starts
 * WebViewActivity with the page URL.
 */
package com.fentador.qcdzhapp.law;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fentador.qcdzhapp.MainLooper;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.ServerApp;
import com.fentador.qcdzhapp.law.view.LawFragment;
import com.fentador.qcdzhapp.main.view.MainActivity;
import com.obrilio.zsgs.bean.Api;
import com.obrilio.zsgs.web.view.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The law tab of the home screen: categories (flfgqy), their materials (flfgcl), a material's page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApp.class)
public class LawTabTest {

    /**
     * Every wait goes through this one helper.
     */
    private static void idle() throws InterruptedException {
        MainLooper.idle(60);
    }

    private static MainActivity openLawTab() throws InterruptedException {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        home.findViewById(R.id.rb_law).performClick();
        idle();
        // Start-up launches are dropped here so that getNextStartedActivity only reports what a
        // click on the tab started.
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    /**
     * The view comes from the LawFragment found among the home screen's fragments; if no such
     * fragment exists, the test fails.
     */
    private static View lawView(MainActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LawFragment) return fragment.getView();
        }
        throw new AssertionError("no law tab");
    }

    private static String rowText(ListView list, int position) {
        // Passing a null convert view makes the adapter inflate a new row, so the text can be read
        // without any layout pass.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tv_law_name)).getText().toString();
    }

    @Test
    public void categoryListsItsMaterialsAndAMaterialOpensItsPage() throws Exception {
        ServerApp.server.state().addLawCategory("01", "公司登记");
        ServerApp.server.state().addLawItem("01", "公司法", "law/gsf.html");
        // This material has a full URL; only the first material's page is checked.
        ServerApp.server.state().addLawItem("01", "市场主体登记条例", "http://127.0.0.1/tl.html");
        MainActivity home = openLawTab();
        ListView list = home.findViewById(R.id.lv_law);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("公司登记", rowText(list, 0));

        // performItemClick with position 0 reaches the list's click listener as if the first row
        // had been tapped.
        list.performItemClick(null, 0, 0);
        idle();
        assertEquals("01", ServerApp.server.requestsOf("flfgcl").get(0).params.get("type"));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("公司法", rowText(list, 0));

        list.performItemClick(null, 0, 0);
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(ServerApp.server.url() + Api.PROJECT_NAME + "law/gsf.html", page.getStringExtra("url"));
    }

    @Test
    public void emptyCategoryAndMaterialWithoutPageShowNothingToOpen() throws Exception {
        // Category 02 has no materials, and the one material of category 03 has an empty page.
        ServerApp.server.state().addLawCategory("02", "个体登记");
        ServerApp.server.state().addLawCategory("03", "其他");
        ServerApp.server.state().addLawItem("03", "草案", "");
        MainActivity home = openLawTab();
        ListView list = home.findViewById(R.id.lv_law);
        // The first row is category 02, which has no materials, so the empty text appears in place
        // of the list.
        list.performItemClick(null, 0, 0);
        idle();
        TextView empty = home.findViewById(R.id.tv_law_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("该分类暂无内容，点击重试", empty.getText().toString());

        // The back button returns to the categories, and position 1 is then category 03.
        lawView(home).findViewById(R.id.iv_back).performClick();
        list.performItemClick(null, 1, 1);
        idle();
        list.performItemClick(null, 0, 0);
        // A material with an empty page starts no screen.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
