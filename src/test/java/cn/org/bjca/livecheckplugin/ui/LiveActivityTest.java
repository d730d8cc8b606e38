/*
 * Runs the live check activity under Robolectric with the static plugin Config filled in before
 * every test, then checks the licence refusal dialog, the random draw of actions, the prompt for
 * the first action and the action timeout. configure sets Config, and startAndIdle builds the
 * activity and drains the main looper. Each test then works from the state that start left behind,
 * mostly by dismissing the refusal dialog and setting the activity's fields by hand.
 */
package cn.org.bjca.livecheckplugin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The live check screen driven by the static Config, as a launcher fills it in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveActivityTest {

    /**
     * Every JSON object the activity hands to Config.ResultSender, in order; the cancel test reads
     * the first.
     */
    private final List<JSONObject> sent = new ArrayList<>();

    @Before
    public void configure() {
        // Camera permission is granted on the shadow application before any activity is built.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A licence the check refuses, so every start shows the refusal dialog; tests that go
        // further dismiss it first.
        cn.org.bjca.livecheckplugin.Config.licence = "licence-issued-for-another-app";
        // Four codes in two pairs, 1000/1001 and 1004/1005; with actionCount 2 a draw must take
        // one from each pair, as drawAlwaysMixesAHeadTurnWithAFaceAction checks.
        cn.org.bjca.livecheckplugin.Config.actionList = new ArrayList<>(Arrays.asList(1000, 1001, 1004, 1005));
        cn.org.bjca.livecheckplugin.Config.actionCount = 2;
        // Seconds: 3 gives a 3000 ms limit, which actionTimesOutAfterActionTimeoutSeconds brackets
        // with 2900 ms and then 3100 ms.
        cn.org.bjca.livecheckplugin.Config.actionTimeout = 3;
        // The Config fields are static, so they are set again before each test.
        cn.org.bjca.livecheckplugin.Config.ResultSender = sent::add;
    }

    private LiveActivity startAndIdle() {
        LiveActivity activity = Robolectric.buildActivity(LiveActivity.class).setup().get();
        // Drains the main looper so work posted during setup has run before the test inspects
        // dialogs or fields.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void refusedLicenceShowsItsMessageAndExitReportsCancel() throws Exception {
        LiveActivity activity = startAndIdle();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("初始化失败,授权码无效!", shadowOf(dialog).getMessage().toString());

        // Idling after the click lets the result reach ResultSender before errcode is read.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-2", sent.get(0).getString("errcode"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawAlwaysMixesAHeadTurnWithAFaceAction() {
        // Eight fresh starts, since one random draw could meet the rule by chance; selectedSteps
        // is static and is read after each start.
        for (int i = 0; i < 8; i++) {
            startAndIdle();
            List<Integer> steps = LiveActivity.selectedSteps;
            assertEquals(2, steps.size());
            assertTrue(steps.contains(1000) || steps.contains(1001));
            assertTrue(steps.contains(1004) || steps.contains(1005));
        }
    }

    @Test
    public void readyFaceShowsThePromptOfTheFirstDrawnAction() {
        LiveActivity activity = startAndIdle();
        ShadowAlertDialog.getLatestDialog().dismiss();
        // With the dialog gone, dialogShowing is cleared and ready is set by hand, so detectReady
        // runs as if a face were in place.
        activity.dialogShowing = false;
        activity.ready = true;

        activity.detectReady();
        // Advances the clock 300 ms so anything detectReady posted with a delay up to that has
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        TextView tip = activity.pageViews.get(1).findViewWithTag("FACE_STEP_TIP");
        // Prompts are indexed by code minus 1000: a draw starting with 1004 gives index 4, the
        // fifth entry, and indexes 2 and 3 are never drawn.
        String expected = new String[]{"向左缓慢转头", "向右缓慢转头", "", "", "眨眼", "张嘴"}
                [LiveActivity.selectedSteps.get(0) - 1000];
        assertEquals(expected, tip.getText().toString());
    }

    @Test
    public void actionTimesOutAfterActionTimeoutSeconds() {
        LiveActivity activity = startAndIdle();
        AlertDialog licenceDialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        licenceDialog.dismiss();
        activity.dialogShowing = false;

        // Runs the reset task for code 1000 directly; from here the clock counts toward the
        // timeout.
        new HeadLeftReset(activity, 1000).run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        // At 2900 ms the latest dialog is still the dismissed licence dialog, so no timeout dialog
        // has shown yet.
        assertSame(licenceDialog, ShadowAlertDialog.getLatestDialog());

        // Another 200 ms, 3100 ms in all, passes the 3000 ms limit, and the timeout dialog becomes
        // the latest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        AlertDialog timeout = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(timeout);
        assertEquals("检测超时,请在规定的时间内做出相应的动作", shadowOf(timeout).getMessage().toString());
    }
}
