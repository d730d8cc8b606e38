/*
 * Groups the app's server calls, input dialogs, date pickers and stored-settings helpers behind
 * one lazily created instance. Most network methods fill a parameter map, get a URL from AppUtils
 * using an area code and a fixed service key, and post it with doVolley. The reply arrives in a
 * Handler: msg.what of 1 means a body was delivered, any other value is a failure, and the text
 * sits under the bundle key value. Each method then calls its MessageCallback or CertCallBack
 * once. initConfig writes the server configuration into shared preferences, which
 * startToRealCertifyCheck, shouldVerificationPhone, checkAuthType and login read later; several
 * flows share one dialog field, so closeDialog reaches only the spinner assigned last.
 */
package com.obrilio.zsgs.utils;

import com.fentador.qcdzhapp.utils.XinAnUtil;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.fentador.qcdzhapp.utils.AppUtils;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import cn.org.bjca.signet.sdk.SignetSDKInstance;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.google.gson.Gson;
import com.nanchen.compresshelper.CompressHelper;
import com.obrilio.zsgs.R;
import com.obrilio.zsgs.bean.Api;
import com.obrilio.zsgs.bean.UserBean;
import com.fentador.qcdzhapp.login.dao.LoginModel;
import com.fentador.qcdzhapp.bean.BaseInfo;
import com.obrilio.zsgs.bean.BjcaRegistBean;
import com.obrilio.zsgs.bean.BusiBean;
import com.fentador.qcdzhapp.bean.BusiListBean;
import com.fentador.qcdzhapp.bean.CertResultBean;
import com.obrilio.zsgs.bean.ConfigBean;
import com.obrilio.zsgs.bean.Constant;
import com.fentador.qcdzhapp.bean.PersonInfo;
import com.obrilio.zsgs.bean.SignFailBean;
import com.obrilio.zsgs.bean.SignPerson;
import com.fentador.qcdzhapp.callback.CertCallBack;
import com.fentador.qcdzhapp.callback.CheckRealCallBack;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.callback.TimeCallback;
import com.fentador.qcdzhapp.certification.bank.BankCertActivity;
import com.fentador.qcdzhapp.certification.view.PoliceCertActivity;
import com.fentador.qcdzhapp.certification.silent.SilentLiveStartActivity;
import com.fentador.qcdzhapp.certification.srrz.SrrzActivity;
import com.fentador.qcdzhapp.certification.view.TencentCertActivity;
import com.fentador.qcdzhapp.config.GsConfig;
import com.fentador.qcdzhapp.enums.CertRealType;
import com.fentador.qcdzhapp.enums.SilentCertType;
import com.fentador.qcdzhapp.login.view.LoginActivity;
import com.fentador.qcdzhapp.login.view.LoginNoUsernameActivity;
import com.fentador.qcdzhapp.main.view.MainActivity;
import com.fentador.qcdzhapp.user.callback.UserListener;
import com.fentador.qcdzhapp.user.dao.UserModel;
import com.obrilio.zsgs.web.view.UpLoadWebView;
import com.obrilio.zsgs.web.view.WebViewActivity;
import com.fentador.qcdzhapp.weigt.LoadingDialog;
import com.obrilio.zsgs.weigt.PassWordInputEdit;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reached only through getInstance. Apart from the dialog field it holds no state between calls.
 * The Context and Activity arguments are used only during a call and by the callbacks that call
 * creates.
 */
public class CommonUtil {
    /**
     * 扫码登录前实名认证的请求码，与 ZxingActivity.CODE 相同
     */
    private static final int QR_LOGIN_AUTH_CODE = 100;

    /**
     * Single-digit codes searched for inside the stored cert_way text with contains. A configured
     * value of 125 enables the AUTH_CODE_SILENT, AUTH_CODE_BANK and AUTH_CODE_TENCENT entries in
     * startToRealCertifyCheck, and checkAuthType returns true for each of those digits.
     */
    private static final String AUTH_CODE_BANK = "1";
    private static final String AUTH_CODE_TENCENT = "2";
    private static final String AUTH_CODE_POLICE = "3";
    private static final String AUTH_CODE_NN = "4";
    private static final String AUTH_CODE_SILENT = "5";
    /**
     * Labels shown in the method picker. goToCertActivity maps the chosen label back to an
     * activity by comparing it with these same constants, so changing a label also changes
     * routing. The government label is a literal outside these constants and reaches the silent
     * live activity through the final else.
     */
    private static final String AUTH_TYPE_BANK = "银行卡认证";
    private static final String AUTH_TYPE_TENCENT = "腾讯认证";
    private static final String AUTH_TYPE_POLICE = "公安认证";
    private static final String AUTH_TYPE_NN = "实人认证";

    /**
     * TRUE_STR and FALSE_STR let clearOfflineInfo accept a success flag sent as text.
     * PARAM_SEPARATOR is the prefix setConfig1 forces onto the stored data key.
     */
    private static final String SUCCESS_STR = "success";
    private static final String TRUE_STR = "true";
    private static final String FALSE_STR = "false";
    private static final String PARAM_SEPARATOR = "&";
    /**
     * Spinner shared by checkPhone, checkPhoneCode, qrCodeLogin, applyXinAnCa, addDqr and others,
     * each of which replaces it with a new LoadingDialog. closeDialog, applyCallback,
     * submitDqrInfo, getBossInfo and clearOfflineInfo close whichever one was stored last.
     */
    private LoadingDialog dialog;
    /**
     * Created on first use inside the synchronized getInstance, so concurrent first calls still
     * produce one instance.
     */
    private static CommonUtil util;

    /**
     * NAME_MIN_LENGTH makes addDqr reject one-character names. PASSWORD_LENGTH is the shortest PIN
     * showPinInput accepts.
     */
    private static final int NAME_MIN_LENGTH = 2;
    private static final int PASSWORD_LENGTH = 6;
    /**
     * BYTE_LENGTH squared is one mebibyte, the unit of the size tiers in compressFile.
     */
    private static final int BYTE_LENGTH = 1024;
    private static final int COMPRESS_4 = 4;
    private static final int COMPRESS_6 = 6;
    private static final int COMPRESS_10 = 10;
    /*北京CA证书申请返回码*/
    private static final String BJCA_APPLY_SUCCESS_CODE = "200";
    /**
     * Either code means the person already applied. getBjcaRegisterCode turns both into the fail
     * text 找回, and applyBJCA checks for that text to offer recovery instead of a new registration.
     */
    private static final String BJCA_APPLY_REPEAT1 = "700";
    private static final String BJCA_APPLY_REPEAT2 = "705";

    /**
     * Minimum entry counts saveRealCert requires in resultMap for TENCENT_CERT and POLICE_CERT.
     * Only the map size is checked, not which keys are present.
     */
    private static final int TENCENT_PHOTO_COUNT = 2;
    private static final int POLICE_PHOTO_COUNT = 3;
    /**
     * Milliseconds in one minute. shouldVerificationPhone widens the configured minutes to long
     * and multiplies by this, so 30 minutes becomes 1,800,000 ms.
     */
    private static final int COUNT_PRE_MINTUES = 60 * 1000;

    /**
     * Private, so getInstance is the only way to get the shared object.
     */
    private CommonUtil() {

    }

    /**
     * Being static and synchronized, this locks the class object, so the null check and the
     * assignment below run as one step.
     */
    public synchronized static CommonUtil getInstance() {

        if (util == null) util = new CommonUtil();
        return util;
    }

    /**
     * Asks the server whether the username name is free. The success flag defaults to true, so a
     * JSON reply without that field counts as available, and only an explicit false reports a
     * taken name. A body that is not JSON reports a data error.
     */
    @SuppressLint("HandlerLeak")
    public void checkName(String name, final MessageCallback<String, String> callback) {
        String url = AppUtils.getInstance().getUrl("yhmcc");
        HashMap<String, String> map = new HashMap<>(1);
        map.put("username", name);
        // new Handler() binds to the calling thread's Looper. This method must therefore be called
        // from a thread that has one, normally the main thread, and the reply is handled on that
        // thread.
        AppUtils.getInstance().doVolley(url, map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // value carries the body when what is 1 and an error text otherwise. It may be
                // null, and the else branch turns null into a generic network message.
                String result = msg.getData().getString("value");
                LogUtil.e("用户名查重返回值：" + result);
                if (msg.what == 1) {
                    try {
                        JSONObject object = new JSONObject(result);
                        boolean success = object.optBoolean("success", true);
                        if (success) {
                            callback.success("用户名可用");
                        } else {
                            callback.fail("该用户已存在");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.fail("数据异常");

                    }
                } else {
                    if (result != null) callback.fail(result);
                    else callback.fail("网络异常");
                }
            }
        });
    }

    /**
     * 重名校验
     *
     * @param callback 回调接口
     */
    @SuppressLint("HandlerLeak")
    public void checkInfo(String ent_name, String pri_pid, String sign_type, final MessageCallback<String, String> callback) {
        // Duplicate check keyed by ent_name, sent as phone, and pri_pid, sent as cerNo, each added
        // only when non-null; mark is fixed. Gson parses the reply into BaseInfo. A null body
        // makes Gson return null, the isSuccess call then throws, and the catch reports a data
        // error.
        String url = AppUtils.getInstance().getUrl("checkCerNo");
        HashMap<String, String> map = new HashMap<>(3);
        map.put("mark", "phoneCheck");
        if (ent_name != null) map.put("phone", ent_name);
        if (pri_pid != null) map.put("cerNo", pri_pid);
        AppUtils.getInstance().doVolley(url, map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                LogUtil.e("校验返回值：" + msg.getData().getString("value"));
                String result = msg.getData().getString("value");
                if (msg.what == 1) {
                    try {
                        BaseInfo baseInfo = new Gson().fromJson(result, BaseInfo.class);
                        if (baseInfo.isSuccess()) {
                            callback.success("重名验证完成");
                        } else {
                            callback.fail(baseInfo.getMsg());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.fail("数据异常，请稍后再试");
                    }
                } else {
                    if (result != null) callback.fail(result);
                    else callback.fail("网络异常，请稍后再试");
                }

            }
        });
    }

    /**
     * 发送验证码到指定手机号
     * 1.校验手机号码合法性
     * 2.发送验证码
     * 3.提示验证码发送到指定手机
     * 4.弹出对话框输入验证码并检测
     *
     * @param context  上下文
     * @param phone    手机号码
     * @param callback 回调接口
     */
    public void checkPhone(Context context, String user_name, String cerNo, String phone, final MessageCallback<String, String> callback) {
        // Uses the configured default area and empty flag, number, group and productType values,
        // which the SMS request then leaves out.
        checkPhone(GsConfig.AREA, context, user_name, cerNo, phone, "", "", "", "", callback);
    }

    /**
     * A phone accepted by isPhone is used directly; otherwise the phone is fetched through
     * isCheckReal from the real-name record of user_name and cerNo. Either path ends in
     * checkPhoneImpl, which sends the SMS and opens the code dialog. The callback therefore
     * reports only after the user verifies or cancels, or after a step fails.
     */
    public void checkPhone(String area, Context context, String user_name, String cerNo, String phone, String flag, String number, String group, String productType, final MessageCallback<String, String> callback) {
        if (BaseUtil.getInstance().isPhone(phone)) {
            checkPhoneImpl(area, context, phone, flag, number, group, productType, callback);
        } else {
            // Without both a name and an ID there is nothing to look up, so the flow stops before
            // any spinner is shown.
            if (TextUtils.isEmpty(user_name) || TextUtils.isEmpty(cerNo)) {
                callback.fail("用户信息缺失");
                return;
            }
            // Stored in the shared field so closeDialog in either callback below can close it.
            dialog = new LoadingDialog(context, "用户信息获取中");
            dialog.show();
            isCheckReal(area, user_name, cerNo, new CheckRealCallBack() {
                @Override
                public void success(String result, long time) {
                    closeDialog();
                    checkPhoneImpl(area, context, result, flag, number, group, productType, callback);
                }

                @Override
                public void fail(String error) {
                    closeDialog();
                    callback.fail(error);
                }
            });
        }
    }

    /**
     * Shows a sending spinner and sends the SMS with the optional fields. On success it closes the
     * spinner, toasts the digits from index 7 on and opens the code dialog; for the 11-digit phone
     * 13812345678 the toast shows 5678. On failure the spinner closes and the error goes straight
     * to the caller.
     */
    private void checkPhoneImpl(String area, Context context, String phone, String flag, String number, String group, String productType, final MessageCallback<String, String> callback) {
        dialog = new LoadingDialog(context, "短信发送中");
        dialog.show();
        sendMessagePhone(area, phone, flag, number, group, productType, new MessageCallback<String, String>() {
            @Override
            public void success(String result) {
                if (dialog != null && dialog.isShowing()) dialog.cancel();
                ToastUtil.getInstance().showMsg("短信已发送至尾号为：" + phone.substring(7) + "的手机上");
                // 4.弹出对话框输入验证码并检测
                checkPhoneCode(area, context, phone, callback);
            }

            @Override
            public void fail(String error) {
                closeDialog();
                callback.fail(error);
            }
        });
    }

    /**
     * 发送短信
     *
     * @param phone    手机号
     * @param callback 回调
     */
    @SuppressLint("HandlerLeak")
    public void sendMessagePhone(String phone, final MessageCallback<String, String> callback) {
        // Uses the configured default area.
        sendMessagePhone(GsConfig.AREA, phone, callback);
    }

    /**
     * Accepts a phone number or an ID number. A phone is sent as tel. Any other value that passed
     * isIdCard is sent as username with isTelOrNumber set to 1, so the server looks up the phone
     * itself. The capacity of 1 is only an initial size, and the map grows to two entries when
     * needed.
     */
    public void sendMessagePhone(String area, String phone, final MessageCallback<String, String> callback) {
        if (!BaseUtil.getInstance().isPhone(phone) && !BaseUtil.getInstance().isIdCard(phone)) {
            // 提示 phone 不是有效的手机号或证件号
            callback.fail(phone + "不是有效的手机号或证件号");
            return;
        }
        String url = AppUtils.getInstance().getUrl(area, "fsdx");
        HashMap<String, String> params = new HashMap<>(1);
        if (BaseUtil.getInstance().isPhone(phone)) {
            params.put("tel", phone);
        } else {
            params.put("username", phone);
            params.put("isTelOrNumber", "1");
        }
        LogUtil.e("发送短信参数：" + params.toString());
        AppUtils.getInstance().doVolley(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                LogUtil.e("发送短信返回值：" + msg.getData().getString("value"));
                String result = msg.getData().getString("value");
                if (msg.what == 1) {
                    Gson gson = new Gson();
                    // A null or unparsable body is reported as a data error.
                    BaseInfo info = null;
                    try {
                        info = gson.fromJson(result, BaseInfo.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (info == null) {
                        callback.fail("数据异常，短信发送失败");
                        return;
                    }
                    // The server message goes to success as well as to fail, so callers can show
                    // whichever text the server sent.
                    if (info.isSuccess()) {
                        callback.success(info.getMsg());
                    } else {
                        callback.fail(info.getMsg());
                    }
                } else {
                    // Server text, when present, gets a send-failed suffix. A null text gets the
                    // network message instead.
                    if (result != null) callback.fail(result + "，短信发送失败");
                    else callback.fail("网络异常，短信发送失败");
                }
            }
        });
    }

    /**
     * 发送短信
     *
     * @param phone    手机号
     * @param callback 回调
     */
    @SuppressLint("HandlerLeak")
    public void sendMessagePhone(String area, String phone, String flag, String number, String group, String productType, final MessageCallback<String, String> callback) {
        // Same validation and tel-or-username choice as the shorter overload, plus four optional
        // fields, each added only when non-empty. The names change on the way: flag is sent as
        // msgType, number as code, group as flag and productType as busiId. The server therefore
        // receives the caller's group value under flag.
        if (!BaseUtil.getInstance().isPhone(phone) && !BaseUtil.getInstance().isIdCard(phone)) {
            // 提示 phone 不是有效的手机号或证件号
            callback.fail(phone + "不是有效的手机号或证件号");
            return;
        }
        String url = AppUtils.getInstance().getUrl(area, "fsdx");
        HashMap<String, String> params = new HashMap<>(1);
        if (BaseUtil.getInstance().isPhone(phone)) {
            params.put("tel", phone);
        } else {
            params.put("username", phone);
            params.put("isTelOrNumber", "1");
        }
        if (!TextUtils.isEmpty(flag)) params.put("msgType", flag);
        if (!TextUtils.isEmpty(number)) params.put("code", number);
        if (!TextUtils.isEmpty(group)) params.put("flag", group);
        if (!TextUtils.isEmpty(productType)) params.put("busiId", productType);
        LogUtil.e("发送短信参数：" + params.toString());
        AppUtils.getInstance().doVolley(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                LogUtil.e("发送短信返回值：" + msg.getData().getString("value"));
                String result = msg.getData().getString("value");
                if (msg.what == 1) {
                    Gson gson = new Gson();
                    BaseInfo info = null;
                    try {
                        info = gson.fromJson(result, BaseInfo.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (info == null) {
                        callback.fail("数据异常，短信发送失败");
                        return;
                    }
                    if (info.isSuccess()) {
                        callback.success(info.getMsg());
                    } else {
                        callback.fail(info.getMsg());
                    }
                } else {
                    if (result != null) callback.fail(result + "，短信发送失败");
                    else callback.fail("网络异常，短信发送失败");
                }
            }
        });
    }

    /**
     * 按用户名发送短信
     * 用于登录
     *
     * @param username 手机号或者证件号码
     * @param password 服务密码
     * @param switchId 作为isTelOrNumber参数提交
     * @param callback 回调
     */
    @SuppressLint("HandlerLeak")
    public void sendMessageUsername(String username, String password, int switchId, final MessageCallback<String, String> callback) {
        // Login SMS request; username, password and the decimal text of switchId are always sent.
        // Here success defaults to false, so a reply without the field is a failure, and its msg
        // goes to fail (an empty string when absent).
        String url = AppUtils.getInstance().getUrl("fsdx");
        HashMap<String, String> params = new HashMap<>(3);
        params.put("username", username);
        params.put("password", password);
        params.put("isTelOrNumber", switchId + "");
        AppUtils.getInstance().doVolley(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String message = msg.getData().getString("value");
                LogUtil.e("handleMessage: " + message);
                if (msg.what == 1) {
                    try {
                        JSONObject object = new JSONObject(message);
                        boolean success = object.optBoolean("success", false);
                        if (success) {
                            callback.success("短信发送成功");
                        } else {
                            callback.fail(object.optString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.fail("数据异常");
                    }
                } else {
                    if (message != null) callback.fail(message + "，短信发送失败");
                    else callback.fail("网络异常，短信发送失败");
                }
            }
        });
    }

    /**
     * 查询pdf版本
     *
     * @param id       唯一id
     * @param callback 回调
     */
    public void pdfVersion(String id, String cerType, final MessageCallback<Integer, String> callback) {
        // Uses the configured default area.
        pdfVersion(GsConfig.AREA, id, cerType, callback);
    }

    /**
     * Fetches the PDF version for business id; pdfFlag is sent only when cerType is non-empty. On
     * success the caller gets pdfVersion as an int, or 0 when the field is missing or not numeric.
     * On an explicit failure the server msg, or a default text, is reported.
     */
    @SuppressLint("HandlerLeak")
    public void pdfVersion(String areaCode, String id, String cerType, final MessageCallback<Integer, String> callback) {
        String url = AppUtils.getInstance().getUrl(areaCode, "hqpdfbbh");
        HashMap<String, String> params = new HashMap<>(2);
        params.put("busiId", id);
        if (!TextUtils.isEmpty(cerType)) params.put("pdfFlag", cerType);
        LogUtil.e("获取pdf版本号：" + url + "，" + params.toString());
        AppUtils.getInstance().doVolley(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String result = msg.getData().getString("value");
                LogUtil.e("获取pdf版本信息的返回值：" + result);
                if (msg.what == 1) {
                    try {
                        JSONObject object = new JSONObject(result);
                        boolean success = object.optBoolean("success", false);
                        if (success) {
                            callback.success(object.optInt("pdfVersion", 0));
                        } else {
                            callback.fail(object.optString("msg", "获取版本信息出错"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.fail("获取版本信息出错");
                    }
                } else {
                    if (result != null) callback.fail(result);
                    else callback.fail("网络异常");
                }
            }
        });
    }

    /**
     * 检查code是否正确
     *
     * @param phone    手机号
     * @param code     短信中的验证码
     * @param callback 回调
     */
    @SuppressLint("HandlerLeak")
    public void checkCode(String phone, String code, final MessageCallback<String, String> callback) {
        // Uses the configured default area.
        checkCode(GsConfig.AREA, phone, code, callback);
    }

    /**
     * Checks the SMS code against the phone it was sent to. optBoolean without a default yields
     * false when the field is missing, so such a reply goes to the fail branch with the server msg
     * or a default text.
     */
    public void checkCode(String area, String phone, String code, final MessageCallback<String, String> callback) {
        String url = AppUtils.getInstance().getUrl(area, "qmdxjy");
        HashMap<String, String> params = new HashMap<>(2);
        params.put("phone", phone);
        params.put("captchaCode", code);
        AppUtils.getInstance().doVolley(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String result = msg.getData().getString("value");
                if (msg.what == 1) {
                    LogUtil.e("短信检验返回值：" + result);
                    try {
                        JSONObject object = new JSONObject(result);
                        boolean success = object.optBoolean("success");
                        if (callback == null) return;
                        if (success) {
                            callback.success("短信校验成功！");
                        } else {
                            String message = object.optString("msg", "短信校验失败");
                            callback.fail(message);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.fail("系统异常，请联系管理员！");
                    }
                } else {
                    if (result != null) callback.fail(result);
                    else callback.fail("网络异常，请稍后再试！");
                }
            }
        });
    }

    /**
     * 输入框弹窗
     *
     * @param callback 输入结果回调
     */
    public void showEditDialog(final Context context, final MessageCallback<String, String> callback) {
        // A null context returns at once, and neither callback method is called. Submit closes the
        // dialog and passes the trimmed text, which may be empty; cancel closes it and reports
        // fail.
        if (context == null) return;
        View view = View.inflate(context, R.layout.dialog_edit, null);
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(view);
        final EditText editText = (EditText) view.findViewById(R.id.et_num);
        Button submit = (Button) view.findViewById(R.id.btn_submit);
        Button cancel = (Button) view.findViewById(R.id.btn_cancel);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                callback.success(editText.getText().toString().trim());
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                callback.fail("取消检验");
            }
        });
        dialog.show();
    }

    /**
     * 检查手机验证码
     *
     * @param context  上下文
     * @param phone    手机号
     * @param callback 回调
     */
    public void checkPhoneCode(final Context context, final String phone, final MessageCallback<String, String> callback) {
        // Uses the configured default area.
        checkPhoneCode(GsConfig.AREA, context, phone, callback);
    }

    /**
     * Code entry dialog tied to one phone. An empty code fails without a request. A non-empty code
     * is checked by checkCode while the shared spinner shows. The entry dialog closes only on
     * success, so after a wrong code it stays open for another try, and the caller's fail runs
     * once per failed attempt.
     */
    public void checkPhoneCode(String area, final Context context, final String phone, final MessageCallback<String, String> callback) {
        if (context == null) return;
        View view = View.inflate(context, R.layout.dialog_edit, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setView(view);
        final EditText editText = (EditText) view.findViewById(R.id.et_num);
        Button submit = (Button) view.findViewById(R.id.btn_submit);
        Button cancel = (Button) view.findViewById(R.id.btn_cancel);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = editText.getText().toString().trim();
                // An empty code is rejected before anything is sent to the server.
                if (TextUtils.isEmpty(code)) {
                    callback.fail("验证码为空");
                } else {
                    // Assigns the shared field; the local entry dialog is named alertDialog so the
                    // two do not clash inside this listener.
                    dialog = new LoadingDialog(context, "短信验证中");
                    dialog.show();
                    checkCode(area, phone, code, new MessageCallback<String, String>() {
                        @Override
                        public void success(String s) {
                            closeDialog();
                            alertDialog.cancel();
                            callback.success(s);
                        }

                        @Override
                        public void fail(String s) {
                            closeDialog();
                            callback.fail(s);
                        }
                    });
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                callback.fail("取消检验");
            }
        });
        alertDialog.show();
    }

    /**
     * Cancel closes the dialog and reports fail. A PIN of at least PASSWORD_LENGTH characters
     * after trimming closes it and is handed to success.
     */
    public void showPinInput(Context context, final MessageCallback<String, String> callback) {
        // 加载视图
        View view = View.inflate(context, R.layout.dialog_pin, null);
        // 构建一个弹窗
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(view);
        final EditText editText = (EditText) view.findViewById(R.id.et_num);
        Button submit = (Button) view.findViewById(R.id.btn_submit);
        Button cancel = (Button) view.findViewById(R.id.btn_cancel);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String pin = editText.getText().toString().trim();
                if (pin.length() < PASSWORD_LENGTH) {
                    callback.success("证书密码至少" + PASSWORD_LENGTH + "位");
                } else {
                    dialog.cancel();
                    callback.success(pin);
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                callback.fail("签名取消");
            }
        });
        dialog.show();
    }

    /**
     * 根据证件类型和后台配置，选择合适的认证方式
     *
     * @param activity    当前页面
     * @param cerNo       用户证件号码
     * @param name        用户姓名
     * @param phone       用户手机号
     * @param area        地区编码
     * @param signType    证件类型
     * @param requestCode 请求码
     */
    public void startToRealCertifyCheck(final Activity activity, final String cerNo, final String name, final String phone, final String area, final String signType, final int requestCode) {
        // Passes null for flag and realNameRandomId, so the started activity receives them as null
        // extras.
        startToRealCertifyCheck(activity, cerNo, name, phone, area, signType, requestCode, null, null);
    }

    /**
     * A non-empty signType other than 10 offers only the government item, so those card types go
     * to the silent live flow without tencentId or nnpwd. Otherwise the list comes from the stored
     * cert_way digits in fixed order: government, AUTH_TYPE_BANK, AUTH_TYPE_TENCENT,
     * AUTH_TYPE_POLICE, then AUTH_TYPE_NN in the two listed areas. For cert_way 35 outside those
     * areas the list is government and police, so the picker is shown.
     */
    public void startToRealCertifyCheck(final Activity activity, final String cerNo, final String name, final String phone, final String area, final String signType, final int requestCode, final String flag, final String realNameRandomId) {
        if (!TextUtils.isEmpty(signType) && !TextUtils.equals(signType, "10")) {
            List<String> list = new ArrayList<>();
            list.add("国家政务认证");
            goToCertActivity("", "", list, activity, name, cerNo, phone, area, signType, requestCode, flag, realNameRandomId);
        } else {
            String way = SystemUtil.getSharedString("cert_way");
            List<String> list = new ArrayList<>();
            if (way.contains(AUTH_CODE_SILENT)) list.add("国家政务认证");
            if (way.contains(AUTH_CODE_BANK)) list.add(AUTH_TYPE_BANK);
            if (way.contains(AUTH_CODE_TENCENT)) list.add(AUTH_TYPE_TENCENT);
            if (way.contains(AUTH_CODE_POLICE)) list.add(AUTH_TYPE_POLICE);
            // 仅指定地区提供实人认证
            boolean isShowNN = (way.contains(AUTH_CODE_NN)) && (TextUtils.equals(GsConfig.AREA, "001") || TextUtils.equals(GsConfig.AREA, "450100"));
            if (isShowNN) list.add(AUTH_TYPE_NN);
            // An empty list opens UpLoadWebView with an error extra under the same request code.
            // The exception is area 001, where four default methods are offered instead.
            if (list.size() == 0) {
                // 处理后台没配置认证方式的情况
                if (!"001".equals(GsConfig.AREA)) {
                    Intent error = new Intent(activity, UpLoadWebView.class);
                    error.putExtra("error", "获取当前地区认证方式失败");
                    activity.startActivityForResult(error, requestCode);
                    return;
                }
                list.add("国家政务认证");
                list.add(AUTH_TYPE_BANK);
                list.add(AUTH_TYPE_POLICE);
                list.add(AUTH_TYPE_TENCENT);
            }
            // Read only in this branch. The other branch passes empty strings, and those values
            // are never used because that branch lists only the government item.
            String tencentId = SystemUtil.getSharedString("appTxId");
            String nnpwd = SystemUtil.getSharedString("nnpwd");
            goToCertActivity(tencentId, nnpwd, list, activity, name, cerNo, phone, area, signType, requestCode, flag, realNameRandomId);
        }
    }

    /**
     * The label comparison, the silent fallback with SilentCertType.MIDDLE and the seven extras
     * appear twice, so a new method or extra must be added to both branches. Results arrive in the
     * activity's onActivityResult under requestCode, not in this class.
     */
    private void goToCertActivity(String tencentId, String nnpwd, List<String> list, Activity activity, String name, String cerNo, String phone, String area, String signType, int requestCode, String flag, String realNameRandomId) {
        // A single method starts directly with no picker, using the same activities as the
        // picker below.
        if (list.size() == 1) {
            Intent intent;
            String type = list.get(0);
            if (AUTH_TYPE_BANK.equals(type)) {
                intent = new Intent(activity, BankCertActivity.class);
            } else if (AUTH_TYPE_POLICE.equals(type)) {
                intent = new Intent(activity, PoliceCertActivity.class);
            } else if (TextUtils.equals(AUTH_TYPE_TENCENT, type)) {
                intent = new Intent(activity, TencentCertActivity.class);
                intent.putExtra("appId", tencentId);
            } else if (TextUtils.equals(AUTH_TYPE_NN, type)) {
                intent = new Intent(activity, SrrzActivity.class);
                intent.putExtra("password", nnpwd);
            } else {
                intent = new Intent(activity, SilentLiveStartActivity.class);
                intent.putExtra("type", SilentCertType.MIDDLE);
            }
            intent.putExtra("userName", name);
            intent.putExtra("idCardNumber", cerNo);
            intent.putExtra("phone", phone);
            intent.putExtra("certType", signType);
            intent.putExtra("areaCode", area);
            intent.putExtra("flag", flag);
            intent.putExtra("realNameRandomId", realNameRandomId);
            activity.startActivityForResult(intent, requestCode);
        } else {
            // For several methods, touching outside does not close this confirm dialog. It leads
            // to an options picker built from list, so the picker index options1 is an index into
            // that same list.
            AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
                    .setTitle("提示")
                    .setMessage("进行下一步操作需进行实名认证")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            OptionsPickerView pickerView = new OptionsPickerBuilder(activity, new OnOptionsSelectListener() {
                                @Override
                                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                                    String type = list.get(options1);
                                    Intent intent;
                                    if (AUTH_TYPE_BANK.equals(type)) {
                                        intent = new Intent(activity, BankCertActivity.class);
                                    } else if (AUTH_TYPE_POLICE.equals(type)) {
                                        intent = new Intent(activity, PoliceCertActivity.class);
                                    } else if (TextUtils.equals(AUTH_TYPE_TENCENT, type)) {
                                        intent = new Intent(activity, TencentCertActivity.class);
                                        intent.putExtra("appId", tencentId);
                                    } else if (TextUtils.equals(AUTH_TYPE_NN, type)) {
                                        intent = new Intent(activity, SrrzActivity.class);
                                        intent.putExtra("password", nnpwd);
                                    } else {
                                        intent = new Intent(activity, SilentLiveStartActivity.class);
                                        intent.putExtra("type", SilentCertType.MIDDLE);
                                    }
                                    intent.putExtra("userName", name);
                                    intent.putExtra("idCardNumber", cerNo);
                                    intent.putExtra("phone", phone);
                                    intent.putExtra("areaCode", area);
                                    intent.putExtra("certType", signType);
                                    intent.putExtra("flag", flag);
                                    intent.putExtra("realNameRandomId", realNameRandomId);
                                    activity.startActivityForResult(intent, requestCode);
                                }
                            }).build();
                            pickerView.setPicker(list);
                            pickerView.show();
                        }
                    })
                    .create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }
    }

    /**
     * 使用当前地区获取配置信息
     *
     * @param callback 回调
     */
    @SuppressLint("HandlerLeak")
    public void initConfig(MessageCallback<Integer, String> callback) {
        // Uses the configured default area.
        initConfig(GsConfig.AREA, callback);
    }


    /**
     * 获取配置信息，并且存起来
     *
     * @param area     地市代码
     * @param callback 回调，成功时返回登录方式
     */
    @SuppressLint("HandlerLeak")
    public void initConfig(final String area, final MessageCallback<Integer, String> callback) {
        // Fetches the configuration for area with a fixed tag parameter. On a success reply the
        // area and the raw JSON are stored first, then setConfig1 to setConfig5 copy each field
        // into shared preferences in that order. The callback's success runs inside setConfig4,
        // before setConfig5, so values written by setConfig5 are not yet stored when the callback
        // runs. Any exception while parsing or storing reaches the catch and is reported as fail.
        String url = AppUtils.getInstance().getUrl(area, "HQPZX");
        HashMap<String, String> params = new HashMap<>(1);
        LogUtil.e("获取配置项的url：" + url);
        params.put("tag", "tag");
        AppUtils.getInstance().doVolley(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String result = msg.getData().getString("value");
                if (msg.what == 1) {
                    try {
                        Gson gson = new Gson();
                        ConfigBean configBean = gson.fromJson(result, ConfigBean.class);
                        boolean success = configBean.isSuccess();
                        if (success && result != null) {
                            // Stored before the individual fields, so the whole reply is also
                            // available under config.
                            SystemUtil.setSharedString("areaCode", area);
                            SystemUtil.setSharedString("config", result);
                            ConfigBean.SysConstantsBean configuration = configBean.getSysConstants();
                            // 添加配置
                            setConfig1(configuration);
                            setConfig2(configuration);
                            setConfig3(configuration);
                            setConfig4(configuration, callback);
                            setConfig5(configuration);
                        } else {
                            if (callback != null) callback.fail("获取配置信息错误:" + result);
                        }
                    } catch (Exception e) {
                        callback.fail("获取配置信息错误");
                    }
                } else {
                    if (callback != null)
                        callback.fail(result == null ? "获取配置信息错误" : result);
                }
            }
        });
    }

    /**
     * 将配置项存入SharedPreferences
     */
    private void setConfig5(ConfigBean.SysConstantsBean configuration) {
        // 保存短信验证的时间
        String verification_time = configuration.getFreeForSmsVer();
        // Kept as text. shouldVerificationPhone parses it as minutes and treats missing,
        // unparsable or 0 as no verification needed.
        SystemUtil.setSharedString("sms_verification_time", verification_time);
        LogUtil.e(String.format("需要短信验证的时间：%s", verification_time));

        // 法人是否采集单独的业务手机
        String fr_phone = configuration.getMustUseCollectTel();
        // TextUtils.equals is exact and null-safe, so only an uppercase Y enables the flag; y or a
        // missing value stores false. The same holds for every Y check in this method.
        boolean isFrPhone = TextUtils.equals("Y", fr_phone);
        SystemUtil.setSharedBoolean("fr_company_phone", isFrPhone);
        LogUtil.e(String.format("法人用业务手机号：%s", fr_phone));

        String releaseBusiness = configuration.getNewAppBusiType();
        LogUtil.e(String.format("config，新框架业务：%s", releaseBusiness));
        SystemUtil.setSharedString("no_title_type", releaseBusiness);

        // 材料预审核
        String materialReview = configuration.getIsPreAudit();
        SystemUtil.setSharedBoolean("isPreAudit", TextUtils.equals("Y", materialReview));
        LogUtil.e(String.format("config，材料预审核：%s", materialReview));

        // 注销材料预审核
        String cancelMaterialReview = configuration.getIsPreAuditZx();
        SystemUtil.setSharedBoolean("isPreAuditZX", TextUtils.equals("Y", cancelMaterialReview));
        LogUtil.e(String.format("config，注销材料预审核：%s", cancelMaterialReview));

        // 变更材料预审核
        String updateMaterialReview = configuration.getIsPreAuditBg();
        SystemUtil.setSharedBoolean("isPreAuditBG", TextUtils.equals("Y", updateMaterialReview));
        LogUtil.e(String.format("config，变更材料预审核：%s", updateMaterialReview));

        // 外籍人员实名认证
        String hzwjAuth = configuration.getTopiimsCheck();
        SystemUtil.setSharedBoolean("topiimsCheck", TextUtils.equals("Y", hzwjAuth));
        LogUtil.e(String.format("config，外籍人员是否可以实名认证：%s", hzwjAuth));

        // 是否展示外省的总公司信息
        String realWjUserSwitch = configuration.getParentLegYc();
        // Stored as raw text, unlike the Y flags around it, so readers compare the value
        // themselves.
        SystemUtil.setSharedString("parentLegYc", realWjUserSwitch);
        LogUtil.e(String.format("config，是否展示总公司企业法人信息（外省）：%s", realWjUserSwitch));

        // 保存首页中业务类型的排序
        String businessOrder = configuration.getMenuOrderWx();
        LogUtil.e(String.format("config，首页业务排序：%s", businessOrder));
        SystemUtil.setSharedString("menu_order", businessOrder);

        // 是否启用复杂密码
        String complexPwd = configuration.getIsComplexPwd();
        SystemUtil.setSharedBoolean("complex_pwd", TextUtils.equals("Y", complexPwd));
        LogUtil.e(String.format("config，是否启用复杂密码：%s", complexPwd));

        // 注册是否可以输入中文
        String registerAllowZW = configuration.getIsAllowInputzw();
        SystemUtil.setSharedBoolean("register_zw", TextUtils.equals("Y", registerAllowZW));
        LogUtil.e(String.format("condif，注册用户名可否为中文：%s", registerAllowZW));

    }

    /*
     * 将配置项存入SharedPreferences
     */
    private void setConfig4(ConfigBean.SysConstantsBean configuration, MessageCallback<Integer, String> callback) {

        // 保存压缩阈值
        String imageSizeStr = configuration.getCutImgSize();
        // A missing or unparsable size becomes 0, and 0 is replaced by 512000, so max_image_size
        // is never stored as 0. A value of 300000 is stored as is, and a negative number also
        // passes through.
        int imageSize;
        try {
            imageSize = Integer.parseInt(imageSizeStr);
        } catch (Exception e) {
            e.printStackTrace();
            imageSize = 0;
        }
        if (imageSize == 0) imageSize = 512000;
        SystemUtil.setSharedInt("max_image_size", imageSize);
        LogUtil.e("config，压缩阈值：" + imageSize);


        // 保存可用的实名认证方式
        String certCode = configuration.getAppSmrzfs();
        LogUtil.e("config，实名认证方式：" + certCode);
        // Read back by startToRealCertifyCheck to build the method list and by checkAuthType.
        SystemUtil.setSharedString("cert_way", certCode);

        // 签名申请默认打开
        SystemUtil.setSharedBoolean("sign_apply", true);

        // 签名人员是否需要注册
        String needSigner = configuration.getSignerNeedHaveUser();
        // Uppercased before the exact compare, so y and Y both enable it.
        boolean haveUser = TextUtils.equals("Y", needSigner.toUpperCase());
        LogUtil.e("config，签名人员是否需要注册：" + haveUser);
        SystemUtil.setSharedBoolean("signer_must_regist", haveUser);

        // 保存登录验证码方式
        String loginCodeModel = configuration.getAppLoginWay();
        SystemUtil.setSharedString("login_code_model", loginCodeModel);
        LogUtil.e(String.format("config，登录验证码：%s", loginCodeModel));

        // 是否启用了无用户名登录
        String noUserName = configuration.getIsNoUserNameRegister();
        // equalsIgnoreCase on the literal is null-safe: a missing value gives false and loginType
        // 1, while Y or y gives loginType 3.
        boolean isNoUsername = "Y".equalsIgnoreCase(noUserName);
        SystemUtil.setSharedBoolean("noUserName", isNoUsername);
        LogUtil.e("config，是否启用了无用户名登录：" + isNoUsername);
        // 设置登录方式
        int loginType = 1;
        if (isNoUsername) loginType = 3;
        SystemUtil.setSharedInt("loginType", loginType);
        // 回调登录方式
        if (callback != null) callback.success(loginType);

        // 保存服务端版本号
        int version = 0;
        // A missing or non-numeric version leaves 0.
        try {
            version = Integer.parseInt(configuration.getAppVersion());
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.e(String.format("config，服务端版本：%s", version));
        SystemUtil.setSharedInt("app_version", version);
    }

    /*
     * 将配置项存入SharedPreferences
     */
    private void setConfig3(ConfigBean.SysConstantsBean configuration) {

        // 实名认证时效固定保存为0
        String realAuthTime = configuration.getValiditeTime();
        SystemUtil.setSharedString("validate_time", "0");
        LogUtil.e("config，实名认证有限期(相当禁用)：" + realAuthTime);

        // 保存北京CA的appId
        String bjcaAppId = configuration.getAppidBj();
        SystemUtil.setSharedString("bjca_appId", bjcaAppId);
        LogUtil.e("config，北京CA的appId：" + bjcaAppId);

        // 注册是否做实名认证
        String registDiscern = configuration.getRegisterRealName();
        SystemUtil.setSharedBoolean("register_discern", "Y".equalsIgnoreCase(registDiscern));
        LogUtil.e("config，注册是否做实名认证：" + registDiscern);

        // 是否跳过认证比较
        String changeUser = configuration.getUserCenterCanUseModel();
        boolean flag = "Y".equalsIgnoreCase(changeUser);
        SystemUtil.setSharedBoolean("cert_test", flag);
        LogUtil.e("config，是否跳过认证比较：" + flag);

        // 政务认证，是否采集证照照片
        String silentIdPhoto = configuration.getSilentGetPhoto();
        boolean getIdPhoto = "Y".equalsIgnoreCase(silentIdPhoto);
        SystemUtil.setSharedBoolean("get_id_photo", getIdPhoto);
        LogUtil.e("config，政务认证是否采集照片：" + getIdPhoto);

        // 禁止注册的提示语和统一注册地址
        String forbidRegistration = configuration.getForbidRegister();
        // An empty prompt clears forbid_register to empty text but keeps any forbid_register_url
        // stored by an earlier config. A prompt without a URL also keeps the earlier URL.
        if (!TextUtils.isEmpty(forbidRegistration)) {
            SystemUtil.setSharedString("forbid_register", forbidRegistration);
            LogUtil.e(String.format("禁止注册的提示语%s", forbidRegistration));

            String linkAddress = configuration.getForbidRegisterUrl();
            if (!TextUtils.isEmpty(linkAddress)) {
                SystemUtil.setSharedString("forbid_register_url", linkAddress);
                LogUtil.e(String.format("统一注册地址%s", linkAddress));
            }
        } else {
            LogUtil.e("config，没有配置禁止登录信息");
            SystemUtil.setSharedString("forbid_register", "");
        }

        String eLicense = configuration.getIsDdLicenseAutograph();
        LogUtil.e("是否开启电子营业执照签名:" + eLicense);
        // Exact uppercase Y check, like the other TextUtils.equals flags that follow.
        SystemUtil.setSharedBoolean("weiXin_sign", TextUtils.equals("Y", eLicense));

        // 智能问答地址
        String smartAgentUrlPath = configuration.getSmartAgentUrl();
        SystemUtil.setSharedString("smart_agent_url", smartAgentUrlPath);
        LogUtil.e("config，智能问答地址：" + smartAgentUrlPath);

        // 是否采集认证有效期
        String certDataSwitch = configuration.getAuthValidEntTime();
        SystemUtil.setSharedBoolean("show_cert_date", TextUtils.equals("Y", certDataSwitch));
        LogUtil.e("是否采集认证有效期：" + TextUtils.equals("Y", certDataSwitch));

        // 个人界面是否推送实名信息到线下
        String offlineRegSwitch = configuration.getShowOfflineRegAuReq();
        SystemUtil.setSharedBoolean("cert_send_offline", TextUtils.equals("Y", offlineRegSwitch));
        LogUtil.e("个人界面是否推送实名信息到线下：" + TextUtils.equals("Y", offlineRegSwitch));

        // 认证后是否马上推送到线下
        String certAndSendOffline = configuration.getOfflineRegAutReq();
        SystemUtil.setSharedBoolean("cert_and_send_offline", TextUtils.equals("Y", certAndSendOffline));
        LogUtil.e("认证后是否马上推送到线下：" + TextUtils.equals("Y", certAndSendOffline));

        //禁止修改密码
        String login_to_ifly = configuration.getLoginToIfly();
        SystemUtil.setSharedBoolean("forbid_change_password", TextUtils.equals("Y", login_to_ifly));
        LogUtil.e("是否禁止修改密码：" + TextUtils.equals("Y", login_to_ifly));

        String pdfSubmitString = configuration.getSubmitPrompt();
        SystemUtil.setSharedString("pdf_submit_notify", pdfSubmitString);
        LogUtil.e(String.format("pdf提交语：%s", pdfSubmitString));

        // 是否启用名称延期限
        String zzhmCanDelay = configuration.getZzhmCanDelay();
        SystemUtil.setSharedBoolean("zzhm_can_delay", TextUtils.equals("Y", zzhmCanDelay));
        LogUtil.e("是否可做名称延期限：" + zzhmCanDelay);

    }

    /*
     * 将配置项存入SharedPreferences
     */
    private void setConfig2(ConfigBean.SysConstantsBean configuration) {
        // 是否启用了手写签名
        String signature = configuration.getCahandwrite();
        // equalsIgnoreCase is used here and for zfbLogin. The signing SMS, certificate and scan
        // flags below use "Y".equals, which needs an uppercase Y.
        boolean handWrite = "Y".equalsIgnoreCase(signature);
        SystemUtil.setSharedBoolean("handWrite", handWrite);
        LogUtil.e("config，手写生成签名图片：" + handWrite);

        // 是否使用支付宝登录
        String zfbLogin = configuration.getZfbLogin();
        boolean zfbLoginSwitch = "Y".equalsIgnoreCase(zfbLogin);
        SystemUtil.setSharedBoolean("zfbLogin", zfbLoginSwitch);
        LogUtil.e("config，是否使用支付宝登录：" + zfbLogin);

        // 是否启动政务网登录
        String saic_app_login = configuration.getSaicAppLogin();
        LogUtil.e("config，是否启用政务登录：" + saic_app_login);
        SystemUtil.setSharedBoolean("zongju_login", TextUtils.equals("Y", saic_app_login));

        // 是否开启代签
        String isUseEntRepSignature = configuration.getIsUseEntRepSignature();
        // True for every value except the literal 3, including null or empty. So 1 gives true, 3
        // gives false and a missing field gives true. The raw code is also kept under
        // replace_code.
        SystemUtil.setSharedBoolean("replace", !"3".equals(isUseEntRepSignature));
        SystemUtil.setSharedString("replace_code", isUseEntRepSignature);
        LogUtil.e("config，是否开启代签：" + isUseEntRepSignature);
        // 总公司是否开启代签
        String selfCompanyReplace = configuration.getCompanyCanUseEntRepSign();
        boolean selfCompanyReplaceFlag = TextUtils.equals("Y", selfCompanyReplace);
        SystemUtil.setSharedBoolean("selfCompany_replace", selfCompanyReplaceFlag);
        LogUtil.e("config，是否总公司开启代签：" + selfCompanyReplaceFlag);

        // 保存腾讯认证的appId
        String appTxId = configuration.getAppTxId();
        // goToCertActivity passes this as the appId extra to TencentCertActivity.
        SystemUtil.setSharedString("appTxId", appTxId);
        LogUtil.e("config，当前配置的腾讯认证appID：" + appTxId);

        // 是否启用信安签名短信校验
        String xinaSend = configuration.getXinanSendMsg();
        boolean xinaSendMsg = "Y".equals(xinaSend);
        // 保存配置
        SystemUtil.setSharedBoolean("xinAn_msg", xinaSendMsg);
        LogUtil.e("config，是否开启信安签名短信校验：" + xinaSendMsg);

        // 是否启用北京CA签名短信校验
        String bjcaSend = configuration.getBjcasendmsg();
        boolean bjSendMsg = "Y".equals(bjcaSend);
        // 保存配置
        SystemUtil.setSharedBoolean("bj_msg", bjSendMsg);
        LogUtil.e("config，是否开启北京CA签名短信校验：" + bjSendMsg);

        // 信安新的签名缓存服务器
        String xinaUrl = configuration.getCertSignUrlApp();
        SystemUtil.setSharedString("xinAn_newSign_url", xinaUrl);
        LogUtil.e("config，信安新的签名缓存服务器：" + xinaUrl);

        // 手机只申请一个信安证书
        String oneXin = configuration.getOneXinAnCert();
        boolean oneXinAn = "Y".equals(oneXin);
        // 保存配置
        SystemUtil.setSharedBoolean("one_xinAn", oneXinAn);
        LogUtil.e("config，手机只申请一个信安证书：" + oneXinAn);

        // 是否使用新版信安证书
        boolean newXinAn = "Y".equals(configuration.getUseNewXinAnCa());
        SystemUtil.setSharedBoolean("newXinAn", newXinAn);
        LogUtil.e("config，是否使用新版信安证书：" + newXinAn);

        // 扫码是否可以选择本地二维码图片
        boolean scanLocal = "Y".equals(configuration.getScanLocalQrCode());
        SystemUtil.setSharedBoolean("scanLocalQrCode", scanLocal);
        LogUtil.e("config，扫码是否可以选择本地图片：" + scanLocal);

        // 实人认证密码
        String nnPwd = configuration.getNnpwd();
        // Stored as is; goToCertActivity passes it to SrrzActivity as the password extra.
        SystemUtil.setSharedString("nnpwd", nnPwd);
        LogUtil.e("config，南宁实人认证的密码：" + (TextUtils.isEmpty(nnPwd) ? "" : "******"));

        // 核准通知书是否需要签名
        String needBind = configuration.getHztzsShowGdjlb();
        // equalsIgnoreCase, so y also enables it.
        boolean flag = "Y".equalsIgnoreCase(needBind);
        SystemUtil.setSharedBoolean("hztzs_sign_flag", flag);
        LogUtil.e("config，核准通知书是求需要签名：" + flag);
    }

    /**
     * 将配置项存入SharedPreferences
     */
    private void setConfig1(ConfigBean.SysConstantsBean configuration) {

        // 企业数据密钥
        String key = configuration.getDetailInfoPassKey();
        // A null or empty key is replaced by a built-in default. An & is then prefixed when
        // missing, so abc is stored as &abc and &abc is kept unchanged.
        if (key == null || "".equalsIgnoreCase(key)) key = "&obrilio";
        // 密钥统一以&开头
        if (!key.startsWith(PARAM_SEPARATOR)) key = PARAM_SEPARATOR + key;
        SystemUtil.setSharedString("detailInfoPassKey", key);

        // 获取审批通知短信配置
        String registApply = configuration.getRegistApply();
        // An empty or missing value is stored as 0.
        registApply = TextUtils.isEmpty(registApply) ? "0" : registApply;
        SystemUtil.setSharedString("registApply", registApply);
        LogUtil.e("config，registApply：" + registApply);

        // 保存各类短信通知编码
        SystemUtil.setSharedString("notifyMc", configuration.getNotifyMc());
        SystemUtil.setSharedString("notifySl", configuration.getNotifySl());
        SystemUtil.setSharedString("notifyBg", configuration.getNotifyBg());
        SystemUtil.setSharedString("notifyBm", configuration.getNotifyBm());
        SystemUtil.setSharedString("notifyQsz", configuration.getNotifyQsz());
        SystemUtil.setSharedString("notifyZx", configuration.getNotifyZx());
        SystemUtil.setSharedString("notifyGtksky", configuration.getNotifyGtksky());

        // 是否使用首页导航
        String forwardIndex = configuration.getForwordNoIndex();
        // True only when the value is N, in any case; Y, null or other text stores false.
        boolean isForward = "N".equalsIgnoreCase(forwardIndex);
        // 保存
        SystemUtil.setSharedBoolean("forwordIndex", isForward);

        // 是否使用一次多签
        String oneSignToMore = configuration.getOneSignToMorePlace();
        boolean onceSign = "Y".equalsIgnoreCase(oneSignToMore);
        SystemUtil.setSharedBoolean("signOneToMore", onceSign);
        LogUtil.e("config，是否使用一次多签：" + onceSign);

        // Fixed text, rewritten on every config load.
        String certDataMsg = "请慎重选择“实名认证有效期止”，认证超期后需重新进行实名认证方可签名！";
        SystemUtil.setSharedString("cert_data_msg", certDataMsg);
    }

    /**
     * 检测是否到达短信验证的时间
     *
     * @param callback 回调
     */
    public void shouldVerificationPhone(String area, Context context, long lastLoginTime, String phone, final MessageCallback<String, String> callback) {

        // 检查后台的验证时间设置
        String verify_time = SystemUtil.getSharedString("sms_verification_time");
        // Minutes written by setConfig5; a missing or non-numeric value becomes 0.
        int time;
        try {
            time = Integer.parseInt(verify_time);
        } catch (Exception e) {
            e.printStackTrace();
            time = 0;
        }
        // A value of 0 skips verification. With 30 minutes and a last login 20 minutes ago,
        // 1,200,000 < 1,800,000 ms, so no SMS is needed; after 40 minutes the SMS and code dialog
        // run. The cast makes the product long, so large minute values do not overflow int.
        if (time == 0) {
            // 不需要校验
            callback.success("不用校验");
        } else if (System.currentTimeMillis() - lastLoginTime < (time * (long) COUNT_PRE_MINTUES)) {
            // 未超过免验证时间
            callback.success("不用做手机验证");
        } else {
            // Replaces the success text from checkPhoneImpl with a fixed message. Failures and
            // cancellation pass through unchanged.
            checkPhoneImpl(area, context, phone, "", "", "", "", new MessageCallback<String, String>() {
                @Override
                public void success(String s) {
                    callback.success("手机验证成功");
                }

                @Override
                public void fail(String s) {
                    callback.fail(s);
                }
            });
        }
    }


    /**
     * 申请北京CA证书（老版 SDK）：先向服务器取注册码，再用注册码在 SDK 中注册；服务器答复已申请过时，
     * 确认后用 SDK 找回证书。注册、找回的结果由 SDK 交给 activity 的 registerCallBack、
     * findBackUserCallBack（activity 须实现 SignetCallBack）；callback 只报告这一步：
     * success 为已交给 SDK 的提示，fail 为错误信息（已提示给用户）或用户取消。
     *
     * @param activity 当前页面，接收 SDK 的结果
     * @param name     姓名
     * @param cerNo    证件号
     * @param phone    手机号
     * @param instance 北京CA SDK 实例
     */
    public void applyBJCA(final Activity activity, final String name, final String cerNo, String phone,
                          final SignetSDKInstance instance, final MessageCallback<String, String> callback) {
        // Local to this call rather than the shared field, so other flows calling closeDialog
        // cannot close it.
        final LoadingDialog dialog = new LoadingDialog(activity, "获取注册码");
        dialog.show();
        getBjcaRegisterCode(GsConfig.AREA, name, cerNo, phone, new MessageCallback<String, String>() {
            @Override
            public void success(String registerCode) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The server can answer success with an empty QR code. That is treated as a
                // failure before the SDK is called.
                if (TextUtils.isEmpty(registerCode)) {
                    ToastUtil.getInstance().showMsg("获取注册码失败");
                    callback.fail("获取注册码失败");
                    return;
                }
                instance.register(activity, registerCode);
                callback.success("证书申请中");
            }

            @Override
            public void fail(String msg) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // getBjcaRegisterCode 以 "找回" 表示此人已申请过证书
                if (TextUtils.equals("找回", msg)) {
                    // Not cancelable, so the user must choose a button, and the callback runs
                    // exactly once either way.
                    new AlertDialog.Builder(activity)
                            .setTitle("提示")
                            .setMessage(R.string.zsgs_bjca_find)
                            .setCancelable(false)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int which) {
                                    d.dismiss();
                                    instance.findBackUser(activity, name, cerNo);
                                    callback.success("证书找回中");
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int which) {
                                    d.dismiss();
                                    ToastUtil.getInstance().showMsg(activity.getString(R.string.zsgs_apply_cancel));
                                    callback.fail(activity.getString(R.string.zsgs_apply_cancel));
                                }
                            })
                            .create().show();
                } else {
                    ToastUtil.getInstance().showMsg(msg);
                    callback.fail(msg);
                }
            }
        });
    }

    /**
     * 扫码登录：二维码内容中有 uId（网页端的登录请求），已登录的用户扫码后确认网页端登录（smLogin）。
     * 服务端要求先实名认证时，用当前用户信息以请求码 100 启动实名认证，结果交给 activity 的
     * onActivityResult（ZxingActivity：199 成功后再次调用本方法），此时不回调 callback。
     */
    public void qrCodeLogin(Activity activity, String content, MessageCallback<String, String> callback) {
        // Parameters come from the scanned text. An empty or missing uId means it is not a login
        // code, and nothing is sent.
        HashMap<String, String> params = AppUtils.getInstance().parseUrl(content);
        if (TextUtils.isEmpty(params.get("uId"))) {
            ToastUtil.getInstance().showMsg("无效的登录二维码");
            callback.fail("无效的登录二维码");
            return;
        }
        dialog = new LoadingDialog(activity, "登录中...");
        dialog.show();
        LoginModel.smLogin(params, new MessageCallback<String, String>() {
            @Override
            public void success(String msg) {
                closeDialog();
                ToastUtil.getInstance().showMsg("扫码登录成功");
                callback.success(msg);
            }

            @Override
            public void fail(String error) {
                closeDialog();
                ToastUtil.getInstance().showMsg(error);
                // Every error is first shown as a toast. Only the NEED_AUTH text continues to
                // real-name verification.
                if (!TextUtils.equals(LoginModel.NEED_AUTH, error)) {
                    callback.fail(error);
                    return;
                }
                // The logged-in user is read from the JSON stored under user. A parse error leaves
                // null, which is reported the same way as missing data.
                UserBean.EntUserBean user = null;
                try {
                    user = new Gson().fromJson(SystemUtil.getSharedString("user"), UserBean.EntUserBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (user == null || TextUtils.isEmpty(user.getElename()) || TextUtils.isEmpty(user.getElepapernumber())) {
                    callback.fail("获取用户信息失败，请重新登录");
                    return;
                }
                // elepaper 是证件类型编码或名称，都不是时按居民身份证
                String paper = user.getElepaper();
                // A value that is already a key of CARD_TYPE_MAP is used as is. Otherwise it is
                // treated as a display name, and getCardCodeByName converts it, returning 10 when
                // no name matches.
                String certType = Constant.CARD_TYPE_MAP.containsKey(paper) ? paper : getCardCodeByName(paper);
                // With certType 10, or an empty one, startToRealCertifyCheck offers the configured
                // methods; any other code goes straight to the silent live flow.
                startToRealCertifyCheck(activity, user.getElepapernumber(), user.getElename(), user.getTel(), GsConfig.AREA, certType, QR_LOGIN_AUTH_CODE);
            }
        });
    }

    /**
     * 跳转到登录页面
     *
     * @param context 上下文
     * @param from    业务类型
     */
    public void login(Context context, String from) {
        // 登录
        Intent intent = new Intent();
        if ((context instanceof WebViewActivity)) intent.putExtra("web", "web");
        if (from != null) intent.putExtra("busiType", from);
        // The noUserName flag written by setConfig4 picks the login screen. It is assumed false
        // until a config has been loaded.
        boolean noUserName = SystemUtil.getSharedBoolean("noUserName", false);
        // 跳转登录界面
        if (noUserName) intent.setClass(context, LoginNoUsernameActivity.class);
        else intent.setClass(context, LoginActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 查询用户的实名认证手机
     *
     * @param area  地区编码
     * @param name  用户姓名
     * @param cerNo 证件号码
     * @param call  回调接口
     */
    @SuppressLint("HandlerLeak")
    public void isCheckReal(String name, String cerNo, final CheckRealCallBack call) {
        // Uses the configured default area.
        isCheckReal(GsConfig.AREA, name, cerNo, call);
    }

    public void isCheckReal(String area, String name, String cerNo, final CheckRealCallBack call) {
        // Looks up the real-name record for name and cerNo. The certification field is itself JSON
        // text and is parsed a second time. Its phone must pass isPhone, or the call fails even
        // though the server reported success. BaseUtil converts its timestamp, in yyyy-MM-dd
        // HH:mm:ss, to milliseconds.
        String url = AppUtils.getInstance().getUrl(area, "smrzcx");
        HashMap<String, String> params = new HashMap<>(2);
        params.put("name", name);
        params.put("paperNumber", cerNo);
        AppUtils.getInstance().doVolley(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String result = msg.getData().getString("value");
                if (msg.what == 1) {
                    try {
                        LogUtil.e("实名情况：" + result);
                        JSONObject object = new JSONObject(result);
                        // A missing success field reads as false and is reported as no real-name
                        // record.
                        boolean success = object.optBoolean("success");
                        if (success) {
                            String value = object.optString("certification");
                            JSONObject o = new JSONObject(value);
                            String sjh = o.optString("phone");
                            String time = o.optString("timestamp");
                            // 将时间解析
                            long timestamp = BaseUtil.getInstance().getTime(time, "yyyy-MM-dd HH:mm:ss");
                            if (!BaseUtil.getInstance().isPhone(sjh)) {
                                call.fail("数据异常");
                                return;
                            }
                            call.success(sjh, timestamp);
                        } else {
                            call.fail("无实名认证信息");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        call.fail("数据异常");
                    }
                } else {
                    if (result != null) {
                        call.fail(result);
                    } else {
                        call.fail("网络异常");
                    }
                }
            }
        });
    }

    /**
     * 如果没有从认证数据获取到手机号码，则提示输入
     *
     * @param activity 当前页面
     * @param callback 回调接口
     */
    public void getInputPhone(Activity activity, final MessageCallback<String, String> callback) {
        // After show, the width is set to four fifths of the screen, for example 864 px on a 1080
        // px screen. Only a valid phone closes the dialog and calls success. Closing it any other
        // way calls neither callback method.
        View view = View.inflate(activity, R.layout.item_input_phone, null);
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
        dialog.show();
        int windowWidth = BaseUtil.getInstance().getScreenWidth(activity);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = windowWidth * 4 / 5;
        dialog.getWindow().setAttributes(params);
        EditText phoneEditText = (EditText) view.findViewById(R.id.et_phone);
        Button submitBtn = (Button) view.findViewById(R.id.btn_submit);
        submitBtn.setOnClickListener(v -> {
            String phone = phoneEditText.getText().toString();
            if (BaseUtil.getInstance().isPhone(phone)) {
                callback.success(phone);
                dialog.cancel();
            } else {
                ToastUtil.getInstance().showMsg(activity.getString(R.string.zsgs_notify_error_phone));
            }
        });
    }

    /**
     * 信安签名证书申请
     *
     * @param activity 当前页面
     * @param name     用户姓名
     * @param cerNo    证件号码
     * @param phone    手机号
     * @param callback 回调
     */
    public void applyXinAnCa(Activity activity, String name, String cerNo, String phone, MessageCallback<String, String> callback) {
        // 加载视图
        View view = View.inflate(activity, R.layout.item_apply_cer, null);
        AlertDialog alertDialog = new AlertDialog.Builder(activity).setView(view).create();
        alertDialog.show();
        // 调整此弹窗的大小
        int windowWidth = BaseUtil.getInstance().getScreenWidth(activity);
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        params.width = windowWidth * 4 / 5;
        alertDialog.getWindow().setAttributes(params);

        // 初始化视图
        TextView nameTv = (TextView) view.findViewById(R.id.tv_name);
        TextView cerTv = (TextView) view.findViewById(R.id.tv_cer);
        nameTv.setText(name);
        cerTv.setText(cerNo);
        Button submit = (Button) view.findViewById(R.id.btn_submit);
        EditText pwdEt1 = (EditText) view.findViewById(R.id.et_pin1);
        EditText pwdEt2 = (EditText) view.findViewById(R.id.et_pin2);
        // An invalid phone is replaced by text that starts with 13 and is completed by
        // BaseUtil.getRandomInt(9).
        if (!BaseUtil.getInstance().isPhone(phone)) phone = "13" + BaseUtil.getInstance().getRandomInt(9);
        // Copied into a final variable because phone is reassigned above, and a lambda cannot
        // capture a reassigned local.
        final String finalPhone = phone;

        // 提交按钮的事件绑定
        submit.setOnClickListener(v -> {
            // Both entries must be exactly 6 characters after trimming, and then equal. The entry
            // dialog closes only when both checks pass.
            boolean isOk = pwdEt1.getText().toString().trim().length() == 6 && pwdEt2.getText().toString().trim().length() == 6;
            if (!isOk) {
                ToastUtil.getInstance().showMsg("pin码长度只能为6位");
            } else {
                if (!(pwdEt1.getText().toString().trim().equals(pwdEt2.getText().toString().trim()))) {
                    ToastUtil.getInstance().showMsg("对不起，您两次输入的 pin码不一致");
                } else {
                    alertDialog.cancel();
                    // Shared spinner: applyCallback closes it on success, and the fail branch
                    // below closes it directly.
                    dialog = new LoadingDialog(activity, "证书申请中");
                    dialog.show();
                    // The trimmed second PIN is what gets sent, matching the checks above.
                    XinAnUtil.getInstance().applyCerNoPage(activity, name, cerNo, finalPhone, pwdEt2.getText().toString().trim(), new MessageCallback<String, String>() {
                        @Override
                        public void success(String s) {
                            // 成功，调用申请回调接口
                            applyCallback(cerNo, "1", callback);
                        }

                        @Override
                        public void fail(String s) {
                            dialog.cancel();
                            callback.fail("证书申请失败");
                        }
                    });
                }
            }
        });
    }

    /**
     * 证书申请成功后，执行的后台通知接口
     *
     * @param cerNo    用户证件号码
     * @param applyStr 申请类型
     */
    @SuppressLint("HandlerLeak")
    public void applyCallback(String cerNo, String applyStr, final MessageCallback<String, String> callback) {
        // Reports an issued certificate for cerNo, with applySign fixed at 1 and applyType taken
        // from the caller. When the handler runs, it logs the reply, closes the shared spinner and
        // reports success.
        String url = AppUtils.getInstance().getAppserver(GsConfig.AREA) + Api.APPLY_CER_CALLBACK;
        HashMap<String, String> params = new HashMap<>(3);
        params.put("paperNumber", cerNo);
        params.put("applySign", "1");
        params.put("applyType", applyStr);
        LogUtil.e("信安证书同步url：" + url + "，参数：" + params.toString());
        AppUtils.getInstance().doVolley(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (dialog != null && dialog.isShowing()) dialog.cancel();
                LogUtil.e("同步返回值：" + msg.getData().getString("value"));
                callback.success("证书申请成功");
            }
        });
    }

    /**
     * 添加该用户为代签人
     *
     * @param context     上下文
     * @param flow_id     业务流水号
     * @param sendMsgId   消息发送标识
     * @param defaultName 默认名字
     * @param defaultCode 默认证件号码
     * @param defaultType 默认证件类型
     * @param callback    回调
     */
    public void addDqr(Context context, String flow_id, String sendMsgId, String defaultName, String defaultCode, String defaultType, final MessageCallback<String, String> callback) {
        // 加载一个界面
        //设置参数
        View view = View.inflate(context, R.layout.item_add_dqr, null);
        // Form for the proxy signer's name, card type and number. It stays open until a valid
        // submit, and submitDqrInfo then sends the data.
        final AlertDialog alertDialog = new AlertDialog.Builder(context).setView(view).create();
        alertDialog.show();

        // 下拉选择框
        String[] card_array = context.getResources().getStringArray(R.array.card_type);
        final ArrayAdapter<String> card_type_adapter = new ArrayAdapter<>(context, R.layout.spinner_view, card_array);
        Spinner card_type_sp = (Spinner) view.findViewById(R.id.sp_card_type);
        final EditText et_name = (EditText) view.findViewById(R.id.et_name);
        final EditText et_card_no = (EditText) view.findViewById(R.id.et_cerId);
        Button submit = (Button) view.findViewById(R.id.btn_submit);

        // A one-element array, so the selection listener can store the chosen code for the submit
        // lambda to read. It stays null until the spinner reports a selection.
        final String[] type = new String[1];
        // 添加适配数据
        card_type_sp.setAdapter(card_type_adapter);
        if (!TextUtils.isEmpty(defaultType)) {
            // The default code is turned into its display name and matched against the resource
            // array. An unknown code gives an empty name, so index 0 is selected.
            String defaultTypeName = getInstance().getCardNameByCode(defaultType);
            // 找不到默认类型时选中第一项
            int selection = 0;
            for (int i = 0; i < card_array.length; i++) {
                if (TextUtils.equals(defaultTypeName, card_array[i])) {
                    selection = i;
                    break;
                }
            }
            card_type_sp.setSelection(selection);
        }
        // 监听下拉选择框
        card_type_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String name = adapterView.getItemAtPosition(i).toString();
                type[0] = CommonUtil.getInstance().getCardCodeByName(name);
                LogUtil.e("type:" + type[0]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        if (!TextUtils.isEmpty(defaultName)) et_name.setText(defaultName);
        if (!TextUtils.isEmpty(defaultCode)) et_card_no.setText(defaultCode);
        // 过滤姓名中的非法字符
        et_name.addTextChangedListener(new TextWatcher() {
            String beforeText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String currentName = et_name.getText().toString();
                String result = BaseUtil.getInstance().stringFilter(currentName);
                beforeText = result;
                if (!currentName.equals(result)) {
                    et_name.setText(result);
                    et_name.setSelection(result.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        submit.setOnClickListener(v -> {

            String name = et_name.getText().toString().trim();
            String cardNo = et_card_no.getText().toString().trim();
            // 姓名校验
            if (TextUtils.isEmpty(name)) {
                ToastUtil.getInstance().showMsg("法定代表人姓名不能为空！");
                return;
            } else if (name.length() < NAME_MIN_LENGTH) {
                ToastUtil.getInstance().showMsg("不是有效的法定代表人姓名！");
                return;
            }
            // 证件号校验
            if (!BaseUtil.getInstance().isIdCard(cardNo, type[0])) {
                ToastUtil.getInstance().showMsg("不是有效的证件号！");
                return;
            }
            //隐藏键盘
            BaseUtil.getInstance().hideInput((Activity) context);
            //关闭Dialog
            alertDialog.cancel();
            // 提交数据
            dialog = new LoadingDialog(context, "提交中");
            dialog.show();
            // submitDqrInfo closes the shared spinner set just above when the reply arrives.
            submitDqrInfo(name, cardNo, sendMsgId, flow_id, type[0], callback);

        });
    }

    /**
     * Saves the proxy signer for business flow_id with the stored login token. The card type is
     * the code chosen in the spinner.
     */
    private void submitDqrInfo(String ent_rep_name, String ent_rep_cardNo, String sendMsgId, String flow_id, String ent_rep_card_type, final MessageCallback<String, String> callback) {
        String url = AppUtils.getInstance().getUrl("bcdqr");
        HashMap<String, String> params = new HashMap<>(6);
        params.put("sendMsgId", sendMsgId);
        params.put("busiId", flow_id);
        params.put("entRepName", ent_rep_name);
        params.put("entRepCerNo", ent_rep_cardNo);
        params.put("entRepType", ent_rep_card_type);
        params.put("token", SystemUtil.getSharedString("token"));
        LogUtil.e("请求地址：" + url + "，请求参数：" + params);
        AppUtils.getInstance().doVolley(url, params, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String result = msg.getData().getString("value");
                LogUtil.e("添加代签返回值：" + result);
                // Relies on addDqr having set the shared field before this request.
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
                if (msg.what == 1) {
                    try {
                        JSONObject object = new JSONObject(result);
                        boolean success = object.optBoolean("success", false);
                        if (success) {
                            callback.success("添加成功");
                        } else {
                            String error = object.optString("msg", "添加失败");
                            callback.fail(error);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.fail("数据异常");
                    }
                } else {
                    if (result != null) callback.fail(result);
                    else callback.fail("网络异常");
                }
                // Returning true marks the message handled, so Handler.handleMessage is not called
                // afterwards.
                return true;
            }
        }));
    }

    /**
     * 认证结果上报，证件类别默认为10
     *
     * @param areaCode     地区代码
     * @param name         用户姓名
     * @param cerNo        证件号码
     * @param phone        手机号码
     * @param data         认证数据
     * @param validEndTime 证件有效期
     * @param resultMap    结果集
     * @param certRealType 认证方式
     * @param certCallBack 认证回调
     */
    public void saveRealCert(String areaCode, String name, String cerNo, String phone, String data, String validEndTime, HashMap<String, String> resultMap, CertRealType certRealType, final CertCallBack certCallBack) {
        // Card type defaults to 10 here.
        saveRealCert(areaCode, name, cerNo, "10", phone, data, validEndTime, resultMap, certRealType, certCallBack);
    }

    /**
     * 认证结果上报
     *
     * @param areaCode     地区代码
     * @param name         用户姓名
     * @param cerNo        证件号码
     * @param cerType      证件类别
     * @param phone        手机号码
     * @param data         认证数据
     * @param validEndTime 证件有效期
     * @param resultMap    结果集
     * @param certRealType 认证方式
     * @param certCallBack 认证回调
     */
    public void saveRealCert(String areaCode, String name, String cerNo, String cerType, String phone, String data, String validEndTime, HashMap<String, String> resultMap, CertRealType certRealType, final CertCallBack certCallBack) {
        // Passes no old phone, so oldPhone is left out of the request.
        saveRealCert(areaCode, name, cerNo, cerType, phone, null, data, validEndTime, resultMap, certRealType, certCallBack);
    }

    /**
     * An empty areaCode, data or cerType falls back to the default area, an empty string or 10.
     * certRealType must not be null, because a switch on a null enum throws NullPointerException.
     */
    public void saveRealCert(String areaCode, String name, String cerNo, String cerType, String phone, String oldPhone, String data, String validEndTime, HashMap<String, String> resultMap, CertRealType certRealType, final CertCallBack certCallBack) {
        areaCode = TextUtils.isEmpty(areaCode) ? GsConfig.AREA : areaCode;
        data = TextUtils.isEmpty(data) ? "" : data;
        cerType = TextUtils.isEmpty(cerType) ? "10" : cerType;
        // 准备工作
        HashMap<String, String> params = new HashMap<>(9);
        params.put("areaCode", areaCode);
        params.put("paper", cerType);
        params.put("name", name);
        params.put("paperNumber", cerNo);
        params.put("phone", phone);
        params.put("data", data);
        if (!TextUtils.isEmpty(oldPhone)) params.put("oldPhone", oldPhone);
        // The date must be in the yyyy年MM月dd日 form that timeChooseWithEnd, timeChoose2 and
        // timeChooseWithEnd2 produce. It is sent as yyyyMMdd.
        if (!TextUtils.isEmpty(validEndTime)) {
            String form = "yyyy年MM月dd日";
            String target = "yyyyMMdd";
            String resultDate = AppUtils.getInstance().getNewStyleDate(validEndTime, form, target);
            params.put("validEndTime", resultDate);
        }
        LogUtil.e("认证保存基本数据：" + params.toString());
        // Each method maps to a fixed authType sent to the server. The photo methods also add
        // image values taken from resultMap.
        switch (certRealType) {
            case BANK_CERT:
                params.put("authType", "2");
                saveInfo(params, certCallBack);
                break;
            case ALIPAY_CERT:
                params.put("authType", "4");
                saveInfo(params, certCallBack);
                break;
            case SILENT_LIVE_CERT:
                //政务认证
                params.put("authType", "7");
                // Photos are optional for this method; a null map sends none.
                if (resultMap != null) {
                    params.put("fileFront", resultMap.get("frontPic"));
                    params.put("fileOpposite", resultMap.get("backPic"));
                }
                saveInfo(params, certCallBack);
                break;
            case POLICE_CERT:
                // Only the map size is checked, so a map with three entries under other keys sends
                // null image values.
                if (resultMap != null && resultMap.size() >= POLICE_PHOTO_COUNT) {
                    try {
                        params.put("authType", "3");
                        params.put("fileFront", resultMap.get("frontPic"));
                        params.put("fileOpposite", resultMap.get("backPic"));
                        params.put("fileHand", resultMap.get("handPic"));
                        saveInfo(params, certCallBack);
                    } catch (Exception e) {
                        certCallBack.fail("获取认证图片失败");
                    }

                } else {
                    certCallBack.fail("认证图片缺失");
                }
                break;
            case TENCENT_CERT:
                if (resultMap != null && resultMap.size() >= TENCENT_PHOTO_COUNT) {
                    try {
                        params.put("authType", "5");
                        params.put("fileFront", resultMap.get("frontPic"));
                        params.put("fileOpposite", resultMap.get("backPic"));
                        saveInfo(params, certCallBack);
                    } catch (Exception e) {
                        certCallBack.fail("获取认证图片失败");
                    }
                } else {
                    certCallBack.fail("认证图片缺失");
                }
                break;
            case NN_SRRZ:
                params.put("authType", "6");
                saveInfo(params, certCallBack);
                break;
            default:
                // Enum values not listed here end without a request.
                certCallBack.fail("不支持的认证方式");
                break;
        }

    }

    /**
     * Posts to the area stored in params. On success the result bean is built from the submitted
     * phone, name and paperNumber, not from the reply. A what of 2 passes the server text on, or a
     * network message when it is null; other codes report an unknown error.
     */
    private void saveInfo(HashMap<String, String> params, final CertCallBack callBack) {
        String url = AppUtils.getInstance().getUrl(params.get("areaCode"), "smrzbc");
        AppUtils.getInstance().doVolley(url, params, new Handler(msg -> {
            String data = msg.getData().getString("value");
            LogUtil.e("保存实名信息：" + data);
            String msgStr = "";
            switch (msg.what) {
                case 1:
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        boolean b = jsonObject.optBoolean("success");
                        if (b) {
                            //保存实名信息
                            CertResultBean certResultBean = new CertResultBean(params.get("phone"), params.get("name"), params.get("paperNumber"));
                            callBack.success(certResultBean);
                        } else {
                            msgStr = jsonObject.optString("msg", "实名认证保存失败");
                            callBack.fail(msgStr);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBack.fail("数据格式错误");
                    }
                    break;
                case 2:
                    msgStr = data == null ? "网络错误，请稍后再试" : data;
                    callBack.fail(msgStr);
                    break;
                default:
                    callBack.fail("未知错误");
                    break;
            }
            return true;
        }));
    }


    /**
     * Closes only the dialog currently in the shared field, and only while it is showing.
     */
    private void closeDialog() {
        if (dialog != null && dialog.isShowing()) dialog.cancel();
    }

    /**
     * Needs a live context, an SDK instance and a certId; otherwise fail is reported before any
     * request. The device id from the SDK is logged, the token and certId are sent as token and
     * msspID, and the reply is logged.
     */
    public void checkBjcaValid(String area, Context context, SignetSDKInstance signetSDKInstance, String certId, @NonNull MessageCallback<String, String> callback) {
        if (context == null || signetSDKInstance == null) {
            callback.fail("对应已销毁");
            return;
        }
        if (TextUtils.isEmpty(certId)) {
            callback.fail("查询对象为空");
            return;
        }
        String deviceId = signetSDKInstance.getDeviceId(context);
        LogUtil.e("本地设备id:" + deviceId);
        String url = AppUtils.getInstance().getUrl(area, "sbxx");
        HashMap<String, String> params = new HashMap<>(2);
        // 企业用户登录凭证
        params.put("token", SystemUtil.getSharedString("token"));
        params.put("msspID", certId);
        LogUtil.e("请求url:" + url + "，参数：" + params.toString());
        AppUtils.getInstance().doVolley(url, params, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String data = msg.getData().getString("value");
                LogUtil.e("获取的设备信息：" + data);
                return true;
            }
        }));

    }


    public void timeChoose(Context context, boolean isEnd, TimeCallback timeCallback) {
        // Requires an Activity context because of this cast.
        BaseUtil.getInstance().hideInput((Activity) context);
        String title = isEnd ? "有效期止选择" : "有效期起选择";

        // 设置可选范围
        Calendar instance = Calendar.getInstance();
        // Both bounds start as now, and each mode moves only one of them. End dates run from today
        // to the last day of the year twenty years ahead; start dates run from the fixed lower
        // bound up to today. Calendar months count from 0, so the month arguments below are one
        // less than the calendar month.
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        int now = instance.get(Calendar.YEAR);
        if (isEnd) {
            // 截止范围为20年后的年底
            endCalendar.set(now + 20, Calendar.DECEMBER, 31);
            // 默认选中日期
            instance.set(2020, 9, 1);
        } else {
            startCalendar.set(1900, 0, 1);
            // 默认选中日期
            instance.set(2010, 9, 1);
        }
        // 条件选择器
        TimePickerView pvTime = new TimePickerBuilder(context, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Returns yyyy.MM.dd text, unlike the other pickers here, which return
                // yyyy年MM月dd日.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
                String startStr = sdf.format(date);
                timeCallback.getTime(startStr);
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText("取消")
                .setSubmitText("确定")
                .setContentTextSize(18)
                .setTitleSize(20)
                .setTitleText(title)
                .setOutSideCancelable(true)
                .isCyclic(false)
                .setDate(instance)
                .setRangDate(startCalendar, endCalendar)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false)
                .isDialog(false)
                .build();

        pvTime.show();
    }

    /**
     * isEnd only changes the title, and the lower bound is now. A non-zero end in milliseconds
     * sets the upper bound; 0 uses the same day twenty years ahead. No default date is set, so the
     * picker opens at its own default.
     */
    public void timeChooseWithEnd(Context context, boolean isEnd, long end, TimeCallback timeCallback) {
        BaseUtil.getInstance().hideInput((Activity) context);
        String title = isEnd ? "有效期止选择" : "有效期起选择";

        // 设置可选范围
        Calendar instance = Calendar.getInstance();
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        if (end != 0) {
            Date date = new Date(end);
            endCalendar.setTime(date);
        } else {
            endCalendar.set(instance.get(Calendar.YEAR) + 20, instance.get(Calendar.MONTH), instance.get(Calendar.DAY_OF_MONTH));
        }
        // 条件选择器
        TimePickerView pvTime = new TimePickerBuilder(context, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
                String startStr = sdf.format(date);
                timeCallback.getTime(startStr);
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText("取消")
                .setSubmitText("确定")
                .setContentTextSize(18)
                .setTitleSize(20)
                .setTitleText(title)
                .setOutSideCancelable(true)
                .isCyclic(false)
                .setRangDate(startCalendar, endCalendar)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false)
                .isDialog(false)
                .build();
        pvTime.show();
    }

    /**
     * Range runs from now to the same day twenty years ahead; the result is formatted with
     * Locale.CHINA.
     */
    public void timeChoose2(Context context, TimeCallback timeCallback) {
        BaseUtil.getInstance().hideInput((Activity) context);
        // 设置可选范围
        Calendar instance = Calendar.getInstance();
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.set(instance.get(Calendar.YEAR) + 20, instance.get(Calendar.MONTH), instance.get(Calendar.DAY_OF_MONTH));
        // 条件选择器
        TimePickerView pvTime = new TimePickerBuilder(context, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
                String startStr = sdf.format(date);
                timeCallback.getTime(startStr);
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText("取消")
                .setSubmitText("确定")
                .setContentTextSize(18)
                .setTitleSize(20)
                .setTitleText("截止日期")
                .setOutSideCancelable(true)
                .isCyclic(false)
                .setRangDate(startCalendar, endCalendar)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false)
                .isDialog(false)
                .build();
        pvTime.show();
    }

    public void timeChooseWithEnd2(Context context, long end, TimeCallback timeCallback) {
        BaseUtil.getInstance().hideInput((Activity) context);
        // 设置可选范围
        Calendar today = Calendar.getInstance();
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();

        // Formatting to yyyy.MM.dd and parsing back drops the time of day. The lower bound is
        // therefore the start of today, so today stays selectable.
        String todayStr = BaseUtil.getInstance().getDate(today.getTimeInMillis(), "yyyy.MM.dd");
        startCalendar.setTimeInMillis(BaseUtil.getInstance().getTime(todayStr, "yyyy.MM.dd"));

        if (end != 0) {
            Date date = new Date(end);
            endCalendar.setTime(date);
        } else {
            endCalendar.set(today.get(Calendar.YEAR) + 20, today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        }
        // 条件选择器
        TimePickerView pvTime = new TimePickerBuilder(context, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
                String startStr = sdf.format(date);
                timeCallback.getTime(startStr);
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText("取消")
                .setSubmitText("确定")
                .setContentTextSize(18)
                .setTitleSize(20)
                .setTitleText("截止日期")
                .setOutSideCancelable(true)
                .isCyclic(false)
                .setRangDate(startCalendar, endCalendar)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false)
                .isDialog(false)
                .build();
        pvTime.show();
    }


    /**
     * Private helper that shows a password input popup across the bottom of the window. Its
     * listener shows toasts and closes the popup on cancel or on completed input.
     */
    private void showEditText(Activity activity) {
        View view = View.inflate(activity, R.layout.pop_password, null);
        PopupWindow popupWindow = new PopupWindow(activity);
        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        PassWordInputEdit passWordInput = (PassWordInputEdit) view.findViewById(R.id.password_edit);
        passWordInput.setListener(new PassWordInputEdit.InputListener() {
            @Override
            public void msgClick() {
                ToastUtil.getInstance().showMsg("老哥，我知道你要去修改密码了");
            }

            @Override
            public void cancel() {
                ToastUtil.getInstance().showMsg("老哥，你取消了输入");
                popupWindow.dismiss();
            }

            @Override
            public void inputOver(String s) {
                ToastUtil.getInstance().showMsg("老哥你输入的密码是：" + s);
                popupWindow.dismiss();
            }
        });
        // Anchored to the decor view, so the popup sits at the bottom of the whole window.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Takes the first entry of allsign and returns its name, cerno, mobtel and cerType joined as
     * name=...&cerno=...&mobtel=...&cerType=... An empty allsign array makes getJSONObject(0)
     * throw, which is reported as fail. The shared spinner is closed on every reply.
     */
    @SuppressLint("HandlerLeak")
    public void getBossInfo(String id, String cerType, final MessageCallback<String, String> callback) {
        String url = AppUtils.getInstance().getUrl("qmryxx");
        HashMap<String, String> params = new HashMap<>(2);
        params.put("id", id);
        params.put("pdfFlag", cerType == null ? "" : cerType);
        LogUtil.e("获取法人信息的请求值：" + params.toString());
        AppUtils.getInstance().doVolley(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String result = msg.getData().getString("value");
                LogUtil.e("法人信息：" + result);
                closeDialog();
                if (msg.what == 1) {
                    try {
                        JSONObject object = new JSONObject(result);
                        boolean success = object.optBoolean("success", false);
                        if (success) {
                            JSONArray allsign = object.getJSONArray("allsign");
                            JSONObject signerInfo = allsign.getJSONObject(0);
                            String name = signerInfo.optString("name");
                            String cerNo = signerInfo.optString("cerno");
                            String phone = signerInfo.optString("mobtel");
                            //证件类型
                            String cerType = signerInfo.optString("cerType");
                            //拼接信息
                            String result2 = "name=" + name + "&cerno=" + cerNo + "&mobtel=" + phone + "&cerType=" + cerType;
                            callback.success(result2);
                        } else {
                            callback.fail("获取签名人信息失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.fail("获取签名人信息失败");
                    }
                } else {
                    callback.fail("网络异常，获取签名人信息失败");
                }
            }
        });
    }

    /**
     * 清除签名告知书 对外收口
     *
     * @param areaCode 地区号
     * @param busiId   流水号
     * @param pdfCode  pdf编码
     * @param callback 回调
     */
    @SuppressLint("HandlerLeak")
    public void deleteSignedGzs(String areaCode, String busiId, String pdfCode, final MessageCallback<String, String> callback) {
        // Deletes the signed notice PDF pdfCode of busiId. Success is read from deletedOver rather
        // than from success.
        String url = AppUtils.getInstance().getUrl(areaCode, "czzzflpdf");
        HashMap<String, String> map = new HashMap<>(3);
        map.put("operateType", "delete");
        map.put("pdfCode", pdfCode);
        map.put("busiId", busiId);
        AppUtils.getInstance().doVolley(url, map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String result = msg.getData().getString("value");
                LogUtil.e("删除签名告知书：" + result);
                if (msg.what == 1) {
                    try {
                        JSONObject object = new JSONObject(result);
                        boolean success = object.optBoolean("deletedOver", false);
                        if (success) {
                            callback.success("删除成功");
                        } else {
                            String error = object.optString("msg", "清除签名信息失败");
                            callback.fail(error);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.fail("清除签名信息失败，" + result);
                    }
                } else {
                    callback.fail("网络异常，清除签名信息失败");
                }
            }
        });
    }

    /**
     * 根据key获取tips
     *
     * @param areaCode 区域
     * @param key      键
     * @param callback 回调
     */
    public void getTipByKey(String areaCode, String key, MessageCallback<String, String> callback) {
        // Returns the tip text stored under value. A what of 2 passes the server text on, and that
        // text may be null.
        String url = AppUtils.getInstance().getUrl(areaCode, "getTagtips");
        HashMap<String, String> params = new HashMap<>(1);
        params.put("tipsCode", key);
        AppUtils.getInstance().doVolley(url, params, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String result = msg.getData().getString("value");
                LogUtil.e("获取提示语：" + result);
                switch (msg.what) {
                    case 1:
                        try {
                            JSONObject object = new JSONObject(result);
                            boolean success = object.optBoolean("success", false);
                            if (success) {
                                String tips = object.optString("value");
                                callback.success(tips);
                            } else {
                                callback.fail("获取提示信息失败");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.fail("数据异常，获取提示信息失败");
                        }
                        break;
                    case 2:
                        callback.fail(result);
                        break;
                    default:
                        callback.fail("未知异常，获取提示信息失败");
                        break;
                }
                return true;
            }
        }));
    }

    /**
     * 获取指定签名人员的信息
     *
     * @param areaCode 地区代码
     * @param cerNo    证件号码
     * @param busiId   流水号
     * @param pdfFlag  签名类别
     * @param callback 回调
     */
    @SuppressLint("HandlerLeak")
    public void getRealSignInfo(String areaCode, String cerNo, String busiId, String pdfFlag, MessageCallback<PersonInfo, String> callback) {
        // Fetches the list by busiId, and getPerSonInfo filters it locally by cerNo. pdfFlag is
        // left out only when null, so an empty string is still sent.
        String url = AppUtils.getInstance().getUrl(areaCode, "qmryxx");
        HashMap<String, String> params = new HashMap<>(2);
        params.put("id", busiId);
        if (pdfFlag != null) params.put("pdfFlag", pdfFlag);
        LogUtil.e("请求地址：" + url + ",请求参数：" + params.toString());
        AppUtils.getInstance().doVolley(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String result = msg.getData().getString("value");
                LogUtil.e("获取签名人员信息列表：" + result);
                if (msg.what == 1) {
                    getPerSonInfo(result, cerNo, callback);
                } else {
                    callback.fail("获取签名人员列表失败");
                }
            }
        });
    }

    /**
     * Picks the first entry whose cerno equals cerNo. With signInfoType 0 the entry's own fields
     * are used; any other type takes the name, number and card type from entRepresentative. The
     * phone is always the entry's mobtel. A missing entRepresentative throws and is reported as a
     * data error.
     */
    private void getPerSonInfo(String signJson, String cerNo, MessageCallback<PersonInfo, String> callback) {
        try {
            Gson gson = new Gson();
            // 解析获取签名人员列表
            SignPerson allsignBean = gson.fromJson(signJson, SignPerson.class);
            boolean isOk = allsignBean.isSuccess();
            if (isOk) {
                // 返回正确
                List<SignPerson.AllsignBean> signJsons = allsignBean.getAllsign();
                PersonInfo tempInfo = null;
                for (int i = 0; i < signJsons.size(); i++) {
                    SignPerson.AllsignBean temp = signJsons.get(i);
                    String certNo = temp.getCerno();
                    if (TextUtils.equals(cerNo, certNo)) {
                        PersonInfo info = new PersonInfo();
                        if (TextUtils.equals("0", temp.getSignInfoType())) {
                            info.setCerNo(temp.getCerno());
                            info.setName(temp.getName());
                            info.setCertType(temp.getCerType());
                            info.setPhone(temp.getMobtel());
                        } else {
                            SignPerson.AllsignBean.ReplaceBean replaceBean = temp.getEntRepresentative();
                            info.setCerNo(replaceBean.getEntRepCerNo());
                            info.setName(replaceBean.getEntRepName());
                            info.setCertType(replaceBean.getEntRepType());
                            info.setPhone(temp.getMobtel());
                        }
                        info.setPhone(temp.getMobtel());
                        tempInfo = info;
                        break;
                    }
                }
                if (tempInfo != null) {
                    callback.success(tempInfo);
                } else {
                    callback.fail("获取签名人员信息失败");
                }
            } else {
                callback.fail("获取签名人员信息失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.fail("签名人员数据异常");
        }
    }

    /**
     * 查询用户可用的签名方式
     *
     * @param areaCode 地区
     * @param busiId   流水号
     * @param busiLink 业务环节
     * @param callback 回调
     */
    public void getSignWay(String areaCode, String busiId, String busiLink, final MessageCallback<String, String> callback) {
        // Returns relSigns as raw text, or an empty string when it is absent.
        String url = AppUtils.getInstance().getUrl(areaCode, "getSingConfig");
        HashMap<String, String> params = new HashMap<>(2);
        params.put("busiLink", busiLink);
        params.put("busiId", busiId);
        LogUtil.e(String.format("获取签名方式的地址：%s,参数：%s", url, params.toString()));
        AppUtils.getInstance().doVolley(url, params, new Handler(msg -> {
            String result = msg.getData().getString("value");
            LogUtil.e("当前可用签名方式:" + result);
            switch (msg.what) {
                case 1:
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optBoolean("success", false)) {
                            String res = jsonObject.optString("relSigns", "");
                            callback.success(res);
                        } else {
                            callback.fail("获取签名方式失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.fail("数据异常，获取签名方式失败");
                    }
                    break;
                case 2:
                    callback.fail(result);
                    break;
                default:
                    callback.fail("未知异常，获取签名方式失败");
                    break;
            }
            return true;
        }));
    }

    /**
     * 清除线下授权信息
     *
     * @param code     实名的证件号码
     * @param callback 清除线下的回调
     */
    public void clearOfflineInfo(String code, MessageCallback<String, String> callback) {
        // Resets offline authorisation for code with goongTag 0 and an empty end date. Success is
        // accepted as a boolean or as the text true. The shared spinner is closed before the reply
        // is read.
        String url = AppUtils.getInstance().getAppserver(GsConfig.AREA) + Api.SEND_OFFLINE;
        HashMap<String, String> params = new HashMap<>(3);
        params.put("certNo", code);
        params.put("goongTag", "0");
        params.put("goongEndDate", "");
        LogUtil.e(String.format("提交地址：%s，参数：%s", url, params.toString()));
        AppUtils.getInstance().doVolley(url, params, new Handler(msg -> {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
            String result = msg.getData().getString("value");
            LogUtil.e("线下授权返回：" + result);
            switch (msg.what) {
                case 1:
                    try {
                        JSONObject object = new JSONObject(result);
                        boolean data = object.optBoolean("success", false);
                        if (data || TextUtils.equals(object.optString("success", FALSE_STR), TRUE_STR)) {
                            callback.success("清除成功");
                        } else {
                            callback.fail(object.optString("msg", "提交失败，请稍后再试"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.fail("提交失败，数据异常");
                    }
                    break;
                case 2:
                    callback.fail(result);
                    break;
                default:
                    callback.fail("提交失败，未知异常");
                    break;
            }
            return true;
        }));
    }

    /**
     * 返回业务类型对应的名称
     *
     * @param type 业务类型
     * @return 对应名字
     */
    public String getBusiTypeName(String type) {
        // Reads the businessType.json asset as UTF-8 and returns the name of the first entry whose
        // busiType equals type. Returns null when the asset is missing or nothing matches.
        byte[] resByte = BaseUtil.getInstance().getAssetResource("businessType.json");
        if (resByte != null) {
            String result = new String(resByte, Charset.forName("utf-8"));
            Gson gson = new Gson();
            BusiListBean business = gson.fromJson(result, BusiListBean.class);
            List<BusiBean> datas = business.getData();
            for (BusiBean businessData : datas) {
                String busiType = businessData.getBusiType();
                if (TextUtils.equals(type, busiType)) {
                    return businessData.getName();
                }
            }
        }
        return null;
    }

    /**
     * Returns null for an empty path or a missing file. Files above 10, 6 and 4 MiB get quality
     * 80, 90 and 95, and others get 100, so a 7 MiB photo is compressed at 90. Width is capped at
     * 720 px. If writing fails, the original file is returned.
     */
    public File compressFile(Context context, String filePath) {
        if (TextUtils.isEmpty(filePath)) return null;
        int ratio = 100;
        File file = new File(filePath);
        if (!file.exists()) return null;
        LogUtil.e("压缩前值：" + file.length());
        if (file.length() > 10 * BYTE_LENGTH * BYTE_LENGTH) {
            ratio = 80;
        } else if (file.length() > 6 * BYTE_LENGTH * BYTE_LENGTH) {
            ratio = 90;
        } else if (file.length() > 4 * BYTE_LENGTH * BYTE_LENGTH) {
            ratio = 95;
        }
        LogUtil.e("压缩率：" + ratio);
        // The suffix includes the dot, for example .png from a.png. The cache file keeps the
        // source extension even though writeBitmapToFile writes JPEG.
        String fileType = filePath.substring(filePath.lastIndexOf("."));
        File cacheFile = new File(context.getDir("cache", 0).getAbsolutePath() + System.currentTimeMillis() + fileType);
        Bitmap bitmap = new CompressHelper.Builder(context).setMaxWidth(720).setQuality(ratio).build().compressToBitmap(file);
        if (writeBitmapToFile(cacheFile.getPath(), bitmap)) {
            LogUtil.e("压缩后值：" + cacheFile.length());
            return cacheFile;
        } else {
            return file;
        }
    }

    /**
     * 请求接口，获取随机数据
     *
     * @param areaCode 地区编码
     * @param str      请求参数
     * @param callback 回调
     */
    public void getRandomCode(String areaCode, String str, MessageCallback<String, String> callback) {
        // str is appended after ? as the whole query string, so it must already be encoded; no
        // body parameters are sent. Success requires success to read as the text true and a
        // non-empty msg, which is returned.
        String url = AppUtils.getInstance().getAppserver(areaCode) + Api.GET_RANDOM_CODE;
        String address = url + "?" + str;
        AppUtils.getInstance().doVolley(address, null, new Handler(msg -> {
            String data = msg.getData().getString("value");
            LogUtil.e("获取到的随机码：" + data);
            if (msg.what != 1) {
                callback.fail("获取参数失败");
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (TextUtils.equals("true", jsonObject.optString("success"))) {
                        String _data = jsonObject.optString("msg");
                        if (!TextUtils.isEmpty(_data)) {
                            callback.success(_data);
                        } else {
                            callback.fail("获取参数为空");
                        }
                    } else {
                        callback.fail(jsonObject.optString("msg", "获取参数失败"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.fail("获取参数数据格式错误");
                }
            }
            return true;
        }));
    }

    /**
     * 获取签名的时候发送的手机号，不一定是证书里面的那个手机号
     *
     * @param cerNo    证件号码
     * @param busiId   流水号
     * @param callback 回调
     */
    @SuppressLint("HandlerLeak")
    public void getSendMsgPhone(String cerNo, String busiId, final MessageCallback<String, String> callback) {
        // 查询签名人员列表
        String url = AppUtils.getInstance().getUrl("qmryxx");
        // Fetches the signer list for busiId and checks only the first entry whose cerno equals
        // cerNo. Success needs its position to contain legal and its mobtel to pass isPhone. No
        // match reports that the person is not a signer; a missing list or position throws and is
        // reported as fail.
        HashMap<String, String> params = new HashMap<>(1);
        params.put("id", busiId);
        LogUtil.e("获取签名列表地址：" + url + "，参数：" + params.toString());
        AppUtils.getInstance().doVolley(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String result = msg.getData().getString("value");
                LogUtil.e("获取签名人员信息列表：" + result);
                if (msg.what == 1) {
                    try {
                        Gson gson = new Gson();
                        // 解析获取签名人员列表
                        SignPerson allsignBean = gson.fromJson(result, SignPerson.class);
                        // 获取存储签名人员的列表数据
                        List<SignPerson.AllsignBean> signJsons = allsignBean.getAllsign();
                        // 是否找到该签名人员
                        boolean hasLegal = false;
                        for (int i = 0; i < signJsons.size(); i++) {
                            // 获取签名人员信息
                            SignPerson.AllsignBean signDetailInfo = signJsons.get(i);
                            String certNoInfo = signDetailInfo.getCerno();
                            if (TextUtils.equals(cerNo, certNoInfo)) {
                                hasLegal = true;
                                // 判断身份是否是法人
                                String position = signDetailInfo.getPosition();
                                if (position.contains("legal") && BaseUtil.getInstance().isPhone(signDetailInfo.getMobtel())) {
                                    // 法人
                                    callback.success(signDetailInfo.getMobtel());
                                } else {
                                    // 非法人
                                    callback.fail("当前签名人不是法人");
                                }
                                break;
                            }
                        }
                        if (!hasLegal) {
                            // 不是该签名人员
                            callback.fail("签名人员不属于当前业务签名人");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.fail("获取签名人员信息失败");
                    }
                } else {
                    callback.fail("获取签名人员列表失败");
                }
            }
        });
    }

    /**
     * Does nothing without a stored token. A reply with code -1 toasts the message, logs out
     * through UserModel and opens the login screen chosen by noUserName. Other codes are ignored,
     * and a reply that is not JSON ends in the caught JSONException.
     */
    public void checkToken(Activity context) {
        String token = SystemUtil.getSharedString("token");
        if (TextUtils.isEmpty(token)) return;

        String url = AppUtils.getInstance().getAppserver(GsConfig.AREA) + Api.UPDATE_TOKEN;
        HashMap<String, String> map = new HashMap<>(1);
        map.put("token", token);
        LogUtil.e(String.format("访问地址：%s，参数：%s", url, map.toString()));
        AppUtils.getInstance().doVolley(url, map, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String result = msg.getData().getString("value");
                LogUtil.e("更新token返回值：" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int sign = jsonObject.optInt("code", 0);
                    String error = jsonObject.optString("msg", "登录信息过期，请重新登录");
                    if (sign == -1) {
                        // 登录过期，退出登录
                        ToastUtil.getInstance().showMsg(error);
                        // 退出后跳转登录页面
                        UserModel userModel = new UserModel();
                        userModel.quite(new UserListener() {
                            @Override
                            public void success() {
                                Intent intent = new Intent(context, MainActivity.class);
                                boolean noUserName = SystemUtil.getSharedBoolean("noUserName", false);
                                // 跳转登录界面
                                if (noUserName) intent.setClass(context, LoginNoUsernameActivity.class);
                                else intent.setClass(context, LoginActivity.class);
                                context.startActivity(intent);
                            }

                            @Override
                            public void fail() {
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return true;
            }
        }));
    }

    /**
     * Appends a failure record, with a timestamp and an Android_brand_model_release device string,
     * to the list under sign_fail_tag, then uploads the whole list. Stored text that is not a JSON
     * array is replaced by a list holding only the new record.
     */
    public void addSignErrorInfo(String busiId, String cerNo, String phone, String code, String error) {

        JSONArray array;
        SignFailBean failBean = new SignFailBean(busiId, cerNo, phone, code, error, BaseUtil.getInstance().getDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"), "Android_" + Build.BRAND + "_" + Build.MODEL + "_" + Build.VERSION.RELEASE);
        // 先拿到签名存储错误信息，如果没有就新建
        String oldData = SystemUtil.getSharedString("sign_fail_tag");
        if (!TextUtils.isEmpty(oldData)) {
            // 已经存了数据了，先取老数据，再加
            try {
                array = new JSONArray(oldData);
                array.put(new Gson().toJson(failBean));
            } catch (JSONException e) {
                e.printStackTrace();
                array = new JSONArray();
                array.put(new Gson().toJson(failBean));
            }
        } else {
            array = new JSONArray();
            array.put(new Gson().toJson(failBean));
        }
        String result = array.toString();
        // Gson output is added as a JSON string, so toString quotes each record and escapes its
        // quotes. These replacements unwrap the records, turning ["{\"a\":\"1\"}"] into
        // [{"a":"1"}]. Older records were parsed back as objects, so they print unchanged.
        result = result.replace("\"{", "{").replace("}\"", "}").replace("\\\"", "\"");
        SystemUtil.setSharedString("sign_fail_tag", result);
        String url = AppUtils.getInstance().getUrl("saveSignFailLog");
        LogUtil.e("上传的签名错误信息地址：" + url + "，内容：" + result);
        HashMap<String, String> map = new HashMap<>(1);
        map.put("signatureFailLogs", result);
        AppUtils.getInstance().doVolley(url, map, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                LogUtil.e("上传错误信息返回：" + msg.getData().getString("value"));
                // Cleared once the upload arrived (what 1), as sendSignErrorMsg does; after a
                // network failure the log is kept for the next upload.
                if (msg.what == 1) {
                    // 清除标记
                    SystemUtil.setSharedString("sign_fail_tag", null);
                }

                return true;
            }
        }));
    }

    /**
     * Re-sends a stored list. Text that does not parse as a JSON array is dropped without an
     * upload. After a reply with what 1 the list is cleared; otherwise it is kept for the next
     * call.
     */
    public void sendSignErrorMsg() {
        // 判断，保存的错误信息集合是否是有效内容，如果有效则上传错误信息
        String errMsg = SystemUtil.getSharedString("sign_fail_tag");
        if (TextUtils.isEmpty(errMsg)) return;
        try {
            new JSONArray(errMsg);
            String url = AppUtils.getInstance().getUrl("saveSignFailLog");
            LogUtil.e("上传的签名错误信息地址：" + url + "，内容：" + errMsg);
            HashMap<String, String> map = new HashMap<>(1);
            map.put("signatureFailLogs", errMsg);
            AppUtils.getInstance().doVolley(url, map, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    LogUtil.e("上传错误信息返回：" + msg.getData().getString("value"));
                    if (1 == msg.what) {
                        // 上传成功，清除标记
                        SystemUtil.setSharedString("sign_fail_tag", null);
                    }
                    return true;
                }
            }));

        } catch (JSONException e) {
            e.printStackTrace();
            // 内容无效，清除标记
            SystemUtil.setSharedString("sign_fail_tag", null);
        }

    }


    /**
     * 获取核准通知书的当前状态
     *
     * @param areaCode 地区代码
     * @param busiId   流水号
     * @param callback 回调
     */
    public void getHztzsStatus(String areaCode, String busiId, MessageCallback<Boolean, String> callback) {
        // The token is sent only when one is stored. Success returns hasHztzs, or false when it is
        // absent.
        String url = AppUtils.getInstance().getUrl(areaCode, "hasHztzs");
        HashMap<String, String> params = new HashMap<>(2);
        params.put("busiId", busiId);
        String token = SystemUtil.getSharedString("token");
        if (!TextUtils.isEmpty(token)) params.put("token", token);
        LogUtil.e(String.format("核准通知书状态获取地址：%s，参数：%s", url, params.toString()));
        AppUtils.getInstance().doVolley(url, params, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String result = msg.getData().getString("value");
                LogUtil.e("核准通知书状态：" + result);
                if (msg.what != 1) {
                    callback.fail("获取核准通知书状态失败");
                } else {
                    try {
                        JSONObject object = new JSONObject(result);
                        boolean success = object.optBoolean("success", false);
                        if (success) {
                            callback.success(object.optBoolean("hasHztzs", false));
                        } else {
                            String error = object.optString("msg", "获取核准通知书状态失败");
                            callback.fail(error);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.fail("获取核准通知书状态失败,数据异常");
                    }
                }

                return true;
            }
        }));
    }

    /**
     * 外籍人员验证
     *
     * @param areaCode 地区编码
     * @param userName 用户姓名
     * @param cerNo    证件号码
     * @param cerType  证件类别
     * @param current  当前值
     * @param callback 回调
     */
    public void checkForeigner(String areaCode, String userName, String cerNo, String cerType, String current, MessageCallback<String, String> callback) {
        // Verifies a foreign ID. On success the caller's current value is handed back unchanged.
        String url = AppUtils.getInstance().getUrl(areaCode, "crjCernoInfo");
        HashMap<String, String> map = new HashMap<>(3);
        map.put("name", userName);
        map.put("cerNo", cerNo);
        map.put("certType", cerType);
        AppUtils.getInstance().doVolley(url, map, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String result = msg.getData().getString("value");
                LogUtil.e("验证结果：" + result);
                if (msg.what == 1) {
                    try {
                        JSONObject object = new JSONObject(result);
                        boolean success = object.optBoolean("success", false);
                        if (success) {
                            callback.success(current);
                        } else {
                            String error = object.optString("msg", "查询失败");
                            callback.fail(error);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.fail("验证失败");
                    }
                } else {
                    callback.fail(result == null ? "网络异常，验证失败" : result);
                }
                return true;
            }
        }));
    }

    /**
     * 使用北京CA，获取注册码
     *
     * @param areaCode 地区码
     * @param userName 用户姓名
     * @param cerNo    证件号码
     * @param phone    手机号
     * @param callback 回调
     */
    public void getBjcaRegisterCode(String areaCode, String userName, String cerNo, String phone, MessageCallback<String, String> callback) {
        // Asks the server for a register code. Code 200 returns userQrCode, which applyBJCA
        // rejects when empty. Codes 700 and 705 report the fixed text 找回. Any other code is looked
        // up in the bjca_status_code.json asset, with a default text when it is missing.
        HashMap<String, String> map = new HashMap<>(3);
        map.put("name", userName);
        map.put("paperNumber", cerNo);
        map.put("phone", phone);
        String url = AppUtils.getInstance().getUrl(areaCode, "getBeiJinCA");
        LogUtil.e("访问地址：" + url);
        LogUtil.e("参数：" + map.toString());
        AppUtils.getInstance().doVolley(url, map, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String result = msg.getData().getString("value");
                LogUtil.e("获取注册码返回值：" + result);
                if (msg.what != 1) {
                    callback.fail(result == null ? "网络异常，获取注册码失败" : result);
                } else {
                    // A body that is empty or not JSON is reported as a data error.
                    BjcaRegistBean registBean = null;
                    try {
                        registBean = new Gson().fromJson(result, BjcaRegistBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (registBean == null) {
                        callback.fail("数据异常，获取注册码失败");
                        return true;
                    }
                    String returnCode = registBean.getReturnCode();
                    // 申请成功时返回二维码
                    if (TextUtils.equals(BJCA_APPLY_SUCCESS_CODE, returnCode)) {
                        String userQrCode = registBean.getUserQrCode();
                        callback.success(userQrCode);

                    } else if (TextUtils.equals(BJCA_APPLY_REPEAT1, returnCode) || TextUtils.equals(BJCA_APPLY_REPEAT2, returnCode)) {
                        callback.fail("找回");
                    } else {
                        String error;
                        try {
                            // 状态码解析
                            String jsonStr = BaseUtil.getInstance().getAssetResourceStr("bjca_status_code.json");
                            JSONObject object = new JSONObject(jsonStr);
                            error = object.optString(returnCode, "未定义错误，证书申请失败");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            error = "数据异常，证书申请失败";
                        }
                        callback.fail(error);
                    }
                }
                return true;
            }
        }));
    }

    /**
     * Writes JPEG at quality 95 whatever extension filePath has. Returns false only on
     * IOException.
     */
    public boolean writeBitmapToFile(String filePath, Bitmap bitmap) {
        File file = new File(filePath);
        BufferedOutputStream bos = null;
        try {
            // The stream is closed on both the success and the failure path.
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, bos);
            bos.flush();
            bos.close();
            return true;

        } catch (IOException e) {
            e.printStackTrace();
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException ignored) {
                }
            }
            return false;
        }
    }

    /**
     * Reverse lookup over CARD_TYPE_MAP that returns the first key whose value equals name. A null
     * or unknown name gives 10.
     */
    public String getCardCodeByName(String name) {
        for (Map.Entry<String, String> cardType : Constant.CARD_TYPE_MAP.entrySet()) {
            String code = cardType.getKey();
            // 根据name，获取代码
            if (TextUtils.equals(name, cardType.getValue())) return code;
        }
        // 找不到就是其他证件
        return "10";
    }

    /**
     * Unknown or null codes give an empty string instead of null.
     */
    public String getCardNameByCode(String code) {
        String result = Constant.CARD_TYPE_MAP.get(code);
        return TextUtils.isEmpty(result) ? "" : result;
    }

    /**
     * 校验是否具有指定的认证方式
     *
     * @param code 认证方式
     * @return 是否
     */
    public boolean checkAuthType(String code) {
        // A substring test on the stored cert_way: with 125 stored, code 2 gives true and code 3
        // gives false. A missing config gives false.
        boolean result;
        String type = SystemUtil.getSharedString("cert_way");
        if (TextUtils.isEmpty(type)) result = false;
        else result = type.contains(code);
        return result;
    }

    /**
     * Returns the first AREA_CODE_MAP key whose server address equals url exactly, or null. A key
     * whose lookup throws is skipped.
     */
    public String getAreaCodeByUrl(String url) {

        String areaCode = null;

        for (String key : Constant.AREA_CODE_MAP.keySet()) {
            try {
                if (TextUtils.equals(AppUtils.getInstance().getAppserver(key), url)) {
                    areaCode = key;
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return areaCode;
    }

    /**
     * Comma-joined names of ConfigBean's declared fields, in the order reflection returns them. An
     * exception stops the loop early, and the names collected so far are returned.
     */
    private String getConfigName() {
        StringBuilder result = new StringBuilder();
        try {
            Field[] declaredFields = new ConfigBean().getClass().getDeclaredFields();
            for (int i = 0; i < declaredFields.length; i++) {
                Field field = declaredFields[i];
                field.setAccessible(true);
                if (i != 0) result.append(",");
                result.append(field.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * gzs maps to 03 and hztzs to 02; an empty or any other type maps to 01.
     */
    public String getBusiLinkByPdfType(String pdfType) {
        if (TextUtils.isEmpty(pdfType)) return "01";
        switch (pdfType) {
            case "gzs":
                return "03";
            case "hztzs":
                return "02";
            default:
                return "01";
        }
    }


}
