/*
 * Shows a PDF from the zsgs folder on external storage, signs it with a certificate, and returns
 * the signing details to the calling activity. A tap on the sign button first gets a signature
 * picture, either drawn in HandWriteActivity or generated through SignUtils. It then fetches the
 * user's certificate from one of two SDKs, chosen by the shared "newXinAn" flag. The certificate
 * callback asks the reader view for a document digest, placed either at coordinates or at a text
 * keyword, and sends that digest to the same SDK for signing. The signing callback writes the
 * signature into the field named by the digest call and finishes with result 999 and the request's
 * extras, or with 998 on failure. The steps must run in this order, because signPicName, fieldName
 * and dateString are set by earlier steps and read by later callbacks.
 */
package com.fentador.qcdzhapp.old;

import com.obrilio.zsgs.utils.SignUtils;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.akai.cert.util.ReadCert;
import com.ccit.www.mobileshieldsdk.ShieldSDK;
import com.ccit.www.mobileshieldsdk.interfaces.GetCertVo;
import com.ccit.www.mobileshieldsdk.interfaces.SignatureResultVo;
import com.ccit.www.mobileshieldsdk.sdkresultvo.CommonResultVo;
import com.ccit.www.mobileshieldsdk.sdkresultvo.SignResultVo;
import com.seldebex.hnxacasdk.ClientSDKBase;
import com.seldebex.hnxacasdk.ClientSDKFactory;
import com.seldebex.hnxacasdk.enums.SoftKeySuppliers;
import com.seldebex.hnxacasdk.interfaces.ClientCertOperateCallback;
import com.seldebex.hnxacasdk.interfaces.ClientCertSignCallback;
import com.istyle.pdf.SPReaderViews;
import com.istyle.pdf.core.SPBoxEnum;
import com.istyle.pdf.core.SPDocument;
import com.istyle.pdf.viewer.SPView;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.obrilio.zsgs.bean.Constant;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.pdfsign.view.HandWriteActivity;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.obrilio.zsgs.utils.LogUtil;
import com.obrilio.zsgs.utils.SystemUtil;
import com.obrilio.zsgs.utils.ToastUtil;
import com.fentador.qcdzhapp.weigt.LoadingDialog;

import java.io.File;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity listens for clicks on its own sign button and receives every asynchronous SDK
 * reply. GetCertVo and SignatureResultVo carry the ShieldSDK replies, and the two resultCallback
 * overloads carry the ClientSDK certificate and signing replies.
 */
public class MobileSignAty extends BaseActivity implements View.OnClickListener, SignatureResultVo, GetCertVo, ClientCertOperateCallback, ClientCertSignCallback {
    private SPReaderViews mReaderView;
    private String pdfName;
    private String userId;
    private String userName;
    private String mBusinessNo;
    private String busiType;
    private String hztzs;
    /**
     * Holds the picture file name under Constant.SDPATH. The extra's value is replaced by the
     * handwriting result or the generated picture before any digest is built.
     */
    private String signModel;
    private String signPicName;
    private String token;
    private String signPositionx0;
    private String signPositiony0;
    private String signPositionx1;
    private String signPositiony1;
    /**
     * Holds the signature field name returned with the digest. The signing callbacks pass it to
     * signDocument, so the digest step must have run first.
     */
    private String fieldName;
    /**
     * Holds the timestamp of the latest ClientSDK signing request, which the seven-argument
     * resultCallback compares with the reply's eventId.
     */
    private String dateString;
    private SPDocument mDoc;
    private SPView mView;
    private LoadingDialog dialog;
    private String certUser;
    private String baseId;
    private String baseName;
    Button signButton;
    private ShieldSDK shieldSDK;
    /**
     * A one-based page number (the extra defaults to 1). Every use subtracts one to get the
     * reader's zero-based page index.
     */
    private int pageIndex;

    /**
     * True selects the ClientSDK flow (getCertNoPage, then signDataWithPage). False selects
     * ShieldSDK (getCert, then signature).
     */
    boolean useNewXinAn;
    private boolean oneXinan;
    //信安签名，-是否为一人多外地机构
    private boolean oneToMorePlace;
    // 手写手签
    private boolean handWrite;
    private int signType = 2;
    private ClientSDKBase sdkInstance;

    private final static String GET_CA_TYPE = "0";
    /**
     * The request code for HandWriteActivity. onActivityResult ignores any other request code.
     */
    private static final int HAND_REQUEST_CODE = 888;
    private static final int SAVE_FAILED = 1;

    @Override
    protected int setViewId() {
        return R.layout.mobile_sign;
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        // A file name relative to the zsgs folder, also echoed back in the success result.
        pdfName = intent.getStringExtra("pdfName");
        userId = intent.getStringExtra("userId");
        userName = intent.getStringExtra("userName");
        // Read from the "busiId" extra, passed to ShieldSDK signature calls, and echoed back under
        // the same key.
        mBusinessNo = intent.getStringExtra("busiId");
        busiType = intent.getStringExtra("busiType");
        hztzs = intent.getStringExtra("hztzs");
        signModel = intent.getStringExtra("signModel");
        signPicName = intent.getStringExtra("signPicName");
        pageIndex = intent.getIntExtra("pageIndex", 1);
        signPositionx0 = intent.getStringExtra("x0");
        signPositiony0 = intent.getStringExtra("y0");
        signPositionx1 = intent.getStringExtra("x1");
        signPositiony1 = intent.getStringExtra("y1");
        // baseId and baseName build the search keyword when baseId differs from userId, ignoring
        // case.
        baseId = intent.getStringExtra("baseId");
        baseName = intent.getStringExtra("baseName");

        shieldSDK = ShieldSDK.getInstance(this);
        // token has not been assigned yet here, so the empty-string test passes. The token extra
        // is therefore read only when hztzs equals "hztzs".
        if (!"".equals(token) && "hztzs".equals(hztzs)) {
            token = intent.getStringExtra("token");
        }
        // The folder must exist before open. mkdirs is tried once; if it fails, open fails below.
        File sd = new File(Environment.getExternalStorageDirectory().getPath() + "/zsgs");
        if (!sd.exists()) {
            sd.mkdirs();
        }
        LogUtil.e("获取的位置：" + sd.getAbsolutePath() + "/" + pdfName);
        // oneXinan is used only to choose the identifier the ClientSDK instance is created with.
        oneXinan = SystemUtil.getSharedBoolean("one_xinAn", false);
        mDoc = new SPDocument();
        // open returning 0 means success. Only then are mReaderView, mView, sdkInstance and the
        // three flags below set; otherwise those flags stay false.
        if (mDoc.open(sd.getAbsolutePath() + "/" + pdfName) == 0) {
            mReaderView = new SPReaderViews(this, mDoc);
            mReaderView.mToolbarVisible = false;
            mView = mReaderView.showDocument();
            ViewGroup.LayoutParams clp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.addContentView(mReaderView, clp);
            mView.goToPage(0);
            useNewXinAn = SystemUtil.getSharedBoolean("newXinAn", false);
            oneToMorePlace = SystemUtil.getSharedBoolean("signOneToMore", false);
            handWrite = SystemUtil.getSharedBoolean("handWrite", false);

            String signedUserId = SystemUtil.getSharedString("xinAn_yet");
            // True only when the stored "xinAn_yet" value is non-empty and equals this userId.
            boolean isSigned = !TextUtils.isEmpty(signedUserId) && TextUtils.equals(signedUserId, userId);

            // The ClientSDK instance is keyed by the device id when oneXinan is on and this user
            // is not the stored one, and by userId otherwise. All later certificate and signing
            // requests go through this instance.
            if (oneXinan && !isSigned) {
                // 使用设备唯一识别码初始化ClientSDK
                String deviceId = BaseUtil.getInstance().getDeviceId();
                sdkInstance = ClientSDKFactory.INSTANCE.createClientSDKInstance(this, Constant.XINAN_APPKEY, deviceId, SoftKeySuppliers.ZY);
            } else {
                sdkInstance = ClientSDKFactory.INSTANCE.createClientSDKInstance(this, Constant.XINAN_APPKEY, userId, SoftKeySuppliers.ZY);
            }
        } else {
            TextView view = new TextView(this);
            view.setText("Document open failed.");
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.addContentView(view, params);
            view.setGravity(Gravity.CENTER);
        }

        signButton = new Button(this);
        signButton.setText("签名");
        signButton.setOnClickListener(this);
        // The button stays disabled when the document failed to open, because every signing path
        // uses mReaderView and sdkInstance, which exist only after a successful open.
        signButton.setEnabled(mReaderView != null);
        LinearLayout contentView = new LinearLayout(this);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        params1.gravity = Gravity.BOTTOM;
        contentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        signButton.setLayoutParams(params1);
        contentView.addView(signButton);
        // The layout is added last so it sits above the reader view, and the button's bottom
        // gravity puts it at the lower edge.
        this.addContentView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // 有hztzs标识时不使用一人多机构签名
        if (!TextUtils.isEmpty(hztzs)){
            // This runs after initialization, so it only affects the later choice between keyword
            // and coordinate placement in the certificate callbacks.
            oneToMorePlace = false;
        }

    }

    @Override
    public void onClick(View v) {
        startSign();
    }

    /**
     * Both branches reach startSignImpl once signPicName holds a picture name. Handwriting needs
     * both handWrite and useNewXinAn, so the ShieldSDK flow always uses a generated picture.
     */
    private void startSign() {
        if (handWrite && useNewXinAn) {
            startActivityForResult(new Intent(MobileSignAty.this, HandWriteActivity.class), HAND_REQUEST_CODE);
        } else  {
            SignUtils.getInstance(MobileSignAty.this).createSignPic(SystemUtil.getSharedString("serverUrl"), Constant.SDPATH, userId, userName, new MessageCallback<String, String>() {
                @Override
                public void success(String obj) {
                    // A null name, like fail, only shows a toast and leaves the screen open with
                    // the button still enabled.
                    if (obj != null) {
                        signPicName = obj;
                        startSignImpl();
                    } else {
                        ToastUtil.getInstance().showMsg("获取签名文件失败");
                    }
                }

                @Override
                public void fail(String msg) {
                    ToastUtil.getInstance().showMsg("获取签名文件失败");
                }
            });
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK and carries the picture name under "picName". 1
        // (RESULT_FIRST_USER) reports that the picture could not be made. Any other code,
        // including RESULT_CANCELED (0), counts as cancelled.
        if (requestCode == HAND_REQUEST_CODE) {
            switch (resultCode) {
                case -1:
                    signPicName = data.getStringExtra("picName");
                    startSignImpl();
                    break;
                case 1:
                    ToastUtil.getInstance().showMsg("生成图片失败");
                    break;
                default:
                    ToastUtil.getInstance().showMsg("操作取消");
                    break;
            }
        }
    }

    /**
     * The reply arrives asynchronously: in the five-argument resultCallback for ClientSDK, or in
     * GetCertSynCallBack for ShieldSDK.
     */
    private void startSignImpl() {
        if (useNewXinAn){
            sdkInstance.getCertNoPage(userId, 2, this);
        }else {
            shieldSDK.getCert(userId, "10005", 0);
        }
    }

    //获取证书
    @Override
    public void GetCertSynCallBack(CommonResultVo commonResultVo) {

        // A non-"0" result code ends the screen with the failure result.
        if ("0".equals(commonResultVo.getResultCode())) {
            // signCert is the Base64 certificate. It is decoded to bytes for the digest, and
            // ReadCert.getCertInfo(signCert, 14) supplies certUser, which is used as signer text
            // and as the keyword prefix.
            String signCert = commonResultVo.getSignCert();
            certUser = ReadCert.getCertInfo(signCert, 14);
            // 解码证书串
            byte[] certBytes = Base64.decode(signCert, Base64.DEFAULT);

            // Keyword placement applies only when oneToMorePlace is on and busiType is not "08".
            // Otherwise the x0/y0/x1/y1 extras give the rectangle.
            if (oneToMorePlace && !TextUtils.equals(busiType, "08")) {
                // 按关键字定位签名，不指定坐标

                String keyword;
                // The keyword is two leading name characters plus the last eight id characters. It
                // uses certUser and userId when baseId equals userId ignoring case, and baseName
                // and baseId otherwise. For example, certUser "Wang" and userId "1234567890" give
                // "Wa" + "34567890" = "Wa34567890". The padding keeps substring in range for short
                // values: name "A" gives "A_", and id "12345" gives "___12345".
                if (baseId.equalsIgnoreCase(userId)) {
                    String id = "________" + userId;
                    int length = id.length();
                    String maskStartPrefix = certUser + "__";
                    String maskStart = maskStartPrefix.substring(0, 2);
                    String maskEnd = id.substring(length - 8, length);//身份证后8位
                    keyword = maskStart + maskEnd;
                } else {
                    // 使用传过来的用户信息
                    String id = "________" + baseId;
                    int length = id.length();
                    String maskStartPrefix = baseName + "__";
                    String maskStart = maskStartPrefix.substring(0, 2);
                    String maskEnd = id.substring(length - 8, length);
                    keyword = maskStart + maskEnd;
                }

                LogUtil.e("关键字：" + keyword);
                // Searches the PDF for the keyword and answers with JSON, from which "digest" and
                // "fieldname" are read.
                String r = mReaderView.getDocumentDigestByText(certBytes, userId, keyword, false, false, 60.0, 40.0);
                try {
                    JSONObject jsonObject = new JSONObject(r);
                    String digest = jsonObject.optString("digest");
                    fieldName = jsonObject.optString("fieldname");
                    // The UTF-8 bytes of the digest string are sent to ShieldSDK, whose reply
                    // arrives in signatureCallBack. A JSON parse error only prints the trace and
                    // leaves the screen open.
                    shieldSDK.signature(digest.getBytes(Charset.forName("utf-8")), userId, "10005", "20", mBusinessNo, this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {

                int rectSize = 4;
                float[] rect = new float[rectSize];

                mDoc.getPageBounds(pageIndex - 1, SPBoxEnum.MEDIA).height();

                Float.parseFloat(signPositiony0);
                // In this branch the rectangle comes straight from the two corner extras.
                // Float.parseFloat throws if any of them is missing or not a number.
                rect[0] = Float.parseFloat(signPositionx0);
                rect[1] = Float.parseFloat(signPositiony0);
                rect[2] = Float.parseFloat(signPositionx1);
                rect[3] = Float.parseFloat(signPositiony1);
                LogUtil.e("--------签名坐标:pageIndex:" + (pageIndex - 1) + rect[0] + ":" + rect[1] + ":" + rect[2] + ":" + rect[3]);

                String imgpath = Constant.SDPATH + "/" + signPicName;
                // The picture at Constant.SDPATH/signPicName is placed in rect on the zero-based
                // page pageIndex - 1.
                String r = mReaderView.getDocumentDigest(imgpath, certBytes, certUser, pageIndex - 1, rect);

                String digest = null;
                try {
                    JSONObject jsonObject = new JSONObject(r);
                    digest = jsonObject.optString("digest");
                    fieldName = jsonObject.optString("fieldname");
                    shieldSDK.signature(digest.getBytes(Charset.forName("utf-8")), userId, "10005", "20", mBusinessNo, this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            signFail("获取证书失败：" + commonResultVo.getResultCode());
        }

    }

    //获取证书结果
    @Override
    public void resultCallback(String interfaceCode, String eventId, String resultCode, String resultMsg, String resultData) {
        // This is the reply to getCertNoPage. When resultCode is "0", resultData holds the Base64
        // certificate.
        LogUtil.e("接口标识: " + interfaceCode + "，事物标识：" + eventId + "，结果码：" + resultCode + "，结果描述：" + resultMsg + "，结果：" + resultData);

        if ("0".equals(resultCode)) {
            // certInfo plays the role certUser has in the ShieldSDK flow: it is the signer text
            // for the digest and the source of the keyword prefix.
            String certInfo = sdkInstance.getCertInfo(resultData, 15);

            byte[] certBytes = Base64.decode(resultData, Base64.DEFAULT);
            String digest = null;
            // Coordinates are used unless oneToMorePlace is on or hztzs is "zzfl".
            if (!oneToMorePlace && !TextUtils.equals(hztzs, "zzfl")) {
                // 按坐标签名

                int rectSize = 4;
                float[] rect = new float[rectSize];

                mDoc.getPageBounds(pageIndex - 1, SPBoxEnum.MEDIA).height();

                Float.parseFloat(signPositiony0);
                // Only x0 and y0 are used here. They fix a 120 by 80 box whose corner lies 68 less
                // than x0 and 40 less than y0. For example, x0 = 200 and y0 = 100 give rect 132,
                // 60, 252, 140.
                rect[0] = Float.parseFloat(signPositionx0) - 68;
                rect[1] = Float.parseFloat(signPositiony0) - 40;
                rect[2] = rect[0] + 120;
                rect[3] = rect[1] + 80;
                LogUtil.e("--------签名坐标:pageIndex:" + (pageIndex - 1) + rect[0] + ":" + rect[1] + ":" + rect[2] + ":" + rect[3]);

                String imgpath = Constant.SDPATH + "/" + signPicName;
                String r = mReaderView.getDocumentDigest(imgpath, certBytes, certInfo, pageIndex - 1, rect);

                try {
                    JSONObject jsonObject = new JSONObject(r);
                    digest = jsonObject.optString("digest");
                    fieldName = jsonObject.optString("fieldname");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Date currTime = new Date();
                // The second-resolution timestamp is kept in dateString and passed to
                // signDataWithPage. The seven-argument resultCallback applies a reply only when
                // its eventId equals this value.
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMddHHmmss");
                dateString = sdf2.format(currTime);

                getSignInfo(dateString, digest);
            } else {
                // 使用关键字签名
                String keyword;

                // Uses the same keyword rule as the ShieldSDK flow, with certInfo in place of
                // certUser.
                if (baseId.equalsIgnoreCase(userId)) {
                    String id = "________" + userId;
                    int length = id.length();
                    String maskStartPrefix = certInfo + "__";
                    String maskStart = maskStartPrefix.substring(0, 2);
                    String maskEnd = id.substring(length - 8, length);//身份证后8位
                    keyword = maskStart + maskEnd;
                } else {
                    // 使用传过来的用户信息
                    String id = "________" + baseId;
                    int length = id.length();
                    String maskStartPrefix = baseName + "__";
                    String maskStart = maskStartPrefix.substring(0, 2);
                    String maskEnd = id.substring(length - 8, length);
                    keyword = maskStart + maskEnd;
                }

                LogUtil.e("关键字：" + keyword);
                String filed = keyword;
                if (TextUtils.equals(hztzs, "zzfl")) {
                    // zzfl 使用固定关键字
                    filed = "qmwz";
                }
                String imgpath = Constant.SDPATH + "/" + signPicName;
                // Places the signature picture at the found text and returns JSON with the same
                // "digest" and "fieldname" keys.
                String r = mReaderView.getDocumentDigestByTextAndImage(certBytes, certInfo, filed, false, false, 60.0, 40.0, imgpath);
                try {
                    JSONObject jsonObject = new JSONObject(r);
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

                Date currTime = new Date();
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMddHHmmss");
                dateString = sdf2.format(currTime);

                getSignInfo(dateString, digest);
            }

        } else {
            // 获取不到证书不能进行签名
            ToastUtil.getInstance().showMsg(resultMsg);
            // Unlike the ShieldSDK flow, a certificate failure here leaves the activity open with
            // no result set.
            return;
        }

    }

    private void getSignInfo(String time, String digest) {
        // The signing reply arrives in the seven-argument resultCallback on this activity.
        sdkInstance.signDataWithPage(time, digest, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // sdkInstance exists only after a successful open, hence the check.
        if (sdkInstance != null) {
            sdkInstance.release();
        }
    }

    // ShieldSDK签名回调
    @Override
    public void signatureCallBack(SignResultVo signResultVo) {
        // On "0", the Base64 signature is written into fieldName and the activity returns 999. The
        // request's extras are echoed back, with token added under the same condition as in
        // initView. Any other code returns 998 with no extras.
        if (signResultVo.getResultCode().equals("0")) {

            byte[] signDatas = Base64.decode(signResultVo.getSignData(), Base64.DEFAULT);
            mReaderView.signDocument(fieldName, signDatas);
            Intent response = new Intent();
            response.putExtra("pdfName", pdfName);
            response.putExtra("busiId", mBusinessNo);
            response.putExtra("busiType", busiType);
            response.putExtra("userId", userId);

            response.putExtra("hztzs", hztzs);
            response.putExtra("signModel", signModel);
            response.putExtra("pageIndex", pageIndex);
            response.putExtra("x0", signPositionx0);
            response.putExtra("y0", signPositiony0);
            response.putExtra("x1", signPositionx1);
            response.putExtra("y1", signPositiony1);

            if (!"".equals(token) && "hztzs".equals(hztzs)) {
                response.putExtra("token", token);
            }

            setResult(999, response);
        } else {
            setResult(998);
        }
        finish();
    }

    private void sendMessageToClient(String resultMsg) {
        closeDialog();
        if (resultMsg != null) {
            ToastUtil.getInstance().showMsg(resultMsg);
        }
        finish();
    }

    public void closeDialog() {
        // Dismisses only a dialog that exists and is showing, so the failure paths can call it
        // whatever the dialog's state.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * The parameter holds message text. It is returned under "msg" with result 998 before the
     * activity closes.
     */
    private void signFail(String resultCode) {
        closeDialog();
        Intent response = new Intent();
        response.putExtra("msg", resultCode);
        setResult(998, response);
        finish();
    }

    private void signCancel() {
        closeDialog();
        setResult(997);
        finish();
    }

    private void signSuc(String signData) {
        closeDialog();
        byte[] signDatas = Base64.decode(signData, Base64.DEFAULT);
        mReaderView.signDocument(fieldName, signDatas);
        Intent response = new Intent();
        response.putExtra("pdfName", pdfName);
        response.putExtra("busiId", mBusinessNo);
        response.putExtra("busiType", busiType);
        response.putExtra("userId", userId);

        response.putExtra("hztzs", hztzs);
        response.putExtra("signModel", signModel);
        response.putExtra("pageIndex", pageIndex);
        response.putExtra("x0", signPositionx0);
        response.putExtra("y0", signPositiony0);
        response.putExtra("x1", signPositionx1);
        response.putExtra("y1", signPositiony1);

        if (!"".equals(token) && "hztzs".equals(hztzs)) {
            response.putExtra("token", token);
        }
        setResult(999, response);
        finish();
    }

    // ClientSDK签名回调
    @Override
    public void resultCallback(String interfaceCode, String eventId, String resultCode, String resultMsg, String eventStart, String signData, String synFlag) {
        // This is the reply to signDataWithPage. signData is the Base64 signature over the digest
        // kept from the preceding certificate callback.
        if ("0".equals(resultCode)) {
            // A reply with any other event id is treated as a failure, so only the request that
            // set dateString can sign the document.
            if (eventId.equals(dateString)) {
                byte[] signDatas = Base64.decode(signData, Base64.DEFAULT);
                mReaderView.signDocument(fieldName, signDatas);
                Intent response = new Intent();
                response.putExtra("pdfName", pdfName);
                response.putExtra("busiId", mBusinessNo);
                response.putExtra("busiType", busiType);
                response.putExtra("userId", userId);

                response.putExtra("hztzs", hztzs);
                response.putExtra("signModel", signModel);
                response.putExtra("pageIndex", pageIndex);
                response.putExtra("x0", signPositionx0);
                response.putExtra("y0", signPositiony0);
                response.putExtra("x1", signPositionx1);
                response.putExtra("y1", signPositiony1);
                if (!"".equals(token) && "hztzs".equals(hztzs)) {
                    response.putExtra("token", token);
                }
                setResult(999, response);
                finish();
            } else {
                signFail("签名失败：签名时间异常");
            }

        } else {
            signFail("签名失败：" + resultMsg);

        }
    }
}
