/*
 * Result sink that turns the OCR result map into a JSONObject with camel-case keys and posts it to
 * the given handler as msg.obj, leaving msg.what at its default. Android's JSONObject.put removes
 * a name whose value is null, so a key missing from the map, such as the other side's fields after
 * a one-side capture, is left out of the JSON.
 */
package cn.org.bjca.signet.component.ocr.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.Map;

import org.json.JSONObject;

import cn.org.bjca.signet.component.ocr.callback.OcrFunction;

/**
 * JSON格式结果回调
 */
class JsonResultCallback extends OcrFunction {

    final SignetOcrApi api;
    final Handler handler;

    JsonResultCallback(SignetOcrApi api, Context context, Handler handler) {
        super(context);
        this.api = api;
        this.handler = handler;

    }

    /**
     * 将结果转换为JSON并转发给Handler
     */
    @Override
    public void onResult(Map<String, String> resultMap) {
        // One pooled message is filled and sent from whichever path completes.
        Message msg = Message.obtain();
        JSONObject jsonResult = new JSONObject();
        try {
            jsonResult.put("errCode", resultMap.get("ERR_CODE"));
            jsonResult.put("errMsg", resultMap.get("ERR_MSG"));
            jsonResult.put("userName", resultMap.get("USER_NAME"));
            jsonResult.put("userIDCardNumber",
                    resultMap.get("USER_ID_CARD_NUMBER"));
            jsonResult.put("userFolk", resultMap.get("USER_FOLK"));
            jsonResult.put("userBirthDay", resultMap.get("USER_BIRTHDAY"));
            jsonResult.put("userSex", resultMap.get("USER_SEX"));
            jsonResult.put("userAddress", resultMap.get("USER_ADDRESS"));
            jsonResult.put("userIdCardIssue",
                    resultMap.get("USER_ID_CARD_ISSUE"));
            jsonResult.put("userIdCardPeriod",
                    resultMap.get("USER_ID_CARD_PERIOD"));
            jsonResult.put("userHeadImg",
                    resultMap.get("USER_ID_CARD_HEAD_IMGBASE64"));
            jsonResult.put("userIdCardInfoSideImg",
                    resultMap.get("USER_ID_CARD_INFOSIDE_IMGBASE64"));
            jsonResult.put("userIdCardFlagSideImg",
                    resultMap.get("USER_ID_CARD_FLAGSIDE_IMGBASE64"));
            msg.obj = jsonResult;
            handler.sendMessage(msg);
        } catch (Exception e) {
            // On failure the same, possibly half-filled JSON object gets code 0x12200000 and the
            // exception's message, replacing any errCode and errMsg already put.
            try {
                jsonResult.put("errCode", "0x12200000");
                jsonResult.put("errMsg", e.getMessage());
                msg.obj = jsonResult;
                handler.sendMessage(msg);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }
}
