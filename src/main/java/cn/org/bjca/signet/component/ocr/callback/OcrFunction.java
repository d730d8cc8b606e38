/*
 * The caller subclasses this and implements onResult. run passes this object to the capture
 * activity through a static field and starts that activity; the result comes back through
 * deliverResult, which only forwards it to onResult.
 */
package cn.org.bjca.signet.component.ocr.callback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

import cn.org.bjca.signet.component.ocr.activity.CaptureIdCardActivity;
import cn.org.bjca.signet.component.ocr.constant.IdCardSide;

/**
 * 身份证识别功能: run() 打开拍摄界面，结果经 deliverResult 交给 onResult。
 */
public abstract class OcrFunction {

    private final Context context;
    private IdCardSide side;

    public OcrFunction(Context context) {
        this.context = context;
    }

    public void setSide(IdCardSide side) {
        this.side = side;
    }

    /**
     * 登记为结果接收者并打开拍摄界面；未设置证件面时拍摄正反两面。
     */
    public void run() {
        // The static field holds a single receiver, so a second run before the first result
        // arrives replaces the first receiver.
        CaptureIdCardActivity.ocrFunction = this;
        Intent intent = new Intent(context, CaptureIdCardActivity.class);
        if (side != null) {
            intent.putExtra(CaptureIdCardActivity.IDCARD_SIDE, side);
        }
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void deliverResult(Map<String, String> resultMap) {
        onResult(resultMap);
    }

    public abstract void onResult(Map<String, String> resultMap);
}
