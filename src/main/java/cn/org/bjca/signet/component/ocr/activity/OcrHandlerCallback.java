/*
 * Result sink that posts the OCR result map unchanged to the given handler as msg.obj, with
 * msg.what set to the integer ErrorMessages.codeMap holds for the map's ERR_CODE string.
 */
package cn.org.bjca.signet.component.ocr.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.Map;

import cn.org.bjca.signet.component.ocr.callback.OcrFunction;
import cn.org.bjca.signet.component.ocr.constant.ErrorMessages;

/**
 * OCR结果处理
 */
class OcrHandlerCallback extends OcrFunction {

    final SignetOcrApi api;
    final Handler handler;

    OcrHandlerCallback(SignetOcrApi api, Context context, final Handler handler) {
        super(context);
        this.api = api;
        this.handler = handler;

    }

    /**
     * 将结果转发给Handler
     */
    @Override
    public void onResult(Map<String, String> resultMap) {
        Message msg = Message.obtain();
        // The receiver can switch on the integer code instead of comparing code strings.
        msg.what = ErrorMessages.codeMap.get(resultMap.get("ERR_CODE"));
        msg.obj = resultMap;
        handler.sendMessage(msg);
    }
}
