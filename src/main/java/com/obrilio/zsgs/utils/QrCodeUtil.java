/*
 * Runs the scan-driven certificate flows of the app: applying for and signing with a XinAn
 * certificate, hand-signing after an SMS check, and applying for, recovering and signing with a
 * BJCA certificate through the Signet SDK. Each flow is a chain of asynchronous callbacks. The
 * steps pass data to each other through the fields of one shared instance (signer id and name,
 * business id, area code, certificate data, certType, applyAndSignFlag) rather than through
 * parameters. A loading dialog held in one field is shown and closed as the chain moves on, and
 * most end states go through sendMessageToClient, which closes it, shows a toast and leaves the
 * screen.
 */
package com.obrilio.zsgs.utils;

import com.fentador.qcdzhapp.utils.ApplyCertUtil;
import com.fentador.qcdzhapp.utils.XinAnUtil;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.fentador.qcdzhapp.utils.AppUtils;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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

import cn.org.bjca.signet.component.core.activity.SignetCoreApi;
import cn.org.bjca.signet.component.core.activity.SignetToolApi;
import cn.org.bjca.signet.component.core.bean.results.GetUserListResult;
import cn.org.bjca.signet.component.core.bean.results.RegisterResult;
import cn.org.bjca.signet.component.core.bean.results.SignDataResult;
import cn.org.bjca.signet.component.core.callback.RegisterCallBack;
import cn.org.bjca.signet.component.core.callback.SignDataCallBack;
import cn.org.bjca.signet.component.core.enums.IdCardType;
import cn.org.bjca.signet.component.core.enums.RegisterType;

import com.google.gson.Gson;
import com.seldebex.hnxacasdk.ClientSDKBase;
import com.seldebex.hnxacasdk.ClientSDKFactory;
import com.seldebex.hnxacasdk.enums.SoftKeySuppliers;
import com.seldebex.hnxacasdk.interfaces.ClientCertSignCallback;
import com.obrilio.zsgs.R;
import com.obrilio.zsgs.bean.Api;
import com.obrilio.zsgs.bean.BjcaRegistBean;
import com.obrilio.zsgs.bean.Constant;
import com.fentador.qcdzhapp.bean.PersonInfo;
import com.obrilio.zsgs.bean.QrCodeSignBean;
import com.fentador.qcdzhapp.bean.SignPersonBean;
import com.fentador.qcdzhapp.bean.XinAnHashBean;
import com.obrilio.zsgs.bjca.BjcaConatnt;
import com.fentador.qcdzhapp.callback.CheckRealCallBack;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.config.GsConfig;
import com.fentador.qcdzhapp.enums.CertResult;
import com.fentador.qcdzhapp.enums.CertType;
import com.fentador.qcdzhapp.main.view.MainActivity;
import com.fentador.qcdzhapp.sign.handsign.HandSignActivity;
import com.fentador.qcdzhapp.pdfsign.view.HandWriteActivity;
import com.fentador.qcdzhapp.weigt.LoadingDialog;
import com.obrilio.zsgs.weigt.NotifyDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码逻辑
 */

public class QrCodeUtil {
    /**
     * Holds the single instance; because every flow keeps its progress in the fields below, the
     * data of one scan is carried from callback to callback through this object.
     */
    private static QrCodeUtil qrCodeUtil;
    private static final String SUCCESS_CODE = "0X00000000"; //信安接口成功码
    /**
     * Compared with the result code of the XinAn SDK signing callback, where it marks success, and
     * with the signed status in checkSignStatus, where it marks a user who has not signed yet.
     */
    private static final String PERSON_CODE = "0";
    private static final String REQUEST_SUCCESS_CODE = "0";
    private static final String PERSON_TYPE = "0";
    private static final String TAG = "QrCodeUtil";
    private static final String FORBID_CODE = "3014";
    private static final String BJCA_APPLY_SUCCESS_CODE = "200"; //北京CA申请成功
    //重复申请
    private static final String BJCA_APPLY_REPEAT1 = "700";
    private static final String BJCA_APPLY_REPEAT2 = "705";
    /**
     * Replaced on every getInstance call, so all dialogs, toasts and activity starts use the
     * context passed last; several steps cast it to Activity, so callers must pass an Activity,
     * and release() sets it to null.
     */
    private static Context context;
    /**
     * Polling round counter for pollHash; it is incremented at the start of each round and reset
     * to 0 when polling ends by success, by running out of rounds or by a missing server URL.
     */
    private int count = 0;  //轮询次数
    /**
     * With 3, pollHash sends at most three hash requests; the fourth scheduled run only reports
     * the last message.
     */
    private int maxCount = 3; //最大轮询次数
    /**
     * Last failure text from a polling round, shown when the rounds run out; if it is null a fixed
     * submit-failed text is shown instead.
     */
    private String message; //轮询的提示消息
    /**
     * Set to the scanned cerNo when signInfoType is "0", otherwise to the id of the signer looked
     * up on the server; certificate query, SMS check, signature picture and SDK certification all
     * read it.
     */
    private String signId; //签名人账号
    private String signName; //签名人名字
    private String name, cerNo, busiId; //申请人名字，申请人证件号，业务编号
    /**
     * Created anew in initSignValue for each signature; released after a successful signature and
     * in release().
     */
    private ClientSDKBase sdkInstance;  // 实例化SDK接口类(新安CA)
    /**
     * Data to be signed in the BJCA flow, set by signBjca and read by bjcaSignData.
     */
    private String data;
    private String pdfFlag, pdfCode, pdfVersion; //预览接口需要的参数
    //hztzs，签名人手机号，企业短信手机号，证件类型
    private String hztzs, phone, basePhone, paper;
    /**
     * Posts the delayed polling rounds; pollHash replaces it each round, and release() removes the
     * callbacks still pending on the current one.
     */
    private Handler mHandler; //轮询
    //签名到交易的参数
    private String contentInfo, msspId, certId, cerInfo; //签名到交易需要提交的内容
    //申请并签名标识
    public boolean applyAndSignFlag;
    //签名后提示消息
    private static final String NET_ERROR_STR = "网络异常";
    private static final String SUCCESS_STR = "success";
    private static final String AUTH_CANCEL_STR = "取消检验";
    private static final String GET_HASH_SUCCESS_STR = "已获取hash值";
    private static final String UPLOAD_SUCCESS_STR = "已接收并存储";
    /**
     * Shared loading dialog; most steps replace it with a new one before a request, and
     * closeDialog or sendMessageToClient closes whichever one is current.
     */
    public LoadingDialog dialog;
    //信安手写签名请求码
    public static final int XINAN_HAND_WRITE_REQUEST = 1;
    //当前使用的证书类型
    private CertType certType;
    private static final String BIR_CODE = "8242";  //扫码签名时，输入错误密码三次，证书锁定
    //签名到交易
    public static final int SIGN_CER_CODE = 0x16E;
    //手写签名
    public static final int HAND_SIGN_CERT = 0xB3;
    /**
     * Key-value form of the last XinAn signing scan, filled by qrCodeForCaSign from the scan
     * content.
     */
    private HashMap<String, String> map; //转化字符串后的map
    private HashMap<String, String> userList = null;
    //安徽新安码相关
    private String areaCode, xinAnCallback; //申请证书需要的参数
    /**
     * Set by xinAnCodeApplycett; when present, applyCallback sends it to the real-name address and
     * then clears it.
     */
    private String uId;

    /**
     * Synchronized so only one instance is ever created; each call also replaces the static
     * context, so the latest caller's context is the one that every later dialog, toast and
     * activity start uses.
     */
    public static synchronized QrCodeUtil getInstance(Context con) {
        context = con;
        if (qrCodeUtil == null) {
            qrCodeUtil = new QrCodeUtil();
        }
        return qrCodeUtil;
    }

    private QrCodeUtil() {
    }

    /**
     * 安徽新安 - 扫码申请证书
     *
     * @param areaCode 地区code
     * @param paper    证件类型
     * @param name     用户名
     * @param phone    手机号
     * @param cer      证件号
     */
    public void qrCodeForCaApplyCert(final String areaCode, final String name, final String cer, String paper, final String phone) {
        // Area and document type go into fields because the later certification and apply steps
        // read them from there, not from parameters.
        this.areaCode = areaCode;
        this.paper = paper;
        // The saved area code tells whether the loaded configuration already belongs to the
        // scanned area; if it does, no configuration request is made and the application starts at
        // once.
        String localArea = SystemUtil.getSharedString("areaCode");
        if (TextUtils.equals(localArea, areaCode)) {
            //本地配置项--和获取到的地区项相同
            applyXinAnCert(areaCode, name, cer, phone);
        } else {
            dialog = new LoadingDialog(context, "配置获取中");
            // The configuration dialog stays up until initConfig answers; the success branch
            // closes it before the application may open its own dialogs.
            dialog.show();
            //本地配置项--和获取到的地区项不同
            CommonUtil.getInstance().initConfig(areaCode, new MessageCallback<Integer, String>() {
                @Override
                public void success(Integer value) {
                    closeDialog();
                    // Any exception thrown while starting the application is turned into a
                    // configuration-data message that ends the flow.
                    try {
                        applyXinAnCert(areaCode, name, cer, phone);
                    } catch (Exception e) {
                        sendMessageToClient("配置项目数据异常");
                    }
                }

                @Override
                public void fail(String value) {
                    // Ends the flow; sendMessageToClient also closes the configuration dialog.
                    sendMessageToClient("获取配置项失败");
                }
            });
        }
    }

    /**
     * 申请新安证书
     *
     * @param areaCode 区域编号
     * @param name     姓名
     * @param cerNo    证件号
     * @param phone    手机号
     */
    public void applyXinAnCert(final String areaCode, final String name, final String cerNo, String phone) {
        // A phone that is blank after trimming triggers a real-name lookup to find one; phone must
        // not be null, because trim is called on it.
        if (TextUtils.isEmpty(phone.trim())) {
            dialog = new LoadingDialog(context, "实名信息获取中");
            dialog.show();
            CommonUtil.getInstance().isCheckReal(areaCode, name, cerNo, new CheckRealCallBack() {
                @Override
                public void success(String phoneNum, long millisInFuture) {
                    closeDialog();
                    // The phone returned by the real-name check becomes the phone of the
                    // application form.
                    applyLoad(name, cerNo, phoneNum);
                }

                @Override
                public void fail(String message) {
                    closeDialog();
                    // On lookup failure the form still opens, with an empty phone that applyLoad
                    // then replaces with a generated number.
                    applyLoad(name, cerNo, "");
                }
            });
        } else {
            applyLoad(name, cerNo, phone);
        }
    }

    private void applyLoad(String name, final String cerNo, String phone) {
        // Builds the password form; the certificate is only requested after the user submits two
        // matching passwords.
        View v = View.inflate(context, R.layout.item_apply_cer, null);
        final AlertDialog cerDialog = new AlertDialog.Builder(context).setView(v).create();
        //这里主要用于控制对话框弹出的位置
        cerDialog.show();
        // The window attributes are changed after show(); the dialog width becomes four fifths of
        // the screen width, e.g. a 1080 px screen gives 864 px.
        int screenWidth = BaseUtil.getInstance().getScreenWidth(context);
        WindowManager.LayoutParams lp = cerDialog.getWindow().getAttributes();
        lp.width = screenWidth * 4 / 5;
        cerDialog.getWindow().setAttributes(lp);
        //是否重新申请 UI界面
        TextView tvCertName = (TextView) v.findViewById(R.id.tv_name);
        TextView tvCertCer = (TextView) v.findViewById(R.id.tv_cer);
        tvCertName.setText(name);
        tvCertCer.setText(cerNo);
        Button btnCertSubmit = (Button) v.findViewById(R.id.btn_submit);
        final EditText etCertPw = (EditText) v.findViewById(R.id.et_pin1);
        final EditText etCertPw2 = (EditText) v.findViewById(R.id.et_pin2);
        final String finalPhone;
        // A phone that fails BaseUtil.isPhone, including the empty string passed after a failed
        // lookup, is replaced by "13" followed by the result of getRandomInt(9), so the
        // application still goes ahead.
        if (BaseUtil.getInstance().isPhone(phone)) {
            //使用登记的手机号码
            finalPhone = phone;
        } else {
            //使用随机手机号码
            finalPhone = "13" + BaseUtil.getInstance().getRandomInt(9);
        }
        btnCertSubmit.setOnClickListener(view -> {
            // Both entries must be exactly 6 characters after trimming; e.g. "12345" in either
            // field shows the length message and nothing is sent.
            boolean flag = etCertPw.getText().toString().trim().length() != 6 || etCertPw2.getText().toString().trim().length() != 6;
            if (flag) {
                ToastUtil.getInstance().showMsg("密码长度只能为6位");
            } else {
                //点击提交
                if (!etCertPw.getText().toString().trim().equals(etCertPw2.getText().toString().trim())) {
                    // Entries of the right length but different text, such as "123456" and
                    // "123457", stop here with the mismatch message.
                    ToastUtil.getInstance().showMsg("对不起，您两次输入的密码不一致");
                } else {
                    // The form is cancelled before the request so only the loading dialog remains
                    // on screen; the trimmed second entry becomes the certificate password.
                    cerDialog.cancel();
                    dialog = new LoadingDialog(context, "证书申请中");
                    dialog.show();
                    //申请证书
                    XinAnUtil.getInstance().applyCerNoPage(context, name, cerNo, finalPhone, etCertPw2.getText().toString().trim(), new MessageCallback<String, String>() {
                        @Override
                        public void success(String value) {
                            dialog.dismiss();
                            // applyType "1" is sent to the sync address; applyCallback then either
                            // resumes the pending signature or reports success.
                            applyCallback(cerNo, "1");
                        }

                        @Override
                        public void fail(String value) {
                            // The failure text from applyCerNoPage is shown unchanged and ends the
                            // flow.
                            dialog.dismiss();
                            //反馈错误信息
                            sendMessageToClient(value);
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs after a XinAn application succeeds. It resolves the sync address, notifies the
     * real-name address when a uId came from a scanned code, resumes the interrupted signature if
     * applyAndSignFlag is set, and then posts the paper number with applySign "1" and the given
     * applyType; the sync reply is only logged.
     */
    @SuppressLint("HandlerLeak")
    private void applyCallback(String cerNo, String applyType) {
        //申请安徽新安证书，回调处理
        if (xinAnCallback == null) {
            // The default address is built from the area's app server when xinAnCallback was not
            // preset by xinAnCodeApplycett.
            xinAnCallback = AppUtils.getInstance().getAppserver(areaCode) + Api.APPLY_CER_CALLBACK;
        }
        if (uId != null) {
            String url = AppUtils.getInstance().getAppserver(areaCode) + Api.CER_REAL_NAME;
            // The uId travels in the query string; the reply goes to a bare Handler and is not
            // read.
            AppUtils.getInstance().doVolley(url + "?uId=" + uId, null, new Handler());
        }
        // When set, the application was started from a signature attempt, so the flag is cleared
        // and the stored scan content is run through qrCodeForCaSign again.
        if (applyAndSignFlag) { //用戶是否申請并簽名的標識
            applyAndSignFlag = false;
            qrCodeForCaSign(contentInfo);
        } else {
            sendMessageToClient("证书申请成功！");
        }
        // The sync request is sent after the next step has already started, so the user-visible
        // flow does not wait for it.
        HashMap<String, String> map = new HashMap<>(3);
        map.put("paperNumber", cerNo);
        map.put("applySign", "1");
        map.put("applyType", applyType);
        LogUtil.e("信安证书同步url：" + xinAnCallback + "，参数：" + map.toString());
        AppUtils.getInstance().doVolley(xinAnCallback, map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String data = msg.getData().getString("value");
                LogUtil.e("证书同步的返回值：" + data);
            }
        });
        // 扫码申请（uId）的回调地址只用于这一次申请
        uId = null;
        xinAnCallback = null;
    }


    /**
     * 扫码一：安徽新安（单点签名）
     *
     * @param content 签名信息
     */
    public void qrCodeForCaSign(String content) {
        // contentInfo is kept so applyCallback can restart this method after a certificate has
        // been issued.
        this.contentInfo = content;
        // The scan content becomes a map; its keys userName, cerNo, busiId, id and area fill the
        // fields read by every later XinAn step.
        map = AppUtils.getInstance().contentToMap(content);
        LogUtil.e(String.format("转化后的map:%s", map.toString()));
        name = map.get("userName");
        cerNo = map.get("cerNo");
        busiId = map.get("busiId");
        certId = map.get("id");
        areaCode = map.get("area");
        // The checks run in this order and the first missing value ends the flow, e.g. content
        // lacking both busiId and userName reports only the empty business number.
        if (TextUtils.isEmpty(busiId)) {
            sendMessageToClient("业务编号为空");
        } else if (TextUtils.isEmpty(name)) {
            sendMessageToClient("用户名为空");
        } else if (TextUtils.isEmpty(cerNo)) {
            sendMessageToClient("用户证件号为空");
        } else {
            //数据正常，开启签名
            applyAndSignFlag = true; //设置申请并签名标识
            // Only "0" means the scanned user signs; an absent value defaults to "1", and any
            // value other than "0" makes getXinAnSignInfo look the signer up.
            String signInfoType = map.get("signInfoType") == null ? "1" : map.get("signInfoType");
            //公司短信展示，手机号获取
            boolean showFrPhone = SystemUtil.getSharedBoolean("fr_company_phone", false);
            // basePhone is fetched again on every scan; on failure it is set to "1", which fails
            // isPhone later, so SMS goes to the signer instead.
            if (showFrPhone) {
                // getXinAnSignInfo runs only after the phone lookup has answered, whether it
                // succeeded or failed.
                CommonUtil.getInstance().getSendMsgPhone(cerNo, busiId, new MessageCallback<String, String>() {
                    @Override
                    public void success(String value) {
                        basePhone = value;
                        getXinAnSignInfo(signInfoType);

                    }

                    @Override
                    public void fail(String value) {
                        basePhone = "1"; //取消
                        getXinAnSignInfo(signInfoType);
                    }
                });
            } else {
                getXinAnSignInfo(signInfoType);
            }
        }
    }

    /**
     * 获取信安签名人信息
     *
     * @param mSignInfoType 签名人信息类型
     */
    private void getXinAnSignInfo(String mSignInfoType) {
        // With "0" the signer is the scanned user; otherwise the signer comes from the server,
        // keyed by area, cerNo and busiId with an empty extra parameter.
        if (TextUtils.equals("0", mSignInfoType)) {
            //签名人信息 自己
            signId = cerNo;
            signName = name;
            //开始查询证书
            queryXinAn();
        } else {
            //签名信息 法人
            dialog = new LoadingDialog(context, "签名人员信息获取中");
            dialog.show();
            CommonUtil.getInstance().getRealSignInfo(areaCode, cerNo, busiId, "", new MessageCallback<PersonInfo, String>() {
                @Override
                public void success(PersonInfo personInfo) {
                    closeDialog();
                    signId = personInfo.getCerNo();
                    signName = personInfo.getName();
                    // The signer's phone is kept for the real-name certification and
                    // certificate-lock recovery paths.
                    phone = personInfo.getPhone();
                    // Both id and name must be non-empty, because the certificate query that
                    // follows is keyed on them.
                    if (!TextUtils.isEmpty(signId) && !TextUtils.isEmpty(signName)) {
                        //进行证书查询
                        queryXinAn();
                    } else {
                        sendMessageToClient("获取签名人员信息失败");
                    }
                }

                @Override
                public void fail(String value) {
                    sendMessageToClient(value);
                }
            });
        }
    }

    /**
     * 查询新安证书
     */
    private void queryXinAn() {
        // The dialog opened here stays up through the optional validity check and is closed in
        // each branch below.
        dialog = new LoadingDialog(context, "证书查询中");
        dialog.show();
        XinAnUtil.getInstance().queryXinAnCer(context, signName, signId, new MessageCallback<String, String>() {
            @Override
            public void success(String cerInfo) {
                // show_cert_date adds a validity check of the signer's certificate before signing;
                // when it is off the found certificate is used directly.
                boolean showCertDate = SystemUtil.getSharedBoolean("show_cert_date", false);
                if (showCertDate) {
                    AppUtils.getInstance().certIsTerm(GsConfig.AREA, signId, new MessageCallback<String, String>() {
                        @Override
                        public void success(String value) {
                            closeDialog();
                            //证书存在
                            xinanSign(cerInfo);
                        }

                        @Override
                        public void fail(String value) {
                            closeDialog();
                            // An expired certificate offers a new application; accepting starts
                            // real-name certification with SIGN_CER_CODE as request code,
                            // declining ends the flow.
                            AppUtils.getInstance().showDialog(context, context.getResources().getString(R.string.reapply), false, new MessageCallback<String, String>() {
                                @Override
                                public void success(String value) {
                                    CommonUtil.getInstance().startToRealCertifyCheck((Activity) context, signId, signName, phone, areaCode, "", SIGN_CER_CODE);
                                }

                                @Override
                                public void fail(String value) {
                                    sendMessageToClient("签名取消");
                                }
                            });
                        }
                    });
                } else {
                    //不校验证书有效期
                    closeDialog();
                    xinanSign(cerInfo);
                }
            }

            @Override
            public void fail(String txCode) {
                // sign_apply defaults to true, so a missing certificate normally leads to an
                // application rather than an error message.
                boolean isApplySign = SystemUtil.getSharedBoolean("sign_apply", true);
                if (!isApplySign) {
                    //不存在证书，且用户要求按照现有证书搞
                    sendMessageToClient("本地没有相应证书");
                } else {
                    //查询用户可用性，并且进行申请证书
                    certType = CertType.XINAN_CERT;
                    // certType is set first so that a later apply() call chooses the XinAn
                    // application; the user check is keyed on the signer name and id.
                    ApplyCertUtil.getInstance().realUseful(areaCode, signName, signId, new MessageCallback<CertResult, CertResult>() {
                        @Override
                        public void success(CertResult result) {
                            closeDialog();
                            // The signer id and name are used as applicant data, together with the
                            // phone carried in the check result.
                            applyXinAnCert(areaCode, signName, signId, result.getPhone());
                        }

                        @Override
                        public void fail(CertResult result) {
                            // When the user check fails, its phone is kept and passed to the
                            // certification screen.
                            phone = result.getPhone();
                            closeDialog();
                            //跳转实名认证
                            CommonUtil.getInstance().startToRealCertifyCheck((Activity) context, signId, signName, phone, areaCode, paper, SIGN_CER_CODE);
                        }
                    });
                }
            }
        });
    }

    /**
     * 新安证书签名
     *
     * @param cerInfo 证书
     */
    private void xinanSign(String cerInfo) {
        // Stored for submitSignInfo, which uploads it as cert_base64.
        this.cerInfo = cerInfo;
        // xinAn_msg turns on SMS verification; with fr_company_phone also on, the code goes to
        // basePhone only when it passes isPhone, otherwise (including the "1" set when its lookup
        // failed) to the signer found by name and id. Every successful check continues in
        // xinAnSignNewImpl and every failed one ends the flow.
        boolean xinAnMsg = SystemUtil.getSharedBoolean("xinAn_msg", false);
        //判断是否使用验证码验证功能
        if (xinAnMsg) {
            //启动验证码功能
            if (SystemUtil.getSharedBoolean("fr_company_phone", false)) {
                //企业规则
                if (BaseUtil.getInstance().isPhone(basePhone)) {
                    //企业规则--短信验证
                    CommonUtil.getInstance().checkPhone(areaCode, context, "", "", basePhone, "sign", "1", "sqs", busiId, new MessageCallback<String, String>() {
                        @Override
                        public void success(String value) {
                            xinAnSignNewImpl();
                        }

                        @Override
                        public void fail(String value) {
                            sendMessageToClient(value);
                        }
                    });

                } else {
                    //使用签名人信息短信验证
                    CommonUtil.getInstance().checkPhone(areaCode, context, signName, signId, "", "sign", "1", "sqs", busiId, new MessageCallback<String, String>() {
                        @Override
                        public void success(String value) {
                            xinAnSignNewImpl();
                        }

                        @Override
                        public void fail(String value) {
                            sendMessageToClient(value);
                        }
                    });

                }
            } else {
                //非企业规则
                CommonUtil.getInstance().checkPhone(areaCode, context, signName, signId, "", "sign", "1", "sqs", busiId, new MessageCallback<String, String>() {
                    @Override
                    public void success(String value) {
                        xinAnSignNewImpl();
                    }

                    @Override
                    public void fail(String value) {
                        sendMessageToClient(value);
                    }
                });
            }
        } else {
            xinAnSignNewImpl();
        }

    }

    /**
     * Continues the XinAn signature once any SMS check has passed. With handWrite on it only opens
     * the handwriting screen for a result under XINAN_HAND_WRITE_REQUEST; otherwise it asks
     * SignUtils to build a signature picture under Constant.SDPATH and passes the returned picture
     * name to submitSignInfo.
     */
    private void xinAnSignNewImpl() {
        //开启签名功能
        applyAndSignFlag = false; //扫码签名完成，恢复
        //手写签名
        boolean handWrite = SystemUtil.getSharedBoolean("handWrite", false);
        if (handWrite) {
            //手写签名
            Intent intent = new Intent(context, HandWriteActivity.class);
            ((Activity) context).startActivityForResult(intent, XINAN_HAND_WRITE_REQUEST);
        } else {
            //获取签名图片
            dialog = new LoadingDialog(context, "签名图片获取中");
            dialog.show(); //显示正在加载消息
            // The signature picture is generated by the app server of the scanned area for the
            // signer id and name.
            String appserver = AppUtils.getInstance().getAppserver(areaCode);
            SignUtils.getInstance(context).createSignPic(appserver, Constant.SDPATH, signId, signName, new MessageCallback<String, String>() {
                @Override
                public void success(String value) {
                    closeDialog();
                    //签名图片创建成功
                    submitSignInfo(value);
                    LogUtil.e("获取签名图片成功");
                }

                @Override
                public void fail(String value) {
                    closeDialog();
                    sendMessageToClient(value);
                    LogUtil.e("获取签名图片失败：" + value);
                }
            });
        }
    }

    /**
     * 按当前证书类型申请证书
     *
     * @param phone 手机号
     */
    public void apply(String phone) {
        // Public re-entry point with a phone number. It sets applyAndSignFlag, which applyCallback
        // reads after a XinAn application, then routes on certType; the XinAn branch uses the
        // signer fields, the BJCA branch uses name and cerNo, which signBjca sets to the same
        // values.
        applyAndSignFlag = true;
        switch (certType) {
            case XINAN_CERT:
                applyXinAnCert(areaCode, signName, signId, phone);
                break;
            case BJCA_CERT:
                applyBjca(areaCode, name, cerNo, paper, phone);
                break;
        }
    }

    /**
     * 提交签名信息
     *
     * @param picName 签名图片名字
     */
    @SuppressLint("HandlerLeak")
    public void submitSignInfo(String picName) {
        // Upload request type "1" carries the picture and the certificate; cert_id comes from the
        // id key of the scan.
        HashMap<String, String> map = new HashMap<>(4);
        map.put("type", "1");
        String path = Constant.SDPATH + "/" + picName;
        // The picture file is read from Constant.SDPATH, Base64-encoded and passed through
        // replaceBlank before sending.
        map.put("pic_base64", replaceBlank(AppUtils.getInstance().imageToBase64(path)));
        map.put("cert_id", certId);
        map.put("cert_base64", cerInfo);
        LogUtil.e("上传的签名信息:" + map.toString());
        dialog = new LoadingDialog(context, "加载中");
        dialog.show();
        // The sign server address comes from shared settings, not from the scan, and is read again
        // at each upload and each polling round.
        String signUrl = SystemUtil.getSharedString("xinAn_newSign_url");
        // With no sign server URL the flow ends with a message and an error record is made.
        if (TextUtils.isEmpty(signUrl)) {
            sendMessageToClient("签名服务器地址为空");
            CommonUtil.getInstance().addSignErrorInfo(busiId, "3", name, cerNo, "扫码签名，签名服务器地址为空");
        } else {
            // The recCertAndPicOrSign endpoint also takes the signed value in xinAnSignSubmit; the
            // type field tells the two uploads apart.
            AppUtils.getInstance().doVolley(signUrl + "/recCertAndPicOrSign", map, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    String str = msg.getData().getString("value");
                    LogUtil.e("上传签名信息的返回值：" + str);
                    // what 1 carries a body; any other value is a network failure that ends the
                    // flow and is recorded through addSignErrorInfo.
                    if (msg.what == 1) {
                        try {
                            JSONObject object = new JSONObject(str);
                            //返回data数据
                            String retMessage = object.optString("msg", "获取上传信息出错");
                            // Only a msg equal to UPLOAD_SUCCESS_STR counts as accepted; then the
                            // loading dialog stays open and pollHash starts asking for the hash,
                            // while any other msg or unparsable JSON is shown and recorded.
                            if (UPLOAD_SUCCESS_STR.equals(retMessage)) {
                                //签名图片上传成功
                                pollHash(certId, busiId);
                            } else {
                                closeDialog();
                                sendMessageToClient(retMessage);
                                CommonUtil.getInstance().addSignErrorInfo(busiId, "3", name, cerNo, "扫码签名，" + retMessage);
                            }
                        } catch (JSONException e) {
                            closeDialog();
                            e.printStackTrace();
                            sendMessageToClient("数据异常");
                            CommonUtil.getInstance().addSignErrorInfo(busiId, "3", name, cerNo, "扫码签名，上传签名图片返回值数据异常");
                        }
                    } else {
                        closeDialog();
                        //提示网络出错
                        sendMessageToClient("网络异常");
                        CommonUtil.getInstance().addSignErrorInfo(busiId, "3", name, cerNo, "扫码签名，上传签名图片网络异常");
                    }
                }
            });
        }

    }

    /**
     * 轮询获取hash值
     *
     * @param id 证书的id
     */
    private void pollHash(String id, String busiId) {
        // Each call makes a new Handler and posts one round 2000 ms later; a round that does not
        // get the hash calls pollHash again, so rounds run about two seconds apart plus the
        // request time.
        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @SuppressLint("HandlerLeak")
            @Override
            public void run() {
                // Worked case with maxCount 3: rounds 1 to 3 send a request; if round 3 fails it
                // sets the timeout text, and the next run sees count 4, resets the counter, clears
                // the handler and reports that text.
                count++;
                LogUtil.e("count:" + count);
                if (count > maxCount) {
                    count = 0;
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler = null;
                    closeDialog();
                    sendMessageToClient(message == null ? "签名信息提交失败" : message);
                } else {
                    // Request type "3" asks for the hash prepared for hash_id, which is the
                    // certificate id sent in the upload.
                    HashMap<String, String> map = new HashMap<>(2);
                    map.put("type", "3");
                    map.put("hash_id", id);
                    String signUrl = SystemUtil.getSharedString("xinAn_newSign_url");
                    // A missing URL stops polling here: the counter is reset and no further round
                    // is posted.
                    if (TextUtils.isEmpty(signUrl)) {
                        count = 0;
                        sendMessageToClient("签名服务器地址为空");
                    } else {
                        LogUtil.e("轮询地址：" + signUrl + "/getCertAndPicOrSign");
                        AppUtils.getInstance().doVolley(signUrl + "/getCertAndPicOrSign", map, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                // A reply other than 1 counts as a failed round and polling
                                // goes on until maxCount ends it.
                                if (msg.what == 1) {
                                    String data = msg.getData().getString("value");
                                    LogUtil.e("轮询返回值：" + data);
                                    // The reply is parsed with Gson; success needs both the result
                                    // code SUCCESS_CODE and the message GET_HASH_SUCCESS_STR, each
                                    // compared ignoring case.
                                    XinAnHashBean hashBean = new Gson().fromJson(data, XinAnHashBean.class);
                                    String code = hashBean.getResultCode();
                                    String retMessage = hashBean.getMsg();
                                    if (SUCCESS_CODE.equalsIgnoreCase(code) && GET_HASH_SUCCESS_STR.equalsIgnoreCase(retMessage)) {
                                        XinAnHashBean.DataBean dataBean = hashBean.getData();
                                        // The hash arrives as Base64 text; initSignValue decodes
                                        // it to bytes before signing.
                                        String hash = dataBean.getHash();
                                        String hashId = dataBean.getHashId();
                                        closeDialog();
                                        // Clearing the handler and the counter here ends polling,
                                        // since no further round is posted.
                                        mHandler = null;
                                        count = 0;
                                        //终于得到了签名值--开始签名
                                        initSignValue(hashId, hash, busiId);
                                    } else {
                                        //未获取到签名值,继续轮询
                                        if (count == maxCount) {
                                            // On the last allowed round the server message is
                                            // replaced by a timeout text, which the following run
                                            // reports.
                                            message = "签名超时,请稍后再试";
                                        } else {
                                            message = hashBean.getMsg();
                                        }
                                        pollHash(id, busiId);
                                    }
                                } else {
                                    // A reply other than 1 keeps the network error text for the
                                    // final report in case the rounds run out.
                                    message = NET_ERROR_STR;
                                    pollHash(id, busiId);
                                }
                            }
                        });
                    }
                }
            }
        }, 2000);
    }

    /**
     * 初始化签名
     *
     * @param hashId     hashId
     * @param signData   签名数据
     * @param signBusiId 业务id
     */
    private void initSignValue(final String hashId, String signData, final String signBusiId) {
        // validSignId is true only when the stored xinAn_yet value is non-empty and equals the
        // scanned cerNo.
        boolean validSignId = false;
        String temp = SystemUtil.getSharedString("xinAn_yet");
        if (!TextUtils.isEmpty(temp)) {
            validSignId = TextUtils.equals(temp, cerNo);
        }
        // Instance key choice: with one_xinAn on and no match, e.g. xinAn_yet empty, the device id
        // is the key; otherwise, including whenever one_xinAn is off, the scanned cerNo is the
        // key.
        boolean oneXinAn = SystemUtil.getSharedBoolean("one_xinAn", false);
        //只使用一个信安证书时，以设备号创建实例
        if (oneXinAn && !validSignId) {
            String deviceId = BaseUtil.getInstance().getDeviceId();
            sdkInstance = ClientSDKFactory.INSTANCE.createClientSDKInstance(context, Constant.XINAN_APPKEY, deviceId, SoftKeySuppliers.ZY);
        } else {
            sdkInstance = ClientSDKFactory.INSTANCE.createClientSDKInstance(context, Constant.XINAN_APPKEY, cerNo, SoftKeySuppliers.ZY);
        }

        // The business id and the decoded hash bytes go to the SDK, which reports through
        // resultCallback.
        sdkInstance.signDataWithPageByte(signBusiId, Base64.decode(signData, Base64.DEFAULT), new ClientCertSignCallback() {
            @SuppressLint("HandlerLeak")
            @Override
            public void resultCallback(String reqData, String uId, String resultCode, String errorMsg, String uSign, String signedData, String realData) {
                // Result code "0" is success; the SDK instance is released before the signed data
                // is submitted with the hashId.
                if (PERSON_CODE.equalsIgnoreCase(resultCode)) {
                    sdkInstance.release();
                    //签名成功,提交最新的签名值
                    xinAnSignSubmit(hashId, signedData);
                } else {
                    // The lock is recorded as a sign error, then a dialog either ends the flow
                    // with the lock message or opens real-name certification with SIGN_CER_CODE.
                    if (BIR_CODE.equals(resultCode)) {
                        CommonUtil.getInstance().addSignErrorInfo(signBusiId, "3", name, cerNo, "扫码签名，密码输入错误次数过多，证书被锁定");
                        //输入密码错误次数，过多
                        NotifyDialog dialog = new NotifyDialog(context, false, context.getString(R.string.zombieCertMsg));
                        dialog.setCancelText("取消");
                        dialog.setOkText("重新申请");
                        dialog.show();
                        dialog.setLister(new NotifyDialog.OnLister() {
                            @Override
                            public void cancel() {
                                sendMessageToClient("签名失败：证书被锁定，请24小时后再试！");
                            }

                            @Override
                            public void affirm() {
                                CommonUtil.getInstance().startToRealCertifyCheck((Activity) context, signId, signName, phone, areaCode, paper, SIGN_CER_CODE);
                            }
                        });
                    } else {
                        // Any other code shows the SDK's error text and records it against the
                        // business id.
                        sendMessageToClient(errorMsg);
                        CommonUtil.getInstance().addSignErrorInfo(signBusiId, "3", name, cerNo, "扫码签名，" + errorMsg);
                    }
                }
            }
        });
    }

    /**
     * 提交签名到信安
     */
    @SuppressLint("HandlerLeak")
    private void xinAnSignSubmit(String signId, String base64Data) {
        // The polling dialog is closed before a new upload dialog replaces it.
        closeDialog();
        dialog = new LoadingDialog(context, "签名上传中");
        dialog.show();
        // Type "2" submits the signed value; the signId parameter holds the hashId passed from
        // initSignValue, not the signer field of the same name.
        HashMap<String, String> signMap = new HashMap<>(3);
        signMap.put("type", "2");
        signMap.put("sign_id", signId);
        signMap.put("sign_base64", base64Data);
        LogUtil.e("提交签名参数：" + signMap.toString());
        String signUrl = SystemUtil.getSharedString("xinAn_newSign_url");
        if (TextUtils.isEmpty(signUrl)) {
            sendMessageToClient("签名服务器地址为空");
            CommonUtil.getInstance().addSignErrorInfo(busiId, "3", name, cerNo, "扫码签名，签名服务器地址为空");
        } else {
            AppUtils.getInstance().doVolley(signUrl + "/recCertAndPicOrSign", signMap, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // The upload dialog is cancelled whatever the reply; a msg equal to
                    // UPLOAD_SUCCESS_STR reports success, while any other msg, unparsable JSON or
                    // a network failure is shown and recorded.
                    dialog.cancel();
                    if (msg.what == 1) {
                        String data = msg.getData().getString("value");
                        try {
                            JSONObject object = new JSONObject(data);
                            String retMessage = object.optString("msg", "提交失败");
                            if (UPLOAD_SUCCESS_STR.equals(retMessage)) {
                                //上传成功
                                sendMessageToClient("签名成功");
                            } else {
                                sendMessageToClient(retMessage);
                                CommonUtil.getInstance().addSignErrorInfo(busiId, "3", name, cerNo, "扫码签名，" + retMessage);
                            }
                        } catch (JSONException e) {
                            sendMessageToClient("数据异常");
                            CommonUtil.getInstance().addSignErrorInfo(busiId, "3", name, cerNo, "扫码签名，提交签名信息数据异常");
                            e.printStackTrace();
                        }
                    } else {
                        sendMessageToClient("网络异常");
                        CommonUtil.getInstance().addSignErrorInfo(busiId, "3", name, cerNo, "扫码签名，提交签名信息网络异常");
                    }
                }
            });
        }
    }

    /**
     * 扫码二：手写签名（单点登录）
     */
    public void qrCodeForHandSign(String content) {
        // Uses a local map, unlike qrCodeForCaSign, and stores in fields the keys that
        // startToHandSign reads later.
        HashMap<String, String> map = AppUtils.getInstance().contentToMap(content);
        areaCode = map.get("area");
        cerNo = map.get("cerNo");
        name = map.get("userName");
        busiId = map.get("busiId");
        hztzs = map.get("hztzs");
        pdfFlag = map.get("pdfFlag");
        pdfCode = map.get("pdfCode");
        pdfVersion = map.get("pdfVersion");
        // Same default as the XinAn flow: any value other than "0" looks the signer up on the
        // server.
        String signInfoType = map.get("signInfoType") == null ? "1" : map.get("signInfoType");
        // This dialog stays up until one of the callbacks below closes it.
        dialog = new LoadingDialog(context, "处理中");
        dialog.show();
        if (TextUtils.equals("0", signInfoType)) {
            //签名人信息 自己
            signName = name;
            signId = cerNo;
            // The scanned user's real-name check supplies the phone used for the SMS step.
            CommonUtil.getInstance().isCheckReal(areaCode, name, cerNo, new CheckRealCallBack() {
                @Override
                public void success(String phone, long millisInFuture) {
                    closeDialog();
                    handSign(phone, R.string.out_cert);
                }

                @Override
                public void fail(String message) {
                    closeDialog();
                    // Only a message containing the network error text ends the flow; any other
                    // failure falls back to looking up the signer, here passing pdfFlag as the
                    // extra parameter.
                    if (message.contains("网络异常")) {
                        //网络错误
                        sendMessageToClient(message);
                    } else {
                        //获取签名人信息
                        CommonUtil.getInstance().getRealSignInfo(areaCode, cerNo, busiId,
                                pdfFlag, new MessageCallback<PersonInfo, String>() {

                                    @Override
                                    public void success(PersonInfo value) {
                                        //数据返回成功
                                        closeDialog();
                                        getRealSignPersion(value);
                                    }

                                    @Override
                                    public void fail(String value) {
                                        sendMessageToClient(value);
                                    }
                                });

                    }
                }
            });
        } else {
            //签名信息 法人
            CommonUtil.getInstance().getRealSignInfo(areaCode, cerNo, busiId,
                    pdfFlag, new MessageCallback<PersonInfo, String>() {

                        @Override
                        public void success(PersonInfo value) {
                            //数据返回成功
                            closeDialog();
                            getRealSignPersion(value);
                        }

                        @Override
                        public void fail(String value) {
                            sendMessageToClient(value);
                        }
                    });
        }
    }

    /**
     * Optionally checks the certificate validity, then moves on to the SMS step. certNotWrite is
     * the string resource shown when the check fails; accepting it starts real-name certification
     * with HAND_SIGN_CERT, declining leaves the screen as it is.
     */
    private void handSign(String phone, int certNotWrite) {
        boolean showCertDate = SystemUtil.getSharedBoolean("show_cert_date", false); //是否需要校验证书
        if (showCertDate) {
            AppUtils.getInstance().certIsTerm(GsConfig.AREA, signId, new MessageCallback<String, String>() {
                @Override
                public void success(String value) {
                    closeDialog();
                    handSignImpl(phone);
                }

                @Override
                public void fail(String value) {
                    closeDialog();
                    //手机动态密码+秒签
                    AppUtils.getInstance().showDialog(context, context.getString(certNotWrite), false, new MessageCallback<String, String>() {
                        @Override
                        public void success(String value) {
                            CommonUtil.getInstance().startToRealCertifyCheck((Activity) context, signId, signName, "", GsConfig.AREA, paper, HAND_SIGN_CERT);
                        }

                        @Override
                        public void fail(String value) {
                        }
                    });
                }
            });
        } else {
            closeDialog();
            handSignImpl(phone);
        }
    }

    /**
     * 获取手机签名人的信息
     *
     * @param personInfo 签名人员信息
     */
    private void getRealSignPersion(PersonInfo personInfo) {
        // The looked-up signer replaces the scanned data, including the document type in paper,
        // and is what the real-name check and certification use.
        signId = personInfo.getCerNo();
        signName = personInfo.getName();
        paper = personInfo.getCertType();
        phone = personInfo.getPhone();
        if (!TextUtils.isEmpty(signId) && !TextUtils.isEmpty(signName)) {
            // On success the phone returned by the check goes to handSign; a failure not caused by
            // the network opens real-name certification with HAND_SIGN_CERT in GsConfig.AREA.
            CommonUtil.getInstance().isCheckReal(areaCode, signName, signId, new CheckRealCallBack() {
                @Override
                public void success(String phone, long millisInFuture) {
                    closeDialog();
                    handSign(phone, R.string.out_cert);
                }

                @Override
                public void fail(String message) {
                    closeDialog();
                    if (message.contains("网络异常")) {
                        //网络错误
                        sendMessageToClient(message);
                    } else {
                        CommonUtil.getInstance().startToRealCertifyCheck((Activity) context, signId, signName, phone, GsConfig.AREA, paper, HAND_SIGN_CERT);
                    }
                }
            });
        } else {
            sendMessageToClient("获取签名人员信息失败");
        }

    }

    /**
     * Sends an SMS code to phone, then waits for checkPhoneCode. A correct code opens the
     * hand-sign screen with the scanned cerNo and name; a wrong one only shows the message, and
     * only AUTH_CANCEL_STR also closes the screen.
     */
    public void handSignImpl(String phone) {
        //使用短信校验
        dialog = new LoadingDialog(context, "短信发送中");
        dialog.show();
        CommonUtil.getInstance().sendMessagePhone(areaCode, phone, new MessageCallback<String, String>() {
            @Override
            public void success(String value) {
                closeDialog();
                // For an 11-digit number substring(7) keeps the last four digits, e.g. 13800001234
                // gives 1234.
                ToastUtil.getInstance().showMsg("短信已发送至尾号为：" + phone.substring(7) + "的手机上");
                CommonUtil.getInstance().checkPhoneCode(areaCode, context, phone, new MessageCallback<String, String>() {
                    @Override
                    public void success(String value) {
                        startToHandSign(cerNo, name, busiId, hztzs, pdfFlag, pdfCode, pdfVersion);
                    }

                    @Override
                    public void fail(String value) {
                        //短信验证码校验失败
                        ToastUtil.getInstance().showMsg(value);
                        if (AUTH_CANCEL_STR.equals(value)) {
                            ((Activity) context).finish();
                        }
                    }
                });
            }

            @Override
            public void fail(String value) {
                sendMessageToClient(value);
            }
        });

    }

    /**
     * 发起手写签名请求
     *
     * @param userId     用户id
     * @param userName   用户名
     * @param busiId     业务id
     * @param hztzs      二维码中的hztzs
     * @param pdfFlag    pdf标识
     * @param pdfCode    pdf编码
     * @param pdfVersion pdf版本
     */
    private void startToHandSign(String userId, String userName, String busiId, String hztzs, String pdfFlag, String pdfCode, String pdfVersion) {
        // Request code 899 marks the result of this screen; signFromFlag "qrCode" and the area's
        // app server travel with the PDF fields read from the scan.
        Intent intent = new Intent(context, HandSignActivity.class);
        intent.putExtra("appServer", AppUtils.getInstance().getAppserver(areaCode));
        intent.putExtra("userId", userId);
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
     * 北京CA证书申请
     *
     * @param areaCode 区域编号
     * @param name     姓名
     * @param cerNo    证件号
     * @param paper    证件类型
     * @param phone    手机号
     */
    @SuppressLint("HandlerLeak")
    public void applyBjca(String areaCode, String name, String cerNo, String paper, String phone) {
        // An empty document type defaults to "10", and the field is updated so later certification
        // steps use the same value.
        if (TextUtils.isEmpty(paper)) {
            paper = "10";
        }
        HashMap<String, String> map = new HashMap<>(4);
        map.put("name", name);
        map.put("paperNumber", cerNo);
        map.put("phone", phone);
        map.put("paper", paper);
        this.paper = paper;
        // getBeiJinCA on the area's server returns a registration code for the Signet SDK.
        String url = AppUtils.getInstance().getUrl(areaCode, "getBeiJinCA");
        dialog = new LoadingDialog(context, "获取注册码");
        dialog.show();
        LogUtil.e("访问地址：" + url);
        LogUtil.e("参数：" + map.toString());
        AppUtils.getInstance().doVolley(url, map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                closeDialog();
                // what 1 carries a body, 2 carries a server error text that is shown as is, and
                // any other value is treated as a network failure.
                switch (msg.what) {
                    case 1:
                        //请求成功
                        String data = msg.getData().getString("value");
                        LogUtil.e("获取注册码返回值：" + data);
                        BjcaRegistBean bean = null;
                        // A body Gson cannot parse leaves bean null and ends the flow with a data
                        // error.
                        try {
                            bean = new Gson().fromJson(data, BjcaRegistBean.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (bean == null) {
                            sendMessageToClient("数据异常，获取注册码失败");
                            break;
                        }
                        String returnCode = bean.getReturnCode();  //返回码
                        String json = BaseUtil.getInstance().getAssetResourceStr("bjca_status_code.json");
                        // Return code cases: "200" registers with the returned code, "700" or
                        // "705" offers recovery, and any other code is looked up in the asset
                        // JSON, e.g. one absent there shows the undefined-error text.
                        if (TextUtils.equals(BJCA_APPLY_SUCCESS_CODE, returnCode)) {
                            //请求返回码正确
                            String code = bean.getUserQrCode(); //注册码
                            applyImpl(code);
                        } else if (TextUtils.equals(BJCA_APPLY_REPEAT1, returnCode) ||
                                TextUtils.equals(BJCA_APPLY_REPEAT2, returnCode)) {
                            //展示是否找回界面
                            NotifyDialog applyDialog = new NotifyDialog(context, false, "您已经申请过证书，是否马上找回？");
                            applyDialog.show();
                            applyDialog.setLister(new NotifyDialog.OnLister() {
                                @Override
                                public void cancel() {
                                    sendMessageToClient("用户取消找回");
                                }

                                @Override
                                public void affirm() {
                                    // Recovery uses the applicant name, id and phone passed to
                                    // applyBjca.
                                    findBackBjca(name, cerNo, phone);
                                }
                            });
                        } else {
                            String message;
                            try {
                                JSONObject object = new JSONObject(json);
                                //默认未定义错误
                                message = object.optString(returnCode, "未定义错误，证书申请失败");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                message = "数据异常，证书申请失败";
                            }
                            sendMessageToClient(message);
                        }
                        break;
                    case 2:
                        //请求失败，提示返回的错误信息
                        String errorValue = msg.getData().getString("value");
                        sendMessageToClient(errorValue);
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
     * Registers the Signet SDK with the registration code in COORDINATE mode. On the SDK success
     * code the user is told to refresh the QR code and either button closes the screen; any other
     * result, or a null one, only shows a toast and leaves the screen open.
     */
    private void applyImpl(String code) {
        SignetCoreApi.useCoreFunc(new RegisterCallBack(context, code, RegisterType.COORDINATE) {
            @Override
            public void onRegisterResult(RegisterResult result) {
                if (result == null) {
                    ToastUtil.getInstance().showMsg("bcja注册返回为空");
                } else {
                    String code = result.getErrCode();
                    //证书申请成功
                    if (BjcaConatnt.INSTANCE.getSUCCESS_CODE().equals(code)) {
                        NotifyDialog notifyDialog = new NotifyDialog(context, true, "证书申请成功，请刷新二维码后再进行扫码签名操作");
                        notifyDialog.show();
                        notifyDialog.setLister(new NotifyDialog.OnLister() {
                            @Override
                            public void cancel() {
                                ((Activity) context).finish();
                            }

                            @Override
                            public void affirm() {
                                ((Activity) context).finish();
                            }
                        });
                    } else {
                        //证书申请失败
                        ToastUtil.getInstance().showMsg(result.getErrMsg());
                    }
                }


            }
        });
    }

    /**
     * 北京CA证书找回
     */
    @SuppressLint("HandlerLeak")
    public void findBackBjca(String name, String cerNo, String phone) {
        // Two steps: name, phone and id are first posted to the address under key xgsjhm_bj, and
        // only a reply with success true starts certificate recovery through BjcaUtil with the
        // same phone and IdCardType.SF.
        dialog = new LoadingDialog(context, "加载中");
        dialog.show(); //显示正在查询
        String url = AppUtils.getInstance().getUrl("xgsjhm_bj");
        HashMap<String, String> map2 = new HashMap<>(3);
        map2.put("name", name);
        map2.put("mobile", phone);
        map2.put("paperNumber", cerNo);
        LogUtil.e("请求ur：:" + url);
        LogUtil.e("请求参数：" + map2.toString());
        AppUtils.getInstance().doVolley(url, map2, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String data = msg.getData().getString("value");
                // The dialog is cancelled before the reply is read, so every branch below runs
                // without it.
                dialog.cancel(); //关闭正在修改消息
                LogUtil.e("修改手机号的返回值：" + data);
                if (msg.what == 1) {
                    //1.先修改验证手机号
                    try {
                        JSONObject object = new JSONObject(data);
                        boolean flag = object.optBoolean("success", false);
                        if (flag) {
                            //修改成功
                            //找回证书
                            LogUtil.e("找回参数，name：" + name + "，cerNo：" + cerNo);
                            com.obrilio.zsgs.bjca.BjcaUtil.Companion.getUtil().findbackBjca(context, name, cerNo, IdCardType.SF,
                                    phone, new MessageCallback<String, String>() {
                                        @Override
                                        public void success(String value) {
                                            //找回证书成功
                                            NotifyDialog notifyDialog = new NotifyDialog(context, true, "证书找回成功，请刷新二维码后再进行扫码签名操作");
                                            notifyDialog.show();
                                            notifyDialog.setLister(new NotifyDialog.OnLister() {
                                                @Override
                                                public void cancel() {
                                                    ((Activity) context).finish();
                                                }

                                                @Override
                                                public void affirm() {
                                                    ((Activity) context).finish();
                                                }
                                            });
                                        }

                                        @Override
                                        public void fail(String value) {
                                            // Recovery failure shows a toast only; the screen
                                            // stays open.
                                            ToastUtil.getInstance().showMsg(value);
                                        }
                                    });
                        } else {
                            String retMessage = object.optString("msg", "数据异常，请稍后再试");
                            ToastUtil.getInstance().showMsg(retMessage);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        sendMessageToClient("数据异常");
                    }
                } else {
                    // A reply other than 1 shows its body when present, otherwise the network
                    // text.
                    sendMessageToClient(data == null ? "网络异常" : data);
                }

            }
        });

    }

    /**
     * Cancels the current loading dialog only if one exists and is showing, so any branch may call
     * it, even repeatedly.
     */
    private void closeDialog() {
        if (this.dialog != null) {
            if (this.dialog.isShowing()) {
                this.dialog.cancel();
            }
        }
    }

    /**
     * Final step of most flows: closes the dialog, shows msg when non-empty, then either brings
     * MainActivity forward with FLAG_ACTIVITY_CLEAR_TOP when GsConfig.isApp is true, or finishes
     * the current Activity.
     */
    private void sendMessageToClient(String msg) {
        closeDialog();
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
        if (GsConfig.isApp) {
            Intent intent = new Intent(context, MainActivity.class); //直接进入首页
            //清除首页之上的页面
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent); //启动intent,跳转画面
        } else {
            ((Activity) context).finish();
        }

    }

    /**
     * Delegates to BaseUtil; applied to the Base64 picture before upload.
     */
    private String replaceBlank(String str) {
        return BaseUtil.getInstance().replaceBlank(str);
    }

    //注销操作 sdk内部相关方法
    public void release() {
        // Teardown: removes pending poll rounds, drops the context so getInstance must be called
        // again before the next flow, releases the SDK instance and closes the dialog; any
        // exception is only printed.
        try {
            if (mHandler != null) {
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
     * 北京CA 单点签名（签名到交易）
     *
     * @param busiId 业务id
     * @param data   签名数据
     */
    public void signBjca(String busiId, String name, String signId, String data, String areaCode) {
        // Signing data goes into fields; signId also serves as cerNo and name as both name and
        // signName, because the later BJCA steps read different ones of them.
        this.data = data;
        this.areaCode = areaCode;
        signName = name;
        this.name = name;
        this.signId = signId;
        cerNo = signId;
        this.busiId = busiId;
        // Cleared so a new BJCA signature starts without a pending apply-and-sign state;
        // queryRealUseful sets it again when no certificate is found.
        applyAndSignFlag = false;
        dialog = new LoadingDialog(context, "证书查询中");
        dialog.show();
        //获取本地证书列表
        final GetUserListResult userListResult = SignetToolApi.getUserList(context);
        // The delayed task runs on a pool thread, so it posts its work to the Activity's UI
        // thread.
        ThreadPoolUtil.newScheduledThreadPool().schedule(new Runnable() {
            @Override
            public void run() {
                ((Activity) context).runOnUiThread(() -> {
                    //该方法要在UI线程中调用
                    closeDialog();
                    // Only the SDK success code lets the list be searched; any other code is
                    // handled as no certificate.
                    if (BjcaConatnt.INSTANCE.getSUCCESS_CODE().equals(userListResult.getErrCode())) {
                        //获取证书列表成功
                        final HashMap<String, String> userListMap = userListResult.getUserListMap();
                        if (userListMap.size() > 0) {
                            //遍历查找当前用户对应的证书，找到就先校验然后签名
                            for (Map.Entry<String, String> entry : userListMap.entrySet()) {
                                // Map values are compared with the signer name and the first match
                                // gives its key as msspId, the certificate used for signing; no
                                // match or an empty list leads to queryRealUseful.
                                if (name.equals(entry.getValue())) {
                                    msspId = entry.getKey();
                                    checkBjcaUseful();
                                    return;
                                }
                            }
                            //未找到证书，重新申请
                            queryRealUseful();
                        } else {
                            //未找到证书，重新申请
                            queryRealUseful();
                        }

                    } else {
                        //未找到证书，重新申请
                        queryRealUseful();
                    }
                });
            }
        }, 2, TimeUnit.SECONDS);

    }

    /**
     * Checks the certificate's device binding, then optionally its validity, before signing,
     * reusing the dialog created in signBjca by changing its message. A failed device check offers
     * a new application through real-name certification with request code 29; cancelling leaves
     * the screen open.
     */
    private void checkBjcaUseful() {
        dialog.setMessage("证书验证中");
        dialog.show();
        // The device check is keyed on GsConfig.AREA rather than the scanned area, with msspId as
        // the certificate.
        BjcaUtil.getUtil((Activity) context).checkBjcaDeviceId(GsConfig.AREA, msspId, new MessageCallback<String, Integer>() {
            @Override
            public void success(String value) {
                //设备校验通过
                closeDialog();
                //证书校验
                boolean showCertDate = SystemUtil.getSharedBoolean("show_cert_date", false);
                //需要证书有效期验证
                if (showCertDate) {
                    dialog.setMessage("加载中");
                    dialog.show();
                    // The validity check uses cerNo, which signBjca set to the signer id.
                    AppUtils.getInstance().certIsTerm(GsConfig.AREA, cerNo, new MessageCallback<String, String>() {
                        @Override
                        public void success(String value) {
                            closeDialog();
                            bjcaSignImpl();
                        }

                        @Override
                        public void fail(String value) {
                            closeDialog();
                            //证书已过期，提示重新申请
                            AppUtils.getInstance().showDialog(context, context.getResources().getString(R.string.reapply), false, new MessageCallback<String, String>() {
                                @Override
                                public void success(String value) {
                                    CommonUtil.getInstance().startToRealCertifyCheck((Activity) context, cerNo,
                                            name, phone, GsConfig.AREA, paper, 29);
                                }

                                @Override
                                public void fail(String value) {
                                }
                            });
                        }
                    });
                } else {
                    bjcaSignImpl();
                }
            }

            @Override
            public void fail(Integer value) {
                dialog.dismiss();
                NotifyDialog notifyDialog = new NotifyDialog(context, true, context.getString(R.string.bjca_cert_lost_efficacy));
                notifyDialog.setOkText("马上申请");
                notifyDialog.show();
                notifyDialog.setLister(new NotifyDialog.OnLister() {
                    @Override
                    public void affirm() {
                        //跳转实名认证
                        CommonUtil.getInstance().startToRealCertifyCheck((Activity) context, cerNo,
                                name, phone, GsConfig.AREA, paper, 29);
                    }

                    @Override
                    public void cancel() {
                    }
                });

            }
        });
    }

    /**
     * Decides the SMS check before BJCA signing. With bj_msg and fr_company_phone on, the company
     * phone is fetched and used, and if that lookup fails the signer name and id are used instead;
     * any successful check continues in bjcaSignData and any failed check ends the flow.
     */
    private void bjcaSignImpl() {
        if (SystemUtil.getSharedBoolean("bj_msg", false)) {
            //验证码验证功能--启动--北京CA
            if (SystemUtil.getSharedBoolean("fr_company_phone", false)) {
                //使用企业短信手机号
                CommonUtil.getInstance().getSendMsgPhone(cerNo, busiId, new MessageCallback<String, String>() {
                    @Override
                    public void success(String value) {
                        CommonUtil.getInstance().checkPhone(areaCode, context, "", "", value,
                                "sign", "2", "gzs", busiId, new MessageCallback<String, String>() {

                                    @Override
                                    public void success(String value) {
                                        //验证码验证成功
                                        bjcaSignData();
                                    }

                                    @Override
                                    public void fail(String value) {
                                        sendMessageToClient(value);
                                    }
                                });
                    }

                    @Override
                    public void fail(String value) {
                        CommonUtil.getInstance().checkPhone(areaCode, context, name, signId,
                                "", "sign", "2", "gzs", busiId, new MessageCallback<String, String>() {

                                    @Override
                                    public void success(String value) {
                                        //验证码验证成功
                                        bjcaSignData();
                                    }

                                    @Override
                                    public void fail(String value) {
                                        sendMessageToClient(value);
                                    }
                                });
                    }
                });
            } else {
                //使用签名人信息短信验证
                CommonUtil.getInstance().checkPhone(areaCode, context, name, signId,
                        "", "sign", "2", "gzs", busiId, new MessageCallback<String, String>() {

                            @Override
                            public void success(String value) {
                                //验证码验证成功
                                bjcaSignData();
                            }

                            @Override
                            public void fail(String value) {
                                sendMessageToClient(value);
                            }
                        });
            }
        } else {
            bjcaSignData();
        }
    }

    /**
     * Starts the BJCA application path when no usable local certificate exists, setting
     * applyAndSignFlag and certType BJCA_CERT so apply() takes the BJCA route. A usable user goes
     * through shouldVerificationPhone with the result's time and phone and then applyBjca;
     * otherwise real-name certification opens with SIGN_CER_CODE.
     */
    private void queryRealUseful() {
        closeDialog();
        applyAndSignFlag = true;
        certType = CertType.BJCA_CERT;
        ApplyCertUtil.getInstance().realUseful(areaCode, signName, signId, new MessageCallback<CertResult, CertResult>() {
            @Override
            public void success(CertResult result) {
                CommonUtil.getInstance().shouldVerificationPhone(areaCode, context, result.getTime(), result.getPhone(), new MessageCallback<String, String>() {
                    @Override
                    public void success(String value) {
                        applyBjca(areaCode, signName, signId, paper, result.getPhone());
                    }

                    @Override
                    public void fail(String value) {
                        // Failed verification: cancel ends the flow with the verification message,
                        // confirm opens real-name certification with the phone from the check
                        // result.
                        NotifyDialog dialog = new NotifyDialog(context, false, context.getString(R.string.sms_verification_fail));
                        dialog.show();
                        dialog.setLister(new NotifyDialog.OnLister() {
                            @Override
                            public void cancel() {
                                sendMessageToClient(value);
                            }

                            @Override
                            public void affirm() {
                                //跳转实名认证
                                CommonUtil.getInstance().startToRealCertifyCheck((Activity) context, signId, signName, result.getPhone(),
                                        GsConfig.AREA, paper, SIGN_CER_CODE);
                            }
                        });
                    }
                });

            }

            @Override
            public void fail(CertResult result) {
                //跳转实名认证
                CommonUtil.getInstance().startToRealCertifyCheck((Activity) context, signId, signName, result.getPhone(),
                        areaCode, paper, SIGN_CER_CODE);
            }
        });

    }

    /**
     * Signs the stored data with the certificate found as msspId; success, the SDK error text or
     * an empty result all end through sendMessageToClient.
     */
    private void bjcaSignData() {
        SignetCoreApi.useCoreFunc(new SignDataCallBack(context, msspId, data) {
            @Override
            public void onSignDataResult(SignDataResult result) {
                if (result != null) {
                    if (BjcaConatnt.INSTANCE.getSUCCESS_CODE().equals(result.getErrCode())) {
                        sendMessageToClient("签名成功");
                    } else {
                        sendMessageToClient(result.getErrMsg());
                    }
                } else {
                    sendMessageToClient("签名失败，返回结果为空");
                }
            }
        });

    }


    /**
     * 安徽新安 - 安徽信安码注册
     *
     * @param xinAnUrl 新安回调地址
     * @param idNumber 身份证号
     */
    @SuppressLint("HandlerLeak")
    public void xinAnCodeApplycett(final String xinAnUrl, final String idNumber, String uId) {
        // uId and the callback address are kept for applyCallback, which uses them for one
        // application and then clears them.
        this.uId = uId;
        this.xinAnCallback = xinAnUrl;
        //证书申请
        String newDataSm2 = "zqtsqzs";
        // The request key zqtsqzs resolves to an address through getUrl; the callback address and
        // the id number are posted to it.
        String url = AppUtils.getInstance().getUrl(newDataSm2);
        HashMap<String, String> map = new HashMap<>(2);
        map.put("url", xinAnUrl);
        map.put("idNumber", idNumber);
        LogUtil.e("请求地址：" + url + "，请求参数：" + map.toString());
        dialog = new LoadingDialog(context, "查询中");
        dialog.show();
        AppUtils.getInstance().doVolley(url, map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String data = msg.getData().getString("value");
                LogUtil.e("扫信安二维码，获取认证信息返回值：" + data);
                dialog.cancel();
                if (msg.what == 1) {
                    //返回成功
                    try {
                        JSONObject object = new JSONObject(data);
                        boolean success = object.optBoolean("success", false);
                        // A success reply must carry both a non-empty name and phone; the
                        // application then runs in GsConfig.AREA with document type "10".
                        if (success) {
                            //查询成功
                            String used = object.optString("name");
                            String phone = object.optString("phone");
                            if (used != null && !TextUtils.isEmpty(used) &&
                                    phone != null && !TextUtils.isEmpty(phone)) {
                                qrCodeForCaApplyCert(GsConfig.AREA, used, idNumber, "10", phone);
                            } else {
                                sendMessageToClient("用户信息缺失");
                            }
                        } else {
                            String msg2 = object.optString("msg", "服务器错误，请稍后再试");
                            sendMessageToClient(msg2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        sendMessageToClient("数据异常");
                    }
                } else {
                    sendMessageToClient(data == null ? "网络异常，请稍后再试" : data);
                }
            }
        });
    }

    /**
     * 获取pdf版本号（暂无实现）
     *
     * @param areaCode 区域编码
     * @param busiId   业务id
     */
    public void getPdfVersion(String areaCode, String busiId, MessageCallback<String, String> callback) {
    }


    /**
     * 检查签名情况
     *
     * @param domian       服务器根路径
     * @param sendMsgId    签名消息id
     * @param verifyResult 回调 success
     */
    public void checkSignStatus(String domian, String sendMsgId, MessageCallback<SignPersonBean, String> verifyResult) {
        // The sendMsgId is posted to getSendMsgBySendMsgId.action under the given server root; the
        // result goes to verifyResult only, with no dialog or screen change.
        String url = domian + "/getSendMsgBySendMsgId.action";
        HashMap<String, String> signMap = new HashMap<>(1);
        signMap.put("sendMsgId", sendMsgId);
        LogUtil.e(String.format("获取签名信息url：%s，参数：%s", url, signMap.toString()));
        // Handler.Callback form; returning true marks each message as handled.
        AppUtils.getInstance().doVolley(url, signMap, new Handler(message -> {
            String dataStr = message.getData().getString("value");
            LogUtil.e(String.format("获取到的签名信息：%s", dataStr));
            if (message.what == 1) {
                try {
                    QrCodeSignBean signBean = new Gson().fromJson(dataStr, QrCodeSignBean.class);
                    if (signBean.isSuccess()) {
                        SignPersonBean signPersonBean = signBean.getObject();
                        String signed = signPersonBean.getSigned(); //当前用户签名状态
                        // signed equal to PERSON_CODE "0" passes the signer data on; any other
                        // value, e.g. "1", is reported as already signed.
                        if (TextUtils.equals(PERSON_CODE, signed)) {
                            //正常
                            verifyResult.success(signPersonBean);
                        } else {
                            //已签名
                            verifyResult.fail("当前用户已签名");
                        }
                    } else {
                        verifyResult.fail(signBean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    verifyResult.fail("解析签名人员信息失败");
                }

            } else {
                // A failed request reports the body when non-empty, otherwise a generic
                // fetch-failed text.
                String netMsg = TextUtils.isEmpty(dataStr) ? "获取签名信息失败" : dataStr;
                verifyResult.fail(netMsg);
            }
            return true;
        }));
    }
}
