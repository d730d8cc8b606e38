/*
 * Shows a business PDF downloaded from the area's app server and takes one signer through signing
 * it by hand signature, XinAn certificate, BJCA certificate, FDD web signing or a weiXin scan.
 * initData requests permissions, records the PDF version and calls downLoadPdf; showPdf renders
 * the file and loads the signer (legal person, agent or sign-list entry), which ends by showing
 * signButton. onClick re-checks the version and picks a method; real-name, certificate and
 * position checks follow before signing. Each step writes fields that the next asynchronous
 * callback reads, so the steps must run in this order. A successful upload or server merge sets
 * signFlag and re-downloads the PDF for display.
 */
package com.obrilio.zsgs.sign.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.org.bjca.signet.component.core.activity.SignetCoreApi;
import cn.org.bjca.signet.component.core.activity.SignetToolApi;
import cn.org.bjca.signet.component.core.bean.results.GetUserListResult;
import cn.org.bjca.signet.component.core.bean.results.RegisterResult;
import cn.org.bjca.signet.component.core.bean.results.SignDataResult;
import cn.org.bjca.signet.component.core.callback.RegisterCallBack;
import cn.org.bjca.signet.component.core.callback.SignDataCallBack;
import cn.org.bjca.signet.component.core.enums.IdCardType;
import cn.org.bjca.signet.component.core.enums.RegisterType;
import cn.org.bjca.signet.sdk.SignetSDKInstance;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.seldebex.hnxacasdk.ClientSDKBase;
import com.seldebex.hnxacasdk.ClientSDKFactory;
import com.seldebex.hnxacasdk.enums.SoftKeySuppliers;
import com.seldebex.hnxacasdk.interfaces.ClientCertOperateCallback;
import com.seldebex.hnxacasdk.interfaces.ClientCertSignCallback;
import com.istyle.pdf.SPReaderViews;
import com.istyle.pdf.core.SPBoxEnum;
import com.istyle.pdf.core.SPDocument;
import com.istyle.pdf.viewer.SPView;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.fentador.qcdzhapp.bean.AgentInfo;
import com.obrilio.zsgs.bean.Api;
import com.obrilio.zsgs.bean.Constant;
import com.fentador.qcdzhapp.bean.SignCoodr;
import com.obrilio.zsgs.bean.SignPerson;
import com.fentador.qcdzhapp.bean.WeiXinSignBean;
import com.obrilio.zsgs.bjca.BjcaConatnt;
import com.fentador.qcdzhapp.callback.CheckRealCallBack;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.config.GsConfig;
import com.fentador.qcdzhapp.enums.CertResult;
import com.fentador.qcdzhapp.pdfsign.dao.SignPresent;
import com.fentador.qcdzhapp.sign.handsign.HandSignActivity;
import com.fentador.qcdzhapp.pdfsign.view.HandWriteActivity;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.ApplyCertUtil;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.obrilio.zsgs.utils.BjcaUtil;
import com.obrilio.zsgs.utils.CommonUtil;
import com.obrilio.zsgs.utils.LogUtil;
import com.obrilio.zsgs.utils.PdfSignUtil;
import com.obrilio.zsgs.utils.SignUtils;
import com.obrilio.zsgs.utils.SystemUtil;
import com.obrilio.zsgs.utils.ThreadPoolUtil;
import com.obrilio.zsgs.utils.ToastUtil;
import com.obrilio.zsgs.utils.WeiXinSignUtil;
import com.fentador.qcdzhapp.utils.XinAnUtil;
import com.obrilio.zsgs.web.view.UpLoadWebView;
import com.fentador.qcdzhapp.weigt.LoadingDialog;
import com.obrilio.zsgs.weigt.NotifyDialog;
import com.fentador.qcdzhapp.R;

import java.io.File;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PDF签名界面（签名转发）
 */
public class SignForwardNoIndexActivity extends AppCompatActivity implements SignView,
        View.OnClickListener, ClientCertOperateCallback, ClientCertSignCallback {
    // 控件初始化
    @BindView(R.id.container)
    FrameLayout container;
    /**
     * Starts hidden and is shown only once a signer is known to be unsigned and registered; a
     * click runs onClick, and the button is hidden again when signing starts or succeeds.
     */
    @BindView(R.id.btn_sign)
    Button signButton;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    /**
     * XinAn client handle. getXinAnSdk releases and recreates it before each certificate read, and
     * onDestroy releases it; both of its callbacks land in the two resultCallback methods of this
     * activity.
     */
    private ClientSDKBase sdkInstance;

    /**
     * 北京ca相关参数
     */
    private SignetSDKInstance bjSdkInstance;
    /**
     * Created in checkBjcaUseful, just before the device check for the local certificate.
     */
    private BjcaUtil bjcaUtil;
    HashMap<String, String> userList;

    /**
     * Set after a confirmed signature. showPdf then only displays the re-downloaded file and
     * returns before loading signer information again.
     */
    private boolean signFlag = false;// 签名成功标志
    /**
     * Read from preferences in initData. When true, the XinAn flow takes the seal image from
     * HandWriteActivity instead of generating it from the name and ID.
     */
    private boolean handWrite = false;//参数设置-手写签名选项
    /**
     * When true, the XinAn signature is placed by keyword search in signOneToMore rather than in a
     * fixed rectangle; it is forced true for gzs and hztzs documents whatever the preference says.
     */
    private boolean oneToMorePlace = false;// 参数设置-签名关键字出现在一个及以上的地方
    /**
     * Together with signInfoType "1", sends onClick to the weiXin scan dialog and makes
     * getRealSignInfo set signModel to "10".
     */
    private boolean weixinSign;// 参数设置-微信扫码签名

    /**
     * Method code read by goToSign and onActivityResult: "4" hand sign, "3" XinAn, "8" BJCA, "g"
     * FDD, with "k" and "10" set by the picker and by weiXin proxy signing. "1" shares the XinAn
     * branch in goToSign.
     */
    private String signModel;// 签名类型
    private static final String HAND_SIGN_STR = "手写签名";
    private static final String BJCA_SIGN_STR = "北京CA签名";
    private static final String FDD_SIGN_STR = "法大大签名";
    private static final String XINAN_SIGN_TYPE = "xinAn";

    /**
     * Result code of the signing callback that leads to the locked-certificate dialog instead of
     * the generic failure message.
     */
    private static final String BIR_CODE = "8242";

    private static final String NET_ERROR = "网络异常";

    private String baseName;
    private String baseId;
    private String busiId;
    private String busiType;

    /**
     * Sign position from the coordinate service, kept as strings. The XinAn fixed-position path
     * parses pageIndex and subtracts one before using it with the document, so it is 1-based
     * there.
     */
    private String pageIndex;
    private String x0;
    private String x1;
    private String y0;
    private String y1;

    /**
     * 北京CA证书查询轮询次数
     */
    private int count = 0;
    private int maxCount = 10;
    /**
     * Key of the local BJCA user-list entry whose value matched name. queryBjca sets it;
     * checkBjcaUseful and SignDataCallBack use it.
     */
    private String msspId = null;

    /**
     * The docuId returned by qmjk_bj. submitBjca signs it, and bicaMixPdf sends it back
     * Base64-encoded as docId.
     */
    private String data = null;// 北京ca签名文档标识

    // 签名位置对应页面pdf
    private SPDocument mDoc;
    /**
     * Page view returned by showDocument; showPdf resets it to the first page after each load.
     */
    private SPView mView;
    /**
     * Besides displaying the file, it computes the XinAn digest, writes the signature and verifies
     * it, so showPdf must have opened the file before any XinAn callback arrives.
     */
    private SPReaderViews mReaderView;

    // 获取信安证书所需参数
    private String fieldName;
    /**
     * A yyyyMMddHHmmss timestamp sent with the digest. The signing callback is accepted only when
     * its extra1 equals this same string.
     */
    private String dateString;
    /**
     * Name of the person who actually signs. In proxy signing it is the representative's name,
     * while baseName stays the listed signer's name.
     */
    private String name;
    /**
     * Contact phone, filled from the signer entry, the agent, the real-name check or user input.
     * applyXinAnCert replaces it when it is not a valid phone.
     */
    private String phone;
    /**
     * Certificate type used for registration and real-name calls; the legal-person path and
     * getFddSignCoord default it to "10".
     */
    private String certType;

    /**
     * File name of the seal image under Constant.SDPATH, from createSignPic or HandWriteActivity.
     * The signing steps prefix it with that directory.
     */
    private String picName;// 签章图片名称
    /**
     * Taken from the signer entry, or forced to "0" for gzs and hztzs. "1" means proxy signing and
     * picks the representative or the weiXin route.
     */
    private String signInfoType;// 签名类型，1为代签

    private String tag;
    /**
     * Local path of the most recently downloaded PDF. Each download replaces it, and it is the
     * file that the XinAn path signs in place and submitPdf uploads.
     */
    private String path;

    /**
     * Set after the server deleted an existing gzs signature. The next showPdf then goes straight
     * to method selection with type "03".
     */
    private boolean deleteFlag;// 是否清除签名，默认不清除

    /**
     * ID of the certificate holder, used for registration, certificate lookup and as the XinAn SDK
     * key. It equals baseId except in proxy signing.
     */
    private String signId;

    /**
     * Current signer entry. Its keyWord feeds getKeyWord, and its position and mobtel decide which
     * phone the SMS check uses.
     */
    private SignPerson.AllsignBean signBean;

    private String sendMsgId;

    /**
     * Created only in the permission-granted callback. Everything that calls it runs after that
     * point in the chain.
     */
    private SignPresent present;
    /**
     * Document kind from the intent, made non-null by initData. The values sqs, gzs and hztzs
     * change URLs, busiLink values, keyword rules and placement.
     */
    private String pdfFlag;
    private String pdfCode;
    private String pdfUrl;
    private String areaCode;

    /**
     * Built by goToSign and reused by handSign, so goToSign must run before handSign.
     */
    private Intent signIntent;

    /**
     * Single slot for the current loading dialog. Each step replaces it, and closeDialog dismisses
     * only the dialog the slot holds at that moment.
     */
    private LoadingDialog dialog;

    private static final String TRUE_STR = "true";
    private static final String HZTZS_STR = "hztzs";
    private static final String XINAN_SUCCESS_CODE = "0";

    /**
     * Request code for HandSignActivity. A result code equal to this value or to SIGN_SUCCESS_CODE
     * counts as a successful hand signature.
     */
    private static final int SIGN_HAND_REQUEST_CODE = 899;
    private static final int SIGN_SUCCESS_CODE = 66;
    private static final String UNDEFINED_STR = "undefined";
    private static final String SUCCESS_STR = "success";
    private static final String NULL_STR = "null";

    private static final String COMPANY_FLAG = "1";
    private static final String LEGAL_TAG = "legal";

    /**
     * When it equals XINAN_SIGN_TYPE, initData forces signModel to "3".
     */
    private String signWay;// 签名方式

    /**
     * File size right after download. checkXinAnSignUseful accepts the signed file only if it has
     * grown beyond this size.
     */
    private long pdfLengthStart = 0;//pdf初始大小

    /**
     * Set once the FDD web page has been opened; onResume then finishes or re-checks the sign
     * list.
     */
    private boolean webSignFlag = false;
    /**
     * Server version of the PDF at the time it was downloaded. onClick compares it with a fresh
     * query to detect that the document changed, and submitPdf sends it with the upload.
     */
    private String pdfVersion;
    private static final int HAND_REQUEST_CODE = 888;

    /**
     * Set just before handing off to the weiXin scan; onResume clears it and checks the sign list
     * again after a delay.
     */
    private boolean weiXinFlag = false;

    /**
     * Tells getSignList that the list is a check after external signing, so it reports success or
     * failure instead of starting the flow.
     */
    private boolean checkSign = false;

    // 信安签名时的子签名域名称
    private List<String> mChildSigName = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The layout must be set before ButterKnife.bind so that the annotated views exist to
        // bind; initView then uses them.
        setContentView(com.obrilio.zsgs.R.layout.mobile_sign);
        // 控件初始化
        ButterKnife.bind(this);
        initView();
        // initData starts the permission request, which begins the whole asynchronous load chain.
        initData();
    }

    protected void initView() {
        tvTitle.setText("PDF签名");
        // The button stays hidden until the signer checks in the load chain pass.
        signButton.setVisibility(View.GONE);
        signButton.setOnClickListener(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so these saved values overwrite what initData read from the intent.
        // Note that the bundle stores the certificate number under baseId, while the intent
        // supplies it as cerNo.
        super.onRestoreInstanceState(savedInstanceState);
        signWay = savedInstanceState.getString("signWay");
        areaCode = savedInstanceState.getString("areaCode");
        baseId = savedInstanceState.getString("baseId");
        busiId = savedInstanceState.getString("busiId");
        this.busiType = savedInstanceState.getString("busiType");
        this.tag = savedInstanceState.getString("tag");
        this.pdfFlag = savedInstanceState.getString("pdfFlag");
        this.sendMsgId = savedInstanceState.getString("sendMsgId");
        signModel = savedInstanceState.getString("signModel");
    }

    protected void initData() {
        // Reads the launch extras. Everything after this happens in callbacks: when permissions
        // are granted, present is created, the PDF version is fetched and downLoadPdf runs.
        areaCode = getIntent().getStringExtra("areaCode");
        baseId = getIntent().getStringExtra("cerNo");
        busiId = getIntent().getStringExtra("busiId");
        busiType = getIntent().getStringExtra("busiType");
        tag = getIntent().getStringExtra("tag");
        pdfFlag = getIntent().getStringExtra("pdfFlag");
        sendMsgId = getIntent().getStringExtra("sendMsgId");
        signModel = getIntent().getStringExtra("signModel");
        // pdfFlag is made empty when absent, so the later equals calls on it do not need a null
        // check.
        if (pdfFlag == null) {
            pdfFlag = "";
        }
        pdfCode = getIntent().getStringExtra("pdfCode");
        signWay = getIntent().getStringExtra("signWay");
        // A XINAN_SIGN_TYPE signWay preselects signModel "3", which makes onClick go straight to
        // queryXinAn without offering a method menu.
        if (TextUtils.equals(XINAN_SIGN_TYPE, signWay)) {
            signModel = "3";
        }

        // present and the download are set up only in onGranted. A denial leaves the screen
        // without a PDF and shows only a toast.
        Acp.getInstance(this).request(new AcpOptions.Builder()
                        .setPermissions(Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                        .build(),
                new AcpListener() {
                    @Override
                    public void onGranted() {
                        present = new SignPresent(SignForwardNoIndexActivity.this);
                        dialog = new LoadingDialog(SignForwardNoIndexActivity.this, "pdf版本获取中");
                        dialog.show();
                        // The version obtained here is stored for the comparison in onClick. A
                        // failure shows a notice, and dismissing it finishes the activity.
                        CommonUtil.getInstance().pdfVersion(areaCode, busiId, pdfFlag,
                                new MessageCallback<Integer, String>() {
                                    @Override
                                    public void success(Integer integer) {
                                        closeDialog();
                                        pdfVersion = String.valueOf(integer);
                                        downLoadPdf();
                                    }

                                    @Override
                                    public void fail(String msg) {
                                        closeDialog();
                                        NotifyDialog dialog = new NotifyDialog(SignForwardNoIndexActivity.this, true, "获取pdf版本信息失败，请稍后再试");
                                        dialog.show();
                                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                finish();
                                            }
                                        });
                                    }
                                });
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        ToastUtil.getInstance().showMsg("申请必要权限被拒，无法进行下一步操作");
                    }
                });

        // 获取参数信息
        handWrite = SystemUtil.getSharedBoolean("handWrite", false);

        // Area preference switches. oneToMorePlace may be forced true later for gzs and hztzs, and
        // weixinSign matters only together with proxy signing.
        oneToMorePlace = SystemUtil.getSharedBoolean("signOneToMore", false);

        weixinSign = SystemUtil.getSharedBoolean("weiXin_sign", false);
    }

    /**
     * Builds the getPdfView URL from pdfFlag and pdfCode. hztzs uses busiLink 02. An empty or
     * "null" pdfCode uses 01 for sqs and no busiLink for others. Any other pdfCode uses 03 with
     * pdfCode and pdfFlag appended. The file is saved under the current millisecond time as its
     * name.
     */
    @SuppressLint("HandlerLeak")
    private void downLoadPdf() {
        if (TextUtils.equals(HZTZS_STR, pdfFlag)) {
            pdfUrl = AppUtils.getInstance().getAppserver(areaCode) + Api.PROJECT_NAME +
                    "/getPdfView.action?busiLink=02&returnType=03&busiId=" + busiId;
        } else if (TextUtils.isEmpty(pdfCode) || NULL_STR.equals(pdfCode)) {
            if (TextUtils.equals("sqs", pdfFlag)) {
                pdfUrl = AppUtils.getInstance().getAppserver(areaCode) + Api.PROJECT_NAME +
                        "/getPdfView.action?busiLink=01&returnType=03&busiId=" + busiId;
            } else {
                pdfUrl = AppUtils.getInstance().getAppserver(areaCode) + Api.PROJECT_NAME +
                        "/getPdfView.action?returnType=03&busiId=" + busiId;
            }
        } else {
            pdfUrl = AppUtils.getInstance().getAppserver(areaCode) + Api.PROJECT_NAME +
                    "/getPdfView.action?busiLink=03&returnType=03&busiId=" + busiId + "&pdfCode=" + pdfCode + "&pdfFlag=" + pdfFlag;
        }
        LogUtil.e("开始下载pdf:" + pdfUrl);

        dialog = new LoadingDialog(this, "PDF加载中");
        dialog.show();

        // The handler receives what 0 with the saved path, then shows the file; what 1 carries
        // progress, which is only logged; what 2 reports failure and closes the activity.
        AppUtils.getInstance().downLoadFile(System.currentTimeMillis() + "", pdfUrl, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        closeDialog();
                        String path = msg.getData().getString("path");
                        SignForwardNoIndexActivity.this.path = path;
                        showPdf();
                        break;
                    case 1:
                        String progress = msg.getData().getString("progress");
                        LogUtil.e("下载进度：" + progress);
                        break;
                    case 2:
                        closeDialog();
                        ToastUtil.getInstance().showMsg("获取PDF失败，请稍后再试");
                        finish();
                        break;
                }
            }
        });
    }

    private void showPdf() {
        mDoc = new SPDocument();
        // An open result of 0 means the file opened. Any other result falls to the else branch,
        // which shows a centred failure text.
        if (mDoc.open(path) == 0) {
            try {
                File file = new File(path);
                // The size is recorded on every open, so after a re-download the baseline is the
                // file as it now is on disk.
                pdfLengthStart = file.length();
            } catch (Exception e) {
                e.printStackTrace();
            }

            mReaderView = new SPReaderViews(this, mDoc);
            // 隐藏工具栏
            mReaderView.mToolbarVisible = false;
            mView = mReaderView.showDocument();
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            container.addView(mReaderView, lp);

            mView.goToPage(0);

            // After a successful signature the re-download only refreshes the display.
            if (signFlag) {
                return;
            }

            // 清除签名 返回
            if (deleteFlag) {
                // After the server deleted a gzs signature, the flow skips reloading signer
                // information and asks for the methods of type 03 directly.
                getSignModel("03");
                return;
            }
            // Config is reloaded when none is cached or when the document's area differs from
            // GsConfig.AREA, so later server calls use that area's settings. A failure finishes
            // the activity.
            if (SystemUtil.getSharedString("config") == null
                    || !areaCode.equals(GsConfig.AREA)) {
                dialog = new LoadingDialog(this, "配置信息获取中");
                dialog.show();
                CommonUtil.getInstance().initConfig(areaCode, new MessageCallback<Integer, String>() {
                    @Override
                    public void success(Integer result) {
                        closeDialog();
                        getSignInfo();
                    }

                    @Override
                    public void fail(String msg) {
                        closeDialog();
                        ToastUtil.getInstance().showMsg("获取配置信息失败");
                        finish();
                    }
                });
            } else {
                getSignInfo();
            }
        } else {
            TextView txt = new TextView(this);
            txt.setText("文件打开失败");
            this.addContentView(txt, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            txt.setGravity(Gravity.CENTER);
        }
    }

    private void getSignModel(String type) {
        // Asks the server which methods this business allows for the given type and maps each code
        // character in the reply to a menu label: 4 hand, 3 XinAn, 8 BJCA, k, and g FDD. Matching
        // uses contains, so a reply such as "48" on an sqs document gives two entries and a
        // picker, while "3" alone goes straight to queryXinAn. No match shows a toast.
        CommonUtil.getInstance().getSignWay(GsConfig.AREA, busiId, type, new MessageCallback<String, String>() {
            @Override
            public void success(String result) {
                closeDialog();
                List<String> list = new ArrayList<>();
                if (result.contains("4")) {
                    list.add(HAND_SIGN_STR);
                }
                if (result.contains("3")) {
                    list.add("信安CA签名");
                }
                // BJCA is left out for gzs documents even when the server allows it.
                if (result.contains("8") && !pdfFlag.equals("gzs")) {
                    list.add(BJCA_SIGN_STR);
                }
                if (result.contains("k")) {
                    list.add("新疆CA签名");
                }
                if (result.contains("g")) {
                    list.add(FDD_SIGN_STR);
                }
                if (list.size() > 0) {
                    selectSignModel(list);
                } else {
                    ToastUtil.getInstance().showMsg("当前地区签名方式未配置");
                }
            }

            @Override
            public void fail(String msg) {
                closeDialog();
                ToastUtil.getInstance().showMsg(msg);
            }
        });
    }

    private void getSignInfo() {
        // Chooses who signs. gzs loads the legal person and hztzs the agent, and both force
        // keyword placement and signInfoType "0". Any other document asks present for the sign
        // list, whose answer arrives later.
        dialog = new LoadingDialog(this, "签名信息获取中...");
        dialog.show();
        if (pdfFlag != null && pdfFlag.equals("gzs")) {
            oneToMorePlace = true;
            signInfoType = "0";
            // 获取法人经办人信息，放入签名list中
            getLegalInfo();
        } else if (TextUtils.equals(HZTZS_STR, pdfFlag)) {
            oneToMorePlace = true;
            signInfoType = "0";
            // 获取委托代理人信息
            getAgentInfo();
        } else {
            // 获取签名人员信息
            present.getSignList(areaCode, busiId);
        }
    }

    public void getXinAnSdk() {
        // Recreates the XinAn client and releases any earlier one. The device ID is the key only
        // when one_xinAn is on and the stored xinAn_yet does not equal signId; otherwise signId is
        // the key. For example, an empty xinAn_yet gives the device ID, and xinAn_yet equal to
        // signId gives signId.
        if (sdkInstance != null) {
            sdkInstance.release();
        }
        // 是否切换了签名人员
        String yet = SystemUtil.getSharedString("xinAn_yet");
        boolean b = !TextUtils.isEmpty(yet) && TextUtils.equals(yet, signId);
        if (SystemUtil.getSharedBoolean("one_xinAn", false) && !b) {
            String deviceId = BaseUtil.getInstance().getDeviceId();
            sdkInstance = ClientSDKFactory.INSTANCE.createClientSDKInstance(SignForwardNoIndexActivity.this,
                    Constant.XINAN_APPKEY, deviceId, SoftKeySuppliers.ZY);
        } else {
            sdkInstance = ClientSDKFactory.INSTANCE.createClientSDKInstance(SignForwardNoIndexActivity.this,
                    Constant.XINAN_APPKEY, signId, SoftKeySuppliers.ZY);
        }
    }

    //  获取法人信息
    @SuppressLint("HandlerLeak")
    private void getLegalInfo() {
        // Posts busiId and pdfFlag to the qmryxx endpoint. On success the first allsign entry
        // becomes the signer, with cerType defaulting to "10", position legal and keyword qmwz.
        String url = AppUtils.getInstance().getUrl(areaCode, "qmryxx");
        HashMap<String, String> params = new HashMap<>(2);
        params.put("id", busiId);
        if (pdfFlag == null) {
            pdfFlag = "";
        }
        params.put("pdfFlag", pdfFlag);
        LogUtil.e("获取法人信息的请求值：" + params.toString());
        AppUtils.getInstance().doVolley(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String value = msg.getData().getString("value");
                LogUtil.e("法人信息：" + value);
                closeDialog();
                String legalName;
                String legalCerNo;
                // For doVolley, what 1 is the success message and any other value is reported as a
                // network error.
                if (msg.what != 1) {
                    ToastUtil.getInstance().showMsg(NET_ERROR);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(value);
                        if (jsonObject.optBoolean("success", false)) {
                            JSONObject allSign = jsonObject.getJSONArray("allsign")
                                    .getJSONObject(0);
                            legalName = allSign.optString("name");
                            legalCerNo = allSign.optString("cerno");
                            certType = allSign.optString("cerType", "10");
                            signBean = new SignPerson.AllsignBean();
                            signBean.setCerno(allSign.optString("cerno"));
                            signBean.setName(allSign.optString("name"));
                            signBean.setPosition(LEGAL_TAG);
                            signBean.setCerType(certType);
                            signBean.setMobtel(allSign.optString("mobtel"));
                            signBean.setKeyWord("qmwz");

                            // For the legal person, the displayed signer, the certificate holder
                            // and the business certificate number all refer to the same entry.
                            name = baseName = legalName;
                            baseId = legalCerNo;
                            signId = legalCerNo;
                            phone = allSign.optString("mobtel");

                            // 查询是否已注册
                            PdfSignUtil.getUtil().hasRegistered(areaCode, signId, new MessageCallback<String, String>() {
                                @Override
                                public void success(String result) {
                                    queryGzsSignstate();
                                }

                                @Override
                                public void fail(String msg) {
                                    closeDialog();
                                    PdfSignUtil.getUtil().showNotify(SignForwardNoIndexActivity.this,
                                            getResources().getString(com.obrilio.zsgs.R.string.sign_need_regist_notify), null);
                                }
                            });
                        } else {
                            ToastUtil.getInstance().showMsg(jsonObject.optString("msg", "获取签名人员信息失败"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.getInstance().showMsg("获取签名人员信息失败");
                    }
                }
            }
        });
    }

    // 获取委托代理人信息
    @SuppressLint("HandlerLeak")
    private void getAgentInfo() {
        // Posts busiId, plus the stored token when there is one, to getagentinfo. The agent
        // becomes both signer and certificate holder, and then getHztzsSatus decides whether the
        // button is shown.
        String url = AppUtils.getInstance().getUrl(areaCode, "getagentinfo");
        HashMap<String, String> params = new HashMap<>(2);
        params.put("busiId", busiId);
        String token = SystemUtil.getSharedString("token");
        if (!TextUtils.isEmpty(token)) {
            params.put("token", token);
        }
        LogUtil.e(String.format("获取委托代理人信息地址：%s，参数：%s", url, params.toString()));
        AppUtils.getInstance().doVolley(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String value = msg.getData().getString("value");
                LogUtil.e("获取到的委托代理人信息：" + value);
                if (msg.what != 1) {
                    showMsg("获取委托代理人信息失败");
                } else {
                    AgentInfo bean = new Gson().fromJson(value, AgentInfo.class);
                    try {
                        // A reply without agent data is handled the same way as a failed request.
                        if (bean == null || bean.getAgent() == null) {
                            showMsg("获取委托代理人信息失败");
                            return;
                        }
                        AgentInfo.AgentBean agent = bean.getAgent();
                        name = baseName = agent.getAgentName();
                        baseId = agent.getCertificateNo();
                        signId = baseId;
                        phone = agent.getMobile();
                        certType = agent.getCertificateType();

                        signBean = new SignPerson.AllsignBean();
                        signBean.setCerno(baseId);
                        signBean.setName(name);
                        signBean.setCerType(certType);
                        signBean.setMobtel(agent.getMobile());
                        signBean.setKeyWord("qmwz");

                        getHztzsSatus();
                    } catch (Exception e) {
                        e.printStackTrace();
                        showMsg("获取委托代理人信息失败");
                    }
                }
            }
        });
    }

    /**
     * Looks for the entry whose trimmed cerno equals baseId. Normally an unsigned entry goes on to
     * getRealInfo and a signed one only shows a toast. With checkSign set, the same lookup
     * confirms an external signature: signed marks success and re-downloads, anything else shows
     * the button again. When no entry matches, a not-found toast is shown.
     */
    public void getSignList(SignPerson signPerson) {
        closeDialog();
        if (signPerson == null) {
            ToastUtil.getInstance().showMsg("获取签名信息失败");
        } else {
            List<SignPerson.AllsignBean> list = signPerson.getAllsign();
            boolean signPerFlag = true;// 是否存在签名人
            for (int i = 0; i < list.size(); i++) {
                SignPerson.AllsignBean allsignBean = list.get(i);
                if (allsignBean != null) {
                    String baseCode = allsignBean.getCerno().trim();
                    if (baseId.equals(baseCode)) {// 签字列表中包含当前用户
                        String signed = allsignBean.getSigned();// 状态是否为已签名
                        signPerFlag = false;
                        // 待签名执行签名逻辑，已签名提示用户
                        signInfoType = allsignBean.getSignInfoType();
                        signBean = allsignBean;
                        if (checkSign) {
                            checkSign = false;
                            signFlag = true;
                            // A null signed value is treated like "1", which means already signed.
                            if (signed == null || "1".equals(signed)) {
                                signButton.setVisibility(View.GONE);
                                ToastUtil.getInstance().showMsg("签名成功");
                                downLoadPdf();
                            } else {
                                ToastUtil.getInstance().showMsg("签名失败，请稍后再试");
                                signButton.setVisibility(View.VISIBLE);
                            }
                            return;
                        }
                        if (signed == null || "1".equals(signed)) {// 已经被签名
                            ToastUtil.getInstance().showMsg("当前用户已签名");
                            return;
                        } else {// 未签名
                            getRealInfo(allsignBean);
                        }
                        break;
                    }
                }
            }
            if (signPerFlag) {
                ToastUtil.getInstance().showMsg("未找到签名人信息");
            }
        }
    }

    private void getHztzsSatus() {
        // A true reply means the hztzs document is already signed (showMsg also closes the
        // dialog); false reveals the button.
        CommonUtil.getInstance().getHztzsStatus(areaCode, busiId, new MessageCallback<Boolean, String>() {
            @Override
            public void success(Boolean result) {
                if (result) {
                    showMsg("当前用户已签名");
                } else {
                    closeDialog();
                    signButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void fail(String msg) {
                showMsg(msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // 释放信安SDK
        if (sdkInstance != null) {
            sdkInstance.release();
        }
        closeDialog();
        // 当前地区与本地配置地区不一致时，重新获取配置信息
        if (!TextUtils.equals(SystemUtil.getSharedString("areaCode"),
                GsConfig.AREA)) {
            CommonUtil.getInstance().initConfig(new MessageCallback<Integer, String>() {
                @Override
                public void success(Integer result) {

                }

                @Override
                public void fail(String msg) {
                }
            });
        }
        super.onDestroy();
    }

    // 查询告知书是否已有签名
    @SuppressLint("HandlerLeak")
    private void queryGzsSignstate() {
        // Calls czzzflpdf with operateType check. signOver true asks whether to delete the
        // existing signature before signing again; false reveals the button. In the dialog the
        // negative button confirms the deletion and the positive button only cancels.
        String url = AppUtils.getInstance().getUrl(areaCode, "czzzflpdf");
        HashMap<String, String> params = new HashMap<>(3);
        params.put("operateType", "check");
        params.put("pdfCode", pdfCode);
        params.put("busiId", busiId);
        LogUtil.e("获取告知书参数：" + params.toString());
        AppUtils.getInstance().doVolley(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String value = msg.getData().getString("value");
                LogUtil.e("告知书签名状态：" + value);
                if (msg.what != 1) {
                    ToastUtil.getInstance().showMsg(NET_ERROR);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(value);
                        if (jsonObject.optBoolean("signOver", false)) {
                            new AlertDialog.Builder(SignForwardNoIndexActivity.this, com.obrilio.zsgs.R.style.Theme_AppCompat_Light_Dialog_Alert)
                                    .setTitle("提示")
                                    .setMessage(com.obrilio.zsgs.R.string.signed_delete_notify)
                                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                            deleteSignedGzs();
                                        }
                                    })
                                    .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    })
                                    .create()
                                    .show();
                        } else {
                            signButton.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.getInstance().showMsg("数据异常");
                    }
                }
            }
        });
    }

    // 清除签名信息
    @SuppressLint("HandlerLeak")
    private void deleteSignedGzs() {
        // Same endpoint with operateType delete. deletedOver true sets deleteFlag and reloads the
        // PDF, so showPdf then jumps to method selection.
        String url = AppUtils.getInstance().getUrl(areaCode, "czzzflpdf");
        HashMap<String, String> params = new HashMap<>(3);
        params.put("operateType", "delete");
        params.put("pdfCode", pdfCode);
        params.put("busiId", busiId);
        AppUtils.getInstance().doVolley(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String value = msg.getData().getString("value");
                LogUtil.e("删除签名告知书：" + value);
                if (msg.what != 1) {
                    ToastUtil.getInstance().showMsg(NET_ERROR);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(value);
                        if (jsonObject.optBoolean("deletedOver", false)) {
                            // 签名删除成功，重新加载PDF
                            deleteFlag = true;
                            downLoadPdf();
                        } else {
                            ToastUtil.getInstance().showMsg(jsonObject.optString("msg", "清除签名信息失败"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.getInstance().showMsg("清除签名信息失败");
                    }
                }
            }
        });
    }

    // 获取签名人信息
    private void getRealInfo(SignPerson.AllsignBean allsignBean) {
        // Makes sure the area config is loaded, with the same test as showPdf, before resolving
        // the real signer. A config failure finishes the activity.
        if (SystemUtil.getSharedString("config") == null
                || !areaCode.equals(GsConfig.AREA)) {
            dialog = new LoadingDialog(this, "配置信息获取中");
            dialog.show();
            CommonUtil.getInstance().initConfig(areaCode, new MessageCallback<Integer, String>() {
                @Override
                public void success(Integer result) {
                    closeDialog();
                    getRealSignInfo(allsignBean);
                }

                @Override
                public void fail(String msg) {
                    closeDialog();
                    ToastUtil.getInstance().showMsg("获取配置信息失败");
                    finish();
                }
            });
        } else {
            getRealSignInfo(allsignBean);
        }
    }

    private void getRealSignInfo(SignPerson.AllsignBean allsignBean) {
        // Resolves who holds the certificate. With proxy signing and weiXinSign on, only signModel
        // "10" and baseName are set. A proxy otherwise needs the replace or selfCompany_replace
        // switch and a representative, whose name, ID and type replace the signer's. A normal
        // signer uses their own entry, with signId equal to baseId.
        if ("1".equals(signInfoType)) {// 代理签名
            if (weixinSign) {
                signModel = "10";
                baseName = allsignBean.getName();
            } else {
                boolean sdRpl = SystemUtil.getSharedBoolean(
                        "replace", false);
                boolean selRpl = SystemUtil.getSharedBoolean(
                        "selfCompany_replace", false);
                if (!sdRpl && !selRpl) {
                    ToastUtil.getInstance().showMsg("当前地区未开启代签功能");
                    return;
                }
                SignPerson.AllsignBean.ReplaceBean replaceBean = allsignBean.getEntRepresentative();
                if (replaceBean == null) {
                    ToastUtil.getInstance().showMsg("获取代签信息失败");
                    return;
                }
                name = replaceBean.getEntRepName();
                signId = replaceBean.getEntRepCerNo();
                certType = replaceBean.getEntRepType();

                baseName = allsignBean.getName();

                // isIdCard checks signId against certType; an invalid ID or an empty name stops
                // the flow here.
                if (!BaseUtil.getInstance().isIdCard(signId, certType) || TextUtils.isEmpty(name)) {
                    ToastUtil.getInstance().showMsg("代签人信息有误");
                    return;
                }
            }
        } else {
            signId = baseId;
            name = allsignBean.getName();
            baseName = name;
            phone = allsignBean.getMobtel();
            certType = allsignBean.getCerType();
        }

        dialog = new LoadingDialog(SignForwardNoIndexActivity.this, "加载中");
        dialog.show();
        // Registration of signId decides whether the button appears or a registration notice is
        // shown.
        PdfSignUtil.getUtil().hasRegistered(areaCode, signId, new MessageCallback<String, String>() {
            @Override
            public void success(String result) {
                closeDialog();
                signButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void fail(String msg) {
                closeDialog();
                PdfSignUtil.getUtil().showNotify(SignForwardNoIndexActivity.this,
                        getResources().getString(com.obrilio.zsgs.R.string.sign_need_regist_notify), null);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The version is queried again first. A mismatch with pdfVersion means the document
        // changed since it was shown, so the user is told and the activity closes. For example,
        // shown as 3 and now 4 leads to the notice and finish; 3 and 3 continue.
        dialog = new LoadingDialog(this, "处理中");
        dialog.show();
        CommonUtil.getInstance().pdfVersion(areaCode, busiId, pdfFlag, new MessageCallback<Integer, String>() {
            @Override
            public void success(Integer integer) {
                closeDialog();
                if (TextUtils.equals(pdfVersion, String.valueOf(integer))) {
                    // Routing: a proxy signer with weiXin goes to the scan dialog, gzs goes to
                    // method selection for type 03, a preselected XinAn mode goes straight to the
                    // certificate check, and everything else passes through the sign-order check.
                    if ("1".equals(signInfoType) && weixinSign) {
                        weiXinSign();
                    } else {
                        if (pdfFlag != null && pdfFlag.equals("gzs")) {
                            getSignModel("03");
                        } else if (TextUtils.equals("3", signModel)) {
                            queryXinAn();
                        } else {
                            startSign();
                        }
                    }
                } else {
                    NotifyDialog dialog = new NotifyDialog(SignForwardNoIndexActivity.this, true, "PDF文件发生变化，请重新打开后再试");
                    dialog.show();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                }
            }

            @Override
            public void fail(String msg) {
                closeDialog();
                NotifyDialog dialog = new NotifyDialog(SignForwardNoIndexActivity.this, true, "获取pdf版本信息失败，请稍后再试");
                dialog.show();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
            }
        });
    }

    private void startSign() {
        // present.signOrder must succeed before any method is offered. sqs documents query type 01
        // and all others 00.
        closeDialog();
        dialog = new LoadingDialog(SignForwardNoIndexActivity.this, "签名方式获取中");
        dialog.show();
        // 查询是否可进行签名
        present.signOrder(busiId, baseId, new MessageCallback<String, String>() {
            @Override
            public void success(String result) {
                // 查询签名方式
                String type = "00";
                if (TextUtils.equals("sqs", pdfFlag)) {
                    type = "01";
                }
                getSignModel(type);
            }

            @Override
            public void fail(String msg) {
                ToastUtil.getInstance().showMsg(msg);
                closeDialog();
            }
        });
    }

    // 查询本地北京ca证书
    private void queryBjca() {
        // Reads the local BJCA user list at once, then after a 2 second delay on a pool thread
        // returns to the UI thread to act on it. An entry whose value equals name provides msspId
        // for checkBjcaUseful. No match, an empty list or an error code leads to queryRealUseful,
        // which applies for a certificate.
        dialog = new LoadingDialog(this, "北京CA证书查询中");
        dialog.show();
        LogUtil.e("bjca的AppID：" + SystemUtil.getSharedString("bjca_appId"));

        GetUserListResult userListResult = SignetToolApi.getUserList(SignForwardNoIndexActivity.this);

        ThreadPoolUtil.newScheduledThreadPool().schedule(new Runnable() {
            @Override
            public void run() {
                // runOnUiThread is needed because the dialog and the later steps touch views.
                SignForwardNoIndexActivity.this.runOnUiThread(() -> {
                    closeDialog();
                    if (BjcaConatnt.INSTANCE.getSUCCESS_CODE().equals(userListResult.getErrCode())) {
                        HashMap<String, String> userListMap = userListResult.getUserListMap();
                        if (userListMap.size() > 0) {
                            for (Map.Entry<String, String> entry : userListMap.entrySet()) {
                                String baseName = entry.getValue();
                                if (name.equals(baseName)) {
                                    msspId = entry.getKey();
                                    checkBjcaUseful();
                                    return;
                                }
                            }
                            // 未找到申请过该证书人，则申请证书
                            queryRealUseful(phone);
                        } else {
                            queryRealUseful(phone);
                        }
                    } else {
                        queryRealUseful(phone);
                    }
                });
            }
        }, 2, TimeUnit.SECONDS);
    }

    /**
     * 检查本地北京CA证书是否可用，可用则获取签名位置
     */
    private void checkBjcaUseful() {
        bjcaUtil = BjcaUtil.getUtil(this);
        // Reuses the loading dialog instead of creating one; queryBjca always creates a dialog
        // before reaching here, so the field is set.
        dialog.setMessage("证书验证中");
        dialog.show();

        // The device check must accept the certificate. With show_cert_date on, certIsTerm must
        // pass too, and otherwise real-name recertification is offered with request code 199. A
        // failed device check offers to apply again through queryRealUseful.
        bjcaUtil.checkBjcaDeviceId(areaCode, msspId, new MessageCallback<String, Integer>() {
            @Override
            public void success(String regCode) {
                dialog.dismiss();
                if (SystemUtil.getSharedBoolean("show_cert_date", false)) {
                    dialog.setMessage("加载中");
                    dialog.show();
                    AppUtils.getInstance().certIsTerm(GsConfig.AREA, signId, new MessageCallback<String, String>() {
                        @Override
                        public void success(String result) {
                            closeDialog();
                            getSignCoord();
                        }

                        @Override
                        public void fail(String msg) {
                            closeDialog();
                            AppUtils.getInstance().showDialog(SignForwardNoIndexActivity.this, getString(com.obrilio.zsgs.R.string.reapply), false, new MessageCallback<String, String>() {
                                @Override
                                public void success(String result) {
                                    // The 199 result is handled in onActivityResult, where
                                    // signModel "8" leads to applyBjca.
                                    CommonUtil.getInstance().startToRealCertifyCheck(SignForwardNoIndexActivity.this, signId, name, phone, GsConfig.AREA, certType, 199);
                                }

                                @Override
                                public void fail(String msg) {
                                }
                            });
                        }
                    });
                } else {
                    getSignCoord();
                }
            }

            @Override
            public void fail(Integer regCode) {
                dialog.dismiss();
                NotifyDialog dialog = new NotifyDialog(SignForwardNoIndexActivity.this, true,
                        getString(com.obrilio.zsgs.R.string.bjca_cert_lost_efficacy));
                dialog.show();
                dialog.setLister(new NotifyDialog.OnLister() {
                    @Override
                    public void affirm() {
                        queryRealUseful(phone);
                    }

                    @Override
                    public void cancel() {
                    }
                });
            }
        });
    }

    private void queryRealUseful(String phone) {
        // A usable real-name record leads straight to applying for a BJCA certificate. Otherwise
        // real-name certification starts with request code 199. The phone parameter shadows the
        // field of the same name.
        ApplyCertUtil.getInstance().realUseful(areaCode, name, signId, new MessageCallback<CertResult, CertResult>() {
            @Override
            public void success(CertResult result) {
                applyBjca();
            }

            @Override
            public void fail(CertResult certResult) {
                CommonUtil.getInstance().startToRealCertifyCheck(SignForwardNoIndexActivity.this, signId, name, phone, GsConfig.AREA, certType, 199);
            }
        });
    }

    private Handler mHandler;

    private void queryBaseBjca(final MessageCallback<String, String> messageCallback) {
        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @SuppressLint("HandlerLeak")
            @Override
            public void run() {
                count++;
                LogUtil.e("count:" + count);
                if (count > maxCount) {
                    count = 0;
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler = null;
                    closeDialog();
                    messageCallback.fail("查询失败");
                } else {
                    if (userList == null) {
                        queryBaseBjca(messageCallback);
                    } else {
                        messageCallback.success("查询成功");
                        count = 0;
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler = null;
                    }
                }
            }
        }, 1000L);
    }

    private void selectSignModel(final List<String> list) {
        // A single allowed method runs at once. Several methods show a picker, whose options1
        // index points back into list. Each choice sets signModel before its checks start: 4 leads
        // to checkRealName, 3 to queryXinAn, 8 to queryBjca and g to dealFddSign.
        if (list.size() == 1) {
            String signStr = list.get(0);
            switch (signStr) {
                case HAND_SIGN_STR:
                    signModel = "4";
                    checkRealName();
                    break;
                case "信安CA签名":
                    signModel = "3";
                    queryXinAn();
                    break;
                case BJCA_SIGN_STR:
                    signModel = "8";
                    queryBjca();
                    break;
                case FDD_SIGN_STR:
                    signModel = "g";
                    dealFddSign();
                    break;
                default:
                    break;
            }
        } else {
            // 弹出选择框，用户选择签名方式后执行相应逻辑
            OptionsPickerView<String> pickerView = new OptionsPickerBuilder(this,
                    new OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int options2, int options3, View v) {
                            String signStr = list.get(options1);
                            if (HAND_SIGN_STR.equals(signStr)) {
                                signModel = "4";
                                checkRealName();
                            } else if (BJCA_SIGN_STR.equals(signStr)) {
                                signModel = "8";
                                queryBjca();
                            } else if ("信安CA签名".equals(signStr)) {
                                signModel = "3";
                                queryXinAn();
                            } else if (FDD_SIGN_STR.equals(signStr)) {
                                signModel = "g";
                                dealFddSign();
                            } else if ("新疆CA签名".equals(signStr)) {
                                signModel = "k";
                            }
                        }
                    }).build();
            pickerView.setPicker(list);
            pickerView.show();
        }
    }

    private void dealFddSign() {
        // Documents other than sqs skip the coordinate lookup and send position 0,0 on page 0
        // along with the keyword. For sqs a valid phone is needed unless signInfoType is "0", and
        // the user is asked for one before the coordinates are fetched.
        if (!TextUtils.equals(pdfFlag, "sqs")) {
            // 非申请书直接获取法大大签名地址
            x0 = "0";
            y0 = "0";
            pageIndex = "0";
            HashMap<String, String> params = new HashMap<>(9);
            params.put("signName", baseName);
            params.put("cerNo", baseId);
            params.put("busiId", busiId);
            params.put("x0", x0);
            params.put("y0", y0);
            params.put("nPageNo", pageIndex);
            params.put("keyword", getKeyWord());
            params.put("mobtel", phone);
            if (!TextUtils.isEmpty(pdfCode)) {
                params.put("pdfCode", pdfCode);
            }
            params.put("cerType", certType);
            params.put("signInfoType", signInfoType);
            // busiLink is 02 for hztzs, 03 plus a millisecond time for gzs, and 01 otherwise. The
            // comparison ignores case and relies on pdfFlag being non-null.
            if (pdfFlag.equalsIgnoreCase("hztzs")) {
                params.put("busiLink", "02");
            } else if (pdfFlag.equalsIgnoreCase("gzs")) {
                params.put("busiLink", "03");
                params.put("time", String.valueOf(System.currentTimeMillis()));
            } else {
                params.put("busiLink", "01");
            }
            getFddSignUrl(params);
        } else if (!BaseUtil.getInstance().isPhone(phone) && !TextUtils.equals(signInfoType, "0")) {
            // 申请书需要校验手机号
            CommonUtil.getInstance().getInputPhone(this, new MessageCallback<String, String>() {
                @Override
                public void success(String result) {
                    phone = result;
                    getFddSignCoord();
                }

                @Override
                public void fail(String msg) {
                }
            });
        } else {
            getFddSignCoord();
        }
    }

    /**
     * 获取签名位置
     */
    private void getFddSignCoord() {
        // Fetches the position with an empty keyword. On success it builds the same FDD parameter
        // set as dealFddSign with the returned page and origin, and defaults certType to "10".
        dialog = new LoadingDialog(this, "处理中");
        dialog.show();
        present.getSignCoord(baseName, busiId, baseId, "", tag, new MessageCallback<String, String>() {
            @Override
            public void success(final String result) {
                closeDialog();
                LogUtil.e("签名坐标：" + result);
                SignCoodr signCoodr = new Gson().fromJson(result,
                        SignCoodr.class);
                // Gson may leave fields null; the reply must report success and carry a page
                // number for signing to continue.
                if (signCoodr.isSuccess() && !TextUtils.isEmpty(signCoodr.getPagenum())) {
                    x0 = signCoodr.getX0();
                    y0 = signCoodr.getY0();
                    pageIndex = signCoodr.getPagenum();
                    // 签名点
                    HashMap<String, String> params = new HashMap<>(9);
                    params.put("signName", baseName);
                    params.put("cerNo", baseId);
                    params.put("busiId", busiId);
                    params.put("x0", x0);
                    params.put("y0", y0);
                    params.put("nPageNo", pageIndex);
                    params.put("keyword", getKeyWord());
                    params.put("mobtel", phone);
                    if (!TextUtils.isEmpty(pdfCode)) {
                        params.put("pdfCode", pdfCode);
                    }
                    if (TextUtils.isEmpty(certType)) {
                        certType = "10";
                    }
                    params.put("cerType", certType);
                    params.put("signInfoType", signInfoType);
                    if ("hztzs".equals(pdfFlag)) {
                        params.put("busiLink", "02");
                    } else if ("gzs".equals(pdfFlag)) {
                        params.put("busiLink", "03");
                        params.put("time", String.valueOf(System.currentTimeMillis()));
                    } else {
                        params.put("busiLink", "01");
                    }
                    getFddSignUrl(params);
                } else {
                    ToastUtil.getInstance().showMsg(signCoodr.getMsg());
                }
            }

            @Override
            public void fail(String msg) {
                closeDialog();
                ToastUtil.getInstance().showMsg(msg);
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private void getFddSignUrl(HashMap<String, String> params) {
        // Posts to serverUrl plus REQUEST_FDD. Success is read from the string form of the success
        // field. The returned msg goes to UpLoadWebView as content, and webSignFlag makes onResume
        // react when the user comes back.
        dialog = new LoadingDialog(this, "处理中");
        dialog.show();
        String serverUrl = SystemUtil.getSharedString("serverUrl");
        String url = serverUrl + Api.REQUEST_FDD;
        LogUtil.e(String.format("获取法大大签名地址：%s，参数：%s", url, params.toString()));
        AppUtils.getInstance().doVolley(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                closeDialog();
                String value = msg.getData().getString("value");
                LogUtil.e(String.format("获取法大大签名地址：%s", value));
                if (msg.what != 1) {
                    ToastUtil.getInstance().showMsg("获取签名地址失败");
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(value);
                        if (Boolean.parseBoolean(jsonObject.optString("success", "false"))) {
                            webSignFlag = true;
                            Intent intent = new Intent(SignForwardNoIndexActivity.this,
                                    UpLoadWebView.class);
                            intent.putExtra("content", jsonObject.optString("msg"));
                            startActivity(intent);
                        } else {
                            ToastUtil.getInstance().showMsg("获取签名地址失败 " + jsonObject.optString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.getInstance().showMsg("获取签名地址失败，数据异常");
                    }
                }
            }
        });
    }

    public void showMsg(String msg) {
        // Dismisses the current loading dialog before showing the toast, so callbacks can end
        // their step with this one call.
        closeDialog();
        ToastUtil.getInstance().showMsg(msg);
    }

    public void getSignFail() {
        closeDialog();
        ToastUtil.getInstance().showMsg("获取签名信息失败");
    }

    // 检查签名人是否做过实名认证，是否在有效期内
    private void checkRealName() {
        // Hand-sign path. A positive real-name check stores the returned phone and, if
        // show_cert_date is on, also requires certIsTerm before checkPhone. A network error only
        // shows a toast; any other failure starts real-name certification with request code 199.
        CommonUtil.getInstance().isCheckReal(areaCode, name, signId,
                new CheckRealCallBack() {
                    @Override
                    public void success(String phone, long id) {
                        LogUtil.e(name + "：做过实名认证");
                        SignForwardNoIndexActivity.this.phone = phone;
                        // 查看证书是否过期
                        if (SystemUtil.getSharedBoolean("show_cert_date", false)) {
                            AppUtils.getInstance().certIsTerm(GsConfig.AREA, signId, new MessageCallback<String, String>() {
                                @Override
                                public void success(String result) {
                                    closeDialog();
                                    checkPhone();
                                }

                                @Override
                                public void fail(String msg) {
                                    closeDialog();
                                    AppUtils.getInstance().showDialog(SignForwardNoIndexActivity.this, getString(com.obrilio.zsgs.R.string.out_cert), false, new MessageCallback<String, String>() {
                                        @Override
                                        public void success(String result) {
                                            CommonUtil.getInstance().startToRealCertifyCheck(SignForwardNoIndexActivity.this,
                                                    signId, name, SignForwardNoIndexActivity.this.phone, areaCode, certType, 199);
                                        }

                                        @Override
                                        public void fail(String msg) {
                                            ToastUtil.getInstance().showMsg("认证取消");
                                        }
                                    });
                                }
                            });
                        } else {
                            closeDialog();
                            checkPhone();
                        }
                    }

                    @Override
                    public void fail(String msg) {
                        if (msg.contains(NET_ERROR)) {
                            ToastUtil.getInstance().showMsg(msg);
                        } else {
                            CommonUtil.getInstance().startToRealCertifyCheck(SignForwardNoIndexActivity.this,
                                    signId, name, phone, areaCode, certType, 199);
                        }
                    }
                });
    }

    // 查询本地信安证书
    private void queryXinAn() {
        // A local certificate for name and signId leads to checkXinAnUseful, with keyword
        // placement forced for gzs. Without one, realUseful decides between applying at once with
        // applyXinAnCert and real-name certification, which uses the phone from the result.
        dialog = new LoadingDialog(SignForwardNoIndexActivity.this, "检查本地证书");
        dialog.show();
        XinAnUtil.getInstance().queryXinAnCer(this, name,
                signId, new MessageCallback<String, String>() {
                    @Override
                    public void success(String result) {
                        if (pdfFlag != null && pdfFlag.equals("gzs")) {
                            closeDialog();
                            oneToMorePlace = true;
                        }
                        checkXinAnUseful();
                    }

                    @Override
                    public void fail(String msg) {
                        closeDialog();
                        ApplyCertUtil.getInstance().realUseful(areaCode, name, signId, new MessageCallback<CertResult, CertResult>() {
                            @Override
                            public void success(CertResult result) {
                                applyXinAnCert();
                            }

                            @Override
                            public void fail(CertResult certResult) {
                                phone = certResult.getPhone();
                                CommonUtil.getInstance().startToRealCertifyCheck(SignForwardNoIndexActivity.this, signId, name, phone, areaCode, certType, 199);
                            }
                        });
                    }
                });
    }

    private void checkXinAnUseful() {
        // With show_cert_date on, the certificate term must be valid before the position is
        // fetched. An expired term offers real-name recertification, whose 199 result leads to
        // applyXinAnCert.
        if (SystemUtil.getSharedBoolean("show_cert_date", false)) {
            AppUtils.getInstance().certIsTerm(GsConfig.AREA, signId, new MessageCallback<String, String>() {
                @Override
                public void success(String result) {
                    closeDialog();
                    getSignCoord();
                }

                @Override
                public void fail(String msg) {
                    closeDialog();
                    AppUtils.getInstance().showDialog(SignForwardNoIndexActivity.this, getString(com.obrilio.zsgs.R.string.reapply), false, new MessageCallback<String, String>() {
                        @Override
                        public void success(String result) {
                            CommonUtil.getInstance().startToRealCertifyCheck(SignForwardNoIndexActivity.this,
                                    signId, name, phone, areaCode, certType, 199);
                        }

                        @Override
                        public void fail(String msg) {
                        }
                    });
                }
            });
        } else {
            closeDialog();
            getSignCoord();
        }
    }

    public void closeDialog() {
        // Safe to call when no dialog exists or it is already gone; it acts only on the dialog the
        // field currently holds.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void checkPhone() {
        // Runs the real-name check again to get the registered phone, sends an SMS code there and
        // asks for the code in an edit dialog. Only a code accepted by checkCode continues to
        // getSignCoord; a send failure shows the button again.
        CommonUtil.getInstance().isCheckReal(areaCode, name, signId,
                new CheckRealCallBack() {
                    @Override
                    public void success(String realPhone, long id) {
                        SignForwardNoIndexActivity.this.phone = realPhone;
                        dialog = new LoadingDialog(SignForwardNoIndexActivity.this, "短信发送中");
                        dialog.show();
                        CommonUtil.getInstance().sendMessagePhone(areaCode, phone, new MessageCallback<String, String>() {
                            @Override
                            public void success(String result) {
                                closeDialog();
                                // The toast shows the phone from index 7 on; an 11-digit number
                                // shows its last four digits.
                                ToastUtil.getInstance().showMsg("短信已发送至尾号为："
                                        + phone.substring(7) + "的手机上");
                                CommonUtil.getInstance().showEditDialog(SignForwardNoIndexActivity.this,
                                        new MessageCallback<String, String>() {
                                            @Override
                                            public void success(String code) {
                                                CommonUtil.getInstance().checkCode(areaCode, phone, code, new MessageCallback<String, String>() {
                                                    @Override
                                                    public void success(String result) {
                                                        getSignCoord();
                                                    }

                                                    @Override
                                                    public void fail(String msg) {
                                                        ToastUtil.getInstance().showMsg("短信校验失败");
                                                    }
                                                });
                                            }

                                            @Override
                                            public void fail(String msg) {
                                                ToastUtil.getInstance().showMsg("校验失败，请重新签名");
                                            }
                                        });
                            }

                            @Override
                            public void fail(String msg) {
                                closeDialog();
                                signButton.setVisibility(View.VISIBLE);
                                ToastUtil.getInstance().showMsg(msg);
                            }
                        });
                    }

                    @Override
                    public void fail(String msg) {
                        if (msg.contains(NET_ERROR)) {
                            ToastUtil.getInstance().showMsg(msg);
                        } else {
                            CommonUtil.getInstance().startToRealCertifyCheck(SignForwardNoIndexActivity.this,
                                    signId, name, phone, areaCode, certType, 199);
                        }
                    }
                });
    }

    private void getSignCoord() {
        // gzs and hztzs place the signature by keyword, so no coordinates are fetched for them.
        boolean posFlag = "gzs".equals(pdfFlag) || "hztzs".equals(pdfFlag);
        // 告知书、hztzs按关键字定位签名，无需获取签名坐标
        if (posFlag) {
            goToSign();
        } else {
            dialog = new LoadingDialog(SignForwardNoIndexActivity.this, "签名位置获取中");
            dialog.show();
            // The keyword depends on signModel: 4 gives sxqm, 3 smca, 8 bjca and any other value
            // an empty string. For example, a hand signature requests the sxqm position.
            String keyword = ("4".equals(signModel)) ? "sxqm" : ("3".equals(signModel)) ? "smca" : ("8".equals(signModel)) ? "bjca" : "";
            present.getSignCoord(baseName, busiId, baseId, keyword, tag,
                    new MessageCallback<String, String>() {
                        @SuppressLint("HandlerLeak")
                        @Override
                        public void success(String result) {
                            LogUtil.e("获取签名位置的返回值：" + result);
                            if (dialog != null && dialog.isShowing()) {
                                dialog.cancel();
                            }
                            SignCoodr signCoodr = new Gson().fromJson(result,
                                    SignCoodr.class);
                            // Only a successful reply with a page number fills x0, x1, y0, y1 and
                            // pageIndex before goToSign.
                            if (signCoodr.isSuccess() && !TextUtils.isEmpty(signCoodr.getPagenum())) {
                                x0 = signCoodr.getX0();
                                x1 = signCoodr.getX1();
                                y0 = signCoodr.getY0();
                                y1 = signCoodr.getY1();
                                pageIndex = signCoodr.getPagenum();

                                goToSign();
                            } else {
                                ToastUtil.getInstance().showMsg("获取签名位置失败");
                            }
                        }

                        @Override
                        public void fail(String msg) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.cancel();
                            }
                            ToastUtil.getInstance().showMsg("获取签名位置失败");
                        }
                    });
        }
    }

    private void goToSign() {
        // Packs the file name, IDs and position into signIntent, which handSign passes on.
        // pdfFlag, pdfCode and, for tag hztzs, the token are added before the switch on signModel.
        File file = new File(path);
        signIntent = new Intent();
        signIntent.putExtra("pdfName", file.getName());
        signIntent.putExtra("userId", signId);
        signIntent.putExtra("baseId", baseId);
        signIntent.putExtra("busiId", busiId);
        signIntent.putExtra("busiType", busiType);
        signIntent.putExtra("pageIndex", pageIndex);
        signIntent.putExtra("x0", x0);
        signIntent.putExtra("y0", y0);
        signIntent.putExtra("x1", x1);
        signIntent.putExtra("y1", y1);

        if (pdfFlag != null) {
            signIntent.putExtra("pdfFlag", pdfFlag);
        }
        if (pdfCode != null) {
            signIntent.putExtra("pdfCode", pdfCode);
        }
        if (HZTZS_STR.equals(tag)) {
            signIntent.putExtra("hztzs", "hztzs");
            signIntent.putExtra("token", SystemUtil.getSharedString("token"));
        }
        switch (signModel) {
            case "1":
            case "3":
                if (pdfFlag != null && pdfFlag.equals("gzs")) {
                    oneToMorePlace = true;
                }
                signCa();
                break;
            case "4":
                handSign();
                break;
            case "8":
                signBjca();
                break;
            // FDD signing goes through dealFddSign and the web page, so this switch does nothing
            // for it.
            case "g":
                break;
            default:
                // Any mode without a branch ends the activity through sendMessageToClient.
                sendMessageToClient("不支持的签名方式");
                break;
        }
    }

    private void signBjca() {
        // 是否需要短信验证
        if (SystemUtil.getSharedBoolean("bj_msg", false)) {
            if (SystemUtil.getSharedBoolean("fr_company_phone", false)
                    && signBean != null && signBean.getPosition() != null
                    && signBean.getPosition().contains(LEGAL_TAG)
                    && BaseUtil.getInstance().isPhone(signBean.getMobtel())) {
                CommonUtil.getInstance().checkPhone(areaCode, SignForwardNoIndexActivity.this, "", "", signBean.getMobtel(),
                        "sign", "2", pdfFlag, busiId, new MessageCallback<String, String>() {
                            @Override
                            public void success(String result) {
                                getBjcaSignData(busiId, pageIndex, x0, y0,
                                        x1, y1, name, baseId);
                            }

                            @Override
                            public void fail(String msg) {
                                ToastUtil.getInstance().showMsg(msg);
                            }
                        });
            } else {
                CommonUtil.getInstance().checkPhone(areaCode, SignForwardNoIndexActivity.this, name, signId, "",
                        "sign", "2", pdfFlag, busiId, new MessageCallback<String, String>() {
                            @Override
                            public void success(String result) {
                                getBjcaSignData(busiId, pageIndex, x0, y0,
                                        x1, y1, name, baseId);
                            }

                            @Override
                            public void fail(String msg) {
                                ToastUtil.getInstance().showMsg(msg);
                            }
                        });
            }
        } else {
            getBjcaSignData(busiId, pageIndex, x0, y0, x1, y1, name, baseId);
        }
    }

    @SuppressLint("HandlerLeak")
    private void getBjcaSignData(String busiId, String pageIndex, String x0,
                                 String y0, String x1, String y1, String signName, String signNo) {
        // Posts the position and the signer to qmjk_bj; busiLink is 02 when tag is hztzs and 01
        // otherwise. The certificate number sent is the field signId.
        String url = AppUtils.getInstance().getUrl(areaCode, "qmjk_bj");
        HashMap<String, String> params = new HashMap<>(9);
        params.put("busiId", busiId);
        params.put("nPageNo", pageIndex + "");
        params.put("x0", x0);
        params.put("y0", y0);
        params.put("x1", x1);
        params.put("y1", y1);
        params.put("hztzs", "");
        params.put("signname", signName);
        params.put("signcerno", signId);
        if (TextUtils.equals(tag, "hztzs")) {
            params.put("busiLink", "02");
        } else {
            params.put("busiLink", "01");
        }
        LogUtil.e("北京CA签名data请求值：" + params.toString());
        dialog = new LoadingDialog(this, "获取签名信息中");
        dialog.show();
        AppUtils.getInstance().doVolley(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                closeDialog();
                String value = msg.getData().getString("value");
                LogUtil.e("获取北京签名data的返回值：" + value);
                if (msg.what != 1) {
                    ToastUtil.getInstance().showMsg(NET_ERROR);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(value);
                        if (jsonObject.optBoolean("success", false)) {
                            // 获取data,提交签名
                            data = jsonObject.optString("docuId");
                            submitBjca(data);
                        } else {
                            ToastUtil.getInstance().showMsg(jsonObject.optString("msg", "获取签名信息出错"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.getInstance().showMsg("签名信息数据出错");
                    }
                }
            }
        });
    }

    private void submitBjca(String datacert) {
        // Signs the document ID with the local certificate msspId. On success the current version
        // is fetched, so that bicaMixPdf can tell the server which version was signed.
        SignetCoreApi.useCoreFunc(new SignDataCallBack(this, msspId, datacert) {
            @Override
            public void onSignDataResult(SignDataResult result) {
                if (result == null) {
                    ToastUtil.getInstance().showMsg("bjca签名返回为空");
                } else {
                    if (BjcaConatnt.INSTANCE.getSUCCESS_CODE().equals(result.getErrCode())) {
                        dialog = new LoadingDialog(SignForwardNoIndexActivity.this, "处理中");
                        dialog.show();
                        CommonUtil.getInstance().pdfVersion(GsConfig.AREA, busiId, pdfFlag,
                                new MessageCallback<Integer, String>() {
                                    @Override
                                    public void success(Integer integer) {
                                        closeDialog();
                                        bicaMixPdf(integer);
                                    }

                                    @Override
                                    public void fail(String msg) {
                                        showMsg(msg);
                                    }
                                });
                    } else {
                        ToastUtil.getInstance().showMsg(result.getErrMsg());
                    }
                }
            }
        });
    }

    private void signCa() {
        // 如果配置了信安短信验证
        if (SystemUtil.getSharedBoolean("xinAn_msg", false)) {
            if (SystemUtil.getSharedBoolean("fr_company_phone", false)
                    && signBean != null && signBean.getPosition() != null
                    && signBean.getPosition().contains(LEGAL_TAG)
                    && BaseUtil.getInstance().isPhone(signBean.getMobtel())) {
                CommonUtil.getInstance().checkPhone(areaCode, SignForwardNoIndexActivity.this, "", "", signBean.getMobtel(),
                        "sign", "1", pdfFlag, busiId, new MessageCallback<String, String>() {
                            @Override
                            public void success(String result) {
                                signCaImpl();
                            }

                            @Override
                            public void fail(String msg) {
                                ToastUtil.getInstance().showMsg(msg);
                            }
                        });
            } else {
                CommonUtil.getInstance().checkPhone(areaCode, SignForwardNoIndexActivity.this, name, signId, "",
                        "sign", "1", pdfFlag, busiId, new MessageCallback<String, String>() {
                            @Override
                            public void success(String result) {
                                signCaImpl();
                            }

                            @Override
                            public void fail(String msg) {
                                ToastUtil.getInstance().showMsg(msg);
                            }
                        });
            }
        } else {
            signCaImpl();
        }
    }

    private void signCaImpl() {
        // 生成签章图片
        if (!handWrite) {
            // 若非手签，生成签章图片
            dialog = new LoadingDialog(SignForwardNoIndexActivity.this, "签名中");
            dialog.show();
            SignUtils.getInstance(SignForwardNoIndexActivity.this).createSignPic(
                    AppUtils.getInstance().getAppserver(areaCode), Constant.SDPATH, baseId, name,
                    new MessageCallback<String, String>() {
                        @Override
                        public void success(String picName) {
                            SignForwardNoIndexActivity.this.picName = picName;

                            // Once picName is stored, a new SDK reads the certificate of signId.
                            // The answer arrives in the five-argument resultCallback.
                            getXinAnSdk();
                            sdkInstance.getCertNoPage(signId, 2, SignForwardNoIndexActivity.this);
                        }

                        @Override
                        public void fail(String msg) {
                            closeDialog();
                            ToastUtil.getInstance().showMsg(msg);
                            // The failure is recorded against the business with baseName and
                            // baseId, not with the proxy's data.
                            CommonUtil.getInstance().addSignErrorInfo(busiId, "3", SignForwardNoIndexActivity.this.baseName, SignForwardNoIndexActivity.this.baseId,
                                    "签名转发，获取签名图片失败");
                        }
                    });
        } else {
            startActivityForResult(new Intent(this, HandWriteActivity.class), HAND_REQUEST_CODE);
        }
    }

    /**
     * 手写签名
     */
    private void handSign() {
        // The current version goes to HandSignActivity as pdfVersion. If the query fails, "0" is
        // sent and the hand-sign screen still opens.
        CommonUtil.getInstance().pdfVersion(areaCode, busiId, pdfFlag, new MessageCallback<Integer, String>() {
            @Override
            public void success(Integer integer) {
                signIntent.setClass(SignForwardNoIndexActivity.this, HandSignActivity.class);
                signIntent.putExtra("userName", name);
                signIntent.putExtra("appServer", AppUtils.getInstance().getAppserver(areaCode));
                signIntent.putExtra("pdfVersion", "" + integer);
                startToSignActivity(SignForwardNoIndexActivity.this, signIntent,
                        SIGN_HAND_REQUEST_CODE);
            }

            @Override
            public void fail(String msg) {
                signIntent.setClass(SignForwardNoIndexActivity.this, HandSignActivity.class);
                signIntent.putExtra("userName", name);
                signIntent.putExtra("appServer", AppUtils.getInstance().getAppserver(areaCode));
                signIntent.putExtra("pdfVersion", "0");
                startToSignActivity(SignForwardNoIndexActivity.this, signIntent,
                        SIGN_HAND_REQUEST_CODE);
            }
        });
    }

    private void startToSignActivity(Context context, final Intent intent, final int
            requestCode) {
        // CLEAR_TOP is set on the shared signIntent before it is started for a result; the context
        // passed in must be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 199 is real-name certification. Result 199 resumes the current mode: 4 fetches
        // coordinates, 8 applies for BJCA, anything else applies for XinAn. Results 198, 197 and
        // any other value end the activity with a message.
        switch (requestCode) {
            case 199:// 实名认证返回
                switch (resultCode) {
                    case 199:
                        if ("4".equals(signModel)) {
                            getSignCoord();
                        } else if ("8".equals(signModel)) {
                            applyBjca();
                        } else {
                            applyXinAnCert();
                        }
                        break;
                    case 198:
                        String msg = null;
                        if (data != null) {
                            msg = data.getStringExtra("msg");
                        }
                        sendMessageToClient(null == msg ? "认证失败" : msg);
                        break;
                    case 197:
                        sendMessageToClient("认证取消");
                        break;
                    default:
                        sendMessageToClient("未知异常");
                        break;
                }
                break;
            case HAND_REQUEST_CODE:
                switch (resultCode) {
                    case RESULT_OK:// 成功生成签名图片
                        // For RESULT_OK the seal image name must be in data. The SDK is then
                        // recreated and the certificate read starts, as in signCaImpl.
                        picName = data.getStringExtra("picName");

                        getXinAnSdk();
                        sdkInstance.getCertNoPage(signId, 2, SignForwardNoIndexActivity.this);
                        break;
                    case RESULT_CANCELED:
                        ToastUtil.getInstance().showMsg("操作取消");
                        break;
                    default:
                        ToastUtil.getInstance().showMsg("生成图片失败");
                        CommonUtil.getInstance().addSignErrorInfo(busiId, "3", baseName, baseId,
                                "签名转发，手写生成签名图片失败");
                        break;
                }
                break;
            case SIGN_HAND_REQUEST_CODE:// 手写签名返回
                // Either result code counts as a finished hand signature; the PDF is re-downloaded
                // with signFlag set.
                if (resultCode == SIGN_HAND_REQUEST_CODE || resultCode == SIGN_SUCCESS_CODE) {
                    ToastUtil.getInstance().showMsg("签名成功!");
                    signButton.setVisibility(View.GONE);
                    signFlag = true;
                    downLoadPdf();
                } else {
                    ToastUtil.getInstance().showMsg("电子签名未成功请稍后重试!");
                    CommonUtil.getInstance().addSignErrorInfo(busiId, "4", baseName, baseId,
                            "签名转发，签名失败");
                }
                break;
            default:
                break;
        }
    }

    // 申请北京ca证书
    private void applyBjca() {
        // Gets the phone from the real-name check, then a register code from the server, and
        // registers through SignetCoreApi with RegisterType.COORDINATE. Both success paths end in
        // applyBjcaCallback.
        CommonUtil.getInstance().isCheckReal(areaCode, name, signId,
                new CheckRealCallBack() {
                    @Override
                    public void success(String phone, long id) {
                        CommonUtil.getInstance().getBjcaRegisterCode(GsConfig.AREA, name, signId, phone, new MessageCallback<String, String>() {
                            @Override
                            public void success(String registerCode) {
                                SignetCoreApi.useCoreFunc(new RegisterCallBack(SignForwardNoIndexActivity.this, registerCode, RegisterType.COORDINATE) {
                                    @Override
                                    public void onRegisterResult(RegisterResult result) {
                                        if (result == null) {
                                            ToastUtil.getInstance().showMsg("bcja注册返回为空");
                                        } else {
                                            if (BjcaConatnt.INSTANCE.getSUCCESS_CODE().equals(result.getErrCode())) {
                                                applyBjcaCallback();
                                            } else {
                                                ToastUtil.getInstance().showMsg(result.getErrMsg());
                                            }
                                        }
                                    }
                                });
                            }

                            @Override
                            public void fail(String msg) {
                                // A failure message containing 找回 offers recovery of the existing
                                // certificate through findbackBjca instead of only showing the
                                // message.
                                if (msg != null && msg.contains("找回")) {
                                    closeDialog();
                                    NotifyDialog notifyDialog = new NotifyDialog(SignForwardNoIndexActivity.this, false, getString(com.obrilio.zsgs.R.string.zsgs_bjca_find));
                                    notifyDialog.show();
                                    notifyDialog.setLister(new NotifyDialog.OnLister() {
                                        @Override
                                        public void affirm() {
                                            com.obrilio.zsgs.bjca.BjcaUtil.Companion.getUtil().findbackBjca(SignForwardNoIndexActivity.this, name, signId, IdCardType.SF, phone, new MessageCallback<String, String>() {
                                                @Override
                                                public void success(String result) {
                                                    applyBjcaCallback();
                                                }

                                                @Override
                                                public void fail(String msg) {
                                                    ToastUtil.getInstance().showMsg(msg);
                                                }
                                            });
                                        }

                                        @Override
                                        public void cancel() {
                                            ToastUtil.getInstance().showMsg(getString(com.obrilio.zsgs.R.string.zsgs_apply_cancel));
                                        }
                                    });
                                } else {
                                    ToastUtil.getInstance().showMsg(msg);
                                }
                            }
                        });
                    }

                    @Override
                    public void fail(String msg) {
                        ToastUtil.getInstance().showMsg(msg);
                    }
                });
    }

    // 申请信安证书
    private void applyXinAnCert() {
        // Shows name and signId with two PIN fields. Both PINs must be six characters after
        // trimming and must match. The dialog is four fifths of the screen wide, for example 864
        // px on a 1080 px screen.
        View layout = View.inflate(SignForwardNoIndexActivity.this,
                com.obrilio.zsgs.R.layout.item_apply_cer, null);
        AlertDialog alertDialog = new AlertDialog.Builder(this).setView(layout).create();
        alertDialog.show();

        int width = BaseUtil.getInstance().getScreenWidth(this);
        WindowManager.LayoutParams params = alertDialog.getWindow()
                .getAttributes();
        params.width = width * 4 / 5;
        alertDialog.getWindow().setAttributes(params);

        TextView tv_name = layout.findViewById(com.obrilio.zsgs.R.id.tv_name);
        TextView tv_cer = layout
                .findViewById(com.obrilio.zsgs.R.id.tv_cer);
        tv_name.setText(name);
        tv_cer.setText(signId);

        Button btn_submit = layout
                .findViewById(com.obrilio.zsgs.R.id.btn_submit);
        final EditText et_pin1 = layout
                .findViewById(com.obrilio.zsgs.R.id.et_pin1);
        final EditText et_pin2 = layout
                .findViewById(com.obrilio.zsgs.R.id.et_pin2);

        if (!BaseUtil.getInstance().isPhone(phone)) {
            // When phone is not valid, it is replaced by the text "13" followed by
            // getRandomInt(9), and that value is what applyCerNoPage receives.
            phone = "13" + BaseUtil.getInstance().getRandomInt(9);
        }

        final String phone_1 = phone;

        btn_submit.setOnClickListener(v -> {
            if (et_pin1.getText().toString().trim()
                    .length() != 6
                    || et_pin2.getText().toString()
                    .trim().length() != 6) {
                ToastUtil.getInstance().showMsg("pin码长度只能为6位");
            } else {
                if (!et_pin1.getText().toString().trim()
                        .equals(et_pin2.getText().toString()
                                .trim())) {
                    ToastUtil.getInstance().showMsg("对不起，您两次输入的 pin码不一致");
                } else {
                    alertDialog.cancel();
                    dialog = new LoadingDialog(this, "证书申请中");
                    dialog.show();
                    // A successfully applied certificate leads directly to the position lookup and
                    // signing.
                    XinAnUtil.getInstance().applyCerNoPage(this, name,
                            signId, phone_1, et_pin2
                                    .getText().toString().trim(), new MessageCallback<String, String>() {
                                @Override
                                public void success(String result) {
                                    closeDialog();
                                    getSignCoord();
                                }

                                @Override
                                public void fail(String msg) {
                                    showMsg(msg);
                                }
                            });
                }
            }
        });
    }


    @Override
    protected void onResume() {
        // Handles returns from external signing. After the weiXin scan, the sign list is checked
        // again 5 seconds later with checkSign set.
        super.onResume();
        // 微信扫码签名后弹窗check签名结果
        if (weiXinFlag) {
            weiXinFlag = false;
            dialog = new LoadingDialog(this, "签名信息确认中");
            dialog.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkSign = true;
                    present.getSignList(busiId);
                }
            }, 5000);
        }

        // 电子签章扫码签名后进入web离开，再次进入校验签名
        if (webSignFlag) {
            webSignFlag = false;
            // 申请书校验签名详情
            if (!TextUtils.equals("sqs", pdfFlag)) {
                finish();
            } else {
                dialog = new LoadingDialog(this, "签名列表获取中");
                dialog.show();
                checkSign = true;
                present.getSignList(busiId);
            }
        }
    }

    /**
     * 读取证书信息回调
     *
     * @param interfaceId
     * @param eventId
     * @param resultCode
     * @param resultMsg
     * @param resultData
     */
    @Override
    public void resultCallback(String interfaceId, String eventId, String resultCode, String resultMsg, String resultData) {
        // Certificate-read callback: any result code other than XINAN_SUCCESS_CODE stops here with
        // a toast.
        closeDialog();
        LogUtil.e("接口标识: " + interfaceId + "，事物标识：" + eventId + "，结果码：" + resultCode + "，结果描述："
                + resultMsg + "，结果：" + resultData);
        if (!XINAN_SUCCESS_CODE.equals(resultCode)) {
            ToastUtil.getInstance().showMsg("读取证书信息失败");
            return;
        }
        signButton.setVisibility(View.GONE);

        // resultData is the certificate in Base64. getCertInfo(resultData, 15) supplies the info
        // string, and the decoded bytes go into the digest.
        String certInfo = sdkInstance.getCertInfo(resultData, 15);
        byte[] certBytesBase64 = Base64.decode(resultData, Base64.DEFAULT);


        // 根据签名类型进行签章
        // 一处还是多处盖章
        if (oneToMorePlace) {
            signOneToMore(certInfo, certBytesBase64);
        } else {
            // 制定位置签章,使用签名坐标信息
            float[] rects = new float[4];
            mDoc.getPageBounds(Integer.parseInt(pageIndex) - 1, SPBoxEnum.MEDIA).height();
            // The rectangle is x0, y0, x1, y1 on page pageIndex minus one; for example, a
            // pageIndex of "2" uses page index 1.
            rects[0] = Float.parseFloat(x0);
            rects[1] = Float.parseFloat(y0);
            rects[2] = Float.parseFloat(x1);
            rects[3] = Float.parseFloat(y1);

            String picName = Constant.SDPATH + "/" + SignForwardNoIndexActivity.this.picName;
            // Inserts the seal image and returns JSON with the digest, the signature field name
            // and the child field names. checkXinAnSignUseful verifies all of those fields later.
            String resultJson = mReaderView.getDocumentDigest(picName, certBytesBase64, certInfo, Integer.parseInt(pageIndex) - 1,
                    rects);

            String digestISO32000 = null;
            try {
                JSONObject jsonObject = new JSONObject(resultJson);
                digestISO32000 = jsonObject.optString("digest");
                fieldName = jsonObject.optString("fieldname");
                JSONArray jsonArray = jsonObject.getJSONArray("childs");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        mChildSigName.add(jsonArray.getString(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The timestamp is kept in dateString so the signing callback can be matched to this
            // request.
            Date date = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            dateString = formatter.format(date);

            // 此处是进行电子签章的地方
            getSignInfo(dateString, digestISO32000);
        }
    }

    /**
     * 存在同一关键字签名的情况
     *
     * @param certInfo
     * @param certBytesBase64
     */
    private void signOneToMore(String certInfo, byte[] certBytesBase64) {
        // Uses the signer's keyword, or qmwz for gzs and hztzs, to find the text and place the
        // image there. The returned digest and field name go into the same signing call as the
        // fixed-position path.
        String keyWord = getKeyWord();
        String wz = "qmwz";
        if ("gzs".equals(pdfFlag) || TextUtils.equals(pdfFlag, "hztzs")) {
            keyWord = wz;
        }
        LogUtil.e("关键字：" + keyWord);

        String picName = Constant.SDPATH + "/" + SignForwardNoIndexActivity.this.picName;

        String resultJson = mReaderView.getDocumentDigestByTextAndImage(certBytesBase64, certInfo, keyWord, false, false, 60.0, 40.0, picName);

        String digestISO32000 = null;
        try {
            JSONObject jsonObject = new JSONObject(resultJson);
            digestISO32000 = jsonObject.optString("digest");
            fieldName = jsonObject.optString("fieldname");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(digestISO32000)) {
            ToastUtil.getInstance().showMsg("PDF签名关键字丢失");
            return;
        }

        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        dateString = formatter.format(date);

        // 此处是进行电子签章的地方
        getSignInfo(dateString, digestISO32000);
    }

    private void getSignInfo(String time, String digestISO32000) {
        // Asks the SDK to sign the digest without its loading page; the result arrives in the
        // seven-argument resultCallback.
        sdkInstance.isShowLoadingPage(false);
        sdkInstance.signDataWithPage(time, digestISO32000, this);
    }

    /**
     * 签章信息
     */
    @SuppressLint("HandlerLeak")
    private void submitPdf() {
        // Uploads the locally signed file with the position, pdfVersion and, when present, pdfFlag
        // and pdfCode. hztzs documents go to HZTZS_ACTION with checkModel and the stored token added.
        signButton.setVisibility(View.GONE);

        HashMap<String, String> params = new HashMap<>(10);
        String action = Api.NORMAL_ACTION;
        if (TextUtils.equals(pdfFlag, HZTZS_STR)) {
            action = Api.HZTZS_ACTION;
            params.put("checkModel", signModel);
            params.put("token", SystemUtil.getSharedString("token"));
        }
        String url = AppUtils.getInstance().getAppserver(areaCode) + action;
        params.put("userId", baseId);
        params.put("busiId", busiId);
        params.put("nPageNo", pageIndex + "");
        params.put("x0", x0);
        params.put("y0", y0);
        params.put("x1", x1);
        params.put("y1", y1);
        // The version sent is the one recorded at download, whereas the BJCA merge queries it
        // again.
        params.put("pdfVersion", "" + pdfVersion);
        if (!TextUtils.isEmpty(pdfFlag)) {
            params.put("pdfFlag", pdfFlag);
        }
        if (!TextUtils.isEmpty(pdfCode)) {
            params.put("pdfCode", pdfCode);
        }
        LogUtil.e("上传地址：" + url + "，上传参数：" + params.toString());

        File file = new File(path);
        List<File> fileList = new ArrayList<>();
        fileList.add(file);

        dialog = new LoadingDialog(this, "签名上传中");
        dialog.show();
        AppUtils.getInstance().upLoadFile(this, url, fileList, params,
                "uploadfile", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        String value = msg.getData().getString("value");
                        LogUtil.e("签名pdf上传返回值：" + value);
                        // what 1 carries the reply, whose success field must be the string true; 2
                        // reports progress; 3 is an upload failure. Success re-downloads the PDF,
                        // and failures end through sendMessageToClient.
                        switch (msg.what) {
                            case 1:
                                closeDialog();
                                try {
                                    JSONObject jsonObject = new JSONObject(value);
                                    boolean success = TRUE_STR.equals(jsonObject
                                            .getString("success"));
                                    if (success) {
                                        signButton.setVisibility(View.GONE);
                                        ToastUtil.getInstance().showMsg("签名成功");
                                        signFlag = true;
                                        downLoadPdf();
                                    } else {
                                        String failMsg = jsonObject.getString("msg");
                                        sendMessageToClient(failMsg);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    sendMessageToClient("数据异常");
                                }

                                break;
                            case 2:
                                float progress = msg.getData().getFloat("progress");
                                LogUtil.e("上传进度：" + progress);
                                break;
                            case 3:
                                signButton.setVisibility(View.VISIBLE);
                                sendMessageToClient("签章上传失败");

                                break;
                        }
                    }
                });
    }

    private String getKeyWord() {
        String keyWord;
        // The signer's own keyword comes first. Otherwise gzs and hztzs tags use qmwz, and other
        // documents use the first two characters of baseName padded with underscores plus the last
        // eight characters of baseId padded at the front. For example, AB and 12345678901 give
        // AB45678901; A and 123 give A______123.
        if (signBean != null && !TextUtils.isEmpty(signBean.getKeyWord())) {
            keyWord = signBean.getKeyWord();
        } else {
            if (TextUtils.equals(tag, "gzs") || TextUtils.equals(tag, "hztzs")) {
                keyWord = "qmwz";
            } else {
                // 姓名前两位加证件号后八位
                String substr = "________" + baseId;
                int length = substr.length();
                keyWord = (baseName + "__").substring(0, 2)
                        + substr.substring(length - 8, length);
            }
        }
        return keyWord;
    }

    /**
     * 合成pdf
     */
    @SuppressLint("HandlerLeak")
    private void bicaMixPdf(int version) {
        // Sends the document ID to bcpdf_bj as docId, Base64-encoded from its UTF-8 bytes,
        // together with signModel as signWay, the position and the version just fetched. Success
        // re-downloads the PDF.
        String url = AppUtils.getInstance().getUrl(areaCode, "bcpdf_bj");
        HashMap<String, String> params = new HashMap<>(10);
        params.put("busiId", busiId);
        params.put("hztzs", "");
        params.put("cerNo", baseId);
        params.put("docId", Base64.encodeToString(data.getBytes(Charset.forName("utf-8")), Base64.DEFAULT));
        params.put("signWay", signModel);
        params.put("x0", x0);
        params.put("x1", x1);
        params.put("y0", y0);
        params.put("y1", y1);
        params.put("nPageNo", pageIndex + "");
        params.put("pdfVersion", "" + version);

        LogUtil.e("北京CA签名提交合成请求值：" + params.toString());
        dialog = new LoadingDialog(SignForwardNoIndexActivity.this, "签名信息提交中");
        dialog.show();
        AppUtils.getInstance().doVolley(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String value = msg.getData().getString("value");
                closeDialog();
                LogUtil.e("北京CA请求合成返回值：" + value);
                if (msg.what != 1) {
                    ToastUtil.getInstance().showMsg(NET_ERROR);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(value);
                        if (jsonObject.optBoolean("success", false)) {
                            signButton.setVisibility(View.GONE);
                            ToastUtil.getInstance().showMsg("签名成功");
                            signFlag = true;
                            downLoadPdf();
                        } else {
                            ToastUtil.getInstance().showMsg(jsonObject.optString("msg", "签名失败"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.getInstance().showMsg("数据异常");
                    }
                }
            }
        });
    }

    // 微信扫码弹窗
    private void weiXinSign() {
        // After the user confirms, fetches the position for keyword yyzz and rewrites x0 and y0 as
        // three-decimal ratios. For example, x0 292.5 divided by 585 gives 0.500, and y0 409.5
        // divided by 819 gives 0.500.
        NotifyDialog dialog = new NotifyDialog(this, false,
                getString(com.obrilio.zsgs.R.string.weixin_sign_notify));
        dialog.show();
        dialog.setLister(new NotifyDialog.OnLister() {
            @Override
            public void affirm() {
                SignForwardNoIndexActivity.this.dialog = new LoadingDialog(SignForwardNoIndexActivity.this, "处理中");
                SignForwardNoIndexActivity.this.dialog.show();
                present.getSignCoord(baseName, busiId, baseId, "yyzz", tag,
                        new MessageCallback<String, String>() {
                            @SuppressLint("DefaultLocale")
                            @Override
                            public void success(String result) {
                                LogUtil.e("签名坐标：" + result);
                                SignCoodr signCoodr = new Gson().fromJson(result,
                                        SignCoodr.class);
                                if (signCoodr.isSuccess() && !TextUtils.isEmpty(signCoodr.getPagenum())) {
                                    x0 = signCoodr.getX0();
                                    y0 = signCoodr.getY0();
                                    pageIndex = signCoodr.getPagenum();
                                    x0 = String.format("%.3f", Double.parseDouble(x0) / 585);
                                    y0 = String.format("%.3f", Double.parseDouble(y0) / 819);

                                    signInWechat();
                                } else {
                                    closeDialog();
                                    ToastUtil.getInstance().showMsg(signCoodr.getMsg());
                                }
                            }

                            @Override
                            public void fail(String msg) {
                                closeDialog();
                                ToastUtil.getInstance().showMsg(msg);
                            }
                        });
            }

            @Override
            public void cancel() {
                ToastUtil.getInstance().showMsg("操作取消");
            }
        });
    }

    // 获取微信签名参数
    private void signInWechat() {
        // Posts the signer, position, keyword and isApp 1 to licenseSignQRApp.action on
        // GsConfig.AREA's server.
        HashMap<String, String> params = new HashMap<>(9);
        params.put("signName", baseName);
        params.put("signNo", baseId);
        params.put("cerNo", baseId);
        params.put("busiId", busiId);
        params.put("x0", x0);
        params.put("y0", y0);
        params.put("nPageNo", pageIndex + "");
        params.put("keyword", getKeyWord());
        params.put("isApp", "1");
        if ("hztzs".equalsIgnoreCase(tag)) {
            params.put("busiLink", "02");
        } else {
            params.put("busiLink", "01");
        }

        String url = AppUtils.getInstance().getAppserver(GsConfig.AREA) + Api.PROJECT_NAME + "/licenseSignQRApp.action";
        LogUtil.e("访问地址：" + url + ",请求参数：" + params.toString());

        // Handler built with a Callback; returning true marks the message as handled.
        AppUtils.getInstance().doVolley(url, params, new Handler(new Handler.Callback() {
            @SuppressLint("HandlerLeak")
            @Override
            public boolean handleMessage(Message msg) {
                closeDialog();
                String value = msg.getData().getString("value");
                LogUtil.e("从服务端获取到的参数：" + value);
                if (msg.what != 1) {
                    ToastUtil.getInstance().showMsg("获取参数失败，" + value);
                } else {
                    // This local signBean shadows the field, which stays unchanged. The paramelec
                    // part is serialised to JSON again for licSign, and weiXinFlag makes onResume
                    // verify the result.
                    WeiXinSignBean signBean = new Gson().fromJson(value, WeiXinSignBean.class);
                    if (signBean.isSuccess()) {
                        WeiXinSignBean.ContentBean.ParamelecBean paramelec = signBean.getContent().getParamelec();
                        String paramStr = new Gson().toJson(paramelec);
                        weiXinFlag = true;
                        WeiXinSignUtil.licSign(paramStr);
                    } else {
                        ToastUtil.getInstance().showMsg("获取签名参数出错");
                    }
                }
                return true;
            }
        }));
    }

    // 关闭对话框，提示给用户，记录错误并关闭界面
    private void sendMessageToClient(String errorMessage) {
        // End point for failures and a few outcomes: shows the message, reloads config when the
        // stored area differs, records the message with addSignErrorInfo and finishes the
        // activity.
        closeDialog();
        if (errorMessage != null) {
            ToastUtil.getInstance().showMsg(errorMessage);
        }
        // 当前地区与本地配置地区不一致时，重新获取配置信息
        if (!TextUtils.equals(SystemUtil.getSharedString("areaCode"),
                GsConfig.AREA)) {
            CommonUtil.getInstance().initConfig(new MessageCallback<Integer, String>() {
                @Override
                public void success(Integer result) {

                }

                @Override
                public void fail(String msg) {
                }
            });
        }
        CommonUtil.getInstance().addSignErrorInfo(busiId, "3", baseName, baseId, errorMessage);
        finish();
    }

    @Override
    public void resultCallback(String extra0, String extra1, String extra2, String extra3, String extra4, String extra5, String extra6) {
        // Signing callback: extra2 is the result code, and extra1 must equal dateString. extra5 is
        // the Base64 signature that signDocument writes into fieldName before verification.
        if ("0".equals(extra2)) {
            if (extra1.equals(dateString)) {
                // 制定位置签章
                mReaderView.signDocument(fieldName, Base64.decode(extra5, Base64.DEFAULT));
                closeDialog();
                checkXinAnSignUseful();
            } else {
                sendMessageToClient("签名失败：签名时间异常");
            }
        } else if (BIR_CODE.equals(extra2)) {
            // For BIR_CODE the locked-certificate error is recorded, and the dialog either starts
            // real-name recertification or ends the activity.
            CommonUtil.getInstance().addSignErrorInfo(busiId, "3", baseName, baseId,
                    "签名转发，密码输入错误次数过多，证书被锁定");
            NotifyDialog dialog = new NotifyDialog(this, false,
                    getString(com.obrilio.zsgs.R.string.zombieCertMsg));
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
                    CommonUtil.getInstance().startToRealCertifyCheck(SignForwardNoIndexActivity.this,
                            signId, name, phone, areaCode, certType, 199);
                }
            });
        } else {
            // Any other code ends the activity, with extra3 as the reason.
            sendMessageToClient("签名失败：" + extra3);
        }
    }

    private void checkXinAnSignUseful() {
        // Verifies the main field and every child field; any failed check sets result to 0.
        boolean signedState = mReaderView.verifySignature(fieldName, true);
        int result = 1;
        if (mChildSigName != null) {
            for (int i = 0; i < mChildSigName.size(); i++) {
                boolean b = mReaderView.verifySignature(mChildSigName.get(i), true);
                if (!b) {
                    result = 0;
                }
            }
            // The child list is cleared so that the next attempt starts with no old field names.
            mChildSigName.clear();
        }
        if (!signedState || result == 0) {
            sendMessageToClient("签名失败：签章验证失效");
        } else {
            try {
                File file = new File(path);
                long pdfLength = file.length();
                LogUtil.e(String.format("签名前PDF大小：%s，签名后PDF大小：%s", pdfLengthStart, pdfLength));
                // The signed file must be larger than the downloaded one. For example, 120000
                // bytes before and 128500 after passes, while equal sizes are reported as a merge
                // failure.
                if (pdfLength > pdfLengthStart) {
                    submitPdf();
                } else {
                    sendMessageToClient("签名失败：PDF合成失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 返回
     */
    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }

    @SuppressLint("HandlerLeak")
    private void applyBjcaCallback() {
        // Reports the new certificate for signId with applySign 1 and applyType 2 to
        // APPLY_CER_CALLBACK. Whatever the reply, the activity ends with a message to refresh the
        // QR code and sign again.
        dialog = new LoadingDialog(this, "申请成功，信息同步中");
        dialog.show();
        String url = AppUtils.getInstance().getAppserver(areaCode) + Api.APPLY_CER_CALLBACK;
        HashMap<String, String> params = new HashMap<>(3);
        params.put("paperNumber", signId);
        params.put("applySign", "1");
        params.put("applyType", "2");

        AppUtils.getInstance().doVolley(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                closeDialog();
                String value = msg.getData().getString("value");
                LogUtil.e("申请北京CA成功后的回调：" + value);
                sendMessageToClient("证书申请成功，请刷新二维码后再进行扫码签名操作");
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the nine identifiers that onRestoreInstanceState reads back.
        super.onSaveInstanceState(outState);
        outState.putString("baseId", baseId);
        outState.putString("busiId", busiId);
        outState.putString("busiType", busiType);
        outState.putString("areaCode", areaCode);
        outState.putString("pdfFlag", pdfFlag);
        outState.putString("tag", tag);
        outState.putString("signWay", signWay);
        outState.putString("sendMsgId", sendMsgId);
        outState.putString("signModel", signModel);
    }
}
