/*
 * Drives the silent liveness path. SilentLiveStartActivity collects the SMS code and ID validity
 * dates, opens SilentNotifyActivity for a result, and after a RESULT_OK answer starts
 * SilentCertActivity with a Person extra and the middle check's URL. The second test builds that
 * liveness screen for real, answers its camera request with a JPEG at the location it asked for,
 * and waits until the start screen finishes with 199 after one smrzbc save. open, start and notice
 * must be called in that order, since each step reads the activity that the previous step started.
 */
package com.fentador.qcdzhapp.certification.silent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.fentador.qcdzhapp.MainLooper;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.ServerApp;
import com.fentador.qcdzhapp.enums.SilentCertType;
import com.fentador.qcdzhapp.kotlin.auth.SilentNotifyActivity;
import com.obrilio.silent.view.SilentCertActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;



/** Government (silent liveness) certification as the chooser starts it: SMS, ID dates, notice, liveness screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApp.class)
public class SilentCertTest {

    private static final String NAME = "张三";
    private static final String CER_NO = "110101199003071233";
    private static final String PHONE = "13800000051";

    private static void idle() throws InterruptedException {
        MainLooper.idle(60);
    }

    /**
     * Runs only the main looper's queue, which is enough for checks that stay on the screen; steps
     * that wait for the server call idle as well.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen as the chooser starts it, with camera and storage granted. */
    private static SilentLiveStartActivity open() throws InterruptedException {
        // Granting the permissions before the screen is built means no permission prompt
        // interrupts the flow.
        shadowOf((Application) RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent().putExtra("userName", NAME).putExtra("idCardNumber", CER_NO)
                .putExtra("phone", PHONE).putExtra("certType", "10").putExtra("areaCode", "410000")
                .putExtra("type", SilentCertType.MIDDLE);
        SilentLiveStartActivity activity = Robolectric.buildActivity(SilentLiveStartActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Fills the ID validity as the date pickers would and the received SMS code, then starts. */
    private static void start(SilentLiveStartActivity activity, String from, String to) throws InterruptedException {
        ((TextView) activity.findViewById(R.id.tv_start)).setText(from);
        ((TextView) activity.findViewById(R.id.tv_end)).setText(to);
        // The code is sent only after the dates are filled in, and the field is read from the
        // server after idle, when the send has completed.
        click(activity, R.id.btn_msg);
        idle();
        ((EditText) activity.findViewById(R.id.et_ver)).setText(ServerApp.server.lastSmsCode(PHONE));
        click(activity, R.id.btn_start);
        idle();
    }

    /**
     * Confirms the notice screen; the liveness screen it opens gets the person and the middle
     * check's address.
     */
    private static Intent notice(SilentLiveStartActivity activity) throws Exception {
        ShadowActivity.IntentForResult notice = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SilentNotifyActivity.class.getName(), notice.intent.getComponent().getClassName());
        // Handing RESULT_OK back stands for the user confirming the notice; only then does the
        // liveness screen start.
        shadowOf(activity).receiveResult(notice.intent, Activity.RESULT_OK, null);
        idle();
        Intent live = shadowOf(activity).getNextStartedActivity();
        assertEquals(SilentCertActivity.class.getName(), live.getComponent().getClassName());
        assertTrue(live.getStringExtra("url").endsWith("/saic/middleAuthCheck.action"));
        return live;
    }

    @Test
    public void formRulesThenTheNoticeAndTheLivenessScreen() throws Exception {
        SilentLiveStartActivity activity = open();
        click(activity, R.id.btn_start);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_ver)).setText("123456");
        click(activity, R.id.btn_start);
        assertEquals("请先选择证件有效期", ShadowToast.getTextOfLatestToast());
        ((TextView) activity.findViewById(R.id.tv_start)).setText("2030.01.01");
        ((TextView) activity.findViewById(R.id.tv_end)).setText("2025.01.01");
        click(activity, R.id.btn_start);
        assertEquals("证件有效期截止日期不能晚于起始有效期", ShadowToast.getTextOfLatestToast());

        // Dates are stored without dots, so 2020.01.01 becomes 20200101, and the 长期 end value
        // becomes 00000000.
        start(activity, "2020.01.01", "长期");
        Intent live = notice(activity);
        assertEquals("2020.01.01".replace(".", ""), ((com.obrilio.silent.util.Person) live.getSerializableExtra("person")).getStartDate());
        assertEquals("00000000", ((com.obrilio.silent.util.Person) live.getSerializableExtra("person")).getEndDate());
        // The start screen stays open while the liveness screen runs, because its result only
        // arrives later.
        assertTrue(!activity.isFinishing());

        click(activity, R.id.iv_back);
        // Backing out before the liveness result gives 197.
        assertEquals(197, shadowOf(activity).getResultCode());
    }

    @Test
    public void facePhotoPassesTheMiddleCheckAndTheCertificationIsSaved() throws Exception {
        // Registering the resident is what lets the middle check pass.
        ServerApp.server.state().addResident(CER_NO, NAME);
        SilentLiveStartActivity activity = open();
        start(activity, "2020.01.01", "长期");
        SilentCertActivity live = Robolectric.buildActivity(SilentCertActivity.class, notice(activity)).setup().get();

        // the camera writes its picture where the screen asked
        Intent camera = shadowOf(live).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo goes into the app's external pictures directory under the last path segment of
        // the requested output URI, which is where the screen reads it back.
        File photo = new File(live.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Any decodable image will do; here it is a blank 40 by 40 JPEG at quality 90.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(live).receiveResult(camera, Activity.RESULT_OK, null);
        // Checking the photo, calling the server and saving take several asynchronous steps, so
        // the test idles until the start screen finishes, giving up after 100 rounds rather than
        // hanging.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) idle();

        // The long-term end date reaches the middle check as 00000000, just as it did in the
        // Person extra.
        assertEquals("00000000", ServerApp.server.requestsOf("/saic/middleAuthCheck.action").get(0).params.get("endDate"));
        assertTrue(live.isFinishing());
        assertEquals(199, shadowOf(activity).getResultCode());
        assertEquals(1, ServerApp.server.requestsOf("smrzbc").size());
    }
}
