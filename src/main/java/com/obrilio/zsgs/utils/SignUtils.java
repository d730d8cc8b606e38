/*
 * Wraps the server calls of the signing flow: fetching the signer's phone, checking real-name
 * certification and signing order, reading a business's sign mode and signature position,
 * downloading the PDF to be signed, and fetching a signature image. Every call is asynchronous and
 * reports to a MessageCallback. Most calls open a loading dialog first and close it on both the
 * error path and the response path before reporting. Dialogs and toasts use the Context stored by
 * the latest getInstance call, so callers must obtain the instance with a live Context before
 * calling any method.
 */
package com.obrilio.zsgs.utils;

import com.fentador.qcdzhapp.utils.AppUtils;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.widget.Toast;

import com.obrilio.zsgs.bean.Api;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUtils {

    @SuppressLint("StaticFieldLeak")
    private static SignUtils sendMsgUtil;
    /**
     * Shared by every method for dialogs and toasts. It is replaced on each getInstance call, so
     * it always refers to the most recent caller's Context.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context context;

    private SignUtils() {

    }

    /**
     * The instance is created only once, but the context is overwritten on every call, even when
     * the instance already exists.
     */
    public static synchronized SignUtils getInstance(Context context) {
        SignUtils.context = context;
        if (sendMsgUtil == null) {
            sendMsgUtil = new SignUtils();
        }
        return sendMsgUtil;
    }

    /**
     * Posts busiId and cerNo to url plus the phone path. The callback hears success with the phone
     * number, or fail on a network error.
     */
    public void getSignPhone(String url, String busiId, String cerNo, final MessageCallback<String,String> callback) {
        OkHttpUtils
                .post()
                .url(url + "/getLegalPersonPhone")
                .addParams("busiId", busiId)
                .addParams("cerNo", cerNo)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        callback.fail("获取签名人员手机号失败,请稍后重试");
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            // If success is true but phoneNumber is empty, or the body is not
                            // valid JSON, neither callback method is called. A false success only
                            // shows a toast.
                            if (success) {
                                String phone = jsonObject.getString("phoneNumber");
                                if (phone != null && !"".equals(phone)) {
                                    callback.success(phone);
                                }
                            } else {
                                Toast.makeText(context, "签名人员手机号缺失,请进行实名认证然后补全真实的手机号信息", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private static final String SUCCESS_STR = "success";
    private static final String HZTZS_FLAG = "hztzs";

    /**
     * Instance field shared by every createSignPic call, producing the createDate text in
     * year-month-day form.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    /**
     * 获取实名认证状态
     */
    public void realCertifyCheck(String url,String paperNumber, final MessageCallback<String,String> callback) {
        final Dialog dialog = LoadingUtils.createLoadingDialog(context, "正在进行实名认证校验...");
        OkHttpUtils
                .post()
                .url(url + "/qcdzhRealCertifyCheck")
                .addParams("paperNumber", paperNumber)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Closing the dialog before reporting means it never outlives the request
                        // on either path.
                        LoadingUtils.closeDialog(dialog);
                        callback.fail("查询实名认证信息异常请稍后重试!");
                    }

                    @Override
                    public void onResponse(String response) {
                        LoadingUtils.closeDialog(dialog);
                        try {
                            JSONObject json = new JSONObject(response);
                            // getBoolean throws when success is missing or is not a boolean. That
                            // lands in the catch, which reports the same text as a network error.
                            boolean success = json.getBoolean(SUCCESS_STR);
                            if (success) {
                                callback.success("认证成功");
                            } else {
                                callback.fail("认证失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.fail("查询实名认证信息异常请稍后重试!");
                        }
                    }
                });
    }

    public void signOrderCheck(String url,String userId,String busiId, final MessageCallback<String,String> callback) {
        // Reports only pass or fail from the success flag, using the same fixed texts as
        // realCertifyCheck.
        final Dialog dialog = LoadingUtils.createLoadingDialog(context, "正在校验签名人签名顺序请稍后...");
        OkHttpUtils
                .post()
                .url(url + "/getSignInfo")
                .addParams("userId", userId)
                .addParams("busiId", busiId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingUtils.closeDialog(dialog);
                        // On a network error the message is shown as a toast here and is also
                        // passed to fail.
                        Toast.makeText(context,"签名顺序校验异常请稍后重试",Toast.LENGTH_SHORT).show();
                        callback.fail("签名顺序校验异常请稍后重试");
                    }

                    @Override
                    public void onResponse(String response) {
                        LoadingUtils.closeDialog(dialog);
                        try {
                            JSONObject json = new JSONObject(response);
                            boolean success = json.getBoolean(SUCCESS_STR);
                            if (success) {
                                callback.success("认证成功");
                            } else {
                                callback.fail("认证失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.fail("签名顺序校验异常请稍后重试");
                        }
                    }
                });
    }


    /**
     * 获取签名方式
     *
     * @param url    请求url
     * @param busiId 业务id
     */
    public void getBusinessSignModel(String url, String busiId, final MessageCallback<String,String> callback) {
        final Dialog dialog = LoadingUtils.createLoadingDialog(context, "正在获取签名方式...");
        OkHttpUtils
                .post()
                .url(url + "/getBusinessPDFSignInfo")
                .addParams("busiId", busiId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingUtils.closeDialog(dialog);
                        callback.fail("获取失败");
                    }

                    @Override
                    public void onResponse(String response) {
                        LoadingUtils.closeDialog(dialog);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // code and name are read before success is checked, so a reply lacking
                            // either one fails even when success is true. Only code is handed to
                            // the callback.
                            String code = jsonObject.getString("code");
                            jsonObject.getString("name");
                            if (jsonObject.getBoolean(SUCCESS_STR)) {
                                callback.success(code);
                            } else {
                                callback.fail("获取失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.fail("获取失败");
                        }
                    }
                });
    }

    /**
     * 下载pdf
     *
     * @param destFileDir 本地保存地址
     * @param url         请求地址
     * @param busiId      业务id
     * @param busiType    业务类型
     * @param callback    回调
     */
    public void downLoadPdf(String destFileDir, String url, String busiId,String token, String busiType, final MessageCallback<File,String> callback) {
        // busiType picks both the loading text and the form fields. "hztzs" adds the flag and the
        // token; any other value sends only busiId, and token is not sent.
        String loadingHit;
        if (HZTZS_FLAG.equals(busiType)) {
            loadingHit = "正在下载核准通知书请稍后...";
        } else {
            loadingHit = "正在下载电子申请材料请稍后...";
        }
        final Dialog dialog = LoadingUtils.createLoadingDialog(context, loadingHit);
        File destFile = new File(destFileDir);
        if (!destFile.exists()) {
            // mkdirs can return false when another thread created the directory first, so exists
            // is checked again before giving up.
            if (!destFile.mkdirs() && !destFile.exists()) {
                LoadingUtils.closeDialog(dialog);
                callback.fail("创建下载目录失败");
                return;
            }
        }
        // Adds a timestamp so that repeat downloads for one business do not overwrite each other.
        // For example, busiId A1 at 123 ms gives A1_123.pdf.
        String destFileName = busiId + "_" + System.currentTimeMillis()+ ".pdf";
        PostFormBuilder postFormBuilder = OkHttpUtils
                .post()
                .url(url);
        if (HZTZS_FLAG.equals(busiType)) {
            postFormBuilder.addParams("busiId", busiId).addParams(HZTZS_FLAG,HZTZS_FLAG).addParams("token",token);
        } else {
            postFormBuilder.addParams("busiId", busiId);
        }
        // FileCallBack writes the response body into destFileDir under destFileName and hands the
        // saved File to onResponse.
        postFormBuilder.build().execute(new FileCallBack(destFileDir, destFileName) {
            @Override
            public void onError(Call call, Exception e) {
                LoadingUtils.closeDialog(dialog);
                Toast.makeText(context, "下载核准通知书失败，请稍后重试", Toast.LENGTH_LONG).show();
                callback.fail("下载失败，请稍后重试");
            }

            @Override
            public void inProgress(float progress, long total) {

            }

            @Override
            public void onResponse(File file) {
                LoadingUtils.closeDialog(dialog);
                callback.success(file);
            }
        });
    }

    /**
     * 获取全办事签名位置
     *
     * @param url       请求地址
     * @param signModel 签名模式
     * @param busiId    业务id
     * @param busiType  业务类型
     * @param cerNo     证件号码
     * @param busType   业务类型
     * @param callback  回调
     */
    public void getSignPosition(String url, String signModel, String busiId, String busiType, String cerNo, String busType, final MessageCallback<String,String> callback) {
        final Dialog dialog = LoadingUtils.createLoadingDialog(context, "正在获取签名位置...");
        // url is reassigned here, so the logged url already includes the path.
        url = url + "/getSignPosition";
        LogUtil.e("url:" + url);
        LogUtil.e("busiId:" + busiId);
        LogUtil.e("busiType:" + busiType);
        LogUtil.e("cerNo:" + cerNo);
        LogUtil.e("signModel:" + signModel);
        PostFormBuilder postFormBuilder = OkHttpUtils
                .post()
                .url(url);
        // The hztzs flag is chosen by busType, while the separate busiType value is always sent as
        // a field. The two branches differ only in that one extra field.
        if (HZTZS_FLAG.equals(busType)) {
            postFormBuilder.addParams("busiId", busiId)
                    .addParams("busiType", busiType)
                    .addParams("cerNo", cerNo)
                    .addParams("signModel", signModel)
                    .addParams("hztzs","hztzs");
        } else {
            postFormBuilder.addParams("busiId", busiId)
                    .addParams("busiType", busiType)
                    .addParams("cerNo", cerNo)
                    .addParams("signModel", signModel);
        }
        postFormBuilder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                LoadingUtils.closeDialog(dialog);
                e.printStackTrace();
                callback.fail("获取签名位置失败");
            }

            @Override
            public void onResponse(String response) {
                LoadingUtils.closeDialog(dialog);
                try {
                    LogUtil.e("请求签名位置：" + response);
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean(SUCCESS_STR)) {
                        // the position fields must all be present before the response is accepted
                        jsonObject.getString("x0");
                        jsonObject.getString("y0");
                        jsonObject.getString("x1");
                        jsonObject.getString("y1");
                        jsonObject.getInt("pagenum");
                        // The whole raw response goes to the callback, so callers parse the
                        // coordinates and the page number themselves.
                        callback.success(response);
                    } else {
                        callback.fail("获取签名位置失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.fail("获取签名位置失败");
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    public void createSignPic(String signUrl, final String filePath, String busiId, String cerNo, final MessageCallback<String,String> callback) {
        // filePath names a directory, which is created if needed; the image is written inside it.
        final File file = new File(filePath);
        if (!file.exists()) {
            if (!file.mkdirs() && !file.exists()) {
                callback.fail("生成图片失败");
                return;
            }
        }
        // Named from the current time in milliseconds; for example, 123 gives 123.png.
        final String fileName = System.currentTimeMillis() + ".png";
        String requestUrl = signUrl + Api.GET_SIGN_PIC;
        HashMap<String, String> params = new HashMap<>(2);
        params.put("userName",cerNo);
        // userName carries the certificate number, and createDate carries the current date
        // formatted by sdf.
        params.put("createDate",sdf.format(new Date()));
        LogUtil.e("签名图片获取地址" + requestUrl + "，参数：" + params.toString());
        // The no-argument Handler constructor binds to the calling thread's looper, so this method
        // must run on a thread that has a looper.
        AppUtils.getInstance().doVolley(requestUrl, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                byte[] data;
                switch (msg.what) {
                    case 1:
                        // A what of 1 carries the image as Base64 text under value, which is
                        // decoded here into bytes.
                        String base64Pic = msg.getData().getString("value");
                        data = Base64.decode(base64Pic
                                .getBytes(Charset.forName("utf-8")), Base64.DEFAULT);
                        for (int i = 0; i < data.length; ++i) {
                            if (data[i] < 0) {
                                data[i] += 256;
                            }
                        }
                        File pic = new File(filePath + "/" + fileName);
                        OutputStream os = null;
                        try {
                            os = new FileOutputStream(pic);
                            os.write(data);
                            os.flush();
                            os.close();
                            // Only the file name is passed to success, so callers rebuild the full
                            // path by joining it to filePath with a slash.
                            callback.success(fileName);
                            LogUtil.e("生成签名图片成功：" + filePath + "/" + fileName);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.fail("生成图片失败");
                        } finally {
                            // The close in finally covers a failed write. After a normal close, a
                            // second close on FileOutputStream has no further effect.
                            if (os != null) {
                                try {
                                    os.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;

                    // Any what other than 1 reports failure without reading the message data.
                    default:
                        callback.fail("生成图片失败");
                        break;
                }
            }
        });
    }

}
