/*
 * Robolectric tests for ZxingActivity, started the way the home screen's scan button starts it.
 * Each scan is fed in as text through ScannerView.deliverScannedText, or as a picked image. The
 * tests then check the activity result, the next started activity, dialogs, or requests recorded
 * by the fake server. logIn writes the shared-preference login state the scanner reads, so it runs
 * before openScanner.
 */
package com.fentador.qcdzhapp.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import com.fentador.qcdzhapp.MainLooper;
import com.fentador.qcdzhapp.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.fentador.qcdzhapp.ServerApp;
import com.fentador.qcdzhapp.main.view.MainActivity;
import com.mylhyl.zxing.scanner.ScannerView;
import com.obrilio.zsgs.utils.CommonUtil;
import com.obrilio.zsgs.utils.SystemUtil;
import com.obrilio.zsgs.web.view.UpLoadWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Scanning a QR code from the home screen's scan button. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApp.class)
public class ScanTest {

    private static void idle() throws InterruptedException {
        // Runs queued main-looper work by passing 60 to MainLooper.idle, so scan handling and
        // server replies finish before assertions.
        MainLooper.idle(60);
    }

    /** The scan screen as the home screen's scan button starts it. */
    private static ZxingActivity openScanner() throws InterruptedException {
        // Camera permission is granted on the application shadow before the home screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.ll_qr_code).performClick();
        // Checks that the click started ZxingActivity, then builds the scanner from that same
        // intent so any extras reach it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ZxingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ZxingActivity.class, intent).setup().get();
    }

    private static void scan(ZxingActivity activity, String text) throws InterruptedException {
        // deliverScannedText is expected to return true, meaning the text was accepted; the idle
        // lets the activity act on it.
        assertTrue(((ScannerView) activity.findViewById(R.id.scanner_view)).deliverScannedText(text));
        idle();
    }

    private static void logIn(String username) {
        String token = ServerApp.server.issueToken(username);
        SystemUtil.setSharedBoolean("isLogin", true);
        SystemUtil.setSharedString("token", token);
        // The user value is a hand-built JSON object holding only the username, so a username with
        // a quote in it would break it.
        SystemUtil.setSharedString("user", "{\"username\":\"" + username + "\"}");
    }

    /**
     * Three scans in one test. A randomCode text is returned as the "value" extra with RESULT_OK
     * and finishes the scanner. A busiId…flag=sign text opens UpLoadWebView with the raw text as
     * content. Text containing a percent sign produces an alert that repeats the text with an
     * invalid-content line.
     */
    @Test
    public void randomCodeReturnsItsValueAndSignCodeOpensTheUploadPage() throws Exception {
        ZxingActivity activity = openScanner();
        scan(activity, "qrType=2&randomCode=8842");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("qrType=2&randomCode=8842", shadowOf(activity).getResultIntent().getStringExtra("value"));
        assertTrue(activity.isFinishing());

        activity = openScanner();
        scan(activity, "busiId=B0001&pageNum=2&flag=sign");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpLoadWebView.class.getName(), web.getComponent().getClassName());
        assertEquals("busiId=B0001&pageNum=2&flag=sign", web.getStringExtra("content"));

        // plain text with a percent sign is no valid content
        activity = openScanner();
        scan(activity, "优惠50%");
        assertEquals("优惠50%\n不是有效的内容", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** A PNG file holding the text as a QR code, 8 pixels per module, white border. */
    private static File qrPng(String text) throws Exception {
        // Width and height 0 let ZXing pick the smallest size, one matrix cell per module
        // including its default quiet zone.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0);
        int scale = 8;
        int border = 4 * scale;
        // For example, a 21-cell matrix gives 21 × 8 + 2 × 32 = 232 pixels per side.
        int size = matrix.getWidth() * scale + 2 * border;
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Java integer division truncates toward zero, so at x = 31 with border 32, (31 −
                // 32) / 8 is 0. The x >= border and y >= border tests keep such border pixels
                // white instead of copying cell 0.
                int mx = (x - border) / scale;
                int my = (y - border) / scale;
                boolean dark = x >= border && y >= border && mx < matrix.getWidth() && my < matrix.getHeight() && matrix.get(mx, my);
                image.setRGB(x, y, dark ? 0x000000 : 0xFFFFFF);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked-qr.png");
        ImageIO.write(image, "png", file);
        return file;
    }

    /**
     * NATIVE graphics mode gives real bitmap decoding for the PNG. scanLocalQrCode "Y", reloaded
     * through initConfig, is expected to show the iv_close icon, which opens the picture picker
     * for result.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedQrImageIsDecodedLikeAScan() throws Exception {
        ServerApp.server.setConfig("scanLocalQrCode", "Y");
        CommonUtil.getInstance().initConfig(null);
        idle();
        ZxingActivity activity = openScanner();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_close).getVisibility());
        activity.findViewById(R.id.iv_close).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        // on Android 10+ the picker hands back a content address, and a readable copy only when asked
        assertTrue(PictureSelectionConfig.getInstance().isAndroidQTransform);
        LocalMedia picked = new LocalMedia();
        picked.setPath("content://media/external/images/media/17");
        // The path is a content URI that cannot be read as a file, while the Android-Q copy path
        // points at the generated PNG; the scanner is expected to decode that copy.
        picked.setAndroidQToPath(qrPng("qrType=1&randomCode=6617").getAbsolutePath());
        ArrayList<LocalMedia> result = new ArrayList<>();
        result.add(picked);
        // The picked item goes back under "extra_result_media", and its decoded text is returned
        // exactly as a camera scan would return it.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("extra_result_media", result));
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("qrType=1&randomCode=6617", shadowOf(activity).getResultIntent().getStringExtra("value"));
    }

    @Test
    public void loginCodeLogsTheWebPageInAsTheAppUser() throws Exception {
        ServerApp.server.addUser("wangwu", "Abc12345", "13800000003", "110101199003075555", "王五");
        logIn("wangwu");
        ZxingActivity activity = openScanner();
        scan(activity, "uId=W778899");
        assertEquals("wangwu", ServerApp.server.state().webLoginUser("W778899"));
        assertEquals("W778899", ServerApp.server.requestsOf("smLogin").get(0).params.get("uId"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginCodeWithoutLoginOrWithExpiredSessionLogsNothingIn() throws Exception {
        ZxingActivity activity = openScanner();
        scan(activity, "uId=W1");
        assertEquals("uId=W1", SystemUtil.getSharedString("arCode_login"));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertTrue(ServerApp.server.requestsOf("smLogin").isEmpty());

        ServerApp.server.addUser("zhaoliu", "Abc12345", "13800000004", "110101199003076666", "赵六");
        logIn("zhaoliu");
        // Expires the stored token on the fake server; the scan then logs no user in, and the
        // scanner stays open.
        ServerApp.server.state().expireToken(SystemUtil.getSharedString("token"));
        activity = openScanner();
        scan(activity, "uId=W2");
        assertNull(ServerApp.server.state().webLoginUser("W2"));
        assertFalse(activity.isFinishing());
    }
}
