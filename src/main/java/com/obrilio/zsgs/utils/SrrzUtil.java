/*
 * Sends data through a remote encrypt and decrypt service and unwraps its replies. Both methods
 * send one form field, parameter, holding a JSON string, through AppUtils.doVolley. Each reads the
 * reply on a Handler bound to the calling thread's looper. The service marks success with State 0
 * and puts the payload in Content. decode has to unwrap this envelope twice, encode only once.
 */
package com.obrilio.zsgs.utils;

import com.fentador.qcdzhapp.utils.AppUtils;
import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.fentador.qcdzhapp.callback.MessageCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SrrzUtil {

    private static final String ENCODE_URL = "http://www.nngaj.gov.cn:10000/JMT_API/api/CryptUtils/Encrypt";
    private static final String DECODE_URL = "http://www.nngaj.gov.cn:10000/JMT_API/api/CryptUtils/Decrypt";

    public static final String ACOUNT = "YOUR_ACCOUNT";
    public static final String PWD = "YOUR_PASSWORD";
    public static final String SECRET_URL = "http://www.nngaj.gov.cn:10000/JMT_API/api/Check/getkey";

    public static final String CER_KEY = "http://www.nngaj.gov.cn:10000/JMT_API/api/OtherAuth/AuthRequest";
    public static final String CER_URL = "http://www.nngaj.gov.cn/NNGAJWAP/OtherAuth/Auth.aspx";
    public static final String CER_RESULT = "http://www.nngaj.gov.cn:10000/JMT_API/api/OtherAuth/GetIDCardInfoHHByID";

    /**
     * Key of the reply's status field. optInt defaults to -1, so a missing or non-numeric State
     * counts as failure at every level.
     */
    private static final String STATUS_STR = "State";

    /**
     * 加密
     * @param params 参数
     * @param callback 回调
     */
    @SuppressLint("HandlerLeak")
    public static void encode(HashMap<String,String> params, final MessageCallback<HashMap<String,String>,String> callback){
        // The whole map becomes one JSON string, sent as the value of parameter.
        String jsonParams = AppUtils.mapToJson(params);
        HashMap<String,String> requestParams = new HashMap<>(1);
        requestParams.put("parameter",jsonParams);
        AppUtils.getInstance().doVolley(ENCODE_URL, requestParams, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String result = msg.getData().getString("value");
                switch (msg.what) {
                    case 1:
                        try {
                            JSONObject resultObj = new JSONObject(result);
                            if (resultObj.optInt(STATUS_STR,-1) == 0) {
                                // Content is itself JSON text, turned back into a map for the
                                // caller.
                                String cat = resultObj.optString("Content");
                                HashMap<String, String> resultMap = AppUtils.jsonToMap(cat);
                                callback.success(resultMap);
                            } else {
                                // optString without a fallback yields an empty string when Msg is
                                // absent, so fail may receive empty text.
                                String error = resultObj.optString("Msg");
                                callback.fail(error);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.fail("数据异常");
                        }
                        break;

                    default:
                        callback.fail("网络错误");
                        break;
                }
            }
        });
    }

    /**
     * 解密
     * @param params 参数
     * @param callback 回调
     */
    @SuppressLint("HandlerLeak")
    public static void decode(String params, final MessageCallback<String,String> callback){
        // The value is placed verbatim between the quotes, forming a one-field object: params abc
        // gives {"key":"abc"}.
        String jsonParams = "{\"key\":\"" + params + "\"}";
        HashMap<String,String> requestParams = new HashMap<>(1);
        requestParams.put("parameter",jsonParams);
        AppUtils.getInstance().doVolley(DECODE_URL, requestParams, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        String value = msg.getData().getString("value");
                        try {
                            // Outer layer: State must be 0, and Content must parse to an object.
                            JSONObject resultObj = new JSONObject(value);
                            if (resultObj.optInt(STATUS_STR,-1) == 0) {
                                String content = resultObj.optString("Content");
                                JSONObject keyObj = new JSONObject(content);
                                String keyJsonStr = keyObj.optString("key");
                                // The key field of that object is itself JSON text with its own
                                // State and Content. Only this inner Content reaches success, and
                                // a failure at either layer reports that layer's Msg or a default
                                // text.
                                JSONObject jsonObject = new JSONObject(keyJsonStr);
                                if (jsonObject.optInt(STATUS_STR,-1) == 0) {
                                    String result = jsonObject.optString("Content");
                                    callback.success(result);
                                } else {
                                    callback.fail(jsonObject.optString("Msg", "数据解密失败"));
                                }
                            } else {
                                String msg1 = resultObj.optString("Msg", "数据解密失败");
                                callback.fail(msg1);
                            }
                        } catch (JSONException e) {
                            // Any layer that is not valid JSON ends here. This includes an absent
                            // key field, since optString then yields empty text, which JSONObject
                            // cannot parse.
                            e.printStackTrace();
                            callback.fail("数据格式异常");
                        }
                        break;

                    default:
                        // Codes other than 1 report failure without reading value.
                        callback.fail("网络异常");
                        break;
                }
            }
        });
    }

}
