/*
 * Two server calls used by the BJCA signing screen. getSignData posts sendMsgId to
 * findSignGroupId.action and returns the signGroupId that serves as the document id to sign.
 * saveBjcaSignDate posts the docId, the certificate msspId and the PDF version to
 * bjcaSignSave.action after signing succeeds. Both send a form map through AppUtils.doVolley and
 * read the reply from a Handler message: what == 1 is handled as a response body in "value", and
 * any other code as a failure. Results go back through a MessageCallback.
 */
package com.obrilio.zsgs.newsign.bjca;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.obrilio.zsgs.utils.LogUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BjcaSignUtil {
    /**
     * Created lazily on the first getUtil call and shared by all callers.
     */
    private static BjcaSignUtil util;

    private BjcaSignUtil() {
    }

    public static BjcaSignUtil getUtil() {
        if (util == null) util = new BjcaSignUtil();
        return util;
    }

    /**
     * 获取签名信息
     * @param server 服务器地址
     * @param sendMsgId 流水ID
     * @param callback 返回签名编号
     */
    public void getSignData(String server, String sendMsgId, MessageCallback<String,String> callback) {
        String url = server + "/findSignGroupId.action";
        //参数
        HashMap<String, String> map = new HashMap<>(1);
        map.put("sendMsgId", sendMsgId);
        LogUtil.e("获取docId url:" + url + "，参数：" + map.toString());
        // Handler(Callback) binds to the calling thread's Looper, so this must be called from a
        // thread that has one, and the callback runs on that thread.
        AppUtils.getInstance().doVolley(url, map, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // value is read before the switch so that both branches can use it; for failure
                // codes it may be null.
                String value = msg.getData().getString("value");
                LogUtil.e("获取docId结果:" + value);
                switch (msg.what) {
                    case 1://成功状态码
                        try {
                            JSONObject jsonObject = new JSONObject(value);
                            // For example, {"success":true,"obj":{"signGroupId":"A1"}} gives
                            // success("A1"), while {"success":false} gives the server's "msg" or
                            // the default text.
                            if (jsonObject.optBoolean("success", false)) {
                                JSONObject obj = jsonObject.optJSONObject("obj");
                                String signGroupId = obj.optString("signGroupId");
                                // A missing or empty signGroupId is reported as a failure rather
                                // than passed on as an empty id.
                                if(TextUtils.isEmpty(signGroupId)){
                                    //获取签名信息失败
                                    callback.fail("获取签名任务失败");
                                }else{
                                    //签名id返回
                                    callback.success(signGroupId);
                                }
                            } else {
                                String errMsg = jsonObject.optString("msg", "获取签名信息出错");
                                callback.fail(errMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not valid JSON ends in a failure with a fixed
                            // message.
                            callback.fail("获取签名任务信息失败");
                            //获取id出错
                        }
                        break;

                    default:
                        //获取失败显示
                        callback.fail(value == null ? "网络异常" : value);
                        break;
                }
                return true;
            }
        }));
    }

    /**
     * 保存签名信息
     * @param server 服务器地址
     * @param sendMsgId 流水ID
     * @param docId 签名编号
     * @param msspId 证书ID
     * @param pdfVersion PDF版本号
     * @param callback 保存结果
     */
    public void saveBjcaSignDate(String server, String sendMsgId, String docId,String msspId,String pdfVersion, MessageCallback<String,String> callback) {
        // The four parameters below form the body of the save request; docId is the signGroupId
        // that getSignData returned earlier.
        String url = server + "/bjcaSignSave.action";
        //保存签名
        //参数
        HashMap<String, String> map = new HashMap<>(4);
        map.put("sendMsgId", sendMsgId);
        map.put("msspId", msspId);
        map.put("docId", docId);//签名id
        map.put("pdfVersion",pdfVersion);
        AppUtils.getInstance().doVolley(url,map, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String value = msg.getData().getString("value");
                // The message code and, for code 1, the reply body's "success" flag decide the
                // outcome; success always passes the fixed text "签名成功".
                if (msg.what==1){
                    try {
                        JSONObject jsonObject = new JSONObject(value);
                        if (jsonObject.optBoolean("success", false)) {
                            callback.success("签名成功");
                        } else {
                            callback.fail(jsonObject.optString("msg", "签名失败，请稍后再试"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.fail("签名失败，请稍后再试");
                    }
                }else{
                    // A null body falls back to a fixed retry message; otherwise the body text is
                    // passed to fail as it stands.
                    callback.fail(value == null ? "签名失败，请稍后再试" : value);
                }
                return true;
            }
        }));
    }


}
