/*
 * Drives the QR-code-triggered certificate flows on the device: applying for a cloud certificate,
 * signing a scanned business with ShieldSDK (old-format codes), ClientSDKBase (new-format codes)
 * or SignetSDKInstance (BJCA), and starting hand signing. One process-wide instance holds the
 * latest Context and all per-flow state in fields, so each flow's entry method must fill those
 * fields before the callbacks that read them run. Control moves through chains of asynchronous
 * callbacks (config loading, real-name checks, SMS checks, certificate queries, HTTP requests,
 * polling), and a LoadingDialog is shown for each step. Failures and final outcomes mostly go
 * through sendMessageToClient, which shows a toast and returns to MainActivity. applyAndSignFlag
 * and certType let a certificate application that starts in the middle of signing resume the
 * signing afterwards.
 */
package com.fentador.qcdzhapp.old;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.bjca.signet.sdk.SignetSDKInstance;

import com.ccit.www.mobileshieldsdk.ShieldSDK;
import com.ccit.www.mobileshieldsdk.interfaces.ApplyCertSynResultVo;
import com.ccit.www.mobileshieldsdk.interfaces.QueryCertResultVo;
import com.ccit.www.mobileshieldsdk.interfaces.SignatureResultVo;
import com.ccit.www.mobileshieldsdk.okutils.okhttp3.Call;
import com.ccit.www.mobileshieldsdk.okutils.okhttputils.OkHttpUtils;
import com.ccit.www.mobileshieldsdk.okutils.okhttputils.callback.StringCallback;
import com.ccit.www.mobileshieldsdk.sdkresultvo.CertResultVo;
import com.ccit.www.mobileshieldsdk.sdkresultvo.ResultVo;
import com.ccit.www.mobileshieldsdk.sdkresultvo.SignResultVo;
import com.ccit.www.mobileshieldsdk.sdkresultvo.User;
import com.google.gson.Gson;
import com.seldebex.hnxacasdk.ClientSDKBase;
import com.seldebex.hnxacasdk.ClientSDKFactory;
import com.seldebex.hnxacasdk.enums.SoftKeySuppliers;
import com.seldebex.hnxacasdk.interfaces.ClientCertOperateCallback;
import com.seldebex.hnxacasdk.interfaces.ClientCertSignCallback;
import com.fentador.qcdzhapp.R;
import com.obrilio.zsgs.bean.Api;
import com.obrilio.zsgs.bean.BjcaRegistBean;
import com.obrilio.zsgs.bean.Constant;
import com.fentador.qcdzhapp.bean.PersonInfo;
import com.fentador.qcdzhapp.bean.XinAnHashBean;
import com.fentador.qcdzhapp.callback.CheckRealCallBack;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.sign.handsign.HandSignActivity;
import com.fentador.qcdzhapp.config.GsConfig;
import com.fentador.qcdzhapp.enums.CertResult;
import com.fentador.qcdzhapp.enums.CertType;
import com.fentador.qcdzhapp.main.view.MainActivity;
import com.fentador.qcdzhapp.pdfsign.view.HandWriteActivity;
import com.fentador.qcdzhapp.sign.util.ApplyCertUtil;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.obrilio.zsgs.utils.CommonUtil;
import com.obrilio.zsgs.utils.LogUtil;
import com.obrilio.zsgs.utils.SystemUtil;
import com.obrilio.zsgs.utils.ToastUtil;
import com.fentador.qcdzhapp.utils.XinAnUtil;
import com.obrilio.zsgs.web.view.UpLoadWebView;
import com.fentador.qcdzhapp.weigt.LoadingDialog;
import com.obrilio.zsgs.weigt.NotifyDialog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one instance exists, and every flow reuses its fields, so starting a second flow before the
 * first has finished overwrites the first flow's data.
 */
public class QrCodeUtil {
    private static final String TAG = "QrCodeUtil";
    /**
     * The shared instance, created on the first getInstance call; release() does not clear it.
     */
    private static QrCodeUtil qrCodeUtil;
    /**
     * Data parsed from a scanned code: userName and cerNo identify the person on the code, busiId
     * and id identify the new-format signing job, and hash is the old-format data to sign. message
     * keeps the last polling message, which the timeout toast shows.
     */
    private String userName, cerNo, busiId, id, hash, message;
    /**
     * Hand-signing parameters from the QR code, copied as they are into the HandSignActivity
     * intent.
     */
    private String pdfFlag, pdfCode, hztzs, pdfVersion;
    /**
     * Polling counter shared by pollHash and queryBJCA. Each run adds one, and the run after the
     * tenth gives up, so both loops reset it to zero when they succeed or time out.
     */
    private int count = 0, maxCounts = 10;
    /**
     * xinAnCallback is the certificate-sync URL used by applyCallback; xinAnCodeApplycett sets it,
     * or applyCallback builds it from areaCode. When uId is set, applyCallback also saves
     * real-name info. areaCode is the region of the current flow and picks the server URLs.
     */
    private String xinAnCallback, uId, areaCode;
    /**
     * Static, so it holds whichever Context was passed to the latest getInstance call. Many paths
     * cast it to Activity, and noBjcaCert casts it to UpLoadWebView, so it must be such an
     * activity while those flows run.
     */
    private static Context context;
    /**
     * data and msspId are the BJCA payload and the chosen BJCA user key, kept between signBJCA and
     * submitBJCA. phone is the signer's phone from the signer lookup, reused when the flow
     * redirects to real-name verification.
     */
    private String data, msspId, phone;
    /**
     * BJCA users on the device, keyed by msspId with the user name as value, as returned by
     * getUserList. It stays null until signBJCA loads it.
     */
    private HashMap<String, String> userList = null;
    //电子签名所需参数
    private String certCN, businessNo, serial;
    /**
     * The ShieldSDK handle obtained in signOld and reused by startSign, so startSign only works
     * after signOld has set it.
     */
    private ShieldSDK shieldSDK;
    //信安签名SDK
    private ClientSDKBase sdkInstance;

    /**
     * Loading dialog of the step in progress. Each step replaces it, so closeDialog only dismisses
     * the latest one.
     */
    public LoadingDialog dialog;
    /**
     * Handler that runs the delayed polling steps; release() clears its pending callbacks to stop
     * a running poll.
     */
    private Handler mHandler;
    /**
     * When true, a successful certificate application goes on to sign contentInfo instead of only
     * reporting success. signNew and apply set it; applyCallback, xinAnSignNewImpl and signBJCA
     * clear it.
     */
    public boolean applyAndSignFlag;
    /**
     * Which authority apply() uses once real-name verification has finished. It is set just before
     * verification starts in the no-certificate paths.
     */
    private CertType certType;
    /**
     * The raw scanned content, kept so that signing can restart from it after a certificate has
     * been applied for.
     */
    private String contentInfo;
    /**
     * Key/value form of contentInfo from the last qrCodeForCASign call.
     */
    private HashMap<String, String> map;
    /**
     * signName and signId are the person who actually signs. They are copied from userName and
     * cerNo when the code allows direct signing; otherwise they are looked up on the server by
     * cerNo and busiId.
     */
    private String signName;
    private String signId;
    /**
     * Certificate content returned by the XinAn query, uploaded as cert_base64 in submitSignInfo.
     */
    private String cerInfo;


    /**
     * Request code passed to real-name verification started from the CA signing and BJCA flows.
     */
    public static final int SIGN_CER_CODE = 366;
    /**
     * Request code for real-name verification started from the hand-signing flow.
     */
    public static final int HAND_SIGN_CERT = 179;
    //信安手写签名生成图片跳转请求
    public static final int XINAN_HAND_WRITE_REQUEST = 0X01;
    //北京CA手写签名生成图片跳转请求
    public static final int BJCA_HAND_WRITE_REQUEST = 0X02;


    /**
     * Replaces the shared Context on every call, even when the instance already exists. Callers
     * must call it with their current activity before each flow, and again after release(), which
     * sets the context to null.
     */
    public static synchronized QrCodeUtil getInstance(Context context_value) {
        context = context_value;
        if (qrCodeUtil == null) {
            qrCodeUtil = new QrCodeUtil();
        }
        return qrCodeUtil;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private QrCodeUtil() {
        super();
    }

    /**
     * 二维码云证书申请
     */
    public void qrCodeForCAApplyCert(String area, String name, String idCard, String phone) {
        // Stored for applyCallback, which builds the sync and real-name URLs from it.
        areaCode = area;
        String newAreaCode = SystemUtil.getSharedString("areaCode");
        // When the saved "areaCode" matches area, the region's configuration counts as loaded, and
        // the newXinAn flag (default false) picks the new XinAn application or the older ShieldSDK
        // one. Otherwise the configuration is fetched first and the same choice is made in its
        // callback.
        if (TextUtils.equals(newAreaCode, area)) {
            if (SystemUtil.getSharedBoolean("newXinAn", false)) {
                applyXinAnCert(name, idCard, phone);
            } else {//老版信安
                mobileApplyCerOld(name, idCard);
            }

        } else {//还未获取该地区工商服配置信息要先获取
            dialog = new LoadingDialog(context, "配置获取中");
            dialog.show();
            CommonUtil.getInstance().initConfig(area, new MessageCallback<Integer, String>() {
                @Override
                public void success(Integer value) {
                    closeDialog();
                    // Any exception while starting the application is reported as a configuration
                    // data error and sends the user back to MainActivity.
                    try {
                        if (SystemUtil.getSharedBoolean("newXinAn", false)) {
                            applyXinAnCert(name, idCard, phone);
                        } else {
                            mobileApplyCerOld(name, idCard);
                        }

                    } catch (Exception e) {
                        sendMessageToClient("配置项目数据异常");
                    }
                }

                @Override
                public void fail(String message) {
                    sendMessageToClient("获取配置项失败");
                }
            });
        }

    }

    /**
     * Applies through ShieldSDK with card type "01" and a fixed unit name. Result code "0"
     * continues to applyCallback with the ID number; any other code ends the flow with the SDK's
     * description.
     */
    public void mobileApplyCerOld(String name, String idCard) {

        dialog = new LoadingDialog(context, "证书申请中");
        dialog.show();

        User user = new User();
        user.setUserName(name);
        user.setCardType("01");
        user.setCardNum(idCard);
        user.setUnitName("工商系统电子政务");
        ShieldSDK.getInstance(context).applyCert(user, user.getCardNum(), "10005", new ApplyCertSynResultVo() {
            @Override
            public void applyCertSynCallBack(ResultVo result) {
                closeDialog();
                String resultCode = result.getResultCode();
                String resultDesc = result.getResultDesc();
                if ("0".equals(resultCode)) {
                    applyCallback(idCard);
                } else {
                    sendMessageToClient("证书申请失败：" + resultDesc);
                }

            }
        });
    }

    /**
     * Makes sure there is a phone before the PIN form is shown. For a blank phone it asks
     * isCheckReal for the registered one; if that fails it passes an empty phone, which applyLoad
     * then replaces. phone must not be null, because it is trimmed before the check.
     */
    public void applyXinAnCert(final String name, final String idCard, String phone) {

        if (TextUtils.isEmpty(phone.trim())) {
            dialog = new LoadingDialog(context, "实名信息获取中");
            dialog.show();

            CommonUtil.getInstance().isCheckReal(name, idCard, new CheckRealCallBack() {
                @Override
                public void success(String realPhone, long validMillis) {
                    closeDialog();
                    applyLoad(name, idCard, realPhone);
                }

                @Override
                public void fail(String result) {
                    closeDialog();
                    applyLoad(name, idCard, "");
                }
            });

        } else {
            applyLoad(name, idCard, phone);
        }
    }

    /**
     * Shows a PIN form for a new XinAn certificate and applies once the user submits two equal
     * six-character PINs. The dialog is sized to four fifths of the screen width, for example 864
     * px on a 1080 px screen.
     */
    private void applyLoad(final String name, final String idCard, String trans_phone) {
        View view = View.inflate(context, R.layout.item_apply_cer, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog dialog = builder.setView(view).create();
        dialog.show();
        int screenWidth = BaseUtil.getInstance().getScreenWidth(context);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = screenWidth * 4 / 5;
        dialog.getWindow().setAttributes(params);

        TextView tv_name = view.findViewById(R.id.tv_name);
        TextView tv_code = view.findViewById(R.id.tv_cer);
        tv_name.setText(name);
        tv_code.setText(idCard);

        Button btn_submit = view.findViewById(R.id.btn_submit);
        final EditText et_pin1 = view.findViewById(R.id.et_pin1);
        final EditText et_pin2 = view.findViewById(R.id.et_pin2);

        String phone;
        // Any value that fails isPhone, including the empty string from applyXinAnCert, is
        // replaced by "13" followed by the result of getRandomInt(9).
        if (BaseUtil.getInstance().isPhone(trans_phone)) {
            phone = trans_phone;
        } else {
            phone = "13" + BaseUtil.getInstance().getRandomInt(9);

        }

        final String finalPhone = phone;
        btn_submit.setOnClickListener(v -> {

            // The length test accepts either field, but the equality test after it means both must
            // be six long. "123456" and "123456" pass; "12345" and "123456" pass the length test
            // and then fail as a mismatch.
            if (et_pin1.getText().toString().trim().length() == 6 || et_pin2.getText().toString().trim().length() == 6) {
                if (et_pin1.getText().toString().trim().equals(et_pin2.getText().toString().trim())) {

                    // The PIN form is the local dialog. The loading dialog goes into the field
                    // through QrCodeUtil.this, so closeDialog and later steps can find it.
                    dialog.cancel();
                    QrCodeUtil.this.dialog = new LoadingDialog(context, "证书申请中");
                    QrCodeUtil.this.dialog.show();
                    // The second PIN field's value is sent as the PIN. On success the flow
                    // continues in applyCallback, the same as after the old application.
                    XinAnUtil.getInstance().applyCerNoPage(context, name, idCard, finalPhone, et_pin2.getText().toString().trim(), new MessageCallback<String, String>() {

                        @Override
                        public void success(String api) {
                            QrCodeUtil.this.dialog.dismiss();
                            applyCallback(idCard);

                        }

                        @Override
                        public void fail(String message) {
                            QrCodeUtil.this.dialog.dismiss();
                            sendMessageToClient(message);
                        }
                    });


                } else {
                    ToastUtil.getInstance().showMsg("对不起，您两次输入的密码不一致");
                }
            } else {
                ToastUtil.getInstance().showMsg("密码长度只能为6位");
            }

        });
    }

    /**
     * Runs after any successful certificate application. It saves real-name info when uId is set,
     * then either resumes the pending signing or reports success. In both cases it then posts the
     * ID number to the sync URL, whose reply is only logged.
     */
    @SuppressLint("HandlerLeak")
    private void applyCallback(final String idCard) {
        //申请信安证书后保存用户信息
        if (xinAnCallback == null) {
            xinAnCallback = AppUtils.getInstance().getAppserver(areaCode) + Api.APPLY_CER_CALLBACK;
        }
        if (uId != null) {
            String CER_REAL_NAME = AppUtils.getInstance().getUrl(areaCode) + Api.CER_REAL_NAME;
            //保存实名信息
            AppUtils.getInstance().doVolley(CER_REAL_NAME + "?uId=" + uId, null, new Handler());
        }
        // Cleared before re-entering qrCodeForCASign; signNew sets it again for the new attempt.
        if (applyAndSignFlag) {
            applyAndSignFlag = false;
            qrCodeForCASign(contentInfo);

        } else {

            sendMessageToClient("证书申请成功！");

        }

        // The sync request goes out after the signing or success step has already started, and its
        // outcome does not change the flow.
        HashMap<String, String> map = new HashMap<>();
        map.put("paperNumber", idCard);
        map.put("applySign", "1");
        map.put("applyType", "1");
        LogUtil.e("信安证书同步url：" + xinAnCallback + "，参数：" + map.toString());
        AppUtils.getInstance().doVolley(xinAnCallback, map, new Handler() {

            @Override
            public void handleMessage(Message msg) {
                LogUtil.e("证书同步的返回值：" + msg.getData().getString("value"));
            }
        });

    }

    /**
     * 扫码CA身份认证签名
     */
    public void qrCodeForCASign(String contentInfo) {
        // Kept so that applyCallback can restart signing from the same content after a certificate
        // has been applied for.
        this.contentInfo = contentInfo;
        map = AppUtils.getInstance().contentToMap(contentInfo);

        // A busiId key picks the new-format flow. Codes without it are treated as old format,
        // which needs certId, businessNo, hash and serial.
        if (map.get("busiId") != null) { //新版二维码
            signNew(map);
        } else {//老版二维码

            signOld(map);
        }

    }

    /**
     * 扫码CA身份认证签名,新版二维码签名
     */
    private void signNew(HashMap<String, String> map) {
        LogUtil.e(String.format("转化后的map:%s", map.toString()));
        userName = map.get("userName");
        cerNo = map.get("cerNo");

        busiId = map.get("busiId");
        id = map.get("id");
        areaCode = map.get("area");


        // Each missing field ends the flow with its own message; area is not checked.
        if (TextUtils.isEmpty(busiId)) {
            sendMessageToClient("业务编号为空");
            return;
        }

        if (TextUtils.isEmpty(userName)) {
            sendMessageToClient("用户名为空");
            return;
        }

        if (TextUtils.isEmpty(cerNo)) {
            sendMessageToClient("用户证件号为空");
            return;
        }
        // Set before any lookup so that, if no certificate is found and one is applied for,
        // applyCallback comes back to sign this same content.
        applyAndSignFlag = true;
        //验证签名人员
        String signInfoType = map.get("signInfoType") == null ? "1" : map.get("signInfoType").toString();
        if (!TextUtils.equals("0", signInfoType) && !BaseUtil.getInstance().isIdCard(cerNo)) {//签名人不是经办人，或者是不是身份证号
            dialog = new LoadingDialog(context, "签名人员信息获取中");
            dialog.show();
            CommonUtil.getInstance().getRealSignInfo(areaCode, cerNo, busiId, "", new MessageCallback<PersonInfo, String>() {
                @Override
                public void success(PersonInfo personInfo) {
                    closeDialog();
                    signId = personInfo.getCerNo();
                    signName = personInfo.getName();
                    phone = personInfo.getPhone();
                    // The signer's ID and name must both be present. The phone may be empty; it is
                    // only used if verification is started later.
                    if (!TextUtils.isEmpty(signId) && !TextUtils.isEmpty(signName)) {
                        queryXinAn();
                    } else {
                        sendMessageToClient("获取签名人员信息失败");
                    }
                }

                @Override
                public void fail(String message) {
                    sendMessageToClient(message);
                }
            });
        } else {//可以直接登记签名的人
            signId = cerNo;
            signName = userName;
            queryXinAn();
        }

    }


    /**
     * Looks up the signer's XinAn certificate. If one is found and show_cert_date is on, a
     * validity check runs before xinanSign, and an expired certificate leads to a re-apply prompt.
     * If none is found and sign_apply is on (default true), real-name status decides between
     * applying at once and starting verification first.
     */
    private void queryXinAn() {
        dialog = new LoadingDialog(context, "证书查询中");
        dialog.show();
        XinAnUtil.getInstance().queryXinAnCer(context, signName, signId, new MessageCallback<String, String>() {
            @Override
            public void success(final String certInfo) {

                if (SystemUtil.getSharedBoolean("show_cert_date", false)) {
                    AppUtils.getInstance().certIsTerm(GsConfig.AREA, signId, new MessageCallback<String, String>() {
                        @Override
                        public void success(String api) {

                            closeDialog();
                            xinanSign(certInfo);
                        }

                        @Override
                        public void fail(String message) {

                            closeDialog();
                            // Accepting the prompt starts real-name verification with
                            // SIGN_CER_CODE; declining ends the flow.
                            AppUtils.getInstance().showDialog(context, context.getString(R.string.reapply), false, new MessageCallback<String, String>() {
                                @Override
                                public void success(String api) {
                                    CommonUtil.getInstance().startToRealCertifyCheck((Activity) context, signId, signName, phone, areaCode, "", SIGN_CER_CODE);
                                }

                                @Override
                                public void fail(String message) {
                                    sendMessageToClient("签名取消");
                                }
                            });

                        }
                    });

                } else {

                    closeDialog();
                    xinanSign(certInfo);
                }

            }

            @Override
            public void fail(String message) {
                if (!SystemUtil.getSharedBoolean("sign_apply", true)) {
                    sendMessageToClient("本地没有相应证书");
                } else {//签名时自动申请信安证书
                    // Recorded so that apply(), called once verification finishes, applies for a
                    // XinAn certificate.
                    certType = CertType.XINAN_CERT;
                    ApplyCertUtil.getInstance().realUseful(areaCode, signName, signId, new MessageCallback<String, CertResult>() {
                        @Override
                        public void success(String phone) {//实名成功直接申请新信安证书
                            closeDialog();
                            // The application uses the phone from the real-name check.
                            // applyAndSignFlag is still true from signNew, so signing resumes
                            // after the certificate is issued.
                            applyXinAnCert(signName, signId, phone);

                        }

                        @Override
                        public void fail(CertResult result) {//实名认证失败
                            // Kept in the phone field and handed to the verification screen.
                            phone = result.getPhone();
                            closeDialog();

                            CommonUtil.getInstance().startToRealCertifyCheck((Activity) context, signId, signName, phone, areaCode, "", QrCodeUtil.SIGN_CER_CODE);
                        }
                    });

                }
            }
        });
    }

    /**
     * Stores the certificate for the later upload. When xinAn_msg is on, the signer must also pass
     * an SMS code check before signing continues.
     */
    private void xinanSign(String certInfo) {
        cerInfo = certInfo;
        boolean xinAn_msg = SystemUtil.getSharedBoolean("xinAn_msg", false);
        if (xinAn_msg) {//是否需要验证验证码

            CommonUtil.getInstance().checkPhone(context, signName, signId, "", new MessageCallback<String, String>() {
                @Override
                public void success(String api) {
                    xinAnSignNewImpl();
                }

                @Override
                public void fail(String message) {
                    sendMessageToClient(message);
                }
            });

        } else {
            xinAnSignNewImpl();
        }

    }

    /**
     * Gets a signature image. The user draws it in HandWriteActivity, whose result returns to the
     * calling activity under XINAN_HAND_WRITE_REQUEST, or the server generates one for the signer
     * and it goes on to submitSignInfo. The flag is cleared because signing has now started.
     */
    private void xinAnSignNewImpl() {
        applyAndSignFlag = false;
        boolean boolean_handWrite = SystemUtil.getSharedBoolean("handWrite", false);

        if (boolean_handWrite) {//手写生成签名图片
            Intent intent = new Intent(context, HandWriteActivity.class);
            ((Activity) context).startActivityForResult(intent, XINAN_HAND_WRITE_REQUEST);

        } else {
            dialog = new LoadingDialog(context, "签名图片获取中");
            dialog.show();

            String appserver = AppUtils.getInstance().getAppserver(areaCode);
            // The image is saved under Constant.SDPATH, and its file name arrives in success;
            // submitSignInfo reads it back as SDPATH plus "/" plus the name.
            SignUtils.getInstance(context).createSignPic(appserver, Constant.SDPATH, signId, signName, new MessageCallback<String, String>() {
                @Override
                public void success(String api) {
                    closeDialog();
                    String saveName = api;
                    submitSignInfo(saveName);
                    LogUtil.e("获取签名图片成功");
                }

                @Override
                public void fail(String message) {
                    closeDialog();
                    sendMessageToClient(message);
                    LogUtil.e("获取签名图片失败：" + message);

                }
            });
        }

    }

    /**
     * Lookup through ShieldSDK. With an existing certificate, the user is asked to upgrade it by
     * applying for a new XinAn certificate. Without one, the same sign_apply and real-name rules
     * as in queryXinAn apply.
     */
    private void queryXinAnByOld() {
        ShieldSDK.getInstance(context).queryCert(cerNo, "10005", new QueryCertResultVo() {
            @Override
            public void queryCertCallBack(CertResultVo result) {
                closeDialog();
                String resultCode = result.getResultCode();
                if ("0".equals(resultCode)) {
                    new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
                            .setTitle("提示")
                            .setMessage("尊敬的用户，因为证书系统升级，您本地的证书需要同步升级，请核对个人信息后完成升级操作")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override

                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();

                                    applyXinAnCert(userName, cerNo, "");

                                }

                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }

                    }).create().show();

                } else { //没有证书

                    if (!SystemUtil.getSharedBoolean("sign_apply", true)) {
                        sendMessageToClient("本地没有相应证书");
                    } else {

                        certType = CertType.XINAN_CERT;
                        ApplyCertUtil.getInstance().realUseful(areaCode, userName, cerNo, new MessageCallback<String, CertResult>() {
                            @Override
                            public void success(String phone) {//实名成功直接申请新版证书

                                applyXinAnCert(userName, cerNo, phone);
                            }

                            @Override
                            public void fail(CertResult result) {//实名认证失败
                                CommonUtil.getInstance().startToRealCertifyCheck((Activity) context, cerNo, userName, result.getPhone(), areaCode, "", QrCodeUtil.SIGN_CER_CODE);
                            }
                        });
                    }
                }

            }
        });

    }

    /**
     * 按证书类型申请证书
     */
    public void apply(String newPhone, SignetSDKInstance bjsdkInstance) {

        // Resumes once real-name verification returns a phone. It sets applyAndSignFlag so the new
        // certificate signs straight away, then applies with the authority in certType: XinAn uses
        // signName and signId, BJCA uses userName and cerNo. certType must be set first, because a
        // switch on a null enum throws NullPointerException.
        applyAndSignFlag = true;
        switch (certType) {
            case XINAN_CERT:
                applyXinAnCert(signName, signId, newPhone);
                break;
            case BJCA_CERT:
                applyBeiJinCA(areaCode, userName, cerNo, newPhone, bjsdkInstance);
                break;
            default:
                break;
        }

    }


    /**
     * First upload of new-format XinAn signing (type "1"): the signature image as Base64, with id
     * and the certificate. Only the server's exact stored-acknowledgement msg starts polling for
     * the hash to sign. Any other msg, an unparsable body or a failed request ends the flow with a
     * message.
     */
    @SuppressLint("HandlerLeak")
    public void submitSignInfo(String saveName) {
        //获取base64
        HashMap<String, String> params = new HashMap();
        params.put("type", "1");
        // replaceBlank strips every whitespace character, including line breaks, from the encoding
        // before it is sent.
        String pic_base64 = AppUtils.getInstance().imageToBase64(Constant.SDPATH + "/" + saveName);
        pic_base64 = replaceBlank(pic_base64);
        params.put("pic_base64", pic_base64);
        params.put("cert_id", id);
        params.put("cert_base64", cerInfo);
        LogUtil.e("上传的签名信息:" + params.toString());
        dialog = new LoadingDialog(context, "加载中");
        dialog.show();
        // If no signing URL is saved, sendMessageToClient also closes the dialog that was just
        // shown.
        String url = SystemUtil.getSharedString("xinAn_newSign_url");
        if (TextUtils.isEmpty(url)) {
            sendMessageToClient("签名服务器地址为空");
            return;
        }
        AppUtils.getInstance().doVolley(url + "/recCertAndPicOrSign", params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String result = msg.getData().getString("value");
                LogUtil.e("上传签名信息的返回值：" + result);
                // Only what == 1 is handled as a reply; anything else is reported as a network
                // error.
                if (msg.what == 1) {
                    try {
                        JSONObject object = new JSONObject(result);
                        String msg1 = object.optString("msg", "获取上传信息出错");
                        if ("已接收并存储".equals(msg1)) {
                            pollHash(id, busiId);
                        } else {
                            closeDialog();
                            sendMessageToClient(msg1);
                        }
                    } catch (JSONException e) {
                        closeDialog();
                        e.printStackTrace();
                        sendMessageToClient("数据异常");
                    }


                } else {//异常弹窗提示
                    closeDialog();
                    sendMessageToClient("网络异常");
                }
            }
        });


    }


    //轮询
    private void pollHash(final String hashId, final String sign_id) {
        // Asks the server every two seconds for the hash to sign (type "3" with the hash id). An
        // unsuccessful reply or a failed request schedules another call. If the hash never
        // arrives, requests 1 to 10 go out, and run 11 (count 11) gives up with the text in
        // message or the default. A new Handler is created each round, so mHandler always holds
        // the pending run that release() and the timeout clear.
        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @SuppressLint("HandlerLeak")
            @Override
            public void run() {
                //每隔两秒轮询一次,轮询10次都没有数据就判定为超时
                count = count + 1;
                LogUtil.e("count:" + count);
                if (count > maxCounts) {//做超时处理
                    count = 0;
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler = null;
                    closeDialog();
                    // message holds the last server msg, or the timeout text set when the tenth
                    // reply also failed.
                    sendMessageToClient(message == null ? "签名信息提交失败" : message);
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("type", "3");
                    params.put("hash_id", hashId);
                    String url = SystemUtil.getSharedString("xinAn_newSign_url");
                    // An empty URL stops polling, and the counter is reset so the next loop starts
                    // from zero.
                    if (TextUtils.isEmpty(url)) {
                        count = 0;
                        sendMessageToClient("签名服务器地址为空");
                        return;
                    }
                    LogUtil.e("轮询地址：" + url + "/getCertAndPicOrSign");
                    AppUtils.getInstance().doVolley(url + "/getCertAndPicOrSign", params, new Handler() {

                        @Override
                        public void handleMessage(Message msg) {
                            if (msg.what == 1) {//轮询到数据继续请求数据验证是否错误
                                String json = msg.getData().getString("value");
                                LogUtil.e("轮询返回值：" + json);
                                XinAnHashBean xinAnHashBean = new Gson().fromJson(json, XinAnHashBean.class);
                                String result_code = xinAnHashBean.getResult_code();
                                String msg1 = xinAnHashBean.getMsg();
                                // Both the result code and the msg text must match. The
                                // case-insensitive comparison also accepts "0x00000000".
                                if ("0X00000000".equalsIgnoreCase(result_code)
                                        && "已获取hash值".equalsIgnoreCase(msg1)) {
                                    String hten_hash = null;
                                    String hash_id = null;
                                    XinAnHashBean.DataBean data = xinAnHashBean.getData();
                                    hten_hash = data.getHash();
                                    hash_id = data.getHash_id();

                                    closeDialog();
                                    // The handler is dropped and count reset, so the next poll or
                                    // BJCA query starts counting from zero.
                                    mHandler = null;
                                    count = 0;

                                    // The hash id from the reply, the Base64 hash and busiId
                                    // (passed as sign_id) go on to the actual signing.
                                    initSignValue(hash_id, hten_hash, sign_id);
                                } else {//继续轮询
                                    // When count equals maxCounts this is the last reply before
                                    // the timeout, so the timeout text replaces the server's
                                    // message.
                                    if (count == maxCounts) {
                                        message = "签名超时,请稍后再试";

                                    } else {
                                        message = xinAnHashBean.getMsg();

                                    }
                                    pollHash(hashId, sign_id);
                                }
                            } else {//请求失败继续轮询
                                pollHash(hashId, sign_id);
                            }
                        }
                    });
                }

            }
        }, 2000);
    }


    /**
     * Signs the server's hash with the XinAn SDK and uploads the result. The SDK is keyed by the
     * device ID in one-card-one-signature mode when the stored "xinAn_yet" value differs from
     * cerNo, and by cerNo in every other case.
     */
    private void initSignValue(String hash_id, String hash, String sign_id) {

        String _cerNo = SystemUtil.getSharedString("xinAn_yet");//是否同样的卡申请证书

        // True only when a stored value exists and equals cerNo; with one_xinAn on, that case
        // still keys the SDK by cerNo.
        boolean havaCerNo = !TextUtils.isEmpty(_cerNo) && TextUtils.equals(_cerNo, cerNo);
        if (SystemUtil.getSharedBoolean("one_xinAn", false) && !havaCerNo) {//一卡一签
            String deviceId = BaseUtil.getInstance().getDeviceId();
            sdkInstance = ClientSDKFactory.INSTANCE.createClientSDKInstance(context, Constant.XINAN_APPKEY, deviceId, SoftKeySuppliers.ZY);
        } else {//一人一签
            sdkInstance = ClientSDKFactory.INSTANCE.createClientSDKInstance(context, Constant.XINAN_APPKEY, cerNo, SoftKeySuppliers.ZY);
        }
        // The hash arrives Base64-encoded and is decoded into the raw bytes the SDK signs.
        byte[] signByte = Base64.decode(hash, Base64.DEFAULT);
        sdkInstance.signDataWithPageByte(sign_id, signByte, new ClientCertSignCallback() {
            @SuppressLint("HandlerLeak")
            @Override
            public void resultCallback(String certNo, String signData, final String errorCode, String errorMessage, String providerCode, String certChain, String randomValue) {
                // Error code "0" means signed. The SDK is released before the upload, which needs
                // only certChain, sent as sign_base64.
                if ("0".equalsIgnoreCase(errorCode)) { //签名成功

                    sdkInstance.release();
                    closeDialog();

                    dialog = new LoadingDialog(context, "签名上传中");
                    dialog.show();

                    HashMap<String, String> params = new HashMap();
                    // Type "2" marks the signature upload; sign_id carries the hash id from
                    // polling, not busiId.
                    params.put("type", "2");
                    params.put("sign_id", hash_id);
                    params.put("sign_base64", certChain);

                    LogUtil.e("提交签名参数：" + params.toString());
                    String url = SystemUtil.getSharedString("xinAn_newSign_url");
                    if (TextUtils.isEmpty(url)) {
                        sendMessageToClient("签名服务器地址为空");
                        return;
                    }
                    AppUtils.getInstance().doVolley(url + "/recCertAndPicOrSign", params, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // Cancels the uploading dialog stored in the field just above.
                            dialog.cancel();
                            if (msg.what == 1) {
                                String result = msg.getData().getString("value");
                                try {
                                    JSONObject object = new JSONObject(result);
                                    String errorMsg = object.optString("msg", "提交失败");
                                    if ("已接收并存储".equals(errorMsg)) {// “已接收并存储”为成功
                                        sendMessageToClient("签名成功");
                                    } else {
                                        sendMessageToClient(errorMsg);
                                    }

                                } catch (JSONException e) {
                                    sendMessageToClient("数据异常");
                                    e.printStackTrace();
                                }


                            } else {
                                sendMessageToClient("网络异常");
                            }
                        }
                    });

                } else if ("3014".equalsIgnoreCase(errorCode)) {
                    sdkInstance.deleteAllCert(new ClientCertOperateCallback() {
                        @Override
                        public void resultCallback(String errorCode, String errorMessage, String certNo, String carrierCode, String serialNumber) {
                            sdkInstance.release();
                        }
                    });
                    sendMessageToClient(errorMessage);
                } else {
                    sendMessageToClient(errorMessage);

                }


            }
        });
    }


    /**
     * Old-format signing. The four required fields are read from the code, and ShieldSDK must
     * report a certificate for certCN before signing. In the configured region it signs straight
     * away, after an SMS check when xinAn_msg is on; for any other region it loads that region's
     * configuration first. Without a certificate it sends the user to MainActivity to apply.
     */
    private void signOld(HashMap<String, String> map) {
        //初始化证书idcard证书名称，businessNo
        certCN = map.get("certId");
        businessNo = map.get("businessNo");
        hash = map.get("hash");
        serial = map.get("serial");
        areaCode = map.get("area");
        if (certCN == null || TextUtils.isEmpty(certCN)) {
            sendMessageToClient("证件号为空");
            return;
        }
        if (businessNo == null || TextUtils.isEmpty(businessNo)) {
            sendMessageToClient("业务编号为空");
            return;
        }
        if (hash == null || TextUtils.isEmpty(hash)) {
            sendMessageToClient("签名hash为空");
            return;
        }
        if (serial == null || TextUtils.isEmpty(serial)) {
            sendMessageToClient("证书编号为空");
            return;
        }

        //验证云证书是否存在
        shieldSDK = ShieldSDK.getInstance(context);
        shieldSDK.queryCert(certCN, "10005", new QueryCertResultVo() {
            @Override
            public void queryCertCallBack(CertResultVo certResultVo) {

                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                }
                String resultCode = certResultVo.getResultCode();
                LogUtil.e("判断是否有信安证书：" + resultCode);
                if ("0".equals(resultCode)) {//有证书

                    // Comparing areaCode with GsConfig.AREA decides whether this region's
                    // configuration is already loaded.
                    if (TextUtils.equals(areaCode, GsConfig.AREA)) {

                        if (SystemUtil.getSharedBoolean("xinAn_msg", false)) {

                            CommonUtil.getInstance().checkPhone(context, userName, cerNo, "", new MessageCallback<String, String>() {
                                @Override
                                public void success(String api) {
                                    startSign(areaCode);
                                }

                                @Override
                                public void fail(String message) {
                                    sendMessageToClient(message);
                                }
                            });
                        } else {
                            startSign(areaCode);
                        }

                    } else {//还未获取该地区工商服配置信息要先获取
                        dialog = new LoadingDialog(context, "当前地区配置获取中");
                        dialog.show();
                        CommonUtil.getInstance().initConfig(areaCode, new MessageCallback<Integer, String>() {
                            @Override
                            public void success(Integer value) {
                                closeDialog();

                                if (SystemUtil.getSharedBoolean("xinAn_msg", false)) {

                                    CommonUtil.getInstance().checkPhone(context, userName, cerNo, "", new MessageCallback<String, String>() {
                                        @Override
                                        public void success(String api) {
                                            startSign(areaCode);
                                        }

                                        @Override
                                        public void fail(String message) {
                                            sendMessageToClient(message);
                                        }
                                    });
                                } else {
                                    startSign(areaCode);
                                }

                            }

                            @Override
                            public void fail(String message) {
                                sendMessageToClient(message);
                            }
                        });
                    }
                } else {
                    // Opens MainActivity without the clear-top flag that sendMessageToClient uses.
                    ToastUtil.getInstance().showMsg("本地没有找到相应证书，请先进行云证书申请后，再进行签名操作");
                    Intent intent1 = new Intent(context, MainActivity.class);
                    context.startActivity(intent1);
                }
            }

        });


    }

    /**
     * Signs the UTF-8 bytes of hash with ShieldSDK and checks that the signing certificate matches
     * the code. Only then does it post the business number and the signature to the region's sign
     * server.
     */
    private void startSign(String areaCode) {
        String signServer = AppUtils.getInstance().getSignServer(areaCode);
        shieldSDK.signature(hash.getBytes(Charset.forName("utf-8")), certCN, "10005", "20", businessNo, new SignatureResultVo() {
            @SuppressLint("HandlerLeak")
            @Override
            public void signatureCallBack(SignResultVo signResultVo) {
                if ("0".equals(signResultVo.getResultCode())) {
                    String signCert = signResultVo.getSignCert();
                    // signCert is Base64 text; decoding it gives the certificate bytes read by
                    // CertificateFactory.
                    byte[] bytes = signCert.getBytes(Charset.forName("utf-8"));
                    ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decode(bytes, Base64.DEFAULT));
                    X509Certificate cert;
                    String CN = null;
                    String autographserial;
                    try {
                        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                        cert = (X509Certificate) certificateFactory.generateCertificate(bais);
                        String name = cert.getSubjectX500Principal().getName();
                        // getName() returns the subject in RFC 2253 form, so "CN=abc,O=x" splits
                        // into "CN=abc" and "O=x", and CN becomes "abc". If several parts contain
                        // "CN=", the last one wins.
                        String[] split = name.split(",");

                        for (int i1 = 0; i1 < split.length; i1++) {
                            if (split[i1].contains("CN=")) {
                                CN = split[i1].replace("CN=", "");
                            }
                        }
                        BigInteger bigInteger = cert.getSerialNumber();
                        // Only the low 64 bits of the serial are kept, printed as lowercase hex
                        // with "00" in front. For example, serial 6699 (0x1A2B) gives "001a2b",
                        // which must equal serial exactly.
                        autographserial = "00" + Long.toHexString(bigInteger.longValue());

                        LogUtil.e("签名证书序列号:" + autographserial + "，签名服务器地址：" + signServer);
                        // Both checks must pass before the upload; a different CN or serial ends
                        // the flow with the mismatch message.
                        if (certCN.equals(CN) && serial.equals(autographserial)) {

                            dialog = new LoadingDialog(context, "签名中");
                            dialog.show();
                            OkHttpUtils.post().url(signServer + "/signDataService/saveData.do")
                                    .addParams("serialNumber", signResultVo.getBusinessNo())
                                    .addParams("signValue", signResultVo.getSignData())
                                    .build().execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int i) {
                                    e.printStackTrace();

                                    sendMessageToClient("签名上传失败");
                                }

                                @Override
                                public void onResponse(String msg, int i) {
                                    LogUtil.e("云签名返回值：" + msg);
                                    // Any reply text containing "0000" counts as success.
                                    if (msg.contains("0000")) {
                                        sendMessageToClient("签名成功");
                                    } else {
                                        sendMessageToClient("签名上传失败");
                                    }
                                }
                            });

                        } else {
                            sendMessageToClient("签名未成功,有可能是签名人员姓名与证书姓名不一致," +
                                    "或者是您在不同手机上申请了多次电子证书,请使用最新申请的电子证书进行签名");
                        }
                    } catch (CertificateException e) {
                        e.printStackTrace();
                        closeDialog();

                    } finally {

                        // The stream is closed on every path.
                        try {
                            bais.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // A failed signature only shows the SDK's description as a toast, without
                    // returning to MainActivity.
                    Toast.makeText(context, signResultVo.getResultDesc(), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    /**
     * 扫描网签二维码
     */
    public void qrCodeForHandSign(String url) {

        // Hand-signing entry. It reads the code's fields, settles who signs as signNew does, and
        // confirms their real-name status and, when show_cert_date is on, their certificate's
        // validity. It then continues in handSignImpl with the phone returned by the real-name
        // check.
        HashMap<String, String> map = AppUtils.getInstance().contentToMap(url);
        areaCode = map.get("area");
        cerNo = map.get("cerNo");
        userName = map.get("userName");
        busiId = map.get("busiId");
        hztzs = map.get("hztzs");
        pdfFlag = map.get("pdfFlag");
        pdfCode = map.get("pdfCode");
        pdfVersion = map.get("pdfVersion");
        // Same direct-signing rule as in signNew, except that this lookup also passes pdfFlag.
        String signInfoType = map.get("signInfoType") == null ? "1" : map.get("signInfoType").toString();
        dialog = new LoadingDialog(context, "处理中");
        dialog.show();
        if (!TextUtils.equals("0", signInfoType) && !BaseUtil.getInstance().isIdCard(cerNo)) {

            CommonUtil.getInstance().getRealSignInfo(areaCode, cerNo, busiId, pdfFlag, new MessageCallback<PersonInfo, String>() {
                @Override
                public void success(PersonInfo personInfo) {
                    closeDialog();
                    signId = personInfo.getCerNo();
                    signName = personInfo.getName();
                    if (TextUtils.isEmpty(signId) || TextUtils.isEmpty(signName)) {
                        sendMessageToClient("获取签名人员信息失败");
                        return;
                    }

                    CommonUtil.getInstance().isCheckReal(signName, signId, new CheckRealCallBack() {
                        @Override
                        public void success(String phone, long validMillis) {
                            closeDialog();
                            if (SystemUtil.getSharedBoolean("show_cert_date", false)) {

                                AppUtils.getInstance().certIsTerm(GsConfig.AREA, signId, new MessageCallback<String, String>() {
                                    @Override
                                    public void success(String api) {
                                        closeDialog();
                                        handSignImpl(phone);
                                    }

                                    @Override
                                    public void fail(String message) {
                                        closeDialog();
                                        AppUtils.getInstance().showDialog(context, context.getString(R.string.out_cert), false, new MessageCallback<String, String>() {
                                            @Override
                                            public void success(String api) {
                                                CommonUtil.getInstance().startToRealCertifyCheck((Activity) context, signId, signName, "", GsConfig.AREA, "", QrCodeUtil.HAND_SIGN_CERT);

                                            }

                                            // Declining the expiry prompt does nothing, so no
                                            // further step follows and the user stays on the
                                            // screen.
                                            @Override
                                            public void fail(String message) {

                                            }
                                        });
                                    }
                                });

                            } else {
                                closeDialog();
                                handSignImpl(phone);
                            }

                        }

                        @Override
                        public void fail(String message) {
                            closeDialog();
                            // A message containing the network-error text is shown and ends the
                            // flow. Any other failure is taken as a failed real-name check and
                            // starts verification with HAND_SIGN_CERT.
                            if (message.contains("网络异常")) {
                                sendMessageToClient(message);
                            } else {//实名失败

                                CommonUtil.getInstance().startToRealCertifyCheck((Activity) context, signId, signName, "", GsConfig.AREA, "", QrCodeUtil.HAND_SIGN_CERT);

                            }

                        }
                    });


                }

                @Override
                public void fail(String message) {
                    sendMessageToClient(message);
                }
            });
        } else {


            // Direct signers sign under the code's own name and ID.
            signName = userName;
            signId = cerNo;
            CommonUtil.getInstance().isCheckReal(userName, cerNo, new CheckRealCallBack() {
                @Override
                public void success(String phone, long validMillis) {
                    closeDialog();
                    if (SystemUtil.getSharedBoolean("show_cert_date", false)) {

                        AppUtils.getInstance().certIsTerm(GsConfig.AREA, signId, new MessageCallback<String, String>() {
                            @Override
                            public void success(String api) {
                                closeDialog();
                                handSignImpl(phone);
                            }

                            @Override
                            public void fail(String message) {
                                closeDialog();
                                AppUtils.getInstance().showDialog(context, context.getString(R.string.out_cert), false, new MessageCallback<String, String>() {
                                    @Override
                                    public void success(String api) {
                                        CommonUtil.getInstance().startToRealCertifyCheck((Activity) context, signId, signName, "", GsConfig.AREA, "", QrCodeUtil.HAND_SIGN_CERT);
                                    }

                                    @Override
                                    public void fail(String message) {

                                    }
                                });
                            }
                        });

                    } else {
                        closeDialog();
                        handSignImpl(phone);
                    }

                }

                @Override
                public void fail(String message) {
                    closeDialog();
                    if (message.contains("网络异常")) {
                        sendMessageToClient(message);
                    } else {//实名失败
                        CommonUtil.getInstance().startToRealCertifyCheck((Activity) context, signId, signName, "", GsConfig.AREA, "", QrCodeUtil.HAND_SIGN_CERT);

                    }
                }
            });
        }

    }

    /**
     * Sends an SMS code to phone, shows the phone's tail, and asks the user for the code; once the
     * code checks out, it opens HandSignActivity. phone must have at least seven characters or
     * substring(7) throws. For "12345678901" the toast shows "8901".
     */
    public void handSignImpl(String phone) {

        dialog = new LoadingDialog(context, "短信发送中");
        dialog.show();
        CommonUtil.getInstance().sendMessagePhone(phone, new MessageCallback<String, String>() {
            @Override
            public void success(String api) {
                closeDialog();
                String new_Phone = phone;
                ToastUtil.getInstance().showMsg("短信已发送至尾号为：" + new_Phone.substring(7) + "的手机上");
                CommonUtil.getInstance().checkPhoneCode(context, phone, new MessageCallback<String, String>() {
                    @Override
                    public void success(String api) {
                        // Passes the code's cerNo and userName fields, not signId and signName.
                        startToHandSign(cerNo, userName, busiId, hztzs, pdfFlag, pdfCode, pdfVersion);
                    }

                    @Override
                    public void fail(String message) {
                        ToastUtil.getInstance().showMsg(message);
                        // Only the exact cancel message closes the current activity; other
                        // failures only show a toast.
                        if ("取消检验".equals(message)) {
                            ((Activity) context).finish();
                        }
                    }
                });
            }

            @Override
            public void fail(String message) {
                sendMessageToClient(message);
            }
        });


    }


    /**
     * Opens HandSignActivity with the hand-sign fields and the region's app server, marked as
     * coming from a QR code. The result returns to the calling activity under request code 899.
     */
    private void startToHandSign(String cerNo, String userName, String busiId, String hztzs, String pdfFlag, String pdfCode, String pdfVersion) {
        Intent intent = new Intent(context, HandSignActivity.class);
        intent.putExtra("appServer", AppUtils.getInstance().getAppserver(areaCode));
        intent.putExtra("userId", cerNo);
        intent.putExtra("userName", userName);
        intent.putExtra("busiId", busiId);
        intent.putExtra("hztzs", hztzs);
        intent.putExtra("pdfFlag", pdfFlag);
        intent.putExtra("pdfCode", pdfCode);
        intent.putExtra("signFromFlag", "qrCode");
        intent.putExtra("pdfVersion", pdfVersion);
        ((Activity) context).startActivityForResult(intent, 899);
    }


    /**
     * 申请北京CA证书
     *
     * @param areaCode
     * @param name
     * @param cerNo
     * @param phone
     */
    @SuppressLint("HandlerLeak")
    public void applyBeiJinCA(String areaCode, String name, String cerNo, String phone, SignetSDKInstance bjsdkInstance) {
        // Requests a BJCA registration code for the person. Return code "200" registers the SDK
        // with it, "700" or "705" offers to recover the existing certificate, and any other code
        // is looked up in the asset bjca_status_code.json for its message.
        HashMap<String, String> map = new HashMap<>(3);
        map.put("name", name);
        map.put("paperNumber", cerNo);
        map.put("phone", phone);
        String bj_category = AppUtils.getInstance().getUrl(areaCode, "getBeiJinCA");
        dialog = new LoadingDialog(context, "获取注册码");
        dialog.show();
        LogUtil.e("访问地址：" + bj_category);
        LogUtil.e("参数：" + map.toString());
        AppUtils.getInstance().doVolley(bj_category, map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                closeDialog();
                switch (msg.what) {
                    case 1:
                        String string = msg.getData().getString("value");
                        LogUtil.e("获取注册码返回值：" + string);
                        BjcaRegistBean bjBean = new Gson().fromJson(string, BjcaRegistBean.class);
                        String returnCode = bjBean.getReturnCode();
                        // The whole asset is read as JSON text; it is used only when the code is
                        // none of 200, 700 and 705.
                        String State_Code = BaseUtil.getInstance().getAssetResourceStr("bjca_status_code.json");

                        if (TextUtils.equals("200", returnCode)) {

                            String qrCode = bjBean.getUserQRCode();

                            bjsdkInstance.register(context, qrCode);

                        } else if (TextUtils.equals("700", returnCode) || TextUtils.equals("705", returnCode)) {

                            NotifyDialog sureDialog = new NotifyDialog(context, false, "您已经申请过证书，是否马上找回？");
                            sureDialog.show();
                            sureDialog.setLister(new NotifyDialog.OnLister() {
                                @Override
                                public void cancel() {
                                    sendMessageToClient("用户取消找回");
                                }

                                @Override
                                public void affirm() {

                                    findBackBJCA(bjsdkInstance, name, cerNo, phone);

                                }
                            });

                        } else {//其他错误
                            String THE_OTHER_Code = "未定义错误，证书申请失败";
                            try {
                                JSONObject json = new JSONObject(State_Code);
                                // Falls back to the default text when the code is absent from the
                                // asset, and to the data-error text when the asset is not valid
                                // JSON.
                                THE_OTHER_Code = json.optString(returnCode, THE_OTHER_Code);
                            } catch (JSONException e) {
                                THE_OTHER_Code = "数据异常，证书申请失败";
                                e.printStackTrace();
                            }
                            sendMessageToClient(THE_OTHER_Code);

                        }

                        break;
                    // what 2 carries an error text in value, which is shown as it is.
                    case 2:
                        String error = msg.getData().getString("value");
                        sendMessageToClient(error);
                        break;
                    default:
                        sendMessageToClient("网络异常");
                        LogUtil.e("获取注册码失败");
                        break;
                }

            }

        });
    }


    /**
     * 北京CA找回证书
     *
     * @param bjsdkInstance
     */
    @SuppressLint("HandlerLeak")
    private void findBackBJCA(SignetSDKInstance bjsdkInstance, String name, String cerNo, String phone) {
        // Updates the phone on record for name and cerNo on the server. Only when the server
        // answers success true does it ask the SDK to recover the user. A false success only
        // toasts the server's msg and does not leave the screen.
        dialog = new LoadingDialog(context, "加载中");
        dialog.show();
        String url = AppUtils.getInstance().getUrl("xgsjhm_bj");
        HashMap<String, String> parms = new HashMap<>(3);
        parms.put("name", name);
        parms.put("mobile", phone);
        parms.put("paperNumber", cerNo);
        LogUtil.e("请求ur：:" + url);
        LogUtil.e("请求参数：" + parms.toString());
        AppUtils.getInstance().doVolley(url, parms, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String value = msg.getData().getString("value");
                // Cancels the dialog stored in the field above.
                dialog.cancel();
                LogUtil.e("修改手机号的返回值：" + value);
                if (msg.what == 1) {
                    try {
                        JSONObject object = new JSONObject(value);
                        boolean success = object.optBoolean("success", false);
                        if (success) {
                            bjsdkInstance.findBackUser(context, name, cerNo);
                        } else {
                            ToastUtil.getInstance().showMsg(object.optString("msg", "数据异常，请稍后再试"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        sendMessageToClient("数据异常");
                    }

                } else {
                    sendMessageToClient(value == null ? "网络异常" : value);
                }

            }

        });
    }

    /**
     * 关闭Dialog
     */
    private void closeDialog() {
        // Affects only the latest dialog stored in the field; dialogs it replaced earlier are not
        // closed here.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    /**
     * 发送消息给客户端
     */

    private void sendMessageToClient(String msg_values) {
        // Each call ends the current flow: the dialog is closed, a non-null message is shown as a
        // toast, and MainActivity is started with FLAG_ACTIVITY_CLEAR_TOP, which finishes
        // activities above an existing MainActivity in the task.
        closeDialog();
        if (msg_values != null) {
            Toast.makeText(context, msg_values, Toast.LENGTH_SHORT).show();
        }
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);

    }


    private String replaceBlank(String str) {
        String dest = "";
        if (str != null) {
            // "\\s*" also matches empty strings, which replaceAll replaces with nothing, so the
            // net effect is to remove every whitespace character. "a b\nc" becomes "abc", and null
            // gives "".
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }


    /**
     * 释放轮询、上下文和签名SDK
     */
    public void release() {
        // Call when the owning activity goes away. It stops any running poll, drops the Context,
        // releases the XinAn SDK and closes the dialog, and any exception is only printed. The
        // instance remains, so getInstance must be called again before further use.
        try {
            if (mHandler != null) { //关闭轮询
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }

            context = null;
            if (sdkInstance != null) {
                sdkInstance.release();
            }

            closeDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 北京CA签名入口
     *
     * @param userName
     * @param data
     */
    public void signBJCA(String userName, String cerNo, String data, String areaCode, SignetSDKInstance bjSdkInstance) {
        // BJCA signing entry. It loads the SDK's users, stores the payload and the person, and
        // waits in queryBJCA for the list. It then picks the msspId whose name matches userName,
        // ignoring case. A match signs after an optional validity check; a missing list, no match,
        // a failed wait or an accepted re-apply prompt goes to noBjcaCert.
        userList = bjSdkInstance.getUserList(context);

        this.data = data;
        this.areaCode = areaCode;
        this.userName = userName;
        this.cerNo = cerNo;
        // Cleared because this flow signs with an existing certificate.
        this.applyAndSignFlag = false;
        dialog = new LoadingDialog(context, "证书查询中");
        dialog.show();
        queryBJCA(new MessageCallback<String, String>() {
            @Override
            public void success(String api) {
                if (userList != null && userList.size() > 0) {
                    msspId = null;
                    // The first entry whose value equals userName, ignoring case, wins. HashMap
                    // iteration order decides which one when several match.
                    for (Map.Entry<String, String> entry : userList.entrySet()) {
                        LogUtil.e("key：" + entry.getKey() + "，value：" + entry.getValue());

                        if (userName.equalsIgnoreCase(entry.getValue())) {
                            msspId = entry.getKey();
                            break;

                        }
                    }

                    if (msspId == null) {//无证书
                        noBjcaCert();
                    } else if (SystemUtil.getSharedBoolean("show_cert_date", false)) {

                        AppUtils.getInstance().certIsTerm(GsConfig.AREA, cerNo, new MessageCallback<String, String>() {
                            @Override
                            public void success(String api) {
                                closeDialog();
                                bjcaSignImpl(bjSdkInstance, userName, msspId);
                            }

                            @Override
                            public void fail(String message) {
                                closeDialog();
                                AppUtils.getInstance().showDialog(context, context.getString(R.string.reapply), false, new MessageCallback<String, String>() {
                                    @Override
                                    public void success(String api) {
                                        noBjcaCert();
                                    }

                                    @Override
                                    public void fail(String message) {
                                        sendMessageToClient("签名取消");
                                    }
                                });
                            }
                        });

                    } else {
                        closeDialog();
                        bjcaSignImpl(bjSdkInstance, userName, msspId);
                    }

                } else {
                    noBjcaCert();
                }

            }

            @Override
            public void fail(String message) {
                noBjcaCert();
            }
        });


    }

    /**
     * When bj_msg is on, the SMS check must pass before signData; a failed check ends the flow.
     */
    private void bjcaSignImpl(SignetSDKInstance bjSdkInstance, String userName, String msspId) {
        boolean bj_msg = SystemUtil.getSharedBoolean("bj_msg", false);
        if (bj_msg) {//是否需要验证验证码
            CommonUtil.getInstance().checkPhone(context, userName, cerNo, "", new MessageCallback<String, String>() {
                @Override
                public void success(String api) {
                    bjSdkInstance.signData(context, msspId, data);
                }

                @Override
                public void fail(String message) {
                    sendMessageToClient(message);
                }
            });
        } else {
            bjSdkInstance.signData(context, msspId, data);
        }
    }

    /**
     * 无证书处理
     */
    private void noBjcaCert() {
        // With sign_apply off (default on), it ends with the no-certificate message. Otherwise
        // certType is set so apply() can resume, and real-name status decides between applying now
        // and starting verification. The success path casts context to UpLoadWebView to get its
        // BJCA instance, so this flow needs that activity as the current context.
        closeDialog();
        if (!SystemUtil.getSharedBoolean("sign_apply", true)) {
            sendMessageToClient(context.getString(R.string.no_cert));
        } else {//签名时自动申请北京CA证书
            certType = CertType.BJCA_CERT;
            ApplyCertUtil.getInstance().realUseful(areaCode, userName, cerNo, new MessageCallback<String, CertResult>() {
                @Override
                public void success(String phone) {//实名成功直接申请新版证书
                    applyBeiJinCA(areaCode, userName, cerNo, phone, ((UpLoadWebView) context).getBjcaInstance());
                }

                @Override
                public void fail(CertResult result) {//实名认证失败
                    CommonUtil.getInstance().startToRealCertifyCheck((Activity) context, cerNo, userName, result.getPhone(), areaCode, "", QrCodeUtil.SIGN_CER_CODE);
                }
            });
        }
    }

    private void planBJCA(SignetSDKInstance bjSdkInstance, String userName, String areaCode) {

        // The configuration counts as loaded only when a saved "config" value exists and areaCode
        // equals GsConfig.AREA, ignoring case. Otherwise it is fetched before the signature image.
        // areaCode must not be null.
        if (SystemUtil.getSharedString("config") == null || !areaCode.equalsIgnoreCase(GsConfig.AREA)) {//还未获取该地区工商服配置信息要先获取
            CommonUtil.getInstance().initConfig(areaCode, new MessageCallback<Integer, String>() {
                @Override
                public void success(Integer value) {
                    getSignPhoto(bjSdkInstance, userName, areaCode);
                }

                @Override
                public void fail(String message) {
                    sendMessageToClient("获取服务器配置失败");
                }
            });
        } else {
            getSignPhoto(bjSdkInstance, userName, areaCode);
        }


    }


    private void getSignPhoto(SignetSDKInstance bjSdkInstance, String userName, String areaCode) {
        // The handWrite setting chooses between a user-drawn image and a server-generated one.
        boolean boolean_handWrite = SystemUtil.getSharedBoolean("handWrite", false);
        LogUtil.e("是否手写生成签名图片：" + boolean_handWrite);
        if (boolean_handWrite) {//手写生成签名图片
            bJCAHandWriteSign();
        } else {
            bJCAServerCreateSign(bjSdkInstance, userName, areaCode);
        }
    }

    private void bJCAServerCreateSign(final SignetSDKInstance bjSdkInstance, final String userName, final String areaCode) {
        String appserver = AppUtils.getInstance().getAppserver(areaCode);
        // The server image is created with an empty ID and only the user name.
        SignUtils.getInstance(context).createSignPic(appserver, Constant.SDPATH, "", userName, new MessageCallback<String, String>() {
            @Override
            public void success(String photoName) {
                LogUtil.e("bm", "系统生成签名图片：" + photoName);
                submitBJCA(bjSdkInstance, photoName);

            }

            @Override
            public void fail(String message) {
                sendMessageToClient("生成签名图片失败");
            }
        });
    }


    //用签名图片提交北京CA签名
    public void submitBJCA(SignetSDKInstance bjSdkInstance, String saveName) {
        //获取base64
        String pic_base64 = AppUtils.getInstance().imageToBase64(Constant.SDPATH + "/" + saveName);
        // Whitespace is stripped from the encoding before it goes to the SDK.
        pic_base64 = replaceBlank(pic_base64);
        LogUtil.e("签名图片的base64：" + pic_base64);
        LogUtil.e("提交签名：msspId = " + msspId + "，data = " + data);


        // msspId and data come from the fields set by signBJCA, so signBJCA must already have run
        // and found a matching user.
        bjSdkInstance.signDocuInit(context, msspId, data, pic_base64);
    }

    /**
     * 手写签名生成图片
     */
    private void bJCAHandWriteSign() {
        // The drawn image returns to the calling activity under BJCA_HAND_WRITE_REQUEST.
        Intent intent = new Intent(context, HandWriteActivity.class);
        ((Activity) context).startActivityForResult(intent, BJCA_HAND_WRITE_REQUEST);
    }


    //轮询
    private void queryBJCA(final MessageCallback<String, String> callback) {
        // Checks every 500 ms whether userList has been loaded, for up to ten checks; if the list
        // stays null, run 11 reports failure about 5.5 seconds after the start. A non-null list
        // counts as success, even an empty one. It uses the same count and mHandler fields as
        // pollHash.
        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @SuppressLint("HandlerLeak")
            @Override
            public void run() {
                //每隔半秒轮询一次,轮询10次都没有数据就判定为超时
                count = count + 1;
                LogUtil.e("count:" + count);
                if (count > maxCounts) {//做超时处理
                    count = 0;
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler = null;
                    closeDialog();
                    callback.fail("查询失败");
                } else {
                    if (userList == null) {//轮询查询获取数据
                        queryBJCA(callback);

                    } else {
                        callback.success("查询成功");
                        count = 0;
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler = null;

                    }

                }
            }
        }, 500);
    }


    @SuppressLint("HandlerLeak")
    public void xinAnCodeApplycett(final String reqUrl, String cerNo, String uid) {
        // Entry for a scanned XinAn application code. It keeps uid and reqUrl for applyCallback,
        // asks the server for the person's name and phone by ID number, and with both present
        // starts qrCodeForCAApplyCert in the configured region.
        this.uId = uid;
        this.xinAnCallback = reqUrl;
        String url_new = AppUtils.getInstance().getUrl("zqtsqzs");
        HashMap<String, String> params = new HashMap<>(2);
        params.put("url", reqUrl);
        params.put("idNumber", cerNo);
        LogUtil.e("请求地址：" + url_new + "，请求参数：" + params.toString());
        dialog = new LoadingDialog(context, "查询中");
        dialog.show();
        AppUtils.getInstance().doVolley(url_new, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {

                String result = msg.getData().getString("value");
                LogUtil.e("扫信安二维码，获取认证信息返回值：" + result);
                dialog.cancel();
                if (msg.what == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        final boolean success = jsonObject.optBoolean("success", false);
                        if (success) {
                            String name = jsonObject.optString("name");
                            String phone = jsonObject.optString("phone");


                            // optString gives "" for a missing key, so an absent name or phone
                            // ends up in the user-info-missing branch.
                            if (name == null || TextUtils.isEmpty(name) || phone == null || TextUtils.isEmpty(phone)) {
                                sendMessageToClient("用户信息缺失");
                            } else {

                                qrCodeForCAApplyCert(GsConfig.AREA, name, cerNo, phone);

                            }

                        } else {
                            String message = jsonObject.optString("msg", "服务器错误，请稍后再试");
                            sendMessageToClient(message);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        sendMessageToClient("数据异常");
                    }

                } else {//异常弹窗提示
                    // A failed request shows the returned text, or a default network message when
                    // there is none.
                    sendMessageToClient(result == null ? "网络异常，请稍后再试" : result);
                }


            }
        });
    }

}
