/*
 * Shows a downloaded business PDF and takes one signer through signing it, then uploads or merges
 * the signed result and loads the PDF again. Control runs downLoadPdf → showPdf → config load →
 * signer lookup (the presenter's list, or the legal-person query when pdfFlag is "gzs") →
 * registration check, which reveals the sign button. A click picks a method and branches into the
 * handwritten, XinAn certificate or BJCA certificate path; each checks real-name status before it
 * fetches coordinates and signs. All steps share the activity's fields (signer identity,
 * coordinates, signModel, path, the single dialog) and continue only through SDK, network and
 * activity-result callbacks, so each field must be set by an earlier step.
 */
package com.fentador.qcdzhapp.pdfsign.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import cn.org.bjca.signet.helper.bean.OCRInfoBean;
import cn.org.bjca.signet.sdk.MessageControler;
import cn.org.bjca.signet.sdk.OfflineSignResultEntity;
import cn.org.bjca.signet.sdk.ResultEntity;
import cn.org.bjca.signet.sdk.SignetCallBack;
import cn.org.bjca.signet.sdk.SignetSDKInstance;
import cn.org.bjca.signet.sdk.UserEntity;

import com.akai.cert.util.ReadCert;
import com.bigkoo.pickerview.OptionsPickerView;
import com.ccit.www.mobileshieldsdk.ShieldSDK;
import com.ccit.www.mobileshieldsdk.interfaces.ApplyCertSynResultVo;
import com.ccit.www.mobileshieldsdk.interfaces.GetCertVo;
import com.ccit.www.mobileshieldsdk.interfaces.QueryCertResultVo;
import com.ccit.www.mobileshieldsdk.interfaces.SignatureResultVo;
import com.ccit.www.mobileshieldsdk.sdkresultvo.CertResultVo;
import com.ccit.www.mobileshieldsdk.sdkresultvo.CommonResultVo;
import com.ccit.www.mobileshieldsdk.sdkresultvo.ResultVo;
import com.ccit.www.mobileshieldsdk.sdkresultvo.SignResultVo;
import com.ccit.www.mobileshieldsdk.sdkresultvo.User;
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
import com.fentador.qcdzhapp.R;
import com.obrilio.zsgs.bean.Api;
import com.obrilio.zsgs.bean.Constant;
import com.fentador.qcdzhapp.bean.SignCoodr;
import com.obrilio.zsgs.bean.SignPerson;
import com.obrilio.zsgs.bean.SpKey;
import com.fentador.qcdzhapp.bean.WeiXinSignBean;
import com.fentador.qcdzhapp.callback.CheckRealCallBack;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.sign.handsign.HandSignActivity;
import com.fentador.qcdzhapp.config.GsConfig;
import com.fentador.qcdzhapp.enums.CertResult;
import com.obrilio.zsgs.utils.SignUtils;
import com.fentador.qcdzhapp.pdfsign.dao.SignPresent;
import com.obrilio.zsgs.utils.PdfSignUtil;
import com.fentador.qcdzhapp.utils.ApplyCertUtil;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.obrilio.zsgs.utils.CommonUtil;
import com.obrilio.zsgs.utils.LogUtil;
import com.obrilio.zsgs.utils.SystemUtil;
import com.obrilio.zsgs.utils.ToastUtil;
import com.obrilio.zsgs.utils.WeiXinSignUtil;
import com.fentador.qcdzhapp.utils.XinAnUtil;
import com.fentador.qcdzhapp.weigt.LoadingDialog;
import com.obrilio.zsgs.weigt.NotifyDialog;

import java.io.File;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 无原始pdf标引的pdf签名
 */
public class SignForwardNoIndexActivity extends AppCompatActivity implements SignView, SignatureResultVo, GetCertVo,
        View.OnClickListener, ClientCertOperateCallback, SignetCallBack, ClientCertSignCallback {

    /**
     * Method codes held in signModel. startSign looks for these digits in the server's method
     * string, and goToSign, getSignCoord and the real-name result all branch on them.
     */
    private static final String HAND_SIGN = "4";
    private static final String XACA_SIGN = "3";
    private static final String BJCA_SIGN = "8";
    private static final String YYZZ_SIGN = "10";
    /**
     * Request code for HandWriteActivity, which returns the picture name used as the XinAn
     * signature image. SIGN_HAND_REQUEST_CODE is for HandSignActivity, and 199 (written inline) is
     * the real-name check started through CommonUtil.
     */
    private static final int HAND_REQUEST_CODE = 888;
    private static final int SIGN_HAND_REQUEST_CODE = 899;

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.btn_sign)
    Button signButton;
    @BindView(R.id.container)
    FrameLayout container;
    @BindView(R.id.view)
    View view;

    /**
     * Created only after permissions are granted in initData. Every later server step goes through
     * it, so no flow may start before onGranted.
     */
    private SignPresent present;
    /**
     * shieldSDK is the old XinAn SDK: getSignInfo creates it, and queryByOld, applyXinAnCert and
     * the old signing path use it. sdkInstance is the newer client SDK, which getXInAnSDK rebuilds
     * for each signing.
     */
    private ShieldSDK shieldSDK;
    private ClientSDKBase sdkInstance;

    /**
     * mDoc holds the opened file, mReaderView computes digests and embeds signatures, and mView is
     * its page view. Every showPdf call replaces all three.
     */
    private SPDocument mDoc;
    private SPReaderViews mReaderView;
    private SPView mView;

    /**
     * count is the number of one-second polls queryBaseBJCA has made. After more than maxCount
     * polls it gives up, and it is reset to 0 on both exits.
     */
    private int count = 0;
    private int maxCount = 10;
    /**
     * Handler for the queryBaseBJCA polling. It is recreated on each poll and set to null when
     * polling ends.
     */
    private Handler mHandler;
    // 北京CA
    private SignetSDKInstance bjSdkInstance;
    /**
     * BJCA user list from getUserList. Its keys become msspId, and queryBJCA compares its values
     * with name.
     */
    HashMap<String, String> userList;

    /**
     * goToSign builds it with the file, signer and coordinates; handSign completes and starts it.
     */
    private Intent signIntent;
    private LoadingDialog dialog;
    /**
     * msspId is the BJCA user id, chosen in queryBJCA or returned by the registration and recovery
     * callbacks, and it is passed to signData. data holds the docuId from getBJCASIgnData, which
     * bicaMixPdf later Base64-encodes.
     */
    private String msspId = null;
    private String data = null;

    private String areaCode;
    private String busiId;

    /**
     * tag "hztzs" adds the hztzs and token extras in goToSign, and it sets busiLink to "02"
     * instead of "01" in the BJCA and WeiXin requests.
     */
    private String tag;
    /**
     * baseId and baseName are the person listed on the document; signId and name are whoever
     * actually signs. The two pairs differ only when a representative signs for a signType "1"
     * entry. Server requests mostly use baseId, and certificate calls use signId.
     */
    private String baseId;
    private String baseName;
    private String name;
    private String phone;
    private String signId;

    /**
     * pageIndex is the 1-based page number from the server, and PDF calls use pageIndex - 1, so
     * pagenum "3" targets page index 2. The four corner values stay as server strings and are
     * parsed to floats only when a digest is built.
     */
    private int pageIndex;
    private String x0;
    private String y0;
    private String x1;
    private String y1;

    /**
     * path is the local file from the latest download; signatures are written into it and it is
     * uploaded from there. fieldName is the signature field returned with the digest, which the
     * later signDocument call fills.
     */
    private String path;
    private String fieldName;

    /**
     * Set after a successful signature so that showPdf, when it loads the file again, stops before
     * querying signers.
     */
    private boolean signFlag = false;    //是否签名过了
    private boolean handWrite = false;
    /**
     * When true (from the preference, or forced for "gzs"), the certificate paths place the
     * signature by a text keyword instead of the server coordinates, unless busiType is "08".
     */
    private boolean oneToMorePlace = false;
    /**
     * Read once from the "newXinAn" preference in getSignInfo. It chooses between the new client
     * SDK and the old ShieldSDK signing path.
     */
    private boolean useNewXinAn = false;
    private boolean weixinSign;
    /**
     * Set just before WeiXin licence signing starts, so the next onResume runs a delayed status
     * check.
     */
    private boolean WeiXinFlag = false;

    /**
     * One of the method codes above, set by selectSignModel or getRealSignInfo.
     */
    private String signModel;  //签名方式
    /**
     * Taken from the matching signer entry; "1" sends the click to WeiXin or representative
     * signing.
     */
    private String signType;
    private String pdfFlag;
    private String pdfUrl;
    private String pdfCode;
    private String busiType;     //业务标识
    private String picName;
    /**
     * deleteFlag is set after a signed "gzs" document is cleared, so the next showPdf goes
     * straight to choosing a method. checkSign makes the next signer-list result report the WeiXin
     * outcome instead of starting a flow.
     */
    private boolean deleteFlag;
    private boolean checkSign = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // initView must run before initData, because the download URL built after permissions are
        // granted reads the extras that initView stores.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_sign);
        ButterKnife.bind(this);
        initView();
        initData();
    }

    /**
     * 初始化相应
     */
    protected void initView() {
        // Only extras are read here. getLegalInfo may later overwrite baseId for "gzs" documents.
        areaCode = getIntent().getStringExtra("areaCode");
        baseId = getIntent().getStringExtra("cerNo");
        busiId = getIntent().getStringExtra("busiId");
        busiType = getIntent().getStringExtra("busiType");
        tag = getIntent().getStringExtra("tag");
        // pdfFlag falls back to "sqs" when it is absent or the literal text "null", so it is never
        // empty afterwards. pdfCode "null" or "undefined" becomes "", but a missing pdfCode stays
        // null.
        pdfFlag = getIntent().getStringExtra("pdfFlag");
        //未传递pdfFlag时默认为sqs
        if (TextUtils.isEmpty(pdfFlag) || "null".equals(pdfFlag)) {
            pdfFlag = "sqs";
        }
        pdfCode = getIntent().getStringExtra("pdfCode");
        if (TextUtils.equals("null", pdfCode) || TextUtils.equals("undefined", pdfCode)) {
            pdfCode = "";
        }

        // The sign button stays hidden until a signer's registration check succeeds or the gzs
        // state check finds nothing signed.
        view.setVisibility(View.GONE);
        tvTitle.setText("PDF签名");
        signButton.setVisibility(View.GONE);
        signButton.setOnClickListener(this);
    }

    /**
     * 数据初始化
     */
    protected void initData() {
        // The presenter and the whole download-and-sign chain start only inside onGranted. On
        // denial the page stays empty and only a toast appears.
        Acp.getInstance(this)
                .request(new AcpOptions.Builder().setPermissions(
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        .build(), new AcpListener() {
                    @Override
                    public void onGranted() {
                        present = new SignPresent(SignForwardNoIndexActivity.this);
                        //加载pdf
                        downLoadPdf();
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        ToastUtil.getInstance().showMsg("申请必要权限被拒，无法进行下一步操作");
                    }
                });
        // These switches come from shared preferences whatever the permission outcome. handWrite
        // asks for a drawn image on the new XinAn path, and weixinSign enables WeiXin licence
        // signing for signType "1".
        handWrite = SystemUtil.getSharedBoolean("handWrite", false);
        oneToMorePlace = SystemUtil.getSharedBoolean("signOneToMore", false);
        weixinSign = SystemUtil.getSharedBoolean("weiXin_sign", false);
    }

    /**
     * 从服务端下载pdf到本地
     */
    @SuppressLint("HandlerLeak")
    private void downLoadPdf() {
        //判断前置标示是否为空
        if (!TextUtils.isEmpty(pdfFlag) && !"null".equals(pdfFlag) &&
                !TextUtils.isEmpty(pdfCode) && !"null".equals(pdfCode)) {
            //加载正确的pdfurl
            pdfUrl = AppUtils.getInstance().getUrl(areaCode, "hqpdfcl") +
                    "&busiId=" + busiId + "&pdfCode=" + pdfCode + "&pdfFlag=" + pdfFlag;
        } else {
            // pdfFlag is never empty after initView, so the hqpdfcl URL is chosen whenever pdfCode
            // holds a real value. pdfCode "" or null falls back to the downloadPDF.action URL,
            // which takes only busiId.
            pdfUrl = AppUtils.getInstance().getAppserver(areaCode) + Api.PROJECT_NAME + "/namereg/downloadPDF.action?id=" + busiId;
        }

        LogUtil.e("开始下载pdf:" + pdfUrl);
        dialog = new LoadingDialog(this, "PDF加载中");
        dialog.show();
        // The file is named after the current time in milliseconds, so each later load (after
        // signing or after clearing) lands in a new file. what 0 carries the saved path and opens
        // it, 1 only logs progress, and 2 closes the page.
        AppUtils.getInstance().downLoadFile("" + System.currentTimeMillis(), pdfUrl, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        closeDialog();
                        path = msg.getData().getString("path");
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
        if (mReaderView != null) {
            container.removeView(mReaderView);
        }
        mDoc = new SPDocument();
        // open returns 0 on success. Any other value shows a centred error text and stops the
        // flow.
        if (mDoc.open(path) == 0L) {
            mReaderView = new SPReaderViews(this, mDoc);
            mReaderView.mToolbarVisible = false;
            mView = mReaderView.showDocument();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            container.addView(mReaderView, params);
            mView.goToPage(0);
            // When the load follows a successful signature, only the viewer is rebuilt.
            if (signFlag) {  //已签名过了
                return;
            }
            // After a cleared "gzs" document is loaded again, the signer is already known, so the
            // method list is requested directly.
            if (deleteFlag) {
                present.getCanChooseSignWay();
                return;
            }
            // Config is reused only when a config is cached and this page's area equals
            // GsConfig.AREA. Otherwise it is loaded for areaCode first, and the page closes if that
            // fails.
            if (SystemUtil.getSharedString("config") != null &&
                    areaCode.equals(GsConfig.AREA)) {
                getSignInfo();
            } else {
                dialog = new LoadingDialog(SignForwardNoIndexActivity.this, "配置信息获取中");
                dialog.show();
                CommonUtil.getInstance().initConfig(areaCode, new MessageCallback<Integer, String>() {
                    @Override
                    public void success(Integer configVersion) {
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
            }
        } else {
            TextView view = new TextView(this);
            view.setText("文件打开失败");
            addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setGravity(Gravity.CENTER);
        }
    }

    /**
     * 数据签名请求获取
     */
    private void getSignInfo() {
        // useNewXinAn is cached here once per load; applyXinAnCert reads the preference again
        // instead.
        useNewXinAn = SystemUtil.getSharedBoolean("newXinAn", false);
        shieldSDK = ShieldSDK.getInstance(this);
        dialog = new LoadingDialog(this, "签名信息获取中...");
        dialog.show();
        // For "gzs" the signer comes from the legal-person query and keyword placement is forced.
        // Otherwise the presenter fetches the signer list for the area and business.
        if (pdfFlag != null && pdfFlag.equals("gzs")) {
            oneToMorePlace = true;
            getLegalInfo();
        } else {
            present.getSignList(areaCode, busiId);
        }
    }

    /**
     * Releases any previous client SDK and creates a new one keyed by the device id or by signId.
     * The device id is used only when "one_xinAn" is on and the stored "xinAn_yet" value differs
     * from signId. For example, with "one_xinAn" on and "xinAn_yet" equal to signId, signId is
     * used.
     */
    public void getXInAnSDK() {
        if (sdkInstance != null) {
            sdkInstance.release();
        }
        String yetXinAn = SystemUtil.getSharedString("xinAn_yet");
        boolean ditXinAn = !TextUtils.isEmpty(yetXinAn) && TextUtils.equals(yetXinAn, signId);
        if (SystemUtil.getSharedBoolean("one_xinAn", false) && !ditXinAn) {
            String androidId = BaseUtil.getInstance().getDeviceId();
            sdkInstance = ClientSDKFactory.INSTANCE.createClientSDKInstance(this, Constant.XINAN_APPKEY,
                    androidId, SoftKeySuppliers.ZY);
        } else {
            sdkInstance = ClientSDKFactory.INSTANCE.createClientSDKInstance(this, Constant.XINAN_APPKEY,
                    signId, SoftKeySuppliers.ZY);
        }
    }

    /**
     * 获取法人信息
     * 提交法人的id、pdf标识
     */
    @SuppressLint("HandlerLeak")
    private void getLegalInfo() {
        // Asks the qmryxx service for the signer of a "gzs" document, sending busiId and pdfFlag.
        String legalInfoUrl = AppUtils.getInstance().getUrl(areaCode, "qmryxx");
        HashMap<String, String> params = new HashMap<>(2);
        params.put("id", busiId);
        params.put("pdfFlag", pdfFlag);
        LogUtil.e("获取法人信息的请求值：" + params.toString());
        AppUtils.getInstance().doVolley(legalInfoUrl, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String json = msg.getData().getString("value");
                LogUtil.e("法人信息：" + json);
                closeDialog();
                switch (msg.what) {
                    case 1:
                        try {
                            JSONObject object = new JSONObject(json);
                            boolean success = object.optBoolean("success", false);
                            if (success) {
                                // Only the first entry of allsign is used. A missing or empty
                                // array throws JSONException, which ends in the failure toast.
                                JSONObject allsign = object.getJSONArray("allsign").getJSONObject(0);
                                String name = allsign.optString("name");
                                String cerno = allsign.optString("cerno");
                                // Here the listed person and the signer are the same, so both name
                                // fields and both id fields take the returned values. Only a
                                // registered signer goes on to the gzs state check; otherwise the
                                // registration notice appears and the flow stops.
                                SignForwardNoIndexActivity.this.name = SignForwardNoIndexActivity.this.baseName = name;
                                SignForwardNoIndexActivity.this.baseId = SignForwardNoIndexActivity.this.signId = cerno;
                                //首先查询是否有证书
                                PdfSignUtil.getUtil().hasRegistered(areaCode, signId, new MessageCallback<String, String>() {
                                    @Override
                                    public void success(String msg) {
                                        queryGzsSignstate();
                                    }

                                    @Override
                                    public void fail(String string) {
                                        closeDialog();
                                        PdfSignUtil.getUtil().showNotify(SignForwardNoIndexActivity.this,
                                                getResources().getString(R.string.sign_need_regist_notify), null);
                                    }
                                });
                            } else {
                                ToastUtil.getInstance().showMsg(object.optString("msg", "获取签名人员信息失败"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.getInstance().showMsg("获取签名人员信息失败");
                        }
                        break;
                    default:
                        ToastUtil.getInstance().showMsg("网络异常");
                        break;
                }
            }
        });
    }

    /**
     * 获取签名列表
     *
     * @param signPerson
     */
    public void getSignList(SignPerson signPerson) {
        // Uses only the first entry whose cerno equals baseId, and flag stays true when none
        // matches. In normal mode a null or "1" signed value means already signed, and anything
        // else continues to getRealInfo. In checkSign mode, after WeiXin signing, null or "1" is
        // reported as success, and any other value as failure with the button shown again.
        closeDialog();
        if (signPerson == null) {
            ToastUtil.getInstance().showMsg("获取签名信息失败");
            return;
        }
        List<SignPerson.AllsignBean> allsignBeans = signPerson.getAllsign();
        boolean flag = true;
        for (int i = 0; i < allsignBeans.size(); i++) {
            SignPerson.AllsignBean allsignBean = allsignBeans.get(i);
            if (allsignBean != null && baseId.equals(allsignBean.getCerno())) {
                flag = false;
                String signed = allsignBean.getSigned();
                signType = allsignBean.getSignInfoType();
                if (checkSign) {
                    checkSign = false;
                    if (signed != null && !"1".equals(signed)) {
                        ToastUtil.getInstance().showMsg("签名失败，请稍后再试");
                        signButton.setVisibility(View.VISIBLE);
                    } else {
                        ToastUtil.getInstance().showMsg("签名成功");
                    }
                } else {
                    if (signed == null || "1".equals(signed)) {
                        ToastUtil.getInstance().showMsg("当前用户已签名");
                    } else {
                        getRealInfo(allsignBean);
                    }
                }
                break;
            }
        }
        if (flag) {
            ToastUtil.getInstance().showMsg("未找到签名人信息");
        }
    }

    /**
     * Releases the client SDK and closes any dialog. When the stored area differs from
     * GsConfig.AREA, it reloads the default config with callbacks that ignore the result, so the
     * next page starts from the app's own area.
     */
    @Override
    protected void onDestroy() {
        if (sdkInstance != null) {
            sdkInstance.release();
        }
        closeDialog();
        if (!TextUtils.equals(SystemUtil.getSharedString("areaCode"), GsConfig.AREA)) {
            CommonUtil.getInstance().initConfig(new MessageCallback<Integer, String>() {
                @Override
                public void success(Integer configVersion) {

                }

                @Override
                public void fail(String msg) {

                }
            });
        }
        super.onDestroy();
    }

    /**
     * 查询告知书签名状态
     */
    @SuppressLint("HandlerLeak")
    private void queryGzsSignstate() {
        // Asks the czzzflpdf service, with operateType "check", whether this gzs document is
        // already signed. If it is not, the sign button appears.
        String url = AppUtils.getInstance().getUrl(areaCode, "czzzflpdf");
        HashMap<String, String> params = new HashMap<>();
        params.put("operateType", "check");
        params.put("pdfCode", pdfCode);
        params.put("busiId", busiId);
        LogUtil.e("获取告知书参数：" + params.toString());
        AppUtils.getInstance().doVolley(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String json = msg.getData().getString("value");
                LogUtil.e("告知书签名状态：" + json);
                switch (msg.what) {
                    case 1:
                        try {
                            JSONObject object = new JSONObject(json);
                            boolean signOver = object.optBoolean("signOver", false);
                            if (signOver) {
                                // If the document is signed, the user may clear it. The negative
                                // button labelled 确定 starts deleteSignedGzs, and the positive one
                                // labelled 取消 only closes the dialog.
                                new AlertDialog.Builder(SignForwardNoIndexActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                                        .setTitle("提示")
                                        .setMessage(R.string.signed_delete_notify)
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
                                        .create().show();
                            } else {
                                signButton.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.getInstance().showMsg("数据异常");
                        }
                        break;
                    default:
                        ToastUtil.getInstance().showMsg("网络异常");
                        break;
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private void deleteSignedGzs() {
        // Same service with operateType "delete". On deletedOver it sets deleteFlag and downloads
        // the PDF again, so showPdf then skips the signer lookup and asks for methods.
        String url = AppUtils.getInstance().getUrl(areaCode, "czzzflpdf");
        HashMap<String, String> params = new HashMap<>();
        params.put("operateType", "delete");
        params.put("pdfCode", pdfCode);
        params.put("busiId", busiId);
        AppUtils.getInstance().doVolley(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String json = msg.getData().getString("value");
                LogUtil.e("删除签名告知书：" + json);
                switch (msg.what) {
                    case 1:
                        try {
                            JSONObject object = new JSONObject(json);
                            boolean deleteOver = object.optBoolean("deletedOver", false);
                            if (deleteOver) {
                                deleteFlag = true;
                                downLoadPdf();
                            } else {
                                ToastUtil.getInstance().showMsg(object.optString("msg", "清除签名信息失败"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.getInstance().showMsg("清除签名信息失败");
                        }
                        break;
                    default:
                        ToastUtil.getInstance().showMsg("网络异常");
                        break;
                }
            }
        });
    }

    /**
     * 获取真实的签名人信息
     */
    private void getRealInfo(SignPerson.AllsignBean signPerson) {
        // Same config rule as showPdf: config for areaCode is loaded unless it is cached and the
        // area matches, and then the real signer is resolved.
        if (SystemUtil.getSharedString("config") != null &&
                areaCode.equals(GsConfig.AREA)) {
            getRealSignInfo(signPerson);
        } else {
            dialog = new LoadingDialog(SignForwardNoIndexActivity.this, "配置信息获取中");
            dialog.show();
            CommonUtil.getInstance().initConfig(areaCode, new MessageCallback<Integer, String>() {
                @Override
                public void success(Integer configVersion) {
                    closeDialog();
                    getRealSignInfo(signPerson);
                }

                @Override
                public void fail(String msg) {
                    closeDialog();
                    ToastUtil.getInstance().showMsg("获取配置信息失败");
                    finish();
                }
            });
        }
    }

    /**
     * Decides who actually signs. signType "1" with WeiXin on selects licence signing and keeps
     * the listed name. Otherwise signType "1" needs "replace" or "selfCompany_replace" enabled,
     * and the representative's name and certificate number become the signer; they must pass
     * isIdCard and be non-empty. Any other type signs as the listed person with that person's
     * mobile number.
     */
    private void getRealSignInfo(SignPerson.AllsignBean signPerson) {
        if ("1".equals(signType)) {
            if (weixinSign) {
                signModel = YYZZ_SIGN;
                baseName = signPerson.getName();
            } else {
                boolean replace = SystemUtil.getSharedBoolean("replace", false);
                boolean selfCompany = SystemUtil.getSharedBoolean("selfCompany_replace", false);
                if (!replace && !selfCompany) {
                    ToastUtil.getInstance().showMsg("当前地区未开启代签功能");
                    return;
                }
                SignPerson.AllsignBean.ReplaceBean entRepresentative = signPerson.getEntRepresentative();
                if (entRepresentative == null) {
                    ToastUtil.getInstance().showMsg("获取代签信息失败");
                    return;
                }
                name = entRepresentative.getEntRepName();
                signId = entRepresentative.getEntRepCerNo();
                baseName = signPerson.getName();
                if (!BaseUtil.getInstance().isIdCard(signId) || TextUtils.isEmpty(name)) {
                    ToastUtil.getInstance().showMsg("代签人信息有误");
                    return;
                }
            }
        } else {
            signId = baseId;
            name = signPerson.getName();
            baseName = name;
            phone = signPerson.getMobtel();
        }
        //判断是否有证书
        dialog = new LoadingDialog(this, "加载中");
        dialog.show();
        // The sign button appears only when signId is registered; otherwise the registration
        // notice is shown.
        PdfSignUtil.getUtil().hasRegistered(areaCode, signId, new MessageCallback<String, String>() {
            @Override
            public void success(String msg) {
                closeDialog();
                signButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void fail(String string) {
                closeDialog();
                PdfSignUtil.getUtil().showNotify(SignForwardNoIndexActivity.this,
                        getResources().getString(R.string.sign_need_regist_notify), null);
            }
        });
    }

    /**
     * WeiXin licence signing wins when the entry is type "1" and it is enabled. "gzs" documents
     * ask the presenter for methods, and all others go through startSign.
     */
    @Override
    public void onClick(View view) {
        if ("1".equals(signType) && weixinSign) {
            //微信签名
            weiXinSign();
        } else {
            if (pdfFlag != null && pdfFlag.equals("gzs")) {
                present.getCanChooseSignWay();
            } else {
                startSign();
            }
        }
    }

    /**
     * 调用接口提交订单 获取可选的签名方式
     */
    private void startSign() {
        // First submits the sign order, then asks for methods with checkType "01" for "sqs" and
        // "00" otherwise. The inner success parameter busiId hides the field, which is why the
        // activity's busiId is named explicitly. Methods are found by substring: a reply "4,8"
        // yields 手写签名 and 北京CA签名. BJCA is never offered for "gzs".
        closeDialog();
        dialog = new LoadingDialog(this, "签名方式获取中");
        dialog.show();
        present.signOrder(busiId, baseId, new MessageCallback<String, String>() {
            @Override
            public void success(String busiId) {
                String checkType = TextUtils.equals(pdfFlag, "sqs") ? "01" : "00";
                CommonUtil.getInstance().getSignWay(GsConfig.AREA, SignForwardNoIndexActivity.this.busiId, checkType, new MessageCallback<String, String>() {
                    @Override
                    public void success(String msg) {
                        closeDialog();
                        List<String> ways = new ArrayList<>();
                        if (msg.contains(HAND_SIGN)) {
                            ways.add("手写签名");
                        }
                        if (msg.contains(XACA_SIGN)) {
                            ways.add("信安证书签名");
                        }
                        if (msg.contains(BJCA_SIGN)) {
                            if (!pdfFlag.equals("gzs")) {
                                ways.add("北京CA签名");
                            }
                        }
                        selectSignModel(ways);
                    }

                    @Override
                    public void fail(String string) {
                        closeDialog();
                        ToastUtil.getInstance().showMsg(string);
                    }
                });
            }

            @Override
            public void fail(String msg) {
                ToastUtil.getInstance().showMsg(msg);
                closeDialog();
            }
        });
    }

    /**
     * Gets the BJCA user list synchronously, then waits through queryBaseBJCA. A user whose value
     * matches name (ignoring case) supplies msspId and goes on to the certificate date check. No
     * list, no match or a timeout goes to the real-name check that leads to BJCA registration.
     */
    private void queryBJCA() {
        dialog = new LoadingDialog(this, "北京CA证书查询中");
        dialog.show();
        if (bjSdkInstance == null) {
            bjSdkInstance = SignetSDKInstance.getInstance(SystemUtil.getSharedString(SpKey.BJCA_APPID));
        }
        userList = bjSdkInstance.getUserList(this);
        queryBaseBJCA(new MessageCallback<String, String>() {
            @Override
            public void success(String msg) {
                closeDialog();
                if (userList != null && userList.size() > 0) {
                    for (Map.Entry<String, String> bjcaUser : userList.entrySet()) {
                        LogUtil.e("key：" + bjcaUser.getKey() + "，value：" + bjcaUser.getValue());
                        if (name.equalsIgnoreCase(bjcaUser.getValue())) {
                            msspId = bjcaUser.getKey();
                            break;
                        }
                    }

                    if (msspId == null) {
                        //如果证书为空，走实名认证
                        queryRealUseful(phone);
                    } else {
                        checkBjcaUseful();
                    }
                } else {
                    queryRealUseful(phone);
                }
            }

            @Override
            public void fail(String string) {
                closeDialog();
                queryRealUseful(phone);
            }
        });
    }

    /**
     * With "show_cert_date" on, an expired certificate offers re-application through the real-name
     * check (code 199); success there with signModel "8" applies for BJCA again. A valid
     * certificate, or the switch off, continues to coordinates.
     */
    private void checkBjcaUseful() {
        if (SystemUtil.getSharedBoolean("show_cert_date", false)) {
            dialog = new LoadingDialog(this, "加载中");
            dialog.show();
            AppUtils.getInstance().certIsTerm(GsConfig.AREA, signId, new MessageCallback<String, String>() {
                @Override
                public void success(String string) {
                    closeDialog();
                    getSignCoord();
                }

                @Override
                public void fail(String string) {
                    closeDialog();
                    AppUtils.getInstance().showDialog(SignForwardNoIndexActivity.this, getString(R.string.reapply),
                            false, new MessageCallback<String, String>() {
                                @Override
                                public void success(String msg) {
                                    CommonUtil.getInstance().startToRealCertifyCheck(SignForwardNoIndexActivity.this, signId, name, phone, GsConfig.AREA, "", 199);
                                }

                                @Override
                                public void fail(String string) {

                                }
                            });
                }
            });
        } else {
            getSignCoord();
        }
    }

    /**
     * Checks real-name status for the signer (signId). Success applies for a BJCA
     * certificate; failure opens the real-name check with the phone it returns.
     */
    private void queryRealUseful(String phone) {
        ApplyCertUtil.getInstance().realUseful(GsConfig.AREA, name, signId, new MessageCallback<CertResult, CertResult>() {

            @Override
            public void success(CertResult result) {
                applyBJCA();
            }

            @Override
            public void fail(CertResult certResult) {
                CommonUtil.getInstance().startToRealCertifyCheck(SignForwardNoIndexActivity.this, signId, name, certResult.getPhone(), GsConfig.AREA, "", 199);
            }
        });
    }

    /**
     * Polls once a second. Each run raises count and fails once count passes maxCount 10, which is
     * the eleventh run. It reports success as soon as userList is non-null and otherwise schedules
     * another poll on a new Handler. userList is assigned only in queryBJCA before polling starts,
     * so a null list stays null and ends in failure after about eleven seconds.
     */
    private void queryBaseBJCA(MessageCallback<String, String> callback) {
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
                    callback.fail("查询失败");
                    return;
                }
                if (userList == null) {
                    queryBaseBJCA(callback);
                } else {
                    callback.success("查询成功");
                    count = 0;
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler = null;
                }
            }
        }, 1000);
    }

    /**
     * 获取签名的方式
     *
     * @param methods 签名方式：1：信安电子签章；2：手写签名；3：北京CA电子签章
     */
    public void getQmfs(String methods) {
        // Maps the digits "1", "2" and "3" to XinAn, handwritten and BJCA in that order, dropping
        // BJCA for "gzs". With "2,3" on an "sqs" document the picker shows 手写签名 and then 北京CA签名.
        // An empty list only shows a toast.
        closeDialog();
        List<String> mNameList = new ArrayList<>();
        if (methods.contains("1")) {
            mNameList.add("信安证书签名");
        }

        if (methods.contains("2")) {
            mNameList.add("手写签名");
        }

        if (methods.contains("3")) {
            if (!pdfFlag.equals("gzs")) {
                mNameList.add("北京CA签名");
            }
        }

        if (mNameList.size() > 0) {
            selectSignModel(mNameList);
        } else {
            ToastUtil.getInstance().showMsg("获取当前支持签名方式失败");
        }
    }

    /**
     * The picked label sets signModel, and any label other than the handwritten or BJCA one counts
     * as XinAn. Each branch then starts that method's own certificate or real-name checks.
     */
    private void selectSignModel(final List<String> list) {
        OptionsPickerView<String> pickerView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                String tx = list.get(options1);  //手写签名、北京CA签名、信安证书签名
                if ("手写签名".equals(tx)) {
                    signModel = HAND_SIGN;
                    checkRealName();
                } else if ("北京CA签名".equals(tx)) {
                    signModel = BJCA_SIGN;
                    queryBJCA();        //北京CA证书查询
                } else {
                    signModel = XACA_SIGN;
                    queryXinAn();        //信安证书查询
                }
            }
        }).build();
        pickerView.setPicker(list);//添加数据源
        pickerView.show();
    }

    /**
     * Closes the loading dialog first so that no spinner stays up behind the toast.
     */
    public void showMsg(String msg) {
        closeDialog();
        ToastUtil.getInstance().showMsg(msg);
    }

    public void getSignFail() {
        closeDialog();
        ToastUtil.getInstance().showMsg("获取签名信息失败");
    }

    /**
     * Handwritten path. A known real-name result stores the phone, optionally checks certificate
     * expiry, then moves to the SMS check. A failure mentioning 网络异常 only shows a toast. Any other
     * failure opens the real-name check (199), whose success with signModel "4" fetches
     * coordinates directly.
     */
    private void checkRealName() {
        //先从本地缓存中获取实名信息 再从服务端二次验证
        CommonUtil.getInstance().isCheckReal(name, signId, new CheckRealCallBack() {
            @Override
            public void success(String phone, long cerNo) {
                LogUtil.e(name + "：做过实名认证");
                SignForwardNoIndexActivity.this.phone = phone;
                if (SystemUtil.getSharedBoolean("show_cert_date", false)) {
                    AppUtils.getInstance().certIsTerm(GsConfig.AREA, signId, new MessageCallback<String, String>() {
                        @Override
                        public void success(String string) {
                            closeDialog();
                            checkPhone();
                        }

                        @Override
                        public void fail(String string) {
                            closeDialog();
                            AppUtils.getInstance().showDialog(SignForwardNoIndexActivity.this, getString(R.string.out_cert),
                                    false, new MessageCallback<String, String>() {
                                        @Override
                                        public void success(String msg) {
                                            CommonUtil.getInstance().startToRealCertifyCheck(SignForwardNoIndexActivity.this, signId, name, SignForwardNoIndexActivity.this.phone, areaCode, "", 199);
                                        }

                                        @Override
                                        public void fail(String string) {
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
                if (msg.contains("网络异常")) {
                    ToastUtil.getInstance().showMsg(msg);
                } else {
                    CommonUtil.getInstance().startToRealCertifyCheck(SignForwardNoIndexActivity.this, signId, name, phone, areaCode, "", 199);
                }
            }
        });
    }

    /**
     * Looks for a new-style XinAn certificate first. If one is found, "gzs" signs at once by
     * keyword and other documents check expiry. If none is found, the old ShieldSDK query chooses
     * between upgrade, application or the real-name check.
     */
    private void queryXinAn() {
        dialog = new LoadingDialog(this, "检查本地证书");
        dialog.show();
        XinAnUtil.getInstance().queryXinAnCer(this, name, signId, new MessageCallback<String, String>() {
            @Override
            public void success(String msg) {
                if (pdfFlag.equals("gzs")) {
                    closeDialog();
                    oneToMorePlace = true;
                    signCA();
                } else {
                    checkXinAnUseful();
                }
            }

            @Override
            public void fail(String msg) {
                queryByOld();
            }
        });
    }

    /**
     * Same expiry rule as checkBjcaUseful. The dialog opened in queryXinAn is still showing here,
     * so both branches close it.
     */
    private void checkXinAnUseful() {
        if (SystemUtil.getSharedBoolean("show_cert_date", false)) {
            AppUtils.getInstance().certIsTerm(GsConfig.AREA, signId, new MessageCallback<String, String>() {
                @Override
                public void success(String string) {
                    closeDialog();
                    getSignCoord();
                }

                @Override
                public void fail(String string) {
                    closeDialog();
                    AppUtils.getInstance().showDialog(SignForwardNoIndexActivity.this, getString(R.string.reapply),
                            false, new MessageCallback<String, String>() {
                                @Override
                                public void success(String msg) {
                                    CommonUtil.getInstance().startToRealCertifyCheck(SignForwardNoIndexActivity.this, signId, name, phone, areaCode, "", 199);
                                }

                                @Override
                                public void fail(String string) {

                                }
                            });
                }
            });
        } else {
            closeDialog();
            getSignCoord();
        }
    }

    /**
     * Runs the old query for signId and acts on the reply 500 ms later through a Handler. Result
     * "0" means an old local certificate exists. With the new SDK enabled the user must upgrade
     * it, and cancelling closes the page. Otherwise "gzs" signs by keyword and other documents
     * fetch coordinates. Any other result checks real-name status: success applies for a
     * certificate, failure opens the real-name check.
     */
    private void queryByOld() {
        shieldSDK.queryCert(signId, "10005", new QueryCertResultVo() {
            @Override
            public void queryCertCallBack(CertResultVo certResultVo) {
                closeDialog();
                String resultCode = certResultVo.getResultCode();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if ("0".equals(resultCode)) {   //信安证书查询成功
                            if (useNewXinAn) {
                                new AlertDialog.Builder(SignForwardNoIndexActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                                        .setTitle("提示")
                                        .setMessage("尊敬的用户，因为证书系统升级，您本地的证书需要同步升级，请核对个人信息后完成升级操作")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                                applyXinAnCert();
                                            }
                                        })
                                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                                finish();
                                            }
                                        })
                                        .create().show();
                            } else if (pdfFlag.equals("gzs")) {
                                oneToMorePlace = true;
                                signCA();
                            } else {
                                getSignCoord();
                            }
                        } else {
                            //实名认证
                            ApplyCertUtil.getInstance().realUseful(areaCode, name, signId, new MessageCallback<CertResult, CertResult>() {
                                @Override
                                public void success(CertResult result) {
                                    applyXinAnCert();
                                }

                                @Override
                                public void fail(CertResult certResult) {
                                    phone = certResult.getPhone();
                                    CommonUtil.getInstance().startToRealCertifyCheck(SignForwardNoIndexActivity.this, signId, name, phone, areaCode, "", 199);
                                }
                            });
                        }
                    }
                }, 500);
            }
        });
    }

    /**
     * Acts only on the dialog now held in the field, and does nothing when none is set or it is
     * already hidden.
     */
    public void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 获取手机号并进行短信校验
     */
    private void checkPhone() {
        // Reads the phone from the real-name record, sends an SMS code and opens an input dialog.
        // Only a code that checkCode accepts continues to coordinates. The toast shows
        // phone.substring(7), so an 11-digit number such as 13812345678 shows 5678.
        CommonUtil.getInstance().isCheckReal(name, signId, new CheckRealCallBack() {
            @Override
            public void success(String phone, long cerNo) {
                SignForwardNoIndexActivity.this.phone = phone;
                //发送短信验证码
                dialog = new LoadingDialog(SignForwardNoIndexActivity.this, "短信发送中");
                dialog.show();
                CommonUtil.getInstance().sendMessagePhone(phone, new MessageCallback<String, String>() {
                    @Override
                    public void success(String msg) {
                        closeDialog();
                        ToastUtil.getInstance().showMsg("短信已发送至尾号为：" + phone.substring(7) + "的手机上");
                        CommonUtil.getInstance().showEditDialog(SignForwardNoIndexActivity.this, new MessageCallback<String, String>() {
                            @Override
                            public void success(String code) {
                                CommonUtil.getInstance().checkCode(phone, code, new MessageCallback<String, String>() {
                                    @Override
                                    public void success(String r) {
                                        getSignCoord();
                                    }

                                    @Override
                                    public void fail(String string) {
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
                if (msg.contains("网络异常")) {
                    ToastUtil.getInstance().showMsg(msg);
                } else {
                    CommonUtil.getInstance().startToRealCertifyCheck(SignForwardNoIndexActivity.this, signId, name, phone, areaCode, "", 199);
                }
            }
        });

    }

    /**
     * 从服务端获取签名坐标
     */
    private void getSignCoord() {
        // "gzs" documents skip coordinates because they are signed by keyword. Other documents
        // request coordinates with a method name derived from signModel: "4" → "sxqm", "3" →
        // "smca", "8" → "bjca", anything else "". A reply counts only when success is set and
        // pagenum is non-empty; pagenum "2" sets pageIndex to 2.
        if (pdfFlag.equals("gzs")) {
            goToSign();
        } else {
            dialog = new LoadingDialog(this, "签名位置获取中");
            dialog.show();
            String signWay = "4".equals(signModel) ? "sxqm" :
                    ("3".equals(signModel) ? "smca" : ("8".equals(signModel) ? "bjca" : ""));
            present.getSignCoord(baseName, busiId, baseId, signWay, tag, new MessageCallback<String, String>() {
                @SuppressLint("HandlerLeak")
                @Override
                public void success(String string) {
                    LogUtil.e("获取签名位置的返回值：" + string);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.cancel();
                    }
                    SignCoodr coodr = new Gson().fromJson(string, SignCoodr.class);
                    if (coodr.isSuccess() && !TextUtils.isEmpty(coodr.getPagenum())) {
                        x0 = coodr.getX0();
                        x1 = coodr.getX1();
                        y0 = coodr.getY0();
                        y1 = coodr.getY1();
                        pageIndex = Integer.parseInt(coodr.getPagenum());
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

    /**
     * Gathers what every method needs into signIntent, then branches on signModel. Handwritten
     * opens HandSignActivity. XinAn (code "3" or "1") signs with a certificate, forcing keyword
     * placement for "gzs". BJCA requests server data. Any other code closes the page with a toast.
     */
    private void goToSign() {
        File pdf = new File(path);
        signIntent = new Intent();
        signIntent.putExtra("pdfName", pdf.getName());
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
        if ("hztzs".equals(tag)) {
            //检索告知书标识
            signIntent.putExtra("hztzs", "hztzs");
            signIntent.putExtra("token", SystemUtil.getSharedString("token"));
        }
        switch (signModel) {
            case HAND_SIGN:    //手写
                handSign();
                break;
            case XACA_SIGN:     //信安证书
                if (pdfFlag != null && pdfFlag.equals("gzs")) {
                    oneToMorePlace = true;
                }
                signCA();
                break;
            case BJCA_SIGN:   //北京CA证书
                signBJCA();
                break;
            case "1":   //信安电子签章
                if (pdfFlag != null && pdfFlag.equals("gzs")) {
                    oneToMorePlace = true;
                }
                signCA();
                break;
            default:
                sendMessageToClient("不支持的签名方式");
                break;
        }
    }

    /**
     * 北京CA签名
     */
    private void signBJCA() {
        // With "bj_msg" on, the signer must pass an SMS check before the BJCA data request; a
        // failed check only shows the message.
        if (SystemUtil.getSharedBoolean("bj_msg", false)) {
            CommonUtil.getInstance().checkPhone(this, name, signId, "", new MessageCallback<String, String>() {
                @Override
                public void success(String string) {
                    getBJCASIgnData(busiId, pageIndex, x0, y0, x1, y1, name, baseId);
                }

                @Override
                public void fail(String string) {
                    ToastUtil.getInstance().showMsg(string);
                }
            });
        } else {
            getBJCASIgnData(busiId, pageIndex, x0, y0, x1, y1, name, baseId);
        }
    }

    /**
     * 请求数据
     *
     * @param busiNo     业务编号
     * @param pageNo     签名页码
     * @param coordX0    x0坐标
     * @param coordY0    y0坐标
     * @param coordX1    x1坐标
     * @param coordY1    y1坐标
     * @param signName   签名人姓名
     * @param cerNo      签名人身份证号
     */
    @SuppressLint("HandlerLeak")
    private void getBJCASIgnData(String busiNo, int pageNo, String coordX0,
                                 String coordY0, String coordX1, String coordY1, String signName, String cerNo) {
        // Posts the page, the corners, the signer name and signId to qmjk_bj. The docuId from a
        // successful reply is kept in data and handed to the BJCA SDK for signing, and the outcome
        // is handled in signDataCallBack.
        String serverUrl = AppUtils.getInstance().getUrl(areaCode, "qmjk_bj");
        HashMap<String, String> params = new HashMap<>();
        params.put("busiId", busiNo);
        params.put("nPageNo", pageNo + "");
        params.put("x0", coordX0);
        params.put("y0", coordY0);
        params.put("x1", coordX1);
        params.put("y1", coordY1);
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
        AppUtils.getInstance().doVolley(serverUrl, params, new Handler() {
            @SuppressLint("HandlerLeak")
            @Override
            public void handleMessage(Message msg) {
                closeDialog();
                String json = msg.getData().getString("value");
                LogUtil.e("获取北京签名data的返回值：" + json);
                switch (msg.what) {
                    case 1:
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            boolean success = jsonObject.optBoolean("success", false);
                            if (success) {
                                data = jsonObject.optString("docuId");
                                submitBJCA(data);
                            } else {
                                ToastUtil.getInstance().showMsg(jsonObject.optString("msg", "获取签名信息出错"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.getInstance().showMsg("签名信息数据出错");
                        }
                        break;
                    default:
                        ToastUtil.getInstance().showMsg("网络异常");
                        break;
                }
            }
        });

    }

    /**
     * 提交签名信息
     */
    private void submitBJCA(String docId) {
        // bjSdkInstance and msspId are set by queryBJCA or the registration callbacks before this
        // point.
        bjSdkInstance.signData(this, msspId, docId);
    }

    /**
     * With "xinAn_msg" on, an SMS check comes before certificate signing; a failed check only
     * shows the message.
     */
    private void signCA() {
        if (SystemUtil.getSharedBoolean("xinAn_msg", false)) {
            CommonUtil.getInstance().checkPhone(this, name, signId, "", new MessageCallback<String, String>() {
                @Override
                public void success(String string) {
                    signCAImpl();
                }

                @Override
                public void fail(String string) {
                    ToastUtil.getInstance().showMsg(string);
                }
            });
        } else {
            signCAImpl();
        }
    }


    /**
     * With both handWrite and the new SDK on, the signature image is drawn in HandWriteActivity
     * and the flow resumes in onActivityResult. Otherwise createSignPic builds the image from
     * baseId and name and stores its file name in picName. It then asks for the certificate: the
     * new SDK's getCertNoPage is answered in resultCallback, and the old getCert continues in
     * GetCertSynCallBack.
     */
    private void signCAImpl() {
        if (handWrite && useNewXinAn) {
            //判断是否需要手写签名
            Intent intent = new Intent(this, HandWriteActivity.class);
            startActivityForResult(intent, HAND_REQUEST_CODE);
        } else {
            dialog = new LoadingDialog(this, "签名中");
            dialog.show();
            SignUtils.getInstance(this).createSignPic(AppUtils.getInstance().getAppserver(areaCode),
                    Constant.SDPATH, baseId, name, new MessageCallback<String, String>() {
                        @Override
                        public void success(String msg) {
                            picName = msg;
                            if (useNewXinAn) {
                                getXInAnSDK();
                                sdkInstance.getCertNoPage(signId, 2, SignForwardNoIndexActivity.this);
                            } else {
                                shieldSDK.getCert(signId, "10005", 0);
                            }
                        }

                        @Override
                        public void fail(String string) {
                            closeDialog();
                            ToastUtil.getInstance().showMsg(string);
                        }
                    });
        }
    }

    /**
     * Starts HandSignActivity with the current PDF version, or "0" when the version lookup fails,
     * so handwritten signing goes ahead either way.
     */
    private void handSign() {
        CommonUtil.getInstance().pdfVersion(busiId, pdfFlag, new MessageCallback<Integer, String>() {
            @Override
            public void success(Integer pdfVersion) {
                signIntent.setClass(SignForwardNoIndexActivity.this, HandSignActivity.class);
                signIntent.putExtra("userName", name);
                signIntent.putExtra("appServer", AppUtils.getInstance().getAppserver(areaCode));
                signIntent.putExtra("pdfVersion", pdfVersion + "");
                startToSignActivity(SignForwardNoIndexActivity.this, signIntent, SIGN_HAND_REQUEST_CODE);
            }

            @Override
            public void fail(String string) {
                signIntent.setClass(SignForwardNoIndexActivity.this, HandSignActivity.class);
                signIntent.putExtra("userName", name);
                signIntent.putExtra("appServer", AppUtils.getInstance().getAppserver(areaCode));
                signIntent.putExtra("pdfVersion", "0");
                startToSignActivity(SignForwardNoIndexActivity.this, signIntent, SIGN_HAND_REQUEST_CODE);
            }
        });
    }

    /**
     * 启动窗口
     *
     * @param context
     * @param intent            intent
     * @param requestCodeString 请求码
     */
    private void startToSignActivity(Context context, Intent intent, final int requestCodeString) {
        // FLAG_ACTIVITY_CLEAR_TOP is set on the prepared intent before it is started for a result.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ((Activity) context).startActivityForResult(intent, requestCodeString);
    }

    /**
     * Once the BJCA SDK has been created, every non-null result is passed to MessageControler
     * first, whatever the request code.
     */
    @SuppressLint("HandlerLeak")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (bjSdkInstance != null && data != null) {
            MessageControler.messageHandle(SignForwardNoIndexActivity.this, data);
        }
        switch (requestCode) {
            // A drawn image (RESULT_OK) resumes XinAn signing exactly as the createSignPic success
            // path in signCAImpl does.
            case HAND_REQUEST_CODE:   //手写签名
                switch (resultCode) {
                    case RESULT_OK:
                        picName = data.getStringExtra("picName");
                        if (useNewXinAn) {
                            getXInAnSDK();
                            sdkInstance.getCertNoPage(signId, 2, SignForwardNoIndexActivity.this);
                        } else {
                            //获取签名证书
                            shieldSDK.getCert(signId, "10005", 0);
                        }
                        break;
                    case RESULT_CANCELED:
                        ToastUtil.getInstance().showMsg("操作取消");
                        break;
                    default:
                        ToastUtil.getInstance().showMsg("生成图片失败");
                        break;
                }
                break;
            case SIGN_HAND_REQUEST_CODE:
                // HandSignActivity reports success with result code 899 or 66; the page then loads
                // the signed PDF again with signFlag set.
                if (resultCode == SIGN_HAND_REQUEST_CODE || resultCode == 66) {
                    ToastUtil.getInstance().showMsg("签名成功!");
                    signButton.setVisibility(View.GONE);
                    signFlag = true;
                    downLoadPdf();   //下载已签名的文件
                } else {
                    ToastUtil.getInstance().showMsg("电子签名未成功请稍后重试!");
                }
                break;
            // Real-name check results: 197 (cancelled) and 198 (failed) both close the page. 199
            // resumes the chosen method: it fetches coordinates for "4", applies for BJCA for "8",
            // and applies for XinAn otherwise.
            case 199:   //实名认证
                //如果认证成功 再获取签名坐标
                String errorMsg = null;
                switch (resultCode) {
                    case 197:
                        sendMessageToClient("认证取消");
                        break;
                    case 198:
                        if (data != null) {
                            errorMsg = data.getStringExtra("msg");
                        }
                        sendMessageToClient(errorMsg == null ? "认证失败" : errorMsg);
                        break;
                    case 199:
                        if ("4".equals(signModel)) {
                            getSignCoord();
                        } else if ("8".equals(signModel)) {
                            applyBJCA();
                        } else {
                            applyXinAnCert();
                        }
                        break;
                    default:
                        sendMessageToClient("未知异常");
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Needs a real-name record for its phone, then starts the BJCA application. Beyond a toast,
     * this method does nothing with the result; the flow goes on in registerCallBack or
     * findBackUserCallBack.
     */
    private void applyBJCA() {

        CommonUtil.getInstance().isCheckReal(name, signId, new CheckRealCallBack() {
            @Override
            public void success(String phone, long cerNo) {
                if (bjSdkInstance == null) {
                    bjSdkInstance = SignetSDKInstance.getInstance(SystemUtil.getSharedString(SpKey.BJCA_APPID));
                }

                CommonUtil.getInstance().applyBJCA(SignForwardNoIndexActivity.this, name, signId, phone,
                        bjSdkInstance, new MessageCallback<String, String>() {
                            @Override
                            public void success(String string) {
                                ToastUtil.getInstance().showMsg(string);
                            }

                            @Override
                            public void fail(String string) {

                            }
                        });
            }

            @Override
            public void fail(String msg) {
                ToastUtil.getInstance().showMsg(msg);
            }
        });
    }

    /**
     * 提交信安证书申请
     */
    private void applyXinAnCert() {
        // Reads "newXinAn" again rather than using useNewXinAn. The old path applies through
        // ShieldSDK with card type "01" and fetches coordinates on result "0". The new path asks
        // for a PIN twice in a dialog four-fifths of the screen wide (1080 px gives 864 px),
        // applies through XinAnUtil, then fetches coordinates.
        if (!SystemUtil.getSharedBoolean("newXinAn", false)) {
            User certInfo = new User();
            certInfo.setUserName(name);
            certInfo.setCardType("01");
            certInfo.setCardNum(signId);
            certInfo.setUnitName("工商系统电子政务");
            shieldSDK.applyCert(certInfo, certInfo.getCardNum(), "10005", new ApplyCertSynResultVo() {
                @Override
                public void applyCertSynCallBack(ResultVo resultVo) {
                    String resultCode = resultVo.getResultCode();
                    resultVo.getResultDesc();
                    //判断证书申请结果
                    if ("0".equals(resultCode)) {
                        getSignCoord();
                    } else {
                        ToastUtil.getInstance().showMsg("申请CA证书失败");
                    }
                }
            });
        } else { //新版信安证书申请
            //弹出框输入pin码
            View view = View.inflate(this, R.layout.item_apply_cer, null);
            AlertDialog alertDialog = new AlertDialog.Builder(this).setView(view).create();
            alertDialog.show();
            int screenWidth = BaseUtil.getInstance().getScreenWidth(this);
            WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
            lp.width = screenWidth * 4 / 5;
            alertDialog.getWindow().setAttributes(lp);
            TextView tvName = view.findViewById(R.id.tv_name);
            TextView tvCer = view.findViewById(R.id.tv_cer);
            tvName.setText(name);
            tvCer.setText(signId);
            Button submit = view.findViewById(R.id.btn_submit);
            EditText pin1 = view.findViewById(R.id.et_pin1);
            EditText pin2 = view.findViewById(R.id.et_pin2);
            if (!BaseUtil.getInstance().isPhone(phone)) {
                phone = "13" + BaseUtil.getInstance().getRandomInt(9);
            }
            // Copied to a local so that the click lambda captures a value that cannot change.
            String applyPhone = phone;
            submit.setOnClickListener(v -> {
                if (pin1.getText().toString().trim().length() != 6 && pin2.getText().toString().trim().length() != 6) {
                    ToastUtil.getInstance().showMsg("pin码长度只能为6位");
                } else if (!pin1.getText().toString().trim().equals(pin2.getText().toString().trim())) {
                    ToastUtil.getInstance().showMsg("对不起，您两次输入的 pin码不一致");
                } else {
                    alertDialog.cancel();
                    dialog = new LoadingDialog(this, "证书申请中");
                    dialog.show();
                    XinAnUtil.getInstance().applyCerNoPage(this, name, signId, applyPhone,
                            pin2.getText().toString().trim(), new MessageCallback<String, String>() {
                                @Override
                                public void success(String msg) {
                                    closeDialog();
                                    getSignCoord();
                                }

                                @Override
                                public void fail(String msg) {
                                    showMsg(msg);
                                }
                            });
                }
            });
        }
    }

    /**
     * After a return from WeiXin signing, waits 10 seconds before asking for the signer list with
     * checkSign set, so getSignList reports the result instead of starting a new flow.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (WeiXinFlag) {
            WeiXinFlag = false;
            dialog = new LoadingDialog(this, "签名信息确认中");
            dialog.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkSign = true;
                    // This one-argument getSignList differs from the area-and-business call in
                    // getSignInfo.
                    present.getSignList(busiId);
                }
            }, 10 * 1000);
        }
    }

    /**
     * Old ShieldSDK certificate result. With keyword placement, the keyword is the first two
     * characters of the certificate info string, or of baseName when someone else signs, followed
     * by the last eight characters of baseId padded with underscores; "gzs" always uses "qmwz".
     * Otherwise the digest is built at the server coordinates with the signature image, and its
     * digest and field name go to shieldSDK.signature, which answers in signatureCallBack.
     */
    @Override
    public void GetCertSynCallBack(CommonResultVo commonResultVo) {
        closeDialog();
        String resultCode = commonResultVo.getResultCode();
        if ("0".equals(resultCode)) {
            signButton.setVisibility(View.GONE);
            String signCert = commonResultVo.getSignCert();
            String x509Cert = ReadCert.getCertInfo(signCert, 14);
            byte[] cert = Base64.decode(signCert, Base64.DEFAULT);
            // busiType "08" always uses the server coordinates, even when keyword placement is on.
            if (oneToMorePlace && !TextUtils.equals(busiType, "08")) {
                String signKeyword;
                if (baseId.equalsIgnoreCase(signId)) {
                    // The padding and the "__" suffix keep substring in range. baseId "12345"
                    // gives idTest "________12345", whose last eight characters are "___12345",
                    // and a one-character name "A" gives "A_".
                    String idTest = "________" + baseId;
                    int length = idTest.length();
                    String nameTest = x509Cert + "__";
                    signKeyword = nameTest.substring(0, 2) + idTest.substring(length - 8, length);
                } else {
                    String idTest = "________" + baseId;
                    int length = idTest.length();
                    String nameTest = baseName + "__";
                    signKeyword = nameTest.substring(0, 2) + idTest.substring(length - 8, length);
                }
                if (pdfFlag.equals("gzs")) {
                    signKeyword = "qmwz";
                }
                LogUtil.e("关键字：" + signKeyword);
                String digestResult = mReaderView.getDocumentDigestByText(cert, signId, signKeyword, false, false, (double) 60, (double) 40);
                try {
                    JSONObject jsonObject = new JSONObject(digestResult);
                    String digestStr = jsonObject.optString("digest");
                    fieldName = jsonObject.optString("fieldname");
                    shieldSDK.signature(digestStr.getBytes(Charset.forName("utf-8")), signId, "10005", "20", busiId, this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                float[] coord = new float[4];
                mDoc.getPageBounds(pageIndex - 1, SPBoxEnum.MEDIA).height();
                float y = Float.parseFloat(y0);
                float x = Float.parseFloat(x0);
                coord[0] = x;
                coord[1] = y;
                coord[2] = Float.parseFloat(x1);
                coord[3] = Float.parseFloat(y1);
                LogUtil.e("--------签名坐标:pageIndex:" + (pageIndex - 1) + coord[0] + ":" + coord[1] + ":" + coord[2] + ":" + coord[3]);
                String signPicture = Constant.SDPATH + "/" + picName;
                // pageIndex - 1 turns the server's 1-based page number into the reader's index.
                // The reply is JSON with digest and fieldname.
                String digest = mReaderView.getDocumentDigest(signPicture, cert, x509Cert, pageIndex - 1, coord);
                try {
                    JSONObject jsonObject = new JSONObject(digest);
                    String digestStr = jsonObject.optString("digest");
                    fieldName = jsonObject.optString("fieldname");
                    shieldSDK.signature(digestStr.getBytes(Charset.forName("utf-8")), signId, "10005", "20", busiId, this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            ToastUtil.getInstance().showMsg("读取证书信息失败");
        }
    }

    /**
     * New client SDK certificate result (from getCertNoPage). It builds the digest in the same two
     * ways as GetCertSynCallBack, but the keyword branch also embeds the signature image. A
     * yyyyMMddHHmmss timestamp is stored in dateString and sent with the digest, so the signing
     * reply can be matched to this request.
     */
    @Override
    public void resultCallback(String interfaceId, String matterId, String resultCode, String resultDesc, String signResult) {
        closeDialog();
        LogUtil.e("接口标识: " + interfaceId + "，事物标识：" + matterId + "，结果码：" +
                resultCode + "，结果描述：" + resultDesc + "，结果：" + signResult);
        if (!"0".equals(resultCode)) {
            ToastUtil.getInstance().showMsg("读取证书信息失败");
            return;
        }
        dialog = new LoadingDialog(this, "签名中");
        dialog.show();
        signButton.setVisibility(View.GONE);
        String x509Cert = sdkInstance.getCertInfo(signResult, 15);
        byte[] cert = Base64.decode(signResult, Base64.DEFAULT);
        String digest = null;
        if (oneToMorePlace && !"08".equals(busiType)) {
            String signKeyword;
            if (baseId.equalsIgnoreCase(signId)) {
                String idTest = "________" + baseId;
                int length = idTest.length();
                String nameTest = x509Cert + "__";
                signKeyword = nameTest.substring(0, 2) + idTest.substring(length - 8, length);
            } else {
                String idTest = "________" + baseId;
                int length = idTest.length();
                String nameTest = baseName + "__";
                signKeyword = nameTest.substring(0, 2) + idTest.substring(length - 8, length);
            }
            if (pdfFlag.equals("gzs")) {
                signKeyword = "qmwz";
            }
            LogUtil.e("关键字：" + signKeyword);
            // The keyword branch passes the same 60 and 40 arguments as the old path, plus the
            // image file built from Constant.SDPATH and picName.
            String signPicture = Constant.SDPATH + "/" + picName;
            String digestResult = mReaderView.getDocumentDigestByTextAndImage(cert, x509Cert, signKeyword, false,
                    false, (double) 60, (double) 40, signPicture);
            try {
                JSONObject jsonObject = new JSONObject(digestResult);
                digest = jsonObject.optString("digest");
                fieldName = jsonObject.optString("fieldname");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // optString gives an empty digest when the keyword was not found.
            if (TextUtils.isEmpty(digest)) {
                ToastUtil.getInstance().showMsg("PDF签名关键字丢失");
                return;
            }
            Date date = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            dateString = simpleDateFormat.format(date);
            getSignInfo(dateString, digest);
        } else {
            float[] coord = new float[4];
            mDoc.getPageBounds(pageIndex - 1, SPBoxEnum.MEDIA).height();
            float y = Float.parseFloat(y0);
            float x = Float.parseFloat(x0);
            coord[0] = x;
            coord[1] = y;
            coord[2] = Float.parseFloat(x1);
            coord[3] = Float.parseFloat(y1);
            String signPicture = Constant.SDPATH + "/" + picName;
            String digestResult = mReaderView.getDocumentDigest(signPicture, cert, x509Cert, pageIndex - 1, coord);
            try {
                JSONObject jsonObject = new JSONObject(digestResult);
                digest = jsonObject.optString("digest");
                fieldName = jsonObject.optString("fieldname");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Date date = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            dateString = simpleDateFormat.format(date);
            getSignInfo(dateString, digest);
        }
    }

    /**
     * Hands the timestamp and digest to the client SDK; its reply arrives in the seven-argument
     * resultCallback.
     */
    private void getSignInfo(String signTime, String digest) {
        sdkInstance.signDataWithPage(signTime, digest, this);
    }

    /**
     * Old-path signing reply. On "0" the decoded signature is written into the field named by the
     * digest step and the file is uploaded; otherwise the page closes with a toast.
     */
    @SuppressLint("HandlerLeak")
    @Override
    public void signatureCallBack(SignResultVo signResult) {
        closeDialog();
        if ("0".equals(signResult.getResultCode())) {
            mReaderView.signDocument(fieldName, Base64.decode(signResult.getSignData(), Base64.DEFAULT));
            //上传签名文件
            upLoadSignPdf();
        } else {
            sendMessageToClient("签名失败，请稍后再试");
        }
    }

    /**
     * 上传签名完成的pdf
     */
    @SuppressLint("HandlerLeak")
    private void upLoadSignPdf() {
        // Fetches the current PDF version first, because submitPdf must send it with the upload.
        dialog = new LoadingDialog(this, "处理中");
        dialog.show();
        CommonUtil.getInstance().pdfVersion(busiId, pdfFlag, new MessageCallback<Integer, String>() {
            @Override
            public void success(Integer pdfVersion) {
                dialog.cancel();
                submitPdf(pdfVersion);
            }

            @Override
            public void fail(String string) {
                closeDialog();
                ToastUtil.getInstance().showMsg(string);
            }
        });
    }

    /**
     * Uploads the signed local file as "uploadfile" with the listed person's id and the
     * coordinates. pdfFlag is sent only when it is not "sqs"; pdfCode is sent whenever it is
     * non-null, even when empty. what 1 is the server reply, and success loads the signed PDF
     * again. what 2 is progress. what 3 is upload failure, which shows the button again and closes
     * the page.
     */
    @SuppressLint("HandlerLeak")
    private void submitPdf(Integer pdfVersion) {
        signButton.setVisibility(View.GONE);
        String url = AppUtils.getInstance().getAppserver(areaCode) + Api.NORMAL_ACTION;
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", baseId);
        params.put("busiId", busiId);
        params.put("nPageNo", pageIndex + "");
        params.put("x0", x0);
        params.put("y0", y0);
        params.put("x1", x1);
        params.put("y1", y1);
        params.put("pdfVersion", pdfVersion + "");
        if (pdfFlag != null && !"sqs".equals(pdfFlag)) {
            params.put("pdfFlag", pdfFlag);
        }
        if (pdfCode != null) {
            params.put("pdfCode", pdfCode);
        }
        LogUtil.e("上传参数：" + params.toString());
        File file = new File(path);
        List<File> files = new ArrayList<>();
        files.add(file);
        dialog = new LoadingDialog(this, "签名上传中");
        dialog.show();
        AppUtils.getInstance().upLoadFile(SignForwardNoIndexActivity.this, url, files, params, "uploadfile", new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        closeDialog();
                        String json = msg.getData().getString("value");
                        try {
                            JSONObject object = new JSONObject(json);
                            // getString throws when success is missing, which ends in the 数据异常
                            // branch and closes the page.
                            if (object.getString("success").equals("true")) {
                                signButton.setVisibility(View.GONE);
                                ToastUtil.getInstance().showMsg("签名成功");
                                signFlag = true;
                                downLoadPdf();    //下载已签名的文件
                            } else {
                                sendMessageToClient(object.getString("msg"));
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

    /**
     * 申请北京CA的回调
     */
    @SuppressLint("HandlerLeak")
    private void applyBJCACallback() {
        // Reports a successful BJCA application for signId, then fetches coordinates whatever the
        // server answers, including on a network failure.
        dialog = new LoadingDialog(this, "申请成功，信息同步中");
        dialog.show();
        String url = AppUtils.getInstance().getAppserver(GsConfig.AREA) + Api.APPLY_CER_CALLBACK;
        HashMap<String, String> params = new HashMap<>();
        params.put("paperNumber", signId);
        params.put("applySign", "1");  //申请成功
        params.put("applyType", "2");  //申请CA
        AppUtils.getInstance().doVolley(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                closeDialog();
                String json = msg.getData().getString("value");
                LogUtil.e("申请北京CA成功后的回调：" + json);
                getSignCoord();
            }
        });
    }

    /**
     * Asks the server to merge the BJCA signature into the PDF. docId is the earlier docuId
     * encoded as UTF-8 Base64, and signWay is signModel. Success loads the signed PDF again.
     */
    @SuppressLint("HandlerLeak")
    private void bicaMixPdf(int pdfVersion) {
        String url;
        url = AppUtils.getInstance().getUrl(areaCode, "bcpdf_bj");  //签名上传
        HashMap<String, String> params = new HashMap<>(4);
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
        params.put("pdfVersion", pdfVersion + "");
        LogUtil.e("北京CA签名提交合成请求值：" + params.toString());
        dialog = new LoadingDialog(this, "签名信息提交中");
        dialog.show();
        AppUtils.getInstance().doVolley(url, params, new Handler() {
            @SuppressLint("HandlerLeak")
            @Override
            public void handleMessage(Message msg) {
                String json = msg.getData().getString("value");
                closeDialog();
                LogUtil.e("北京CA请求合成返回值：" + json);
                switch (msg.what) {
                    case 1:
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            boolean success = jsonObject.optBoolean("success", false);
                            if (success) {
                                signButton.setVisibility(View.GONE);
                                ToastUtil.getInstance().showMsg("签名成功");
                                signFlag = true;
                                downLoadPdf();   //下载已签名的文件
                            } else {
                                ToastUtil.getInstance().showMsg(jsonObject.optString("msg", "签名失败"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.getInstance().showMsg("数据异常");
                        }
                        break;
                    default:
                        ToastUtil.getInstance().showMsg("网络异常");
                        break;
                }
            }
        });
    }

    /**
     * 微信使用营业执照签名
     */
    private void weiXinSign() {
        // The local NotifyDialog hides the dialog field, so the loading dialog is set through the
        // outer instance. On confirmation the licence coordinates are fetched, scaled and posted
        // with a keyword to licenseSignQRApp.action. The returned parameters launch WeiXin
        // signing, and onResume checks the result later.
        NotifyDialog dialog = new NotifyDialog(this, false, getString(R.string.weixin_sign_notify));
        dialog.show();
        dialog.setLister(new NotifyDialog.OnLister() {
            @Override
            public void cancel() {
                ToastUtil.getInstance().showMsg("操作取消");
            }

            @Override
            public void affirm() {
                SignForwardNoIndexActivity.this.dialog = new LoadingDialog(SignForwardNoIndexActivity.this, "处理中");
                SignForwardNoIndexActivity.this.dialog.show();
                //获取营业执照签名坐标
                present.getSignCoord(baseName, busiId, baseId, "yyzz", tag, new MessageCallback<String, String>() {
                    @SuppressLint("DefaultLocale")
                    @Override
                    public void success(String json) {
                        LogUtil.e("签名坐标：" + json);
                        SignCoodr coodr = new Gson().fromJson(json, SignCoodr.class);
                        if (coodr.isSuccess() && !TextUtils.isEmpty(coodr.getPagenum())) {
                            x0 = coodr.getX0();
                            y0 = coodr.getY0();
                            pageIndex = Integer.parseInt(coodr.getPagenum());

                            String idTest = "________" + baseId;
                            int length = idTest.length();
                            String nameTest = baseName + "__";
                            // Same keyword rule as the certificate paths: the first two characters
                            // of baseName (padded with "_") plus the last eight of baseId (padded
                            // with "_").
                            String signKeyword = nameTest.substring(0, 2) + idTest.substring(length - 8, length);

                            // Coordinates become fractions with three decimals. x0 "292.5" gives
                            // 292.5 / 585 = "0.500", and y0 "409.5" gives 409.5 / 819 = "0.500".
                            x0 = String.format("%.3f", Double.parseDouble(x0) / 585);
                            y0 = String.format("%.3f", Double.parseDouble(y0) / 819);
                            //请求业务端获取参数
                            HashMap<String, String> map = new HashMap<>(9);
                            map.put("signName", baseName);
                            map.put("signNo", baseId);
                            map.put("cerNo", baseId);
                            map.put("busiId", busiId);
                            map.put("x0", x0);
                            map.put("y0", y0);
                            map.put("nPageNo", pageIndex + "");
                            map.put("keyword", signKeyword);
                            map.put("isApp", "1");
                            if ("hztzs".equalsIgnoreCase(tag)) {
                                map.put("busiLink", "02");
                            } else {
                                map.put("busiLink", "01");
                            }
                            String url = AppUtils.getInstance().getAppserver(GsConfig.AREA) + Api.PROJECT_NAME + "/licenseSignQRApp.action";
                            LogUtil.e("访问地址：" + url + ",请求参数：" + map.toString());
                            AppUtils.getInstance().doVolley(url, map, new Handler(new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message message) {
                                    closeDialog();
                                    String value = message.getData().getString("value");
                                    LogUtil.e("从服务端获取到的参数：" + value);
                                    switch (message.what) {
                                        case 1:
                                            WeiXinSignBean bean = new Gson().fromJson(value, WeiXinSignBean.class);
                                            if (bean.isSuccess()) {
                                                WeiXinSignBean.ContentBean.ParamelecBean paramelec = bean.getContent().getParamelec();
                                                String paramsA = new Gson().toJson(paramelec);
                                                // Set before launching, so onResume can tell that
                                                // the page was left for WeiXin signing.
                                                WeiXinFlag = true;
                                                WeiXinSignUtil.licSign(paramsA);
                                            } else {
                                                ToastUtil.getInstance().showMsg("获取签名参数出错");
                                            }
                                            break;
                                        // Any reply other than what 1 shows the raw value.
                                        case 0:
                                        default:
                                            ToastUtil.getInstance().showMsg("获取参数失败，" + value);
                                            break;
                                    }
                                    return true;
                                }
                            }));

                        } else {
                            closeDialog();
                            ToastUtil.getInstance().showMsg(coodr.getMsg());
                        }
                    }

                    @Override
                    public void fail(String msg) {
                        closeDialog();
                        ToastUtil.getInstance().showMsg(msg);
                    }
                });
            }
        });
    }


    /**
     * BJCA registration reply. "0000" stores the new msspId and continues to coordinates through
     * applyBJCACallback; any other status only shows the message.
     */
    @Override
    public void registerCallBack(ResultEntity result) {
        if (result.getStatus().equals("0000")) {    //判断注册回调状态
            msspId = result.getMsspID();            //如果注册成功，获取msspid
            applyBJCACallback();    //申请北京CA成功后获取签名坐标
        } else {
            ToastUtil.getInstance().showMsg("证书申请失败：" + result.getMsg());
        }
    }


    /**
     * BJCA signing reply. "0000" fetches the PDF version and asks the server to merge; any other
     * status shows the error. Both branches close the loading dialog opened here.
     */
    @Override
    public void signDataCallBack(ResultEntity signRes) {
        LogUtil.e("签名的返回值：" + signRes.getStatus() + "，签名结果：" + signRes.getMsg());

        dialog = new LoadingDialog(this, "处理中");
        dialog.show();
        if (signRes.getStatus().equalsIgnoreCase("0000")) {     //签名返回成功信息
            closeDialog();
            CommonUtil.getInstance().pdfVersion(busiId, pdfFlag, new MessageCallback<Integer, String>() {
                @Override
                public void success(Integer pdfVersion) {
                    bicaMixPdf(pdfVersion);
                }

                @Override
                public void fail(String string) {
                    ToastUtil.getInstance().showMsg(string);
                }
            });
        } else {
            closeDialog();
            ToastUtil.getInstance().showMsg("签名失败：" + signRes.getMsg());
        }
    }

    /**
     * BJCA recovery reply, handled like registration: the recovered msspId is kept and the flow
     * continues to coordinates.
     */
    @Override
    public void findBackUserCallBack(ResultEntity bicaResult) {

        if (bicaResult.getStatus().equals("0000")) {
            msspId = bicaResult.getMsspID();
            LogUtil.e("找回的msspID：" + msspId);
            applyBJCACallback();    //申请北京CA成功后获取签名坐标
        } else {
            String error = bicaResult.getMsg();
            ToastUtil.getInstance().showMsg("找回证书失败：" + error);
        }
    }

    /**
     * Only reports the outcome; nothing is loaded again or uploaded here.
     */
    @Override
    public void signDocuCallBack(ResultEntity docuResult) {
        LogUtil.e("DOC签名的返回值：" + docuResult.getStatus() + "，签名结果：" + docuResult.getMsg());
        if (docuResult.getStatus().equalsIgnoreCase("0000")) {    //判断签名回调状态
            ToastUtil.getInstance().showMsg("签名成功");
        } else {
            ToastUtil.getInstance().showMsg("签名失败：" + docuResult.getMsg());
        }
    }

    /**
     * 提示信息并关闭当前页面
     *
     * @param msg 提示信息，为null时不提示
     */
    private void sendMessageToClient(String msg) {
        // Closes the page after an optional toast. As onDestroy does, it first restores the
        // default config when the stored area differs from GsConfig.AREA.
        closeDialog();
        if (msg != null) {
            ToastUtil.getInstance().showMsg(msg);
        }
        if (!TextUtils.equals(SystemUtil.getSharedString("areaCode"), GsConfig.AREA)) {
            CommonUtil.getInstance().initConfig(new MessageCallback<Integer, String>() {
                @Override
                public void success(Integer configVersion) {

                }

                @Override
                public void fail(String msg) {

                }
            });
        }
        finish();
    }

    /**
     * Timestamp sent with the last new-SDK signing request; the signing reply must carry the same
     * value.
     */
    private String dateString;

    /**
     * New-SDK signing reply. Result "0" with s1 equal to dateString writes the decoded signature
     * into fieldName and uploads the file. A different time or any other result closes the page.
     */
    @Override
    public void resultCallback(String s, String s1, String resultCode, String resultDesc, String s4, String signData, String s6) {
        if ("0".equals(resultCode)) {
            if (s1.equals(dateString)) {
                mReaderView.signDocument(fieldName, Base64.decode(signData, Base64.DEFAULT));
                closeDialog();
                //上传签名文件
                upLoadSignPdf();
            } else {
                sendMessageToClient("签名失败：签名时间异常");
            }
        } else {
            sendMessageToClient("签名失败：" + resultDesc);
        }
    }

    /**
     * The remaining SignetCallBack methods are required by the interface and do nothing on this
     * page.
     */
    @Override
    public void qrRegisterCallBack(ResultEntity result) {
    }

    @Override
    public void qrSignDataCallBack(ResultEntity signRes) {
    }

    @Override
    public void enterPriseSealCallBack(ResultEntity signRes) {
    }

    @Override
    public void enterPriseSealImageSingleCallBack(ResultEntity signRes) {
    }

    @Override
    public void enterPriseSealSingleCallBack(ResultEntity signRes) {
    }

    @Override
    public void qrLoginCallBack(ResultEntity result) {
    }

    @Override
    public void loginCallBack(ResultEntity loginResult) {
    }

    @Override
    public void selfRegInfoCallBack(UserEntity userEntity) {
    }

    @Override
    public void selfRegisterCallBack(ResultEntity registerResult) {
    }

    @Override
    public void selfRegGetOcrCallBack(OCRInfoBean info) {
    }

    @Override
    public void reqOfflineCertCallBack(ResultEntity result) {
    }

    @Override
    public void offlineSignCallBack(OfflineSignResultEntity result) {
    }

    @Override
    public void setHandWritingCallBack(ResultEntity handWritingResult) {
    }

    @Override
    public void setFingerCallBack(ResultEntity setFingerResult) {
    }

    @Override
    public void getDocuInfoCallBack(ResultEntity getDocuInfoResult) {
    }

    /**
     * The back arrow closes the page; onDestroy then does the config restore.
     */
    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }
}
