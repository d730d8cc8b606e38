/*
 * Wraps the signing screens' server requests around AppUtils.doVolley. Each request goes through a
 * shared Handler, which reads the reply as JSON and calls a MessageCallback. Replies with success
 * true give "obj" or the whole text, and other replies give "msg". The signer list, sign ways and
 * submit results are sent to the SignView. The sign order, coordinates and agent info go to
 * callers' callbacks instead. After destroy the handler drops every reply, so no callback runs.
 */
package com.fentador.qcdzhapp.pdfsign.dao;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.config.GsConfig;
import com.fentador.qcdzhapp.pdfsign.view.SignView;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.google.gson.Gson;
import com.obrilio.zsgs.bean.Api;
import com.obrilio.zsgs.bean.SignPerson;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Server calls of the signing screens: the signer list, the sign ways, the sign order, the sign
 * position, the agent and the final submit. List and submit results go to the SignView.
 */
public class SignPresent {
    /**
     * Set to null by destroy; the handler then ignores all replies.
     */
    private SignView view;

    public SignPresent(SignView view) {
        this.view = view;
    }

    public void getSignList(String busiId) {
        getSignList(GsConfig.AREA, busiId);
    }

    /**
     * An empty area code falls back to GsConfig.AREA.
     */
    public void getSignList(String areaCode, String busiId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("busiId", busiId);
        post(AppUtils.getInstance().getUrl(area(areaCode), Api.SIGN_LIST), params, new MessageCallback<String, String>() {
            @Override
            public void success(String result) {
                if (view == null) {
                    return;
                }
                // The string parsed here is the reply's "obj" when present, otherwise the whole
                // reply.
                SignPerson person = new Gson().fromJson(result, SignPerson.class);
                if (person.isSuccess()) {
                    view.getSignList(person);
                    view.getSignListSuccess(person);
                } else {
                    // This calls this callback's own fail, so a list with success false reaches
                    // the view like a network failure.
                    fail(person.getMsg());
                }
            }

            @Override
            public void fail(String message) {
                if (view == null) {
                    return;
                }
                view.getSignFail();
                view.getSignFail(message);
            }
        });
    }

    /**
     * 可选择的签名方式，如 "1,2,3"
     */
    public void getCanChooseSignWay() {
        // The result is the "obj" string, or the whole reply when there is no obj.
        post(AppUtils.getInstance().getUrl(Api.SIGN_WAY), new HashMap<>(), new MessageCallback<String, String>() {
            @Override
            public void success(String result) {
                if (view == null) {
                    return;
                }
                view.getQmfs(result);
            }

            @Override
            public void fail(String message) {
                if (view == null) {
                    return;
                }
                view.showMsg(message);
            }
        });
    }

    /**
     * Results go straight to the caller's callback, so the caller handles them; after destroy the
     * callback is not called.
     */
    public void signOrder(String busiId, String cerNo, MessageCallback<String, String> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("busiId", busiId);
        params.put("cerNo", cerNo);
        post(AppUtils.getInstance().getUrl(Api.SIGN_ORDER), params, callback);
    }

    /**
     * 签名位置；成功时回传服务端的原始结果（SignCoodr）
     */
    public void getSignCoord(String baseName, String busiId, String cerNo, String keyword, String tag,
                             MessageCallback<String, String> callback) {
        // whole is true, so the callback gets the full reply even when success is false, as long
        // as the reply parses as JSON.
        HashMap<String, String> params = new HashMap<>();
        params.put("userName", baseName);
        params.put("id", busiId);
        params.put("cerNo", cerNo);
        params.put("keyword", keyword);
        params.put("tag", tag);
        AppUtils.getInstance().doVolley(AppUtils.getInstance().getUrl(Api.SIGN_COORD), params, handler(callback, true));
    }

    public void getAgentInfo(String busiId, MessageCallback<SignPerson.AllsignBean, String> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("busiId", busiId);
        post(AppUtils.getInstance().getUrl(Api.PROXY), params, new MessageCallback<String, String>() {
            @Override
            public void success(String result) {
                try {
                    // A reply without an "agent" object throws and ends in the agent error
                    // message; missing fields inside it become empty strings.
                    JSONObject agent = new JSONObject(result).getJSONObject("agent");
                    SignPerson.AllsignBean bean = new SignPerson.AllsignBean();
                    bean.setName(agent.optString("agentName"));
                    bean.setCerno(agent.optString("certificateNo"));
                    callback.success(bean);
                } catch (Exception e) {
                    callback.fail("代理人信息异常");
                }
            }

            @Override
            public void fail(String message) {
                callback.fail(message);
            }
        });
    }

    public void submit(String busiId, String busiType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("busiId", busiId);
        params.put("busiType", busiType);
        post(AppUtils.getInstance().getUrl(Api.SUBMIT), params, new MessageCallback<String, String>() {
            @Override
            public void success(String result) {
                if (view == null) {
                    return;
                }
                // Both submitSuccess forms are called, one without an argument and one with the
                // message text.
                view.submitSuccess();
                view.submitSuccess("提交成功");
            }

            @Override
            public void fail(String message) {
                if (view == null) {
                    return;
                }
                view.submitError(message);
            }
        });
    }

    public void destroy() {
        view = null;
    }

    /**
     * Null or empty gives the default area; any other value is used as given.
     */
    private static String area(String areaCode) {
        return TextUtils.isEmpty(areaCode) ? GsConfig.AREA : areaCode;
    }

    /**
     * 结果为 {"success":true,...} 时回传 "obj"（无则整个结果），否则回传 "msg"
     */
    private void post(String url, HashMap<String, String> params, MessageCallback<String, String> callback) {
        // whole is false, so the success flag decides between success and fail.
        AppUtils.getInstance().doVolley(url, params, handler(callback, false));
    }

    /**
     * The lambda runs on the looper of the thread that creates the Handler. Returning true marks
     * each message as handled.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler(MessageCallback<String, String> callback, boolean whole) {
        return new Handler(msg -> {
            if (view == null) {
                return true;
            }
            String result = msg.getData().getString("value");
            if (msg.what != 1) {
                // msg.what other than 1 is a transport failure, and the reply text, when there is
                // one, becomes the error.
                callback.fail(TextUtils.isEmpty(result) ? "网络异常" : result);
                return true;
            }
            try {
                JSONObject object = new JSONObject(result);
                if (whole) {
                    callback.success(result);
                } else if (object.optBoolean("success")) {
                    // optString turns a nested object or array in "obj" into its JSON text;
                    // without "obj" the whole reply is passed on.
                    callback.success(object.has("obj") ? object.optString("obj") : result);
                } else {
                    callback.fail(object.optString("msg", "请求失败"));
                }
            } catch (Exception e) {
                // Text that is not JSON ends here, and so does any exception thrown by the
                // callback itself.
                callback.fail("数据异常");
            }
            return true;
        });
    }
}
