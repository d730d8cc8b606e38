/*
 * Shows the PDF for one record and, when the user taps sign, completes a BJCA certificate
 * signature for it. Loading runs initDate, getPdfVersion, downLoadPdf and then showPdf, which
 * enables the sign button. Signing runs onClick, queryBjca to find the local certificate msspId,
 * compareDevice, sign, getSignData to get the server's docId, submitSignId where SignetCoreApi
 * signs, and saveBjcaSignDate, and it ends with RESULT_OK. If no certificate is found or the
 * device check fails, the user is sent to real-name verification; onActivityResult then applies
 * for a certificate or recovers an account and re-enters sign.
 */
package com.obrilio.zsgs.newsign.bjca;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.org.bjca.signet.component.core.activity.SignetCoreApi;
import cn.org.bjca.signet.component.core.bean.results.SignDataResult;
import cn.org.bjca.signet.component.core.callback.SignDataCallBack;
import cn.org.bjca.signet.component.core.enums.IdCardType;

import com.istyle.pdf.SPReaderViews;
import com.istyle.pdf.core.SPDocument;
import com.istyle.pdf.viewer.SPView;
import com.obrilio.zsgs.R;
import com.obrilio.zsgs.bean.PdfInfoBean;
import com.obrilio.zsgs.bjca.BjcaConatnt;
import com.obrilio.zsgs.bjca.BjcaUtil;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.obrilio.zsgs.utils.CommonUtil;
import com.obrilio.zsgs.utils.LogUtil;
import com.fentador.qcdzhapp.utils.NewCommonUtil;
import com.obrilio.zsgs.utils.ToastUtil;
import com.fentador.qcdzhapp.weigt.LoadingDialog;
import com.obrilio.zsgs.weigt.NotifyDialog;

public class BjcaSignActivity extends AppCompatActivity implements View.OnClickListener {

    private SPDocument mDoc;
    private SPReaderViews mReaderView;
    private SPView mView;

    //保存状态用的键
    private static final String STATE_SERVER = "server";
    private static final String STATE_ID = "sendMsgId";
    private static final String STATE_PHONE = "phone";
    private static final String STATE_NAME = "name";
    private static final String STATE_CERNO = "cerNo";
    private static final String STATE_CERTYPE = "cerType";
    private static final String STATE_AREA = "areaCode";

    /**
     * 实名返回码
     */
    private static final int AUTH_CODE = 0x14;
    private ImageView ivBack;
    private String server;
    private String areaCode;
    private String sendMsgId;
    private String pdfUrl;
    private String name;
    private String cerNo;
    private String cerType;
    /**
     * Certificate id set by queryBjca, applyBjcaCert or findbackBjca, and read by compareDevice,
     * submitSignId and saveBjcaSignDate.
     */
    private String msspId;
    private String phone;
    /**
     * Text form of the server's PDF version, sent with the saved signature.
     */
    private String pdfVersion;
    /**
     * One field is shared by every stage; each new assignment replaces the reference, so
     * closeDialog only closes the latest dialog.
     */
    private LoadingDialog dialog;
    private FrameLayout rootView;
    private Button btnSign;
    /**
     * Local path of the downloaded PDF, set by downLoadPdf and opened by showPdf.
     */
    private String path;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bjca);
        //初始化view
        initView();
    }

    private void initView() {
        ivBack = findViewById(R.id.iv_back);
        TextView title = findViewById(R.id.tv_title);
        btnSign = findViewById(R.id.btn_sign);
        rootView = findViewById(R.id.root_view);
        //PDF加载完成前禁用签名按钮
        btnSign.setEnabled(false);
        title.setText(getString(R.string.zsgs_docment_sign_title));
        //按钮监听
        ivBack.setOnClickListener(this);
        btnSign.setOnClickListener(this);
        //从Intent获取参数
        Intent intent = getIntent();
        // Without an Intent nothing is loaded, and the sign button stays disabled.
        if (intent != null) {
            //服务器信息
            server = intent.getStringExtra("server");
            areaCode = intent.getStringExtra("areaCode");
            //流水ID
            sendMsgId = intent.getStringExtra("sendMsgId");
            //实名信息
            name = intent.getStringExtra("name");
            cerNo = intent.getStringExtra("cerNo");
            cerType = intent.getStringExtra("cerType");
            phone = intent.getStringExtra("phone");
            //获取文件,获取版本
            initDate();
        }
    }

    /**
     * 初始化数据，获取PDF
     */
    private void initDate() {
        // This uses the same URL pattern as the download in base SignUtil: the server path plus
        // getPdfView.action with the raw sendMsgId.
        pdfUrl = server + "/getPdfView.action?sendMsgId=" + sendMsgId;
        //先下载pdf版本号，再下载pdf
        dialog = new LoadingDialog(BjcaSignActivity.this, "加载中");
        dialog.show();
        // The version is fetched before the file, so pdfVersion is already set by the time the
        // sign button can be enabled. If this step fails, the screen closes with result -2 through
        // setFailResult.
        NewCommonUtil.getInstance().getPdfVersion(server, sendMsgId, new MessageCallback<PdfInfoBean, String>() {
            @Override
            public void success(PdfInfoBean pdfInfoBean) {
                // Appending "" turns the version into text; for example, version 3 becomes "3".
                pdfVersion = pdfInfoBean.getVersion() + "";
                //下载pdf文件
                downLoadPdf();
            }

            @Override
            public void fail(String s) {
                closeDialog();
                setFailResult(s);
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private void downLoadPdf() {
        // Code 2 closes the screen without setResult, so the caller receives the default canceled
        // result. Codes other than 0, 1 and 2 are ignored.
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
                        LogUtil.e("下载进度：" + msg.getData().getString("progress"));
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


    /**
     * 显示签名文件
     */
    private void showPdf() {
        mDoc = new SPDocument();
        // The sign button is enabled only when open returns 0, so a file that cannot be opened
        // leaves signing blocked.
        if (mDoc.open(path) == 0) {
            ViewGroup.LayoutParams params;
            mReaderView = new SPReaderViews(this, mDoc);
            //禁用工具栏
            mReaderView.mToolbarVisible = false;
            mView = mReaderView.showDocument();
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootView.addView(mReaderView, params);
            //PDF跳转指定页
            mView.goToPage(0);
            btnSign.setEnabled(true);
        } else {
            TextView text = new TextView(this);
            text.setText("文件打开失败");
            // addContentView layers the error text over the existing layout instead of placing it
            // in rootView.
            addContentView(text, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            text.setGravity(Gravity.CENTER);
        }
    }

    @Override
    public void onClick(View view) {
        // Any view other than the back icon is treated as the sign button, since only these two
        // views get this listener.
        if (ivBack.getId() == view.getId()) {
            setCancelResult();
        } else {
            //确认签名
            btnSign.setEnabled(false);
            //查询证书
            dialog = new LoadingDialog(this, "证书查询中");
            dialog.show();
            // queryBjca looks the certificate up by name. Both results switch to the UI thread
            // before they touch views or dialogs.
            BjcaUtil.Companion.getUtil().queryBjca(this, name, new MessageCallback<String, String>() {
                @Override
                public void success(String s) {
                    runOnUiThread(() -> {
                        msspId = s;
                        //比对设备
                        compareDevice();
                    });
                }

                @Override
                public void fail(String s) {
                    runOnUiThread(() -> {
                        closeDialog();
                        //弹框提示
                        NotifyDialog notifyDialog = new NotifyDialog(BjcaSignActivity.this, true, "本地未查询到有效证书，请申请证书");
                        notifyDialog.show();
                        notifyDialog.setLister(new NotifyDialog.OnLister() {
                            @Override
                            public void cancel() {
                                setCancelResult();
                            }

                            @Override
                            public void affirm() {
                                // Confirming starts real-name verification; its result comes back
                                // to onActivityResult under AUTH_CODE.
                                CommonUtil.getInstance().startToRealCertifyCheck(BjcaSignActivity.this, cerNo, name, phone, areaCode, cerType, AUTH_CODE);
                            }
                        });
                    });
                }
            });
        }
    }

    /**
     * 比对设备是否相同
     */
    private void compareDevice() {
        BjcaUtil.Companion.getUtil().compareDeviceId(server, this, msspId, "", new MessageCallback<String, String>() {
            @Override
            public void success(String s) {
                //比对成功，直接签名
                closeDialog();
                // The query dialog is closed here so that sign can open its own "处理中" dialog.
                sign();
            }

            @Override
            public void fail(String s) {
                //比对失败
                closeDialog();
                //弹框提示
                NotifyDialog dialog = new NotifyDialog(BjcaSignActivity.this, true, "本地证书已经失效，请重新申请证书");
                dialog.show();
                dialog.setLister(new NotifyDialog.OnLister() {
                    @Override
                    public void cancel() {
                        setCancelResult();
                    }

                    @Override
                    public void affirm() {
                        CommonUtil.getInstance().startToRealCertifyCheck(BjcaSignActivity.this, cerNo, name, phone, areaCode, cerType, AUTH_CODE);
                    }
                });
            }
        });
    }

    /**
     * 签名
     */
    private void sign() {
        dialog = new LoadingDialog(this, "处理中");
        dialog.show();
        //获取签名编号
        BjcaSignUtil.getUtil().getSignData(server, sendMsgId, new MessageCallback<String, String>() {
            @Override
            public void success(String docId) {
                LogUtil.e("签名编号docId:" + docId);
                submitSignId(docId);
            }

            @Override
            public void fail(String s) {
                signFial(s);
            }
        });
    }

    /**
     * 提交签名Id
     */
    private void submitSignId(String docuId) {
        // The callback receives the activity, the certificate id and the document id; the result
        // arrives in onSignDataResult.
        SignetCoreApi.useCoreFunc(new SignDataCallBack(this, msspId, docuId) {

            @Override
            public void onSignDataResult(SignDataResult results) {
                if (results == null) {
                    signFial("北京CA证书签名返回为空");
                } else if (BjcaConatnt.INSTANCE.getSUCCESS_CODE().equals(results.getErrCode())) {
                    //签名成功，保存签名
                    BjcaSignUtil.getUtil().saveBjcaSignDate(server, sendMsgId, docuId, msspId, pdfVersion, new MessageCallback<String, String>() {
                        @Override
                        public void success(String s) {
                            setSuccessResult();
                        }

                        @Override
                        public void fail(String s) {
                            signFial(s);
                        }
                    });
                } else {
                    String msg = results.getErrMsg();
                    signFial(msg);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //实名返回
        if (requestCode == AUTH_CODE) {
            // Handled as follows: 0xc5 counts as canceled, 0xc6 as failed with an optional "msg",
            // and 0xc7 as verified, which leads on to applying for a certificate.
            switch (resultCode) {
                case 0xc5:
                    signFial("认证取消");
                    break;

                case 0xc6:
                    //3.认证失败
                    String msg = null;
                    if (data != null) msg = data.getStringExtra("msg");
                    signFial(msg == null ? "认证失败" : msg);
                    break;

                case 0xc7:
                    //2.认证成功，申请证书
                    String applyphone = null;
                    if (data != null) applyphone = data.getStringExtra("phone");
                    // The phone number returned from verification replaces the stored one only if
                    // isPhone accepts it; a null or invalid value keeps the number from the
                    // Intent.
                    if (BaseUtil.getInstance().isPhone(applyphone)) phone = applyphone;
                    //申请证书
                    BjcaUtil.Companion.getUtil().applyBjcaCert(server, this, name, cerNo, phone, "", new MessageCallback<String, String>() {
                        @Override
                        public void success(String str) {
                            msspId = str;
                            //签名
                            sign();
                        }

                        @Override
                        public void fail(String s) {
                            // A failure message that contains "找回" switches to account recovery
                            // instead of showing the error.
                            if (s.contains("找回")) {
                                findbackAccount();
                            } else {
                                signFial(s);
                            }
                        }
                    });
                    break;

                default:
                    signFial("认证失败，未知异常");
                    break;
            }
        }
    }

    private void findbackAccount() {
        NotifyDialog dialog = new NotifyDialog(this, true, getString(R.string.zsgs_bjca_find));
        dialog.show();
        dialog.setLister(new NotifyDialog.OnLister() {
            @Override
            public void cancel() {
                signFial("证书申请取消");
            }

            @Override
            public void affirm() {
                // Recovery always passes IdCardType.SF as the ID type, together with the stored
                // name, cerNo and phone.
                BjcaUtil.Companion.getUtil().findbackBjca(BjcaSignActivity.this, server, name, cerNo, IdCardType.SF, phone, new MessageCallback<String, String>() {
                    @Override
                    public void success(String s) {
                        msspId = s;
                        //签名
                        sign();
                    }

                    @Override
                    public void fail(String s) {
                        signFial(s);
                    }
                });
            }
        });
    }


    /**
     * A failure keeps the screen open: it closes the dialog, shows the message and enables the
     * button again for a retry.
     */
    private void signFial(String msg) {
        closeDialog();
        ToastUtil.getInstance().showMsg(msg);
        btnSign.setEnabled(true);
    }

    private void setSuccessResult() {
        closeDialog();
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void setCancelResult() {
        closeDialog();
        // 0 is the same value as RESULT_CANCELED.
        setResult(0);
        finish();
    }

    private void setFailResult(String msg) {
        closeDialog();
        Intent intent = new Intent();
        intent.putExtra("msg", msg);
        //失败返回码
        setResult(-2, intent);
        finish();
    }

    private void closeDialog() {
        // dialog is null until the first loading dialog is created, and cancel is called only on a
        // dialog that is still showing.
        if (dialog != null && dialog.isShowing()) dialog.cancel();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        //恢复保存的信息
        server = savedInstanceState.getString(STATE_SERVER);
        sendMsgId = savedInstanceState.getString(STATE_ID);
        name = savedInstanceState.getString(STATE_NAME);
        cerNo = savedInstanceState.getString(STATE_CERNO);
        cerType = savedInstanceState.getString(STATE_CERTYPE);
        phone = savedInstanceState.getString(STATE_PHONE);
        areaCode = savedInstanceState.getString(STATE_AREA);
        //下载数据
        if (pdfUrl == null) initDate();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //重要参数保存，
        outState.putString(STATE_SERVER, server);
        outState.putString(STATE_ID, sendMsgId);
        outState.putString(STATE_NAME, name);
        outState.putString(STATE_CERNO, cerNo);
        outState.putString(STATE_CERTYPE, cerType);
        outState.putString(STATE_PHONE, phone);
        outState.putString(STATE_AREA, areaCode);
    }


}
