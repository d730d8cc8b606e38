/*
 * Drives the home screen's done tab and the search screen against the replacement server that
 * ServerApp starts for each test. Each test seeds a user through logIn and businesses on the
 * server, then opens the tab or a search through openDoneTab or search. It clicks parts of list
 * rows and reads the Intents, toasts and server requests that follow. Rows come from the adapter
 * through row, not from the laid-out list, and idle gives network answers time to arrive between
 * steps.
 */
package com.fentador.qcdzhapp.already;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fentador.qcdzhapp.MainLooper;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.ServerApp;
import com.fentador.qcdzhapp.already.view.AlreadySearchActivity;
import com.fentador.qcdzhapp.already.view.NameDelayActivity;
import com.fentador.qcdzhapp.main.view.MainActivity;
import com.fentador.qcdzhapp.sign.preview.PreviewActivity;
import com.istyle.pdf.SPReaderViews;
import com.obrilio.zsgs.sign.preview.PdfSignPreviewActivity;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.obrilio.zsgs.utils.CommonUtil;
import com.obrilio.zsgs.utils.SystemUtil;
import com.obrilio.zsgs.web.view.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.Json;
import server.ServerState;

/** The done tab of the home screen: the user's businesses by category, the search and what a row opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApp.class)
public class DoneTabTest {

    /**
     * 60 rounds of about 20 ms, roughly 1.2 seconds, after every step that sends a request.
     */
    private static void idle() throws InterruptedException {
        MainLooper.idle(60);
    }

    private static void logIn(String username) {
        // Creates the user on the server and writes matching session values to the shared
        // settings: the login flag, a token the server issued and the user as JSON.
        ServerState.User user = ServerApp.server.addUser(username, "Abc12345", "13800000020", "110101199003072020", "孙十");
        SystemUtil.setSharedBoolean("isLogin", true);
        SystemUtil.setSharedString("token", ServerApp.server.issueToken(username));
        SystemUtil.setSharedString("user", Json.write(user.toEntUser()));
    }

    /** Loads the server's configuration again, as the app does at start (QcdzhApplication). */
    private static void reloadConfig() throws InterruptedException {
        // Needed when a test changes a setting after the start-up load has already run; fail
        // throws an AssertionError so a load error is not ignored.
        CommonUtil.getInstance().initConfig(new MessageCallback<Integer, String>() {
            @Override
            public void success(Integer loginType) {
            }

            @Override
            public void fail(String msg) {
                throw new AssertionError(msg);
            }
        });
        idle();
    }

    private static MainActivity openDoneTab() throws InterruptedException {
        // Opens the home screen, switches to the done tab and waits for both to load.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        home.findViewById(R.id.rb_already).performClick();
        idle();
        // Clears the activities started so far, so a later getNextStartedActivity returns only
        // what the test's own clicks opened.
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    /** The search screen as the done tab's search button opens it, after searching for text. */
    private static AlreadySearchActivity search(String text) throws InterruptedException {
        MainActivity home = openDoneTab();
        home.findViewById(R.id.tv_find).performClick();
        // The search screen is built from the Intent the home screen started, so it gets the same
        // extras it would get in the app.
        Intent intent = shadowOf(home).getNextStartedActivity();
        AlreadySearchActivity activity = Robolectric.buildActivity(AlreadySearchActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_input)).setText(text);
        activity.findViewById(R.id.btn_search).performClick();
        idle();
        return activity;
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new row on each call, with its own click
        // listeners; the row is never attached to the list.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void categoryListsTheUsersBusinessesAndANameOpensTheBusinessPage() throws Exception {
        logIn("sunshi");
        ServerApp.server.addUser("other", "Abc12345", "13800000021", "110101199003072121", "他人");
        // Of the three businesses only B100 belongs to sunshi and has type 01, so the category
        // list has one row.
        ServerApp.server.addBusiness("sunshi", "B100", "01", "河南甲乙商贸有限公司", "30");
        ServerApp.server.addBusiness("sunshi", "B101", "02", "河南丙丁科技有限公司", "12");
        ServerApp.server.addBusiness("other", "B102", "01", "他人名称有限公司", "30");
        MainActivity home = openDoneTab();
        home.findViewById(R.id.tv_mcdj).performClick();
        idle();
        // The category click sent busiType 01 in the first zbybinfo request.
        assertEquals("01", ServerApp.server.requestsOf("zbybinfo").get(0).params.get("busiType"));
        ListView list = home.findViewById(R.id.MyListView_mcdj);
        assertEquals(1, list.getAdapter().getCount());
        View row = row(list, 0);
        TextView name = row.findViewById(R.id.tv_company_name);
        assertEquals("河南甲乙商贸有限公司", name.getText().toString());

        name.performClick();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("B100", page.getStringExtra("busiId"));
        assertEquals("already", page.getStringExtra("tag"));
        // The page URL is built on the local server's address.
        assertTrue(page.getStringExtra("url").startsWith(ServerApp.server.url()));
    }

    @Test
    public void unsignedNoticeOpensSigningAndSignedOneThePdfPreview() throws Exception {
        logIn("zhengyi");
        // Set on the server, then loaded through reloadConfig, since the start-up load has already
        // run.
        ServerApp.server.setConfig("hztzsShowGDJLB", "Y");
        reloadConfig();
        ServerApp.server.addBusiness("zhengyi", "B200", "02", "郑州设立有限公司", "12");
        // B201 is marked as having its notice and B200 is not; the search lists them in that
        // order.
        ServerApp.server.addBusiness("zhengyi", "B201", "02", "郑州已签有限公司", "12").extra.put("hasHztzs", "true");
        AlreadySearchActivity activity = search("郑州");
        ListView list = activity.findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());

        row(list, 0).findViewById(R.id.btn_pre).performClick();
        idle();
        // The unsigned notice opens signing for a result, so it is read from the for-result queue.
        Intent sign = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PdfSignPreviewActivity.class.getName(), sign.getComponent().getClassName());
        assertEquals("hztzs", sign.getStringExtra("tag"));
        assertEquals("B200", ((Map<?, ?>) sign.getSerializableExtra("map")).get("busiId"));

        row(list, 1).findViewById(R.id.btn_pre).performClick();
        idle();
        // The signed notice opens the preview with a plain start.
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        Map<?, ?> map = (Map<?, ?>) preview.getSerializableExtra("map");
        assertEquals("/getPdfView.action", map.get("uploadUrl"));
        assertEquals("B201", map.get("busiId"));
        assertEquals("hztzs", map.get("pdfCode"));

        // the preview shows the business's PDF
        ServerApp.server.state().setPdf("B201", null);
        // Built from the captured Intent so the preview gets the same map; its PDF request then
        // carries B201.
        PreviewActivity shown = Robolectric.buildActivity(PreviewActivity.class, preview).setup().get();
        idle();
        assertEquals("B201", ServerApp.server.requestsOf("/getPdfView.action").get(0).params.get("busiId"));
        ViewGroup frame = shown.findViewById(R.id.frame);
        assertTrue(frame.getChildAt(0) instanceof SPReaderViews);
    }

    @Test
    public void keptNameOpensTheNameDelayOnlyWhileADelayIsAllowed() throws Exception {
        logIn("wangshier");
        ServerState.Business kept = ServerApp.server.addBusiness("wangshier", "B300", "21", "洛阳保留名称有限公司", "91");
        kept.extra.put("nameId", "N300");
        kept.extra.put("keepEndDate", "2027-03-01");
        AlreadySearchActivity activity = search("洛阳");
        ListView list = activity.findViewById(R.id.list_view);
        row(list, 0).findViewById(R.id.btn_name_delay).performClick();
        idle();
        // While zzhmCanDelay is unset, the click shows a toast and starts nothing.
        assertEquals("暂未开通名称延期", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The setting changes only on the server, with no reloadConfig, and the next click on a
        // freshly built row already sees it.
        ServerApp.server.setConfig("zzhmCanDelay", "Y");
        row(list, 0).findViewById(R.id.btn_name_delay).performClick();
        idle();
        Intent delay = shadowOf(activity).getNextStartedActivity();
        assertEquals(NameDelayActivity.class.getName(), delay.getComponent().getClassName());
        assertEquals("B300", delay.getStringExtra("busiId"));
        assertEquals("N300", delay.getStringExtra("nameId"));
    }

    @Test
    public void rejectedNameShowsTheRejectionNotice() throws Exception {
        logIn("zhoushisi");
        ServerApp.server.addBusiness("zhoushisi", "B500", "01", "开封驳回有限公司", "07");
        AlreadySearchActivity activity = search("开封");
        // With status 07 the same button carries the rejection notice text.
        TextView notice = row(activity.findViewById(R.id.list_view), 0).findViewById(R.id.btn_pre);
        assertEquals("驳回通知书", notice.getText().toString());
        notice.performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview map carries busiLink 04 for this case.
        assertEquals("04", ((Map<?, ?>) preview.getSerializableExtra("map")).get("busiLink"));
    }

    @Test
    public void searchWithoutInputOrMatchShowsNoBusiness() throws Exception {
        logIn("liushisan");
        ServerApp.server.addBusiness("liushisan", "B400", "01", "开封名称有限公司", "30");
        AlreadySearchActivity activity = search("");
        // An empty search shows a toast, and no zbybinfo request has been sent, not even by
        // opening the tab.
        assertEquals("请先输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertTrue(ServerApp.server.requestsOf("zbybinfo").isEmpty());
        ((EditText) activity.findViewById(R.id.et_input)).setText("新乡");
        activity.findViewById(R.id.btn_search).performClick();
        idle();
        assertEquals("暂无相关数据", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) activity.findViewById(R.id.list_view)).getAdapter().getCount());
    }
}
