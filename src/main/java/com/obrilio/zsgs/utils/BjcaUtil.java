/*
 * Enrols a user for a certificate through the signet SDK, and checks whether the device the server
 * last registered is this one. applyBjca posts name, ID number and phone to the server. A success
 * code passes the returned QR code to the SDK's register. Either repeat code opens a dialog whose
 * confirm button runs findBackBjca, which updates the record on the server and then calls the
 * SDK's findBackUser. checkBjcaDeviceId compares the newest server device id with the SDK's local
 * device id. All of these use the Activity stored by getUtil, so getUtil must run first; onDestory
 * clears that state.
 */
package com.obrilio.zsgs.utils;

import com.fentador.qcdzhapp.utils.BaseUtil;
import com.fentador.qcdzhapp.utils.AppUtils;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.org.bjca.signet.component.core.activity.SignetToolApi;
import cn.org.bjca.signet.component.core.bean.results.GetDeviceIdResult;
import cn.org.bjca.signet.sdk.SignetSDKInstance;

import com.google.gson.Gson;
import com.fentador.qcdzhapp.bean.BjcaDeviceBean;
import com.obrilio.zsgs.bean.BjcaRegistBean;
import com.obrilio.zsgs.bjca.BjcaConatnt;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.config.GsConfig;
import com.obrilio.zsgs.weigt.NotifyDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BjcaUtil {

    /**
     * The singleton instance and the Activity it works with both live in static fields until
     * onDestory nulls them.
     */
    @SuppressLint("StaticFieldLeak")
    private static BjcaUtil util;
    @SuppressLint("StaticFieldLeak")
    private static Activity mContext;

    /**
     * Return codes from the apply request: this one leads to SDK registration, and the next two
     * mean a certificate was already issued, which opens the recovery dialog.
     */
    private static final String BJCA_APPLY_SUCCESS_CODE = "200";
    private static final String BJCA_APPLY_REPEAT1 = "700";
    private static final String BJCA_APPLY_REPEAT2 = "705";
    private static final String SUCCESS_STR = "success";

    private BjcaUtil() {
    }

    /**
     * 单例模式获取对象
     *
     * @param context 上下文
     * @return 对象
     */
    public synchronized static BjcaUtil getUtil(Activity context) {
        // The Activity is stored only when the instance is first created; later calls with another
        // Activity still get the first one until onDestory resets both fields.
        if (null == util) {
            util = new BjcaUtil();
            mContext = context;
        }
        return util;
    }

    /**
     * 北京CA 认证
     *
     * @param name
     * @param cerNo
     * @param phone
     * @param bjsdkInstance
     * @param callback      请求申请码回调 返回值str
     */
    public void applyBjca(String name, String cerNo, String phone, SignetSDKInstance bjsdkInstance, final MessageCallback<String, String> callback) {
        String url = GsConfig.AREA;
        Map<String, String> map = new HashMap<>(3);
        map.put("name", name);
        map.put("paperNumber", cerNo);
        map.put("phone", phone);
        // The reply arrives through the Handler; this code treats msg.what of 1 as success and
        // reads the response text under the key value.
        String urlRequest = AppUtils.getInstance().getUrl(url, "getBeiJinCA");
        LogUtil.e("访问地址：" + urlRequest);
        LogUtil.e("参数：" + map.toString());
        AppUtils.getInstance().doVolley(urlRequest, map, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String json = msg.getData().getString("value");
                LogUtil.e("获取注册码返回值：" + json);
                if (msg.what != 1) {
                    callback.fail(json == null ? "网络异常，获取注册码失败" : json);
                } else {
                    Gson gson = new Gson();
                    BjcaRegistBean bjcaRegistBean = null;
                    try {
                        bjcaRegistBean = gson.fromJson(json, BjcaRegistBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A parse exception or an empty body both leave the bean null, and the
                    // callback gets a data error.
                    if (bjcaRegistBean == null) {
                        callback.fail("数据异常，获取注册码失败");
                        return true;
                    }
                    String returnCode = bjcaRegistBean.getReturnCode();
                    if (TextUtils.equals(BJCA_APPLY_SUCCESS_CODE, returnCode)) {
                        String userQrCode = bjcaRegistBean.getUserQrCode();
                        // No callback is made on this branch; the SDK register call takes over
                        // with the stored Activity.
                        bjsdkInstance.register(mContext, userQrCode);
                    } else if (TextUtils.equals(BJCA_APPLY_REPEAT1, returnCode)
                            || TextUtils.equals(BJCA_APPLY_REPEAT2, returnCode)) {
                        // The dialog waits for the user: cancel ends the flow with a failure, and
                        // confirm starts recovery with the same name, ID number and phone.
                        final NotifyDialog notifyDialog = new NotifyDialog(mContext, false, "您已经申请过证书，是否马上找回？");
                        notifyDialog.show();
                        notifyDialog.setLister(new NotifyDialog.OnLister() {
                            @Override
                            public void cancel() {
                                callback.fail("用户取消找回");
                            }

                            @Override
                            public void affirm() {
                                findBackBjca(bjsdkInstance, name, cerNo, phone, callback);
                            }
                        });
                    } else {
                        // Any other code is looked up in the bundled bjca_status_code.json asset,
                        // whose keys are return codes. A code missing from it gets a generic
                        // undefined-error message, and an unreadable asset gets a data-error
                        // message.
                        String errMsg;
                        try {
                            String json1 = BaseUtil.getInstance().getAssetResourceStr("bjca_status_code.json");
                            JSONObject jsonObjectStatus = new JSONObject(json1);
                            errMsg = jsonObjectStatus.optString(returnCode, "未定义错误，证书申请失败");
                        } catch (JSONException e) {
                            errMsg = "数据异常，证书申请失败";
                            e.printStackTrace();
                        }
                        callback.fail(errMsg);
                    }
                }
                return true;
            }
        }));
    }

    /**
     * 找回北京证书
     *
     * @param bjsdkInstance
     * @param name
     * @param cerNo
     * @param phone
     */
    @SuppressLint("HandlerLeak")
    private void findBackBjca(final SignetSDKInstance bjsdkInstance, final String name, final String cerNo, final String phone, final MessageCallback<String, String> callback) {
        String url = AppUtils.getInstance().getUrl("xgsjhm_bj");
        Map<String, String> params = new HashMap<>(3);
        params.put("name", name);
        params.put("mobile", phone);
        params.put("paperNumber", cerNo);
        LogUtil.e("请求ur：:" + url);
        LogUtil.e("请求参数：" + params.toString());
        // new Handler() binds to the Looper of the calling thread, so this method must be called
        // from a thread that has one.
        AppUtils.getInstance().doVolley(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String value = msg.getData().getString("value");
                LogUtil.e("修改手机号的返回值：" + value);
                if (msg.what != 1) {
                    callback.fail(value == null ? "网络异常，请稍后再试" : value);
                } else {
                    try {
                        // The reply is JSON with a boolean success flag. Only when it is true does
                        // the SDK's findBackUser run, and no callback is made on that path.
                        // Otherwise the server's msg text, or a default, becomes the error.
                        JSONObject jsonObject = new JSONObject(value);
                        boolean success = jsonObject.optBoolean(SUCCESS_STR, false);
                        if (success) {
                            bjsdkInstance.findBackUser(mContext, name, cerNo);
                        } else {
                            callback.fail(jsonObject.optString("msg", "数据异常，请稍后再试"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.fail("数据异常");
                    }
                }
            }
        });
    }

    /**
     * 检查服务端最新登记的北京证书设备是否为本机
     *
     * @param msspId
     * @param callback
     */
    public void checkBjcaDeviceId(String area, String msspId, MessageCallback<String, Integer> callback) {
        String baseUrl = AppUtils.getInstance().getUrl(area, "checkBjca");
        Map<String, String> map = new HashMap<>(1);
        map.put("msspId", msspId);
        LogUtil.e(String.format("查询地址：%s，查询参数：%s", baseUrl, map.toString()));
        AppUtils.getInstance().doVolley(baseUrl, map, new Handler(msg -> {
            String s = msg.getData().getString("value");
            LogUtil.e(String.format("msspId:%s,查询到设备信息:%s", msspId, s));
            // Failure codes given to the callback: 3 for a failed request or a reply with success
            // false; 2 for missing data, an id mismatch, an unavailable local id, or any exception
            // while parsing or comparing.
            if (msg.what != 1) {
                callback.fail(3);
                return true;
            }
            try {
                Gson gson = new Gson();
                // Gson returns null for an empty body, so the following isSuccess call throws and
                // the catch reports code 2.
                BjcaDeviceBean deviceBean = gson.fromJson(s, BjcaDeviceBean.class);
                if (deviceBean.isSuccess()) {
                    List<BjcaDeviceBean.DataBean> data = deviceBean.getData();
                    if (data == null) {
                        callback.fail(2);
                    } else {
                        StringBuilder sb = new StringBuilder();
                        // With one entry, its id is used as is, without reading its date.
                        if (data.size() == 1) {
                            sb.append(deviceBean.getData().get(0).getId());
                        } else {
                            // Otherwise the id with the latest parsed date wins; times 100, 300,
                            // 200 select the second entry. The comparison is strict and num starts
                            // at 0, so a tie keeps the earlier entry and a time not above 0 is
                            // never chosen. An empty list leaves id empty.
                            long num = 0;
                            for (int i = 0; i < data.size(); i++) {
                                BjcaDeviceBean.DataBean dataBean = data.get(i);
                                String date = dataBean.getDate();
                                long time = BaseUtil.getInstance().getTime(date, "yyyy-MM-dd HH:mm:ss");
                                if (time > num) {
                                    num = time;
                                    if (sb.length() > 0) {
                                        sb.delete(0, sb.length());
                                    }
                                    sb.append(dataBean.getId());
                                }
                            }
                        }
                        String id = sb.toString();

                        LogUtil.e("服务端最新id：" + id);
                        // The local id is kept only when the SDK reports the success error code;
                        // otherwise it stays empty, which always fails the check below.
                        GetDeviceIdResult deviceIdResult = SignetToolApi.getDeviceId(AppUtils.getInstance().getApp());
                        String deviceId = "";
                        if (BjcaConatnt.INSTANCE.getSUCCESS_CODE().equals(deviceIdResult.getErrCode())) {
                            // 设备操作成功，返回设备信息
                            deviceId = deviceIdResult.getDeviceId();
                        }
                        LogUtil.e("本地设备Id:" + deviceId);
                        // An empty local id never matches, even when the server id is also empty.
                        if (!TextUtils.isEmpty(deviceId) && TextUtils.equals(id, deviceId)) {
                            callback.success("证书有效");
                        } else {
                            callback.fail(2);
                        }
                    }
                } else {
                    callback.fail(3);
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.fail(2);
            }
            return true;
        }));
    }

    /**
     * Clears the stored Activity and the instance, so the next getUtil call builds a fresh
     * instance with a new Activity.
     */
    public void onDestory() {
        if (null != mContext) {
            mContext = null;
        }
        util = null;
    }
}
