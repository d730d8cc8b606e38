/*
 * Covers PoliceCertActivity. checkCode sends and types the SMS code and presses btn_photo; the
 * activity then starts TakeIDPhotoActivity once per photo with index 0, 1 and 2, and takePhotos
 * answers each with a JPEG path. After the third photo all three go up in one realCertifyCheck
 * call. The server's resident register decides the result: 199 with a stored record whose authType
 * is "3", or 198 with the service message. With the cert_and_send_offline flag and an offline
 * authorisation, a SendCertOffLineActivity step with request code 69 follows, and its RESULT_OK
 * brings the 199.
 */
package com.fentador.qcdzhapp.certification.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.fentador.qcdzhapp.IDCardCertify.TakeIDPhotoActivity;
import com.fentador.qcdzhapp.MainLooper;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.ServerApp;
import com.fentador.qcdzhapp.user.view.SendCertOffLineActivity;
import com.obrilio.zsgs.utils.SystemUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import server.ServerState;

/** Police certification: SMS check, three ID photos from the camera screen, upload and save. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApp.class)
public class PoliceCertTest {

    private static final String NAME = "张三";
    private static final String CER_NO = "110101199003071233";
    private static final String PHONE = "13800000031";

    private static void idle() throws InterruptedException {
        MainLooper.idle(60);
    }

    /** A click on a ButterKnife-bound view; idling lets its debounce accept the next click. */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PoliceCertActivity open(String name, String cerNo) throws InterruptedException {
        Intent intent = new Intent().putExtra("userName", name).putExtra("idCardNumber", cerNo)
                .putExtra("phone", PHONE).putExtra("certType", "10").putExtra("areaCode", "410000");
        PoliceCertActivity activity = Robolectric.buildActivity(PoliceCertActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Sends and types the SMS code, then asks for the photos. */
    private static void checkCode(PoliceCertActivity activity) throws InterruptedException {
        click(activity, R.id.btn_msg);
        idle();
        ((EditText) activity.findViewById(R.id.et_code)).setText(ServerApp.server.lastSmsCode(PHONE));
        click(activity, R.id.btn_photo);
        idle();
    }

    /** What the camera screen answers: a picture file. */
    private static File picture(String name) throws Exception {
        // The nanoTime suffix gives every call its own file in the temp directory, so the three
        // photos never overwrite each other.
        File file = new File(System.getProperty("java.io.tmpdir"), name + System.nanoTime() + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        // A plain gray 64 by 40 image is enough to give a decodable JPEG.
        bitmap.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Answers each TakeIDPhotoActivity start (index 0, 1, 2) with a picture. */
    private static void takePhotos(PoliceCertActivity activity) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        for (int index = 0; index < 3; index++) {
            // The next camera screen is started only after the previous result is handled, so each
            // round receives one result and idles before looking for the next start.
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            assertEquals(TakeIDPhotoActivity.class.getName(), started.intent.getComponent().getClassName());
            assertEquals(index, started.intent.getIntExtra("index", -1));
            shadow.receiveResult(started.intent, Activity.RESULT_OK,
                    new Intent().putExtra("path", picture("id" + index).getPath()));
            idle();
        }
    }

    @Test
    public void threePhotosCertifyAndSaveThePoliceRecord() throws Exception {
        ServerApp.server.state().addResident(CER_NO, NAME);
        PoliceCertActivity activity = open(NAME, CER_NO);
        checkCode(activity);
        takePhotos(activity);
        assertEquals(199, shadowOf(activity).getResultCode());
        assertEquals(PHONE, shadowOf(activity).getResultIntent().getStringExtra("phone"));
        List<ServerState.Call> uploads = ServerApp.server.requestsOf("/wechat/realCertifyCheck.action");
        // All three pictures travel in the first upload, with realCertifyModel "2".
        assertEquals(3, uploads.get(0).files.size());
        assertEquals("2", uploads.get(0).params.get("realCertifyModel"));
        ServerState.RealCert cert = ServerApp.server.state().realCertOf(CER_NO);
        assertEquals("3", cert.authType);
        // The stored record keeps a non-empty fileHand entry taken from the upload.
        assertFalse(cert.extra.get("fileHand").isEmpty());
    }

    @Test
    public void offlineAuthorisationFollowsWhenConfigured() throws Exception {
        idle(); // the configuration the app loads at start lands first
        SystemUtil.setSharedBoolean("cert_and_send_offline", true);
        ServerApp.server.state().addResident(CER_NO, NAME);
        // The offline authorisation is set up with tag "1"; after certification the server holds
        // "0" for it.
        ServerApp.server.state().setOfflineAuth(CER_NO, NAME, "1", "2031-01-01");
        PoliceCertActivity activity = open(NAME, CER_NO);
        checkCode(activity);
        takePhotos(activity);
        assertEquals("0", ServerApp.server.state().offlineAuth(CER_NO).goongTag);
        ShadowActivity.IntentForResult offline = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SendCertOffLineActivity.class.getName(), offline.intent.getComponent().getClassName());
        assertEquals(CER_NO, offline.intent.getStringExtra("cerNo"));
        assertEquals(69, offline.requestCode);
        shadowOf(activity).receiveResult(offline.intent, Activity.RESULT_OK, new Intent());
        // The result is set only once the offline screen has answered RESULT_OK.
        assertEquals(199, shadowOf(activity).getResultCode());
    }

    @Test
    public void formChecksAndValidityDate() throws Exception {
        // The ID extra is empty and the phone field is cleared, so the first check to fail is the
        // phone.
        PoliceCertActivity activity = open(NAME, "");
        ((EditText) activity.findViewById(R.id.et_phone)).setText("");
        click(activity, R.id.btn_photo);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_phone)).setText(PHONE);
        click(activity, R.id.btn_photo);
        assertEquals("请输入您收到的短信验证码后再提交", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_code)).setText("123456");
        ((EditText) activity.findViewById(R.id.et_cerNo)).setText("110101199003071234");
        click(activity, R.id.btn_photo);
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        // a typed valid number is taken; a wrong SMS code keeps the camera closed
        ((EditText) activity.findViewById(R.id.et_cerNo)).setText(CER_NO);
        click(activity, R.id.btn_photo);
        idle();
        // Once the typed ID number is accepted, the code is sent to qmdxjy for verification; the
        // code was never issued, so it fails and no camera screen starts.
        assertNotNull(ServerApp.server.requestsOf("qmdxjy").get(0));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // with dates shown, the offline authorisation's end date fills the field
        idle();
        // With dates shown, the screen fills the end date from the offline authorisation when it
        // loads, which is why the authorisation is set before open.
        SystemUtil.setSharedBoolean("show_cert_date", true);
        ServerApp.server.state().setOfflineAuth(CER_NO, NAME, "1", "2031-05-01");
        PoliceCertActivity dated = open(NAME, CER_NO);
        // The authorisation's 2031-05-01 is shown in dotted form as 2031.05.01.
        assertEquals("2031.05.01", ((TextView) dated.findViewById(R.id.tv_end_data)).getText().toString());
        ((TextView) dated.findViewById(R.id.tv_end_data)).setText("2020.01.01");
        checkCode(dated);
        // The past date is refused after the code is verified, so the SMS step still runs but no
        // camera screen starts.
        assertEquals("认证有效期不能晚天当前日期", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(dated).getNextStartedActivity());
    }

    @Test
    public void unknownPersonFailsAndTheCloseButtonCancels() throws Exception {
        // No resident is registered, so the photos upload but the server refuses the name and ID
        // number.
        PoliceCertActivity activity = open(NAME, CER_NO);
        checkCode(activity);
        takePhotos(activity);
        assertEquals(198, shadowOf(activity).getResultCode());
        assertEquals("姓名与身份证号不一致", shadowOf(activity).getResultIntent().getStringExtra("msg"));
        assertEquals(null, ServerApp.server.state().realCertOf(CER_NO));

        PoliceCertActivity back = open(NAME, CER_NO);
        // The close button gives 197 and finishes the screen, the same result the other screens
        // give on back.
        click(back, R.id.iv_back);
        assertEquals(197, shadowOf(back).getResultCode());
        assertTrue(back.isFinishing());
    }
}
