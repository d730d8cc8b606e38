package com.obrilio.zsgs.web.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.fentador.qcdzhapp.MainLooper;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.ServerApp;
import com.fentador.qcdzhapp.main.view.MainActivity;
import com.fentador.qcdzhapp.sign.preview.PreviewActivity;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.obrilio.zsgs.bean.Constant;
import com.obrilio.zsgs.sign.preview.PdfSignPreviewActivity;
import com.obrilio.zsgs.utils.SystemUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

/**
 * The business web container: the page's http://app.method?method=... calls, handed to its
 * WebViewClient as the page would (Robolectric's WebView renders no page).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApp.class)
public class WebBridgeTest {

    private static void idle() throws InterruptedException {
        MainLooper.idle(40);
    }

    /** The business page as the home screen opens it for a logged-in user's first business type. */
    private static WebViewActivity openBusinessPage() throws InterruptedException {
        SystemUtil.setSharedBoolean("isLogin", true);
        SystemUtil.setSharedString("token", ServerApp.server.issueToken("nobody"));
        SystemUtil.setSharedString("user", "{\"username\":\"nobody\"}");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        RecyclerView types = home.findViewById(R.id.recyclerView);
        types.measure(1080, 1920);
        types.layout(0, 0, 1080, 1920);
        types.getChildAt(0).performClick();
        idle();
        Intent intent = shadowOf(home).getNextStartedActivity();
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static WebView webView(WebViewActivity activity) {
        return activity.findViewById(R.id.webView);
    }

    /** The page calls the app: its WebViewClient gets the app.method URL. */
    private static boolean call(WebViewActivity activity, String query) throws InterruptedException {
        WebView web = webView(activity);
        boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://app.method?" + query);
        idle();
        return handled;
    }

    private static ShadowWebView web(WebViewActivity activity) {
        return shadowOf(webView(activity));
    }

    @Test
    public void pageGetsTheUserAndOpensNoticeSigning() throws Exception {
        WebViewActivity activity = openBusinessPage();
        assertTrue(web(activity).getLastLoadedUrl().startsWith(ServerApp.server.url()));

        assertTrue(call(activity, "method=getUserInfo"));
        String js = web(activity).getLastEvaluatedJavascript();
        assertTrue(js.startsWith("javascript:loginSuccess("));
        assertTrue(js.contains(SystemUtil.getSharedString("token")));

        assertTrue(call(activity, "method=hztzsSign&busiId=B9&pdfCode=hztzs"));
        ShadowActivity.IntentForResult sign = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PdfSignPreviewActivity.class.getName(), sign.intent.getComponent().getClassName());
        assertEquals(100, sign.requestCode);
        assertEquals("hztzs", sign.intent.getStringExtra("tag"));
        assertEquals("B9", ((Map<?, ?>) sign.intent.getSerializableExtra("map")).get("busiId"));
    }

    @Test
    public void pageCallsOpenPreviewSigningAuthAndOtherBusinessTypes() throws Exception {
        WebViewActivity activity = openBusinessPage();
        call(activity, "method=preview&uploadUrl=/getPdfView.action&busiId=B1");
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("B1", ((Map<?, ?>) preview.getSerializableExtra("map")).get("busiId"));

        call(activity, "method=signPreview&busiId=B2");
        assertEquals(101, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        call(activity, "method=sign&sendMsgId=M1");
        assertEquals("未指定签名方式", ShadowToast.getTextOfLatestToast());
        call(activity, "method=sign&signWay=1&sendMsgId=M1");
        Intent sign = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpLoadWebView.class.getName(), sign.getComponent().getClassName());
        assertTrue(sign.getStringExtra("content").contains("pdfSign=native"));

        call(activity, "method=auth&authType=9");
        assertEquals("不支持的认证方式", ShadowToast.getTextOfLatestToast());
        call(activity, "method=auth&authType=3&name=张三&cerNo=110101199003077777&phone=13800000001");
        Intent auth = shadowOf(activity).getNextStartedActivity();
        assertTrue(auth.getStringExtra("content").contains("flag=gajgrz"));
        call(activity, "method=auth&authType=5&name=张三&cerNo=110101199003077777&effDate=20190315&expDate=20390315");
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("content").contains("expDate=20390315"));

        call(activity, "method=toOtherBusiType&busiType=02&busiId=B3");
        assertEquals(ServerApp.server.url() + com.obrilio.zsgs.bean.Api.PROJECT_NAME + Constant.INDEX_URL
                + "?busiType=02&busiId=B3", web(activity).getLastLoadedUrl());

        call(activity, "method=uploadFile");
        assertEquals("数据异常", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        call(activity, "method=exit");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void idCardPickedFromTheGalleryGoesToThePageAsItsImage() throws Exception {
        WebViewActivity activity = openBusinessPage();
        call(activity, "method=IDCard&index=1&inputId=front");
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ArrayList<View> items = new ArrayList<>();
        pop.getContentView().findViewsWithText(items, "图库选择", View.FIND_VIEWS_WITH_TEXT);
        items.get(0).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        // on Android 10+ the picker hands back a content address, and a readable copy only when asked
        assertTrue(PictureSelectionConfig.getInstance().isAndroidQTransform);
        File picture = new File(activity.getCacheDir(), "id.jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        LocalMedia picked = new LocalMedia();
        picked.setPath("content://media/external/images/media/18");
        picked.setAndroidQToPath(picture.getAbsolutePath());
        ArrayList<LocalMedia> result = new ArrayList<>();
        result.add(picked);
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("extra_result_media", result));
        idle();
        assertTrue(web(activity).getLastEvaluatedJavascript().contains("base64,AQID"));
    }

    @Test
    public void codeDataComesFromTheLocalTablesAndExitSystemLogsOut() throws Exception {
        File file = new File(Constant.DATABASE_PATH, Constant.DATABASE_FILENAME);
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE dm_hy (code TEXT, name TEXT)");
        db.execSQL("INSERT INTO dm_hy VALUES ('A', '农业'), ('B', '采矿业')");
        db.close();
        WebViewActivity activity = openBusinessPage();
        call(activity, "method=getCodeData&table=dm_hy&code=B&page=1");
        assertEquals("javascript:dataFromApp('[{\"code\":\"B\",\"name\":\"采矿业\"}]')",
                web(activity).getLastEvaluatedJavascript());

        call(activity, "method=exitSystem");
        assertFalse(SystemUtil.getSharedBoolean("isLogin", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageOfAnotherBusinessTypeGetsTheLoginDataAgain() throws Exception {
        WebViewActivity activity = openBusinessPage();
        call(activity, "method=getUserInfo");
        call(activity, "method=toOtherBusiType&busiType=02&busiId=B3&regNo=R7");
        // the newly loaded page asks for the user
        call(activity, "method=getUserInfo");
        String js = web(activity).getLastEvaluatedJavascript();
        assertTrue(js.startsWith("javascript:loginSuccess("));
        assertTrue(js.contains("'R7'"));
    }

    @Test
    public void backAddressFromThePageIsLoadedWithoutItsQuotes() throws Exception {
        WebViewActivity activity = openBusinessPage();
        activity.webBack();
        assertEquals("backButton()", web(activity).getLastEvaluatedJavascript());
        String target = ServerApp.server.url() + "/ICPSP/back.html";
        // evaluateJavascript hands back the function's string as a JSON literal
        web(activity).getLastEvaluatedJavascriptCallback().onReceiveValue("\"" + target + "\"");
        assertEquals(target, web(activity).getLastLoadedUrl());
    }
}
