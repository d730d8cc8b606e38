/*
 * Wraps several server calls used by the signing flow; each sends form parameters through AppUtils
 * and turns the reply into a MessageCallback success or fail. Replies arrive on a Handler created
 * on the calling thread. Message what 1 carries the response body under the key "value", and other
 * codes are failures whose text, when present, is passed through. Bodies are parsed as JSON and
 * judged by isSuccess, and missing string parameters are sent as empty strings. checkPhoneCode is
 * the only method with UI: it shows an input dialog and calls checkCode for each confirm press.
 */
package com.fentador.qcdzhapp.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.weigt.LoadingDialog;
import com.google.gson.Gson;
import com.obrilio.zsgs.bean.Api;
import com.obrilio.zsgs.bean.PdfInfoBean;
import com.obrilio.zsgs.utils.LogUtil;
import com.obrilio.zsgs.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 新版签名（server 为带项目前缀的服务地址）用到的接口：短信验证码校验、PDF版本、实名状态、签名文件提交。
 */
public class NewCommonUtil {

    private static final String CANCEL_MSG = "验证取消";

    private static NewCommonUtil instance;

    private NewCommonUtil() {
    }

    public static synchronized NewCommonUtil getInstance() {
        if (instance == null) instance = new NewCommonUtil();
        return instance;
    }

    /**
     * Builds the action-style endpoint: the server prefix, then Api.BASE_URL, then the action as a
     * query parameter. getPdfVersion and submitPdf append their own paths instead.
     */
    private String actionUrl(String server, String action) {
        return server + Api.BASE_URL + "?action=" + action;
    }

    /**
     * A reply counts as successful when its success field is boolean true or the text "true"; a
     * missing field counts as failure.
     */
    private static boolean isSuccess(JSONObject object) {
        return object.optBoolean("success", false) || TextUtils.equals("true", object.optString("success"));
    }

    /**
     * 输入短信验证码并校验（短信已由调用方发送）；取消时 fail("验证取消")
     */
    public void checkPhoneCode(final Activity activity, final String server, final String phone, final MessageCallback<String, String> callback) {
        // When the activity is gone or finishing, nothing is shown and the callback is never
        // invoked.
        if (activity == null || activity.isFinishing()) return;
        final EditText editText = new EditText(activity);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setHint("请输入短信验证码");
        // The confirm button is added with a null listener so that it exists, then replaced after
        // show(); a builder listener would close the dialog on every press.
        final AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setTitle("短信验证")
                .setView(editText)
                .setCancelable(false)
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Cancelling reports the fixed CANCEL_MSG text, which lets callers tell a
                        // user cancel apart from a server rejection.
                        callback.fail(CANCEL_MSG);
                    }
                })
                .create();
        // show() must come first, because getButton returns the button only once the dialog has
        // been shown.
        alertDialog.show();
        // 校验失败时保持弹窗，可重新输入
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = editText.getText().toString().trim();
                // An empty code only shows a toast and keeps the dialog open; no request is sent.
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.getInstance().showMsg("请输入验证码");
                    return;
                }
                // Each confirm press creates its own loading dialog, which is dismissed on both
                // outcomes.
                final LoadingDialog loading = new LoadingDialog(activity, "短信验证中");
                loading.show();
                checkCode(server, phone, code, new MessageCallback<String, String>() {
                    @Override
                    public void success(String s) {
                        if (loading.isShowing()) loading.dismiss();
                        alertDialog.dismiss();
                        callback.success(s);
                    }

                    @Override
                    public void fail(String s) {
                        if (loading.isShowing()) loading.dismiss();
                        // On failure the input dialog stays open, so callback.fail can be called
                        // several times before the user succeeds or cancels.
                        callback.fail(s);
                    }
                });
            }
        });
    }

    private void checkCode(String server, String phone, String code, final MessageCallback<String, String> callback) {
        String url = actionUrl(server, Api.CHECK_CODE);
        HashMap<String, String> params = new HashMap<>(2);
        params.put("phone", phone == null ? "" : phone);
        params.put("captchaCode", code);
        // new Handler(callback) binds to the calling thread's looper; when called from the dialog
        // click, the reply is handled on the main thread.
        AppUtils.getInstance().doVolley(url, params, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String result = msg.getData().getString("value");
                LogUtil.e("短信检验返回值：" + result);
                if (msg.what == 1) {
                    try {
                        JSONObject object = new JSONObject(result);
                        if (isSuccess(object)) {
                            callback.success("短信校验成功！");
                        } else {
                            // The server's msg text is preferred; the fixed text is used only when
                            // msg is absent.
                            callback.fail(object.optString("msg", "短信校验失败"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.fail("系统异常，请联系管理员！");
                    }
                } else {
                    // A failure with no body falls back to a generic network message; otherwise
                    // the raw body is passed to the caller.
                    callback.fail(result == null ? "网络异常，请稍后再试！" : result);
                }
                return true;
            }
        }));
    }

    /**
     * 获取PDF信息（含版本号）
     */
    public void getPdfVersion(String server, String sendMsgId, final MessageCallback<PdfInfoBean, String> callback) {
        // This endpoint is the server prefix plus a fixed path, not an action URL.
        String url = server + Api.PDF_VERSION_NEW;
        HashMap<String, String> params = new HashMap<>(1);
        params.put("sendMsgId", sendMsgId == null ? "" : sendMsgId);
        LogUtil.e("获取PDF版本：" + url + "，" + params.toString());
        AppUtils.getInstance().doVolley(url, params, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String result = msg.getData().getString("value");
                LogUtil.e("PDF版本返回：" + result);
                if (msg.what == 1) {
                    try {
                        JSONObject object = new JSONObject(result);
                        JSONObject pdf = object.optJSONObject("object");
                        // Success also requires a nested "object" JSON object, which Gson maps
                        // onto PdfInfoBean; a successful reply without it still fails.
                        if (isSuccess(object) && pdf != null) {
                            callback.success(new Gson().fromJson(pdf.toString(), PdfInfoBean.class));
                        } else {
                            callback.fail(object.optString("msg", "获取文件版本失败"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.fail("获取文件版本失败");
                    }
                } else {
                    callback.fail(result == null ? "网络异常" : result);
                }
                return true;
            }
        }));
    }

    /**
     * 实名认证状态：已认证时返回实名手机号
     */
    public void authStatus(String server, String name, String cerNo, final MessageCallback<String, String> callback) {
        String url = actionUrl(server, Api.REAL_NAME);
        HashMap<String, String> params = new HashMap<>(2);
        params.put("name", name == null ? "" : name);
        params.put("paperNumber", cerNo == null ? "" : cerNo);
        AppUtils.getInstance().doVolley(url, params, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String result = msg.getData().getString("value");
                LogUtil.e("实名状态：" + result);
                if (msg.what == 1) {
                    try {
                        JSONObject object = new JSONObject(result);
                        if (isSuccess(object)) {
                            // certification 是嵌套的 JSON 字符串
                            JSONObject certification = new JSONObject(object.optString("certification"));
                            // If certification is missing, optString yields an empty string, the
                            // JSONObject constructor throws, and the catch reports the data-error
                            // text.
                            String phone = certification.optString("phone");
                            // The phone is returned only when BaseUtil.isPhone accepts it, so an
                            // empty or malformed number fails with the same data-error text.
                            if (BaseUtil.getInstance().isPhone(phone)) {
                                callback.success(phone);
                            } else {
                                callback.fail("数据异常");
                            }
                        } else {
                            // A reply that is not successful is reported as having no real-name
                            // record, whatever its msg says.
                            callback.fail("无实名认证信息");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.fail("数据异常");
                    }
                } else {
                    callback.fail(result == null ? "网络异常" : result);
                }
                return true;
            }
        }));
    }

    /**
     * 提交签名后的PDF
     */
    public void submitPdf(Activity activity, String server, String path, String sendMsgId, String pdfVersion, String signType, final MessageCallback<String, String> callback) {
        // A null path becomes File(""), which is not a file, so a missing or null path fails
        // before any upload.
        File file = new File(path == null ? "" : path);
        if (!file.isFile()) {
            callback.fail("签名文件不存在");
            return;
        }
        String url = server + Api.PDF_XINAN_SAVE;
        HashMap<String, String> params = new HashMap<>(3);
        params.put("sendMsgId", sendMsgId == null ? "" : sendMsgId);
        params.put("pdfVersion", pdfVersion == null ? "" : pdfVersion);
        params.put("signType", signType == null ? "" : signType);
        List<File> files = new ArrayList<>(1);
        files.add(file);
        LogUtil.e("提交签名文件：" + url + "，" + params.toString());
        // The single file is uploaded under the form field name "uploadfile" together with the
        // three string parameters.
        AppUtils.getInstance().upLoadFile(activity, url, files, params, "uploadfile", new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String result = msg.getData().getString("value");
                switch (msg.what) {
                    case 1:
                        LogUtil.e("提交签名文件返回：" + result);
                        try {
                            JSONObject object = new JSONObject(result);
                            if (isSuccess(object)) {
                                callback.success(object.optString("msg", "签名文件同步成功"));
                            } else {
                                callback.fail(object.optString("msg", "签名文件同步失败"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.fail("数据异常");
                        }
                        break;
                    case 2:
                        // Message what 2 neither succeeds nor fails the call; no callback runs for
                        // it.
                        break;
                    default:
                        // Any other code fails with the body text, or with a fixed sync-failure
                        // message when there is none.
                        callback.fail(result == null ? "签名文件同步失败" : result);
                        break;
                }
                return true;
            }
        }));
    }
}
