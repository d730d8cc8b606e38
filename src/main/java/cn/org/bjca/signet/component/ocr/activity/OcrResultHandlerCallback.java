/*
 * Result sink that forwards the OCR result map as msg.obj to the given handler, setting msg.what
 * from ErrorMessages.codeMap looked up by the map's ERR_CODE, just as OcrHandlerCallback does.
 */
package cn.org.bjca.signet.component.ocr.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.Map;

import cn.org.bjca.signet.component.ocr.callback.OcrFunction;
import cn.org.bjca.signet.component.ocr.constant.ErrorMessages;

/**
 * OCR结果异步提示处理
 */
class OcrResultHandlerCallback extends OcrFunction {

    final SignetOcrApi api;
    final Handler handler;

    OcrResultHandlerCallback(SignetOcrApi api, Context context, Handler handler) {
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
        // The receiver dispatches on msg.what and reads the fields from msg.obj.
        msg.what = ErrorMessages.codeMap.get(resultMap.get("ERR_CODE"));
        msg.obj = resultMap;
        handler.sendMessage(msg);
    }
}
