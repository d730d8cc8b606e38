/*
 * Calls SignetOcrApi.useOcrFunc as an app would, checks the Intent it starts, then builds
 * CaptureIdCardActivity from that Intent. It then checks that the screen fails at engine start and
 * reports a cancel on back. The OcrFunction given to useOcrFunc is where the activity's result
 * lands, collected in results.
 */
package cn.org.bjca.signet.component.ocr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.org.bjca.signet.component.ocr.callback.OcrFunction;
import cn.org.bjca.signet.component.ocr.constant.IdCardSide;

/** The OCR entry as a caller uses it: the capture screen starts and stops at the engine licence. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignetOcrApiTest {

    @Test
    public void useOcrFuncStartsCaptureScreenWhichReportsTheRefusedEngineLicence() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Camera is granted before the capture screen is built.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        final List<Map<String, String>> results = new ArrayList<>();

        SignetOcrApi.useOcrFunc(IdCardSide.INFO_SIDE, new OcrFunction(app) {
            @Override
            public void onResult(Map<String, String> resultMap) {
                results.add(resultMap);
            }
        });

        // The shadow application records activities started from the app context; the next one is
        // the capture screen.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CaptureIdCardActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(IdCardSide.INFO_SIDE, started.getSerializableExtra(CaptureIdCardActivity.IDCARD_SIDE));

        PrintStream console = System.out;
        // The engine's start result is checked through standard output, so System.out is swapped
        // for a UTF-8 buffer during setup and put back in finally even if setup throws.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, "UTF-8"));
        CaptureIdCardActivity activity;
        try {
            activity = Robolectric.buildActivity(CaptureIdCardActivity.class, started).setup().get();
        } finally {
            System.setOut(console);
        }
        assertTrue(out.toString("UTF-8").contains("初始化引擎返回==引擎时间过期"));

        // Back press reports exactly one result, with the cancel code and message, to the
        // OcrFunction and finishes the screen.
        activity.onBackPressed();
        assertEquals(1, results.size());
        assertEquals("0x11000001", results.get(0).get("ERR_CODE"));
        assertEquals("用户取消操作", results.get(0).get("ERR_MSG"));
        assertTrue(activity.isFinishing());
    }
}
