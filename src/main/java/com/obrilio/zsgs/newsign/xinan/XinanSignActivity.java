/*
 * Shows a PDF from the server and signs it with a certificate from the CA client SDK, then uploads
 * the signed file. Startup first fetches the document version, then downloads and renders the PDF,
 * and enables the sign button only once the document opens. A sign click runs a chain of
 * asynchronous callbacks: permission request, certificate query, authentication status, an
 * optional SMS code check, signature coordinates (fixed-position mode only), the signature image,
 * and finally the SDK's certificate retrieval and signing. The two resultCallback overloads take
 * the SDK's answers; the second one embeds the signature, verifies it and uploads the file. Fields
 * such as picPath, fieldName, signTime and mChildSigName carry state between these steps, and
 * every step either moves on, calls signFial so the user can retry, or finishes with a result
 * code.
 */
package com.obrilio.zsgs.newsign.xinan;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.obrilio.zsgs.R;
import com.obrilio.zsgs.bean.Constant;
import com.obrilio.zsgs.bean.PdfInfoBean;
import com.fentador.qcdzhapp.bean.SignCoordBean;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.obrilio.zsgs.utils.CommonUtil;
import com.obrilio.zsgs.utils.LogUtil;
import com.fentador.qcdzhapp.utils.NewCommonUtil;
import com.obrilio.zsgs.utils.SignUtils;
import com.obrilio.zsgs.utils.SystemUtil;
import com.obrilio.zsgs.utils.ToastUtil;
import com.fentador.qcdzhapp.utils.XinAnUtil;
import com.fentador.qcdzhapp.weigt.LoadingDialog;
import com.obrilio.zsgs.weigt.NotifyDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新安CA签名页
 */
public class XinanSignActivity extends AppCompatActivity implements View.OnClickListener, ClientCertOperateCallback, ClientCertSignCallback {

    /**
     * Request code for the real-name certification screen; onActivityResult reads its result codes
     * 197, 198 and 199.
     */
    private static final int AUTH_CODE = 20;
    private static final int HAND_REQUEST_CODE = 888;//手写签字

    /**
     * These keys name both the intent extras read in initView and the saved-state entries, so one
     * key serves both paths and must not be changed on only one side.
     */
    private static final String STATE_SERVER = "server";
    private static final String STATE_AREA = "areaCode";
    private static final String STATE_ID = "sendMsgId";
    private static final String STATE_NAME = "name";
    private static final String STATE_CERNO = "cerNo";
    private static final String STATE_CERTYPE = "cerType";
    private static final String STATE_PHONE = "phone";
    private static final String STATE_KEYWORD = "keyword";
    private static final String STATE_SIGNPAGES = "signPages";
    // Saved-state only: the signature rectangle and page from getSignCoord.
    private static final String STATE_X0 = "x0";
    private static final String STATE_Y0 = "y0";
    private static final String STATE_X1 = "x1";
    private static final String STATE_Y1 = "y1";
    private static final String STATE_PAGEINDEX = "pageIndex";

    private String server;
    private String areaCode;
    private String sendMsgId;
    private String name;
    private String cerNo;
    private String phone;
    private String cerType;
    private String keyword;
    private String signPages;
    private String picDir;

    private ImageView ivBack;
    private Button btnSign;
    private FrameLayout rootView;
    private SPDocument mDoc;
    private SPReaderViews mReaderView;
    private SPView mView;
    //PDF加载方式(true一对多，false一对一)
    private boolean oneToMorePlace = false;
    /**
     * Signature rectangle and page number as strings from getSignCoord, used only in
     * fixed-position mode; resultCallback parses them, so they must hold numbers when that mode
     * signs.
     */
    private String x0, y0, x1, y1, pageIndex;
    private String signTime;
    /**
     * Filled from the digest's "childs" array in fixed-position mode, then verified and cleared in
     * checkXinAnSignUseful.
     */
    private List<String> mChildSigName = new ArrayList<>();//子域印章名称列表

    /**
     * Signature field name taken from the digest JSON; signDocument and verifySignature both need
     * this same name.
     */
    private String fieldName;

    /**
     * The signed file must end up strictly larger than this size before it is uploaded.
     */
    private long pdfLengthStart;//签名前PDF大小

    private String pdfUrl;

    /**
     * One shared dialog reference: each step replaces it with a new one, and closeDialog cancels
     * only the one stored last.
     */
    private LoadingDialog dialog;
    /**
     * Created in allocateSignJob, used by both result callbacks, and released in onDestroy.
     */
    private ClientSDKBase sdkInstance;

    private String path;// PDF路径

    private String picPath;// 签名图片路径

    private String pdfVersion;// PDF版本号

    /**
     * SDK error number that makes the signing callback offer re-application in a dialog instead of
     * failing at once.
     */
    private static final String BIR_CODE = "8242";
    /**
     * SDK error number for success; both result callbacks compare errorNo against it as a string.
     */
    private static final String XINAN_SUCCESS_CODE = "0";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_xinan);

        initView();
    }

    private void initView() {
        ivBack = findViewById(R.id.iv_back);
        TextView mTitle = findViewById(R.id.tv_title);
        btnSign = findViewById(R.id.btn_sign);
        rootView = findViewById(R.id.root_view);

        // Stays disabled until showPdf opens the document; signFial turns it back on after a
        // failed attempt.
        btnSign.setEnabled(false);
        mTitle.setText(getString(R.string.zsgs_docment_sign_title));

        ivBack.setOnClickListener(this);
        btnSign.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            server = intent.getStringExtra(STATE_SERVER);
            areaCode = intent.getStringExtra(STATE_AREA);
            sendMsgId = intent.getStringExtra(STATE_ID);
            name = intent.getStringExtra(STATE_NAME);
            cerNo = intent.getStringExtra(STATE_CERNO);
            cerType = intent.getStringExtra(STATE_CERTYPE);
            phone = intent.getStringExtra(STATE_PHONE);
            keyword = intent.getStringExtra(STATE_KEYWORD);
            signPages = intent.getStringExtra(STATE_SIGNPAGES);

            // Loading starts only when the activity was launched with an intent.
            initDate();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Reads back the same fields that onSaveInstanceState wrote, then starts loading the
        // document from the server unless initView already did so.
        server = savedInstanceState.getString(STATE_SERVER);
        sendMsgId = savedInstanceState.getString(STATE_ID);
        name = savedInstanceState.getString(STATE_NAME);
        cerNo = savedInstanceState.getString(STATE_CERNO);
        cerType = savedInstanceState.getString(STATE_CERTYPE);
        phone = savedInstanceState.getString(STATE_PHONE);
        areaCode = savedInstanceState.getString(STATE_AREA);
        keyword = savedInstanceState.getString(STATE_KEYWORD);
        signPages = savedInstanceState.getString(STATE_SIGNPAGES);
        x0 = savedInstanceState.getString(STATE_X0);
        y0 = savedInstanceState.getString(STATE_Y0);
        x1 = savedInstanceState.getString(STATE_X1);
        y1 = savedInstanceState.getString(STATE_Y1);
        pageIndex = savedInstanceState.getString(STATE_PAGEINDEX);
        oneToMorePlace = SystemUtil.getSharedBoolean("signOneToMore", false);

        if (getIntent() == null)
            initDate();
    }

    private void initDate() {

        pdfUrl = server + "/getPdfView.action?sendMsgId=" + sendMsgId;
        // Cache folder where generated signature images are written in getSignPic.
        picDir = getCacheDir().getPath() + "/zsgs/";

        dialog = new LoadingDialog(this, "加载中");
        dialog.show();

        // The version is fetched before the download because submitPdf later sends pdfVersion with
        // the signed file; if this lookup fails, the activity finishes with the failure result.
        NewCommonUtil.getInstance().getPdfVersion(server, sendMsgId, new MessageCallback<PdfInfoBean, String>() {
            @Override
            public void success(PdfInfoBean pdf) {
                // Concatenation with an empty string turns whatever getVersion returns into text.
                pdfVersion = pdf.getVersion() + "";
                downLoadPdf();
            }

            @Override
            public void fail(String msg) {
                closeDialog();
                setFailResult(msg);
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private void downLoadPdf() {
        LogUtil.e("下载地址：" + pdfUrl);
        // The Handler is created on the main thread, so its messages run on the UI thread: what 0
        // brings the local path, 1 brings progress, and 2 means failure.
        AppUtils.getInstance().downLoadFile("" + System.currentTimeMillis(), pdfUrl, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:// 成功回调

                        closeDialog();

                        // This local file is rendered, signed in place, measured for size, and
                        // uploaded.
                        path = msg.getData().getString("path");
                        LogUtil.e("PDF下载到：" + path);

                        showPdf();

                        break;

                    case 1:
                        String progress = msg.getData().getString("progress");
                        LogUtil.e("下载进度：" + progress);
                        break;

                    case 2:
                        closeDialog();
                        ToastUtil.getInstance().showMsg("获取PDF失败，请稍后再试");
                        // Finishes without setResult, so the caller receives Android's default
                        // RESULT_CANCELED.
                        finish();
                        break;
                }
            }
        });
    }

    private void showPdf() {

        mDoc = new SPDocument();

        // A return value of 0 is treated as a successful open; any other value shows the error
        // text instead.
        if (mDoc.open(path) == 0L) {

            // 获取未签名文件大小
            try {
                // The size is taken before any signing so checkXinAnSignUseful can compare it with
                // the size after signing.
                pdfLengthStart = new File(path).length();
            } catch (Exception e) {
                e.printStackTrace();
            }

            //显示PDF
            mReaderView = new SPReaderViews(this, mDoc);
            mReaderView.mToolbarVisible = false;
            mView = mReaderView.showDocument();

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootView.addView(mReaderView, params);
            mView.goToPage(0);

            // Signing is allowed only after a successful open; on the error branch the button
            // stays disabled and a centred message fills the screen.
            btnSign.setEnabled(true);

        } else {
            TextView errorText;
            errorText = new TextView(this);
            errorText.setText("文件打开失败");

            addContentView(errorText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            errorText.setGravity(Gravity.CENTER);
        }
    }

    @Override
    public void onClick(View v) {

        // Only the back icon and the sign button use this listener, so any other id means sign.
        if (ivBack.getId() == v.getId()) {
            setCancelResult();
        } else {
            // This dialog stays up through the permission request and the server queries, and each
            // failure branch closes it.
            dialog = new LoadingDialog(this, "处理中");
            dialog.show();

            /*
             *获取权限，触发签名
             */
            Acp.getInstance(this).request(new AcpOptions.Builder()
                    .setPermissions(
                            Manifest.permission.READ_PHONE_STATE
                            , Manifest.permission.WRITE_EXTERNAL_STORAGE
                            , Manifest.permission.READ_EXTERNAL_STORAGE)
                    .build(), new AcpListener() {

                @Override
                public void onGranted() {

                    /*
                     * 查询新安证书，失败则进入实名认证
                     */
                    XinAnUtil.getInstance().queryXinAnCer(XinanSignActivity.this, name, cerNo, new MessageCallback<String, String>() {
                        @Override
                        public void success(String msg) {
                            /*
                             * 认证状态检测
                             */
                            NewCommonUtil.getInstance().authStatus(server, name, cerNo, new MessageCallback<String, String>() {
                                @Override
                                public void success(String msg) {
                                    // 开启短信验证时，签名前先验证手机号
                                    if (SystemUtil.getSharedBoolean("xinAn_msg", false)) {
                                        LogUtil.e("签名前验证手机号");
                                        // If the phone from the intent is not valid, the message
                                        // returned by the auth status check is used as the phone
                                        // number instead.
                                        if (!BaseUtil.getInstance().isPhone(phone)) {
                                            phone = msg;
                                        }
                                        signPrepare();
                                    } else {
                                        xinanSign();
                                    }
                                }

                                @Override
                                public void fail(String msg) {
                                    closeDialog();
                                    CommonUtil.getInstance().startToRealCertifyCheck(XinanSignActivity.this, cerNo, name, phone, areaCode, cerType, AUTH_CODE);
                                }
                            });
                        }

                        @Override
                        public void fail(String msg) {
                            closeDialog();
                            CommonUtil.getInstance().startToRealCertifyCheck(XinanSignActivity.this, cerNo, name, phone, areaCode, cerType, AUTH_CODE);
                        }
                    });
                }

                @Override
                public void onDenied(List<String> permissions) {
                    signFial("必要权限被拒绝，请开启应用权限后再试");
                }
            });
        }
    }

    /* 发送并校验短信验证码后签名 */
    private void signPrepare() {
        // The loading dialog is closed here so the SMS and code-entry steps are not covered by it.
        closeDialog();

        CommonUtil.getInstance().sendMessagePhone(areaCode, phone, new MessageCallback<String, String>() {
            @Override
            public void success(String msg) {
                closeDialog();
                // substring(7) shows everything after the seventh character; for an 11-digit
                // number such as 13912345678 the toast shows 5678.
                ToastUtil.getInstance().showMsg("短信已发送至尾号为：" + phone.substring(7) + "的手机上");

                // Only a successful code check goes on to xinanSign; any failure shows the message
                // and re-enables the button.
                NewCommonUtil.getInstance().checkPhoneCode(XinanSignActivity.this, server, phone, new MessageCallback<String, String>() {
                    @Override
                    public void success(String msg) {
                        xinanSign();
                    }

                    @Override
                    public void fail(String msg) {
                        signFial(msg);
                    }
                });
            }

            @Override
            public void fail(String msg) {
                signFial(msg);
            }
        });
    }

    /* --地方签名SDK集成-- */
    private void xinanSign() {

        closeDialog();

        /*
         *调取底层SDK，触发签名动作
         * 设置是否有固定印章
         * 拿到固定印章签名坐标key
         */
        oneToMorePlace = SystemUtil.getSharedBoolean("signOneToMore", false);

        if (oneToMorePlace)
            getSignPic();
        else {
            dialog = new LoadingDialog(this, "签名坐标获取中");
            dialog.show();

            XinanSignUtil.getUtil().getSignCoord(server, signPages, sendMsgId, new MessageCallback<SignCoordBean, String>() {
                @Override
                public void success(SignCoordBean coord) {
                    closeDialog();
                    x0 = coord.getX0();
                    y0 = coord.getY0();
                    x1 = coord.getX1();
                    y1 = coord.getY1();
                    // Page number is stored as received; resultCallback subtracts 1 to get the
                    // zero-based page index, so page 1 becomes index 0.
                    pageIndex = coord.getPageNum();
                    getSignPic();
                }

                @Override
                public void fail(String msg) {
                    closeDialog();
                    signFial("签名位置获取失败");
                }
            });
        }
    }

    /*
     * 生成签名图片
     */
    private void getSignPic() {

        // The "handWrite" preference chooses a drawn signature, which returns through
        // onActivityResult with HAND_REQUEST_CODE, over a generated image that continues here.
        if (SystemUtil.getSharedBoolean("handWrite", false)) {//手写
            Intent intent = new Intent(XinanSignActivity.this, WriteSignPicActivity.class);
            startActivityForResult(intent, HAND_REQUEST_CODE);
        } else {//自适应
            dialog = new LoadingDialog(this, "签名中");
            dialog.show();

            SignUtils.getInstance(this).createSignPic(AppUtils.getInstance().getAppserver(areaCode), picDir, cerNo, name, new MessageCallback<String, String>() {
                @Override
                public void success(String msg) {
                    // The image name returned by the callback is joined onto picDir to give the
                    // file passed to the digest calls.
                    picPath = picDir + File.separator + msg;
                    allocateSignJob();
                }

                @Override
                public void fail(String msg) {
                    closeDialog();
                    signFial(msg);
                }
            });
        }
    }

    /*
     * 分配签名任务
     */
    private void allocateSignJob() {

        // The "one_xinAn" preference chooses which identifier the SDK instance is created with:
        // the device id or the certificate number.
        boolean isOne = SystemUtil.getSharedBoolean("one_xinAn", false);
        LogUtil.e("申请证书的key：" + Constant.XINAN_APPKEY + "，appid：" + getPackageName());
        if (sdkInstance != null)
            sdkInstance.release();
        if (isOne) {
            String deviceId = BaseUtil.getInstance().getDeviceId();
            sdkInstance = ClientSDKFactory.INSTANCE.createClientSDKInstance(this, Constant.XINAN_APPKEY, deviceId, SoftKeySuppliers.ZY);
        } else {
            sdkInstance = ClientSDKFactory.INSTANCE.createClientSDKInstance(this, Constant.XINAN_APPKEY, cerNo, SoftKeySuppliers.ZY);
        }

        // 触发签名
        sdkInstance.getCertNoPage(cerNo, 2, this);
    }

    // 回调函数，含有唯一的Id
    @Override
    public void resultCallback(@NotNull String funcNo, @NotNull String seqId, @NotNull String errorNo, @NotNull String errorMsg, @NotNull String certData) {

        // Certificate callback: it receives the Base64 certificate, builds the document digest,
        // and requests the signature.
        LogUtil.e(String.format("接口标识: %s，事物标识：%s，结果码：%s，结果描述：%s，结果：%s", funcNo, seqId, errorNo, errorMsg, certData));

        // On failure the errorMsg string is what gets shown to the user, and the button is
        // re-enabled.
        if (!XINAN_SUCCESS_CODE.equals(errorNo)) {
            signFial(errorMsg);
            return;
        }

        closeDialog();

        // 获取CA用户信息
        String certInfo = sdkInstance.getCertInfo(certData, 15);
        // certData is Base64 text; the decoded bytes and certInfo both go into the digest
        // computation.
        byte[] cert = Base64.decode(certData, Base64.DEFAULT);
        String digest = null;

        if (oneToMorePlace) {// 一对多加载

            // Keyword mode: the reader places the image at the keyword text and returns JSON
            // holding "digest" and "fieldname".
            String digestString = mReaderView.getDocumentDigestByTextAndImage(cert, certInfo, keyword, false, false, 60, 40, picPath);

            try {
                JSONObject obj = new JSONObject(digestString);
                digest = obj.optString("digest");
                fieldName = obj.optString("fieldname");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (digest == null || digest.isEmpty()) {
                ToastUtil.getInstance().showMsg("PDF签名关键字丢失");
                return;
            }

            Date date = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            // signTime is sent as the transaction id and compared with seqId in the signing
            // callback, so it must be set before getSignInfo runs.
            signTime = simpleDateFormat.format(date);

            getSignInfo(signTime, digest);

        } else {// 一对一加载

            // 取MediaBox
            SPBoxEnum boxType = SPBoxEnum.MEDIA;
            // 获取PDF页面宽高
            mDoc.getPageBounds(Integer.parseInt(pageIndex) - 1, boxType);

            //获取摘要函数,获取pdf签名文件的摘要信息
            float[] posFloat = new float[]{Float.parseFloat(x0), Float.parseFloat(y0), Float.parseFloat(x1), Float.parseFloat(y1)};

            // The page argument is zero-based, so server page 3 becomes index 2.
            String digestString = mReaderView.getDocumentDigest(picPath, cert, certInfo, Integer.parseInt(pageIndex) - 1, posFloat);

            try {//解析摘要值，获取签名域摘要值
                JSONObject obj = new JSONObject(digestString);
                digest = obj.optString("digest");
                fieldName = obj.optString("fieldname");

                // getJSONArray throws when "childs" is absent; the catch only logs, and digest and
                // fieldName are already set by then.
                mChildSigName.clear();
                JSONArray arrays = obj.getJSONArray("childs");

                if (arrays != null) {
                    for (int i = 0; i < arrays.length(); i++) {
                        mChildSigName.add(arrays.getString(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Date date = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            signTime = simpleDateFormat.format(date);

            getSignInfo(signTime, digest);
        }
    }

    /**
     * Hides the SDK's loading page and asks it to sign the digest, with signTime as the
     * transaction id; the answer comes to the seven-argument resultCallback.
     */
    private void getSignInfo(String signTime, String digest) {
        sdkInstance.isShowLoadingPage(false);
        sdkInstance.signDataWithPage(signTime, digest, this);
    }

    // 回调函数，含有唯一的Id
    @Override
    public void resultCallback(@NotNull String funcNo, @NotNull String seqId, @NotNull String errorNo, @NotNull String errorMsg, @NotNull String result, @NotNull String signData, @NotNull String extra) {

        // Signing callback: a successful result is accepted only when seqId equals the signTime of
        // this request.
        if (XINAN_SUCCESS_CODE.equals(errorNo)) {
            // 事务标识即签名时传入的签名时间
            if (seqId.equals(signTime)) {
                // The decoded signature is written into fieldName; checkXinAnSignUseful then
                // expects the file at path to have grown.
                mReaderView.signDocument(fieldName, Base64.decode(signData, Base64.DEFAULT));
                closeDialog();
                // 本地校验
                checkXinAnSignUseful();
            } else {
                setFailResult("签名失败：签名时间异常");
            }
        } else if (BIR_CODE.equals(errorNo)) {
            // For BIR_CODE the user either gives up, which finishes with the locked-certificate
            // message, or goes back to real-name certification.
            NotifyDialog dialog = new NotifyDialog(this, false, getString(R.string.zombieCertMsg));
            dialog.setCancelText("取消");
            dialog.setOkText("重新申请");
            dialog.show();

            dialog.setLister(new NotifyDialog.OnLister() {
                @Override
                public void cancel() {
                    setFailResult("签名失败：证书被锁定，请24小时后再试！");
                }

                @Override
                public void affirm() {
                    CommonUtil.getInstance().startToRealCertifyCheck(XinanSignActivity.this, cerNo, name, phone, areaCode, cerType, AUTH_CODE);
                }
            });
        } else {
            setFailResult("签名失败：" + errorMsg);
        }
    }

    // 校验签章有效性，通过后同步签名后的PDF
    private void checkXinAnSignUseful() {

        // The main field and every child field must all verify before the file is uploaded.
        boolean isOk = mReaderView.verifySignature(fieldName, true);

        // 校验子域印章
        boolean isOkChild = true;

        if (mChildSigName != null) {
            for (int i = 0; i < mChildSigName.size(); i++) {
                if (!mReaderView.verifySignature(mChildSigName.get(i), true))
                    isOkChild = false;
            }
            // Cleared so a later attempt does not verify child field names left over from this
            // one.
            mChildSigName.clear();
        }

        if (isOk && isOkChild) {

            try {

                long pdfLenth = new File(path).length();
                LogUtil.e(String.format("签名前PDF大小：%s，签名后PDF大小：%s", pdfLengthStart, pdfLenth));

                // If the file did not grow, the signature is treated as not merged into the PDF
                // and the attempt fails.
                if (pdfLenth > pdfLengthStart) {
                    dialog = new LoadingDialog(XinanSignActivity.this, "文件同步中");
                    dialog.show();

                    String signType = "3";//新安CA：3

                    NewCommonUtil.getInstance().submitPdf(XinanSignActivity.this, server, path, sendMsgId, pdfVersion, signType, new MessageCallback<String, String>() {
                        @Override
                        public void success(String msg) {
                            setSuccessResult();
                        }

                        @Override
                        public void fail(String msg) {
                            setFailResult("签名失败：签名文件同步失败");
                        }
                    });

                } else {
                    setFailResult("签名失败：PDF合成失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            setFailResult("签名失败：签章验证失效");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Certification result: 197 is cancel, 198 is failure with an optional "msg" extra, and
        // 199 applies for a certificate and then restarts xinanSign.
        if (requestCode == AUTH_CODE) {
            switch (resultCode) {
                case 197:
                    signFial("认证取消");
                    break;

                case 198: {
                    String msg = null;
                    if (data != null) {
                        msg = data.getStringExtra("msg");
                    }
                    signFial(msg == null ? "认证失败" : msg);
                    break;
                }

                case 199:  //需申请证书
                    XinanSignUtil.getUtil().applyXinAnCert(this, name, cerNo, phone, new MessageCallback<String, String>() {
                        @Override
                        public void success(String msg) {
                            xinanSign();
                        }

                        @Override
                        public void fail(String errorMsg) {
                            signFial(errorMsg);
                        }
                    });
                    break;

                default:
                    signFial("认证失败，未知异常");
                    break;
            }
        } else if (requestCode == HAND_REQUEST_CODE) {// 手写签名返回
            switch (resultCode) {
                case RESULT_OK:// 成功
                    if (data != null) {
                        picPath = data.getStringExtra("picPath");
                        allocateSignJob();
                    } else {
                        signFial("生成签名图片失败");
                    }
                    break;

                case RESULT_CANCELED:// 取消
                    signFial("操作取消");
                    break;

                default:
                    signFial("生成签名图片失败");
                    break;
            }
        }
    }

    /**
     * Null-safe, and cancels only a dialog that is still showing, so calling it twice is harmless.
     */
    private void closeDialog() {
        if (null != dialog && dialog.isShowing())
            dialog.cancel();
    }

    /**
     * Keeps the activity open and re-enables the sign button so the user can retry, unlike
     * setFailResult, which finishes the activity.
     */
    private void signFial(String msg) {
        closeDialog();
        ToastUtil.getInstance().showMsg(msg);
        btnSign.setEnabled(true);
    }

    // 签名成功
    private void setSuccessResult() {
        closeDialog();
        setResult(RESULT_OK);
        finish();
    }

    // 签名取消
    private void setCancelResult() {
        closeDialog();
        setResult(RESULT_CANCELED);
        finish();
    }

    // 签名失败
    private void setFailResult(String msg) {
        // The caller receives result code -2 with the reason in the "msg" extra.
        closeDialog();
        Intent intent = new Intent();
        intent.putExtra("msg", msg);
        setResult(-2, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Released only if allocateSignJob created it.
        if (sdkInstance != null)
            sdkInstance.release();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the same keys that onRestoreInstanceState reads; picDir, pdfUrl and the document
        // are rebuilt by initDate instead.
        super.onSaveInstanceState(outState);

        outState.putString(STATE_SERVER, server);
        outState.putString(STATE_ID, sendMsgId);
        outState.putString(STATE_NAME, name);
        outState.putString(STATE_CERNO, cerNo);
        outState.putString(STATE_CERTYPE, cerType);
        outState.putString(STATE_PHONE, phone);
        outState.putString(STATE_AREA, areaCode);
        outState.putString(STATE_KEYWORD, keyword);
        outState.putString(STATE_SIGNPAGES, signPages);
        outState.putString(STATE_X0, x0);
        outState.putString(STATE_Y0, y0);
        outState.putString(STATE_X1, x1);
        outState.putString(STATE_Y1, y1);
        outState.putString(STATE_PAGEINDEX, pageIndex);
    }
}
