/*
 * Wraps the signing flow's server lookups and the Intent that opens a signing screen behind one
 * lazily created instance. Each lookup builds a URL through AppUtils, sends a small HashMap of
 * parameters with doVolley, and reads the reply in a Handler. In that Handler, msg.what 1 means a
 * body arrived under the "value" key of the message data, and any other value goes straight to the
 * fail path. getSignWay chains getAlreadySignModel into getCanChooseWay. getRealSignInfo turns to
 * getPoxyInfo only for the "hztzs" flag. The SignCoodr returned by getSignCoordinate supplies the
 * page and box that appSign puts into the Intent.
 */
package com.fentador.qcdzhapp.sign.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.fentador.qcdzhapp.bean.AgentInfo;
import com.fentador.qcdzhapp.bean.PersonInfo;
import com.fentador.qcdzhapp.bean.SignCoodr;
import com.obrilio.zsgs.bean.SignPerson;
import com.fentador.qcdzhapp.bean.SignTypeBean;
import com.fentador.qcdzhapp.callback.CheckRealCallBack;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.config.GsConfig;
import com.fentador.qcdzhapp.enums.SignType;
import com.fentador.qcdzhapp.sign.handsign.HandSignActivity;
import com.fentador.qcdzhapp.old.MobileSignAty;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.obrilio.zsgs.utils.LogUtil;
import com.obrilio.zsgs.utils.SystemUtil;
import com.obrilio.zsgs.utils.ToastUtil;
import com.fentador.qcdzhapp.weigt.LoadingDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The only field is the static instance, so requests running at the same time share no per-request
 * state through this class.
 */
public class SignUtil {
    /**
     * Assigned once, inside the synchronized getInstance, and never reset.
     */
    private static SignUtil util;

    private SignUtil() {
    }

    /**
     * The method is synchronized so that two threads calling it for the first time cannot each
     * create their own instance.
     */
    public synchronized static SignUtil getInstance() {
        if (util == null) {
            util = new SignUtil();
        }
        return util;
    }

    /**
     * 获取签名方式
     */
    public void getSignWay(final LoadingDialog dialog, final String id, final MessageCallback<String, String> callback) {
        // The loading dialog is shown here and dismissed once the sign way lookup finishes.
        dialog.show();
        // This is the first of two steps: the business id is turned into a sign model code, and
        // that code is then passed to getCanChooseWay.
        getAlreadySignModel(id, new MessageCallback<String, String>() {
            @Override
            public void success(String code) {
                // When getCanChooseWay fails, the failure is passed to the outer callback. When no sign
                // model is found, showChooseWay still runs with null allowWays.
                getCanChooseWay(code, new MessageCallback<String, String>() {
                    @Override
                    public void success(String allowWays) {
                        // The loading dialog is dismissed before showChooseWay runs, so it does
                        // not stay on screen over whatever comes next.
                        closeDialog(dialog);
                        showChooseWay(allowWays, callback);
                    }

                    @Override
                    public void fail(String message) {
                        closeDialog(dialog);
                        callback.fail(message);
                    }
                });
            }

            @Override
            public void fail(String message) {
                closeDialog(dialog);
                showChooseWay(null, callback);
            }
        });
    }

    /**
     * The anonymous Handler subclass keeps references to the enclosing instance and the callback
     * until the message is handled, which is what this lint warning is about.
     */
    @SuppressLint("HandlerLeak")
    private void getAlreadySignModel(String id, final MessageCallback<String, String> callback) {
        // Unlike getPoxyInfo and getSingList, this URL is built without an area.
        String url = AppUtils.getInstance().getUrl("hqywqmfs");
        HashMap<String, String> params = new HashMap<>(1);
        params.put("busiId", id);
        // new Handler() with no arguments binds to the calling thread's Looper, so this method
        // must be called from a thread that has one, such as the main thread.
        AppUtils.getInstance().doVolley(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                SignTypeBean typeBean;
                LogUtil.e("签名方式：" + msg.getData().getString("value"));
                // what == 1 is treated as a successful response. A body that parses to null or
                // fails to parse is reported as having no sign way information.
                switch (msg.what) {
                    case 1:
                        try {
                            typeBean = new Gson().fromJson(msg.getData().getString("value"), SignTypeBean.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            typeBean = null;
                        }
                        // All three checks must pass. For example, a reply with success true and
                        // an empty code still goes to fail with "无签名方式信息".
                        if (typeBean != null && typeBean.isSuccess() && !TextUtils.isEmpty(typeBean.getCode()))
                            callback.success(typeBean.getCode());
                        else
                            callback.fail("无签名方式信息");
                        break;
                    default:
                        callback.fail("获取签名方式失败");
                        break;
                }
            }
        });
    }

    private void getCanChooseWay(String sign_type, MessageCallback<String, String> callback) {
    }


    private void showChooseWay(String allowWays, MessageCallback<String, String> callback) {

    }

    public Intent appSign(Activity context, String userName, String userId, String baseName, String baseId, String busiId,
                          String busiFlag, final SignCoodr signCoodr, final String busiType, final SignType type, String signModel, String pdfName) {
        // signCoodr must not be null. pagenum must be a decimal integer string, because
        // Integer.parseInt below throws NumberFormatException on null or on text such as "3a".
        final String pagenum = signCoodr.getPagenum();
        String signx = signCoodr.getX0();
        String signxmax = signCoodr.getX1();
        String signy = signCoodr.getY0();
        String signymax = signCoodr.getY1();
        // The Intent is only built and returned here; the caller has to start it.
        Intent intent = new Intent();
        intent.putExtra("pdfName", pdfName);
        intent.putExtra("userId", userId);
        intent.putExtra("userName", userName);
        intent.putExtra("baseId", baseId);
        intent.putExtra("baseName", baseName);
        intent.putExtra("signModel", signModel);
        intent.putExtra("busiId", busiId);
        intent.putExtra("busiType", busiType);
        // The page goes into the Intent as an int (for example "3" becomes 3), while the four box
        // corners stay as the strings the server sent.
        intent.putExtra("pageIndex", Integer.parseInt(pagenum));
        intent.putExtra("x0", signx);
        intent.putExtra("y0", signy);
        intent.putExtra("x1", signxmax);
        intent.putExtra("y1", signymax);
        // Here the flag match is exact and case-sensitive, unlike the equalsIgnoreCase check in
        // getRealSignInfo. The token comes from shared preferences.
        if ("hztzs".equals(busiFlag)) {
            intent.putExtra("hztzs", "hztzs");
            intent.putExtra("token", SystemUtil.getSharedString("token"));
        }
        // SIGN_XINAN opens the XinAn signing screen and SIGN_HAND the hand-sign screen. Any other
        // SignType gets no target class, so the Intent comes back without a component.
        switch (type) {
            case SIGN_XINAN:
                intent.setClass(context, MobileSignAty.class);
                break;
            case SIGN_HAND:
                intent.setClass(context, HandSignActivity.class);
                break;
        }
        return intent;
    }

    /**
     * 获取签名人信息
     *
     * @param area     所在区域
     * @param busiId   业务ID
     * @param handText 经办人姓名
     * @param cardNo   经办人身份证号
     * @param signType 签名方式
     * @param busiFlag 业务标识
     */
    public void getRealSignInfo(String area, String busiId, String handText, String cardNo, final String signType,
                                final String busiFlag, final MessageCallback<PersonInfo, String> callback) {
        // The area default is only used by the "hztzs" branch; the other branch ignores area.
        if (TextUtils.isEmpty(area))
            area = GsConfig.AREA;
        // busiFlag must not be null. For any flag other than "hztzs" (case-insensitive), the
        // handler name and card number are returned.
        if (busiFlag.equalsIgnoreCase("hztzs")) {
            getPoxyInfo(area, busiId, new MessageCallback<AgentInfo.AgentBean, String>() {
                @Override
                public void success(AgentInfo.AgentBean bean) {
                    // The agent's name and certificate number become the signer's PersonInfo.
                    PersonInfo info = new PersonInfo();
                    info.setName(bean.getAgentName());
                    info.setCerNo(bean.getCertificateNo());
                    callback.success(info);
                }

                @Override
                public void fail(String message) {
                    callback.fail(message);
                }
            });
        } else {
            // On this branch the callback runs synchronously on the caller's thread, before
            // getRealSignInfo returns.
            PersonInfo info = new PersonInfo();
            info.setName(handText);
            info.setCerNo(cardNo);
            callback.success(info);
        }
    }

    /**
     * 获取委托代理人
     *
     * @param area   所在区域
     * @param busiId 业务ID
     */
    public void getPoxyInfo(String area, String busiId, final MessageCallback<AgentInfo.AgentBean, String> callback) {
        String url;
        area = TextUtils.isEmpty(area) ? GsConfig.AREA : area;
        // The area is put into the URL, so the agent lookup goes to that area's server.
        url = AppUtils.getInstance().getUrl(area, "getagentinfo");
        HashMap<String, String> params = new HashMap<>(1);
        params.put("busiId", busiId);
        // This Handler(Callback) form returns true to mark the message as handled.
        AppUtils.getInstance().doVolley(url, params, new Handler(msg -> {
            String res = msg.getData().getString("value");
            switch (msg.what) {
                case 1:
                    try {
                        Gson gson = new Gson();
                        AgentInfo info = gson.fromJson(res, AgentInfo.class);
                        // Gson returns null for a null or empty body. That case, like a reply
                        // without an agent object, fails with "获取委托代理人失败".
                        if (info == null || info.getAgent() == null) {
                            callback.fail("获取委托代理人失败");
                        } else
                            callback.success(info.getAgent());
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.fail("数据异常");
                    }
                    break;
                default:
                    callback.fail("网络异常,请稍后再试");
                    break;
            }
            return true;
        }));
    }

    /**
     * 通过业务ID获取签名人
     */
    public void getSingList(String area, String id, String pdfFlag, final MessageCallback<SignPerson, String> callback) {
        area = TextUtils.isEmpty(area) ? GsConfig.AREA : area;
        String url = AppUtils.getInstance().getUrl(area, "qmryxx");
        // Only the id is sent with this request.
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        LogUtil.e("获取签名列表地址：" + url);
        AppUtils.getInstance().doVolley(url, params, new Handler(msg -> {
                    String obj = msg.getData().getString("value");
                    LogUtil.e("获取签名人员信息列表：" + obj);
                    switch (msg.what) {
                        case 1:
                            Gson gson = new Gson();
                            // A malformed body or a null parse result is reported through the
                            // fail path. pdfFlag is
                            // accepted but not sent.
                            SignPerson person;
                            try {
                                person = gson.fromJson(obj, SignPerson.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                                person = null;
                            }
                            // The caller gets the whole SignPerson; which signers it holds is up
                            // to the caller.
                            if (person != null && person.isSuccess()) {
                                callback.success(person);
                            } else
                                callback.fail("获取签名人员列表失败");
                            break;
                        default:
                            callback.fail("获取签名人员列表失败");
                            break;
                    }
                    return true;
                })
        );

    }

    /**
     * 获取法人信息
     *
     * @param area    所在区域
     * @param id      业务ID
     * @param pdfFlag 是否单张
     */
    public void getLeGalInfo(String area, String id, String pdfFlag, final MessageCallback<SignPerson.AllsignBean, String> callback) {
        // area is passed through without the GsConfig.AREA fallback used elsewhere.
        String url = AppUtils.getInstance().getUrl(area, "qmryxx");
        // Unlike getSingList, this request to the same "qmryxx" endpoint also carries pdfFlag.
        // HashMap allows a null pdfFlag value.
        HashMap<String, String> params = new HashMap<>(2);
        params.put("id", id);
        params.put("pdfFlag", pdfFlag);
        LogUtil.e("获取法人信息的请求值：" + params.toString());
        AppUtils.getInstance().doVolley(url, params, new Handler(msg -> {
            String res = msg.getData().getString("value");
            LogUtil.e("法人信息：" + res);
            switch (msg.what) {
                case 1:
                    try {
                        JSONObject object = new JSONObject(res);
                        // On a server-side failure, or on any error path below, a toast is
                        // shown and the callback's fail is called.
                        if (!object.optBoolean("success", false)) {
                            // If "msg" is missing, the default text is used for both the toast and
                            // the fail message.
                            ToastUtil.getInstance().showMsg(object.optString("msg", "获取签名人员信息失败"));
                            callback.fail(object.optString("msg", "获取签名人员信息失败"));
                            // Returning true here skips the rest of the success branch but still
                            // marks the message as handled.
                            return true;
                        }
                        // getJSONArray throws when "allsign" is missing, and getJSONObject(0)
                        // throws when the array is empty. Both cases reach the JSONException catch
                        // below. Only the first entry is used.
                        JSONArray allsing = object.getJSONArray("allsign");
                        JSONObject jsonObject = allsing.getJSONObject(0);
                        // optString gives an empty string for a missing name or cerno, so the bean
                        // can hold empty values and still go to success.
                        String name = jsonObject.optString("name");
                        String cerno = jsonObject.optString("cerno");
                        SignPerson.AllsignBean bean = new SignPerson.AllsignBean();
                        bean.setName(name);
                        bean.setCerno(cerno);
                        callback.success(bean);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.getInstance().showMsg("获取签名人员信息失败");
                        callback.fail("获取签名人员信息失败");
                    }
                    break;
                default:
                    ToastUtil.getInstance().showMsg("网络异常");
                    callback.fail("网络异常");
                    break;
            }
            return true;
        }));
    }

    /**
     * 获取签名坐标
     *
     * @param id       busiId
     * @param cerNo    证件号码
     * @param userName 用户姓名
     * @param signType 签名方式
     */
    @SuppressLint("HandlerLeak")
    public void getSignCoordinate(String userName, String cerNo, String id, SignType signType, String busiFlag, final MessageCallback<SignCoodr, String> callback) {
        // Any SignType outside the hand and XinAn groups falls back to "bjca". For example,
        // SIGN_HAND_SM sends "sxqm" and SIGN_XINAN_SHARE sends "smca".
        String type = "bjca";
        if (signType == SignType.SIGN_HAND || signType == SignType.SIGN_HAND_SM || signType == SignType.SIGN_HAND_SHARE)
            type = "sxqm";
        else if (signType == SignType.SIGN_XINAN || signType == SignType.SIGN_XINAN_SM || signType == SignType.SIGN_XINAN_SHARE)
            type = "smca";

        // This URL comes from getUrl without an area, like getAlreadySignModel.
        String url = AppUtils.getInstance().getUrl("hqqmwz");
        HashMap<String, String> params = new HashMap<>();
        params.put("cerNo", cerNo);
        params.put("id", id);
        params.put("userName", userName);
        params.put("flag", type);
        // The two extra parameters are added only for the exact, case-sensitive "hztzs" flag.
        if ("hztzs".equals(busiFlag)) {
            params.put("hztzs", "hztzs");
            params.put("tag", "newApp");
        }
        AppUtils.getInstance().doVolley(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        String result = msg.getData().getString("value");
                        Gson gson = new Gson();
                        try {
                            // A null or empty body makes coodr null. The isSuccess call then
                            // throws NullPointerException, which the catch below reports as
                            // "数据异常".
                            SignCoodr coodr = gson.fromJson(result, SignCoodr.class);
                            if (coodr.isSuccess()) {
                                callback.success(coodr);
                            } else
                                callback.fail(coodr.getMsg());
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.fail("数据异常");
                        }
                        break;
                    default:
                        callback.fail("获取签名位置失败");
                        break;
                }
            }
        });
    }

    /**
     * 检测证书是否实名认证过
     */
    public void getRealInfo(String area, String userName, String idCard, final CheckRealCallBack back) {
        area = TextUtils.isEmpty(area) ? GsConfig.AREA : area;
        String url = AppUtils.getInstance().getUrl(area, "smrzcx");
        HashMap<String, String> params = new HashMap<>();
        params.put("userName", userName);
        params.put("paperNumber", idCard);
        // The lambda returns true on every path, so the Handler treats each message as handled.
        AppUtils.getInstance().doVolley(url, params, new Handler(msg -> {
            switch (msg.what) {
                case 1:
                    String result = msg.getData().getString("value");
                    try {
                        LogUtil.e("实名情况：" + result);
                        JSONObject object = new JSONObject(result);
                        // optBoolean returns false when "success" is missing, so such a reply
                        // counts as having no real-name record.
                        if (object.optBoolean("success")) {
                            try {
                                // "certification" holds a nested JSON object encoded as a string.
                                // If it is missing, optString returns "", new JSONObject("")
                                // throws, and the inner catch reports "数据异常".
                                String certification = object.optString("certification");
                                JSONObject certObject = new JSONObject(certification);
                                String phone = certObject.optString("phone");
                                String timestamp = certObject.optString("timestamp");
                                // BaseUtil.getTime parses the timestamp with the given pattern
                                // into the long time that CheckRealCallBack.success takes.
                                back.success(phone, BaseUtil.getInstance().getTime(timestamp, "yyyy-MM-dd HH:mm:ss"));
                            } catch (Exception e) {
                                e.printStackTrace();
                                back.fail("数据异常");
                            }
                        } else
                            back.fail("无实名认证信息");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        back.fail("数据异常");
                    }
                    break;
                default:
                    back.fail("网络异常");
                    break;
            }
            return true;
        }));
    }

    private void closeDialog(Dialog dialog) {
        // The null check lets callers pass no dialog at all. The isShowing check means a dialog
        // that was never shown or was already closed is left alone.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
