/*
 * Drives the name-delay screen against ServerApp.server. keptName logs a user in, allows delays
 * with a 30-day validity setting and adds a business carrying a name id, keep end date and serial
 * number; open starts the screen with matching extras and drains the main thread. The tests then
 * read the text views and the business's extra map, so a submit's effect shows up on the very
 * object keptName returned. One test covers a successful submit; the other covers a missing reason
 * and a name already marked delayed.
 */
package com.fentador.qcdzhapp.already;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fentador.qcdzhapp.MainLooper;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.ServerApp;
import com.fentador.qcdzhapp.already.view.NameDelayActivity;
import com.obrilio.zsgs.utils.SystemUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ServerState;

/** The name delay screen, opened from a kept name's row with its busiId and nameId. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApp.class)
public class NameDelayTest {

    /**
     * Called after every step that sends a request, so replies posted back to the main thread are
     * handled before the next assertion.
     */
    private static void idle() throws InterruptedException {
        MainLooper.idle(60);
    }

    private static ServerState.Business keptName() {
        ServerApp.server.addUser("chenyi", "Abc12345", "13800000030", "110101199003073030", "陈一");
        SystemUtil.setSharedBoolean("isLogin", true);
        SystemUtil.setSharedString("token", ServerApp.server.issueToken("chenyi"));
        // Both settings are read when the screen loads, so they must be in place before open; the
        // 30 is what moves the end date in the first test.
        ServerApp.server.setConfig("zzhmCanDelay", "Y");
        ServerApp.server.setConfig("validiteTime", "30");
        ServerState.Business kept = ServerApp.server.addBusiness("chenyi", "B500", "21", "安阳保留名称有限公司", "91");
        kept.extra.put("nameId", "N500");
        kept.extra.put("keepEndDate", "2027-03-01");
        kept.extra.put("serialNum", "ZZ2026000500");
        return kept;
    }

    private static NameDelayActivity open() throws InterruptedException {
        // These ids match the business added in keptName; with other ids the screen would find no
        // name to delay.
        Intent intent = new Intent().putExtra("busiId", "B500").putExtra("nameId", "N500");
        NameDelayActivity activity = Robolectric.buildActivity(NameDelayActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static String text(NameDelayActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void delayShowsTheDatesAndSubmitExtendsTheName() throws Exception {
        ServerState.Business kept = keptName();
        NameDelayActivity activity = open();
        assertEquals("ZZ2026000500", text(activity, R.id.et_number));
        assertEquals("2027年03月01日", text(activity, R.id.et_old_date));
        // The new date is the old one plus the 30 days configured above: 2027-03-01 plus 30 days
        // gives 2027-03-31, shown in the screen's own date format.
        assertEquals("2027年03月31日", text(activity, R.id.et_new_date));

        ((EditText) activity.findViewById(R.id.et_reason)).setText("筹备未完成");
        activity.findViewById(R.id.btn_submit).performClick();
        idle();
        // The server keeps the new end date in dash form, while the screen shows it in the Chinese
        // date form checked earlier.
        assertEquals("2027-03-31", kept.extra.get("keepEndDate"));
        assertEquals("筹备未完成", kept.extra.get("delayReason"));
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("名称延期成功", ((TextView) done.findViewById(R.id.tv_content)).getText().toString());
        done.findViewById(R.id.btn_ok).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void delayWithoutReasonOrOfADelayedNameIsRefused() throws Exception {
        ServerState.Business kept = keptName();
        NameDelayActivity activity = open();
        // The reason field is still empty here, so the screen refuses before any request and
        // leaves the name unchanged.
        activity.findViewById(R.id.btn_submit).performClick();
        idle();
        assertEquals("请填写延期原因", ShadowToast.getTextOfLatestToast());
        assertNull(kept.extra.get("delayed"));
        assertFalse(activity.isFinishing());

        // A new activity is opened because the delayed flag is checked when the screen loads, not
        // on submit; the result is a disabled button and a toast.
        kept.extra.put("delayed", "true");
        activity = open();
        assertFalse(activity.findViewById(R.id.btn_submit).isEnabled());
        assertEquals("数据异常，获取延期失败", ShadowToast.getTextOfLatestToast());
    }
}
