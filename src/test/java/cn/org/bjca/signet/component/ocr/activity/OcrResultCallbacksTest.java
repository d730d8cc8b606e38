/*
 * Feeds a capture result map straight into OcrHandlerCallback and JsonResultCallback with a
 * main-looper Handler, drains the looper and inspects the Message each one sent. The handler keeps
 * copies in received, in arrival order, so each test reads the first.
 */
package cn.org.bjca.signet.component.ocr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** How the result adapters turn the capture result map into handler messages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OcrResultCallbacksTest {

    private final List<Message> received = new ArrayList<>();
    /**
     * Bound to the main looper, so messages wait until the test idles it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Copied because the looper recycles a message once handleMessage returns, which would
            // clear what and obj.
            received.add(Message.obtain(msg));
        }
    };

    @Test
    public void errorCodeBecomesTheMessageWhat() {
        Map<String, String> result = new HashMap<>();
        // The hex string 0x14100001 is expected back as the int 0x14100001 in what.
        result.put("ERR_CODE", "0x14100001");
        result.put("ERR_MSG", "未获得相机权限");

        new OcrHandlerCallback(new SignetOcrApi(), RuntimeEnvironment.getApplication(), handler)
                .onResult(result);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0x14100001, received.get(0).what);
        // obj is the very map passed to onResult, not a copy.
        assertSame(result, received.get(0).obj);
    }

    @Test
    public void jsonResultCarriesCamelCaseFieldsOfTheCapturedSideOnly() throws Exception {
        Map<String, String> result = new HashMap<>();
        result.put("ERR_CODE", "0x00000000");
        result.put("ERR_MSG", "成功");
        result.put("USER_NAME", "张三");
        // This key maps to userIDCardNumber, with ID kept in upper case, not userIdCardNumber.
        result.put("USER_ID_CARD_NUMBER", "11010519491231002X");
        result.put("USER_ADDRESS", "北京市朝阳区");

        new JsonResultCallback(new SignetOcrApi(), RuntimeEnvironment.getApplication(), handler)
                .onResult(result);
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject json = (JSONObject) received.get(0).obj;
        assertEquals("0x00000000", json.getString("errCode"));
        assertEquals("张三", json.getString("userName"));
        assertEquals("11010519491231002X", json.getString("userIDCardNumber"));
        assertEquals("北京市朝阳区", json.getString("userAddress"));
        // Keys absent from the result map are left out of the JSON, not written as empty values.
        assertFalse(json.has("userIdCardIssue"));
        assertFalse(json.has("userIdCardFlagSideImg"));
    }
}
