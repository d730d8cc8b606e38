/*
 * Shows a business item's PDF for preview, lets the user sign it, and offers submission, pre-audit
 * or return-to-modify depending on the flow. initView reads the parameters passed in the intent's
 * "map" extra, builds the download URL once and decides which buttons are visible. Each onResume
 * disables every button, downloads the PDF again and, when submit is visible, asks the server
 * whether submission is allowed. The download sets pdfFlag and the server answer sets canSubmit;
 * initSubmitStatus enables submit only when both are true, so the order in which the two replies
 * arrive does not matter. Every request shares the single dialog field, and each result handler
 * closes it before acting.
 */
package com.obrilio.zsgs.sign.preview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.istyle.pdf.SPReaderViews;
import com.istyle.pdf.core.SPDocument;
import com.istyle.pdf.viewer.SPView;
import com.tencent.smtt.sdk.TbsReaderView;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.obrilio.zsgs.bean.Api;
import com.obrilio.zsgs.bean.SignPerson;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.config.GsConfig;
import com.fentador.qcdzhapp.pdfsign.dao.SignPresent;
import com.fentador.qcdzhapp.pdfsign.view.SignListActivity;
import com.fentador.qcdzhapp.pdfsign.view.SignView;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.obrilio.zsgs.utils.CommonUtil;
import com.obrilio.zsgs.utils.LogUtil;
import com.obrilio.zsgs.utils.SystemUtil;
import com.obrilio.zsgs.utils.ToastUtil;
import com.fentador.qcdzhapp.weigt.LoadingDialog;
import com.obrilio.zsgs.weigt.NotifyDialog;
import com.fentador.qcdzhapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PdfSignPreviewActivity extends BaseActivity implements SignView {

    /**
     * Compared with the shared "flowType" preference to hide signing, and with busiType to route
     * submission through the server check and the expiry notice in submitSuccessCheck.
     */
    private static final String HALF_FLOW_TYPE = "01";
    /**
     * allowReSub may arrive as the literal text "null", which initView treats the same as a
     * missing value.
     */
    private static final String NULL_STR = "null";
    private static final String SUCCESS_STR = "success";
    /**
     * Tag for a preview that also reads pdfCode from the map and forwards it to signing; like
     * HZTZS_FLAG, it hides the submit button.
     */
    private static final String ZZFL_FLAG = "zzfl";
    private static final String HZTZS_FLAG = "hztzs";
    //辅助申报可用的状态
    private static final String PER_ENABLE_CODE = "02";
    //仅预览
    private static final String PRE_SHOW_ONLY_CODE = "5";
    //显示预审按钮
    private static final String PRE_SHOW_PRE_CODE1 = "7";
    /**
     * Codes 7 and 8 both leave only the pre-audit button visible.
     */
    private static final String PRE_SHOW_PRE_CODE2 = "8";
    //显示退回修改按钮
    private static final String PRE_SHOW_SIGN_MODIFY_CODE = "6";

    /*业务类型*/
    private static final String APPRTYPE00 = "00";
    /**
     * Each of the types 02, 03 and 04 has its own pre-audit preference in isPreEnable; every other
     * busiType has pre-audit off.
     */
    private static final String APPRTYPE02 = "02";
    private static final String APPRTYPE03 = "03";
    private static final String APPRTYPE04 = "04";
    /**
     * Compared with the apprType field of a half-flow submit response to decide whether the
     * keep-end-date notice is shown.
     */
    private static final String APPRTYPE05 = "05";

    @BindView(R.id.frame)
    FrameLayout frame;
    @BindView(R.id.btn_sign)
    Button btnSign;
    @BindView(R.id.btn_submit)
    Button btnSubmit;
    @BindView(R.id.btn_modify)
    Button btnModify;
    @BindView(R.id.btn_pre)
    Button btnPre;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    private TbsReaderView tbsView;
    /**
     * Document currently shown in the frame; showPdf closes it before opening the next one, and
     * onDestroy closes it.
     */
    private SPDocument curDoc;
    /**
     * True only after showPdf opened a non-empty file; downLoadPdf resets it at the start of each
     * download.
     */
    private boolean pdfFlag = false;
    /**
     * 1 means the PDF is already signed; if the "signed" entry is missing or not a number, parsing
     * throws and the value stays 0.
     */
    private int signType;
    private String busiId;
    private String busiType;
    private String fullUrl;
    private String tag;
    private String localPath;
    /**
     * Set only for the zzfl tag; it is passed to the signing list and to deleteSignedGzs.
     */
    private String pdfCode;
    private boolean refreshFlag;
    /**
     * Last answer from canUpload; it stays false when the submit button is hidden, because the
     * query is then never sent.
     */
    private boolean canSubmit = false; //是否可提交
    /**
     * Set when the signing list returns RESULT_OK; later calls to showPdf then keep the sign
     * button disabled.
     */
    private boolean zzflSignFlag = false; //记录证照分离是否已签名
    private HashMap<String, String> baseMap;
    /**
     * Shared by every request, and each new request overwrites it; closeDialog can only dismiss
     * the dialog shown most recently.
     */
    private LoadingDialog dialog;
    private SignPresent present;
    private List<SignPerson.AllsignBean> signList;
    /**
     * A checkAndSubmit response with this grade blocks submission; any other grade turns the
     * message into a prompt the user can confirm.
     */
    private String forbidApplyType = "1"; //禁止提交的等级编码

    @Override
    protected int setViewId() {
        return R.layout.activity_pdf_sign_preview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Override
    protected void initView() {
        // The caller must supply this extra; getPdfUrl, the flags below and successAndBack all
        // read from it.
        baseMap = (HashMap<String, String>) getIntent().getSerializableExtra("map");
        LogUtil.e("i所有参数：" + baseMap.toString());
        // Built once here; each onResume downloads from it again, and startToSignList passes it on
        // as "pdfUrl".
        fullUrl = getPdfUrl(baseMap);
        LogUtil.e("PDF地址:" + fullUrl);
        //是否已签名
        String sign = baseMap.get("signed");
        try {
            signType = Integer.parseInt(sign);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //业务id，不同页面传的key不同
        busiId = baseMap.get("id");
        if (TextUtils.isEmpty(busiId)) {
            busiId = baseMap.get("busiId");
        }
        // Intent extras win over map entries for both busiType and tag.
        busiType = getIntent().getStringExtra("busiType");
        if (TextUtils.isEmpty(busiType)) {
            busiType = baseMap.get("busiType");
        }
        tag = getIntent().getStringExtra("tag");
        if (tag == null) {
            tag = baseMap.get("tag");
        }
        if (TextUtils.equals(tag, ZZFL_FLAG)) {
            pdfCode = baseMap.get("pdfCode");
        }
        present = new SignPresent(this);

        //流程类型控制
        if (HALF_FLOW_TYPE.equals(SystemUtil.getSharedString("flowType", "02"))) {
            //半流程，隐藏签名
            btnSign.setVisibility(View.GONE);
            tvTitle.setText("预览");
        } else {
            btnSign.setVisibility(View.VISIBLE);
            tvTitle.setText("预览签名");
        }

        //默认都不能点击
        btnSign.setEnabled(false);
        btnSubmit.setEnabled(false);

        if (HZTZS_FLAG.equals(tag) || ZZFL_FLAG.equals(tag)) {
            //这两类预览不显示提交按钮
            btnSubmit.setVisibility(View.GONE);
        } else {
            btnSubmit.setVisibility(View.VISIBLE);
            String state = baseMap.get("state");
            String allowReSub = baseMap.get("allowReSub");
            //辅助申报功能开启
            if (isPreEnable() && PER_ENABLE_CODE.equals(state)) {
                if (!TextUtils.isEmpty(allowReSub) && !NULL_STR.equalsIgnoreCase(allowReSub)) {
                    if (PRE_SHOW_PRE_CODE1.equals(allowReSub) || PRE_SHOW_PRE_CODE2.equals(allowReSub)) {
                        //仅预审
                        btnSign.setVisibility(View.GONE);
                        btnSubmit.setVisibility(View.GONE);
                        btnPre.setVisibility(View.VISIBLE);
                    } else if (PRE_SHOW_ONLY_CODE.equals(allowReSub)) {
                        btnSign.setVisibility(View.GONE);
                        btnSubmit.setVisibility(View.GONE);
                    } else if (PRE_SHOW_SIGN_MODIFY_CODE.equals(allowReSub)) {
                        //允许退回修改
                        btnModify.setVisibility(View.VISIBLE);
                    }
                } else {
                    //allowReSub不存在时仅预审
                    btnSign.setVisibility(View.GONE);
                    btnSubmit.setVisibility(View.GONE);
                    btnPre.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Reads the pre-audit switch stored for the current busiType; a null or unlisted type returns
     * false, which skips the whole pre-audit branch of initView.
     */
    private boolean isPreEnable() {
        if (busiType == null) return false;
        boolean isPre = false;
        switch (busiType) {
            case APPRTYPE02:
                isPre = SystemUtil.getSharedBoolean("isPreAudit", false);
                break;
            case APPRTYPE03:
                isPre = SystemUtil.getSharedBoolean("isPreAuditBG", false);
                break;
            case APPRTYPE04:
                isPre = SystemUtil.getSharedBoolean("isPreAuditZX", false);
                break;
        }
        return isPre;
    }

    @Override
    protected void onResume() {
        super.onResume();
        //当从电子签章列表页返回时都置为不可点击
        btnSign.setEnabled(false);
        btnSubmit.setEnabled(false);
        btnModify.setEnabled(false);
        btnPre.setEnabled(false);
        //文件下载
        downLoadPdf(fullUrl);
        // A hidden submit button is never queried, so canSubmit stays false for hztzs and zzfl
        // previews and for pre-audit-only states.
        if (btnSubmit.getVisibility() == View.VISIBLE) {
            canUpload();
        }
    }

    public void showMsg(String msg) {
        ToastUtil.getInstance().showMsg(msg);
    }

    @SuppressLint("HandlerLeak")
    private void canUpload() {
        String url = AppUtils.getInstance().getUrl("pdsftj");
        HashMap<String, String> map = new HashMap<>(2);
        map.put("id", busiId);
        map.put("token", SystemUtil.getSharedString("token"));

        AppUtils.getInstance().doVolley(url, map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle data = msg.getData();
                String result = data.getString("value");
                LogUtil.e("是否可提交：" + result);
                switch (msg.what) {
                    case 1:
                        try {
                            JSONObject jsonObject = new JSONObject(result);

                            if (jsonObject.optBoolean("success", false)) {
                                canSubmit = true;
                            } else {
                                canSubmit = false;
                            }
                            initSubmitStatus();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            btnSubmit.setEnabled(false);
                        }
                        break;
                    default:
                        btnSubmit.setEnabled(false);
                        break;
                }
            }
        });
    }

    /**
     * Called from both the server reply and showPdf, whichever finishes last, so submit is enabled
     * only when the file is open and the server allows submission.
     */
    private void initSubmitStatus() {
        if (canSubmit && pdfFlag) {
            btnSubmit.setEnabled(true);
        } else {
            btnSubmit.setEnabled(false);
        }
    }

    /**
     * Joins serverUrl, PROJECT_NAME and the map's uploadUrl, then adds every entry except
     * fileType, uploadUrl, fileName and homeUrl as query pairs. Example: a map holding only
     * uploadUrl "/a.action" and id "7", iterated in that order, gives serverUrl + PROJECT_NAME +
     * "/a.action?id=7&busiId=7&busiLink=01".
     */
    private String getPdfUrl(HashMap<String, String> base) {
        StringBuilder builder = new StringBuilder();
        builder.append(SystemUtil.getSharedString("serverUrl"));
        builder.append(Api.PROJECT_NAME);
        String urlStr = base.get("uploadUrl");
        builder.append(urlStr);
        builder.append("?");
        ArrayList<String> keys = new ArrayList<>(base.keySet());
        for (int i = 0; i < base.size(); i++) {
            String key = keys.get(i);
            if (!"fileType".equals(key) && !"uploadUrl".equals(key) && !"fileName".equals(key) && !"homeUrl".equals(key)) {
                builder.append(key);
                builder.append("=");
                builder.append(base.get(key));
                if (i != base.size() - 1) {
                    builder.append("&");
                }
            }
        }
        //代办件的id用的是这个key值
        String busiId = base.get("id");
        if (!TextUtils.isEmpty(busiId)) {
            builder.append("&busiId=");
            builder.append(busiId);
        }
        String busiLink = base.get("busiLink");
        // busiLink defaults to "01" only when the map has no value for it; a value that exists was
        // already added by the loop.
        if (TextUtils.isEmpty(busiLink)) {
            builder.append("&busiLink=");
            builder.append("01");
        }

        return builder.toString();
    }

    @SuppressLint("HandlerLeak")
    private void downLoadPdf(String url) {
        // Resetting here keeps submit disabled if the canUpload reply arrives before this download
        // finishes.
        pdfFlag = false;
        LogUtil.e("原下载地址：" + url);
        dialog = new LoadingDialog(this, "加载中");
        dialog.show();
        AppUtils.getInstance().downLoadFile("" + System.currentTimeMillis(), url, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0: {
                        closeDialog();
                        try {
                            Bundle data = msg.getData();
                            // The path is lowercased before opening. A missing path throws inside
                            // the try, leaving the frame as it was and pdfFlag false.
                            localPath = data.getString("path").toLowerCase();
                            showPdf(localPath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                    case 1:
                        Bundle bundle = msg.getData();
                        String progress = bundle.getString("progress");
                        LogUtil.e("下载进度:" + progress);
                        break;
                    case 2: {
                        closeDialog();
                        TextView textView = new TextView(PdfSignPreviewActivity.this);
                        textView.setText("文件下载失败");
                        textView.setGravity(Gravity.CENTER);
                        // -1 is MATCH_PARENT, so the error text fills the frame.
                        frame.addView(textView, -1, -1);
                        pdfFlag = false;
                    }
                    break;
                }
            }
        });
    }

    /**
     * Clears the frame and closes any previous document. It then shows one of three results: an
     * empty or missing file, an open error, or the rendered document. Only the last sets pdfFlag
     * and enables sign, pre-audit and modify. All three end in initSubmitStatus.
     */
    private void showPdf(String path) {
        frame.removeAllViews();
        if (curDoc != null) {
            curDoc.close();
            curDoc = null;
        }
        File file = new File(path);
        // File.length() also returns 0 for a file that does not exist, so a missing file shows the
        // same empty-PDF text.
        if (file.length() == 0) {
            TextView textView = new TextView(this);
            textView.setText(R.string.pdf_null);
            textView.setGravity(Gravity.CENTER);
            frame.addView(textView, -1, -1);
            pdfFlag = false;
        } else {
            // 打开一个PDF文件
            final SPDocument myDoc = new SPDocument();
            long lError = myDoc.open(path);
            // open returns 0 on success; any other value shows the preview-failed text.
            if (lError == 0) {
                curDoc = myDoc;
                final SPReaderViews myComboV = new SPReaderViews(this, myDoc);
                myComboV.mToolbarVisible = false;
                SPView myV = myComboV.showDocument();
                frame.addView(myComboV, -1, -1);

                myV.goToPage(0);
                // Once the signing list has reported success, signing stays disabled after each
                // reload.
                if (zzflSignFlag) {
                    btnSign.setEnabled(false);
                } else {
                    btnSign.setEnabled(true);
                }
                // Pre-audit and modify are enabled only if initView made them visible.
                if (btnPre.getVisibility() == View.VISIBLE) {
                    btnPre.setEnabled(true);
                }
                if (btnModify.getVisibility() == View.VISIBLE) {
                    btnModify.setEnabled(true);
                }
                pdfFlag = true;
            } else {
                TextView textView = new TextView(this);
                frame.addView(textView, -1, -1);

                textView.setGravity(Gravity.CENTER);
                textView.setText("文件预览失败，请稍后再试");
                pdfFlag = false;
            }

        }
        initSubmitStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (tbsView != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tbsView.onStop();
                    frame.removeAllViews();
                }
            }, 500);
        }
    }

    @OnClick({R.id.iv_back, R.id.btn_sign, R.id.btn_submit, R.id.btn_pre, R.id.btn_modify})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.btn_sign: {
                // An already signed PDF first asks for confirmation, then deletes the existing
                // signature before opening the signing list; cancel does nothing.
                if (signType == 1) {
                    NotifyDialog notifyDialog = new NotifyDialog(this, false, getResources().getString(R.string.signed_delete_notify));
                    notifyDialog.show();
                    notifyDialog.setLister(new NotifyDialog.OnLister() {
                        @Override
                        public void cancel() {

                        }

                        @Override
                        public void affirm() {
                            deleteSignedPdf();
                        }
                    });
                } else {
                    startToSignList();
                }
            }
            break;
            case R.id.btn_submit: {
                String type = SystemUtil.getSharedString("no_title_type");
                boolean isContain = false;
                // A substring test on the stored list: for example, "02,04" with busiType "04"
                // sends the click through checkAndSubmit.
                if (type != null && type.contains(busiType)) {
                    isContain = true;
                }
                if (TextUtils.equals(busiType, HALF_FLOW_TYPE) || isContain) {
                    //半流程或无标题类型先做提交检查
                    checkAndSubmit();
                } else {
                    // Other types submit at once, or after confirming the optional text stored
                    // under "pdf_submit_notify".
                    String submitNotify = SystemUtil.getSharedString("pdf_submit_notify");
                    if (TextUtils.isEmpty(submitNotify)) {
                        submit();
                    } else {
                        NotifyDialog notifyDialog = new NotifyDialog(this, false, submitNotify);
                        notifyDialog.show();
                        notifyDialog.setLister(new NotifyDialog.OnLister() {
                            @Override
                            public void cancel() {

                            }

                            @Override
                            public void affirm() {
                                submit();
                            }
                        });
                    }
                }

            }
            break;
            case R.id.btn_pre:
                dataPreSubmit();
                break;
            case R.id.btn_modify:
                dataModify();
                break;
        }
    }

    /**
     * Asks "appCheckSubmit" whether this busiId may be submitted. success true shows submitPrompt
     * as a confirm dialog. success false with grade equal to forbidApplyType (a missing grade
     * counts as "1") shows msg in a dialog whose affirm does nothing. Any other grade, for example
     * "2", shows msg as a confirm prompt whose affirm calls submit().
     */
    private void checkAndSubmit() {
        dialog = new LoadingDialog(this, "处理中");
        dialog.show();
        HashMap<String, String> params = new HashMap<>(3);
        params.put("token", SystemUtil.getSharedString("token"));
        //区分是从哪里进入的
        params.put("pdfSign", "true");
        params.put("busiId", busiId);
        String url = AppUtils.getInstance().getUrl("appCheckSubmit");
        AppUtils.getInstance().doVolley(url, params, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                closeDialog();
                Bundle data = msg.getData();
                String result = data.getString("value");
                LogUtil.e(String.format("提交检查返回结棍：%s", result));
                switch (msg.what) {
                    case 1:
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            boolean success = jsonObject.optBoolean("success", false);
                            String notifyMsg = null;
                            String forbidMsg = null;
                            if (success) {
                                // The defaults are non-empty, so the final branch submits without
                                // a dialog only when the server sends the chosen message as an
                                // empty string.
                                notifyMsg = jsonObject.optString("submitPrompt", "提交申请后将不能再修改内容，你确认要提交吗？");
                            } else {
                                //不能提交，禁提编码为1
                                String grade = jsonObject.optString("grade", "1");
                                if (TextUtils.equals(grade, forbidApplyType)) {
                                    forbidMsg = jsonObject.optString("msg", "提交信息有误，请联系管理员");
                                } else {
                                    notifyMsg = jsonObject.optString("msg", "提交申请后将不能再修改内容，你确认要提交吗？");
                                }

                            }
                            if (!TextUtils.isEmpty(notifyMsg)) {
                                // The server marks line breaks with <br/>; they become newlines
                                // for the dialog text.
                                notifyMsg = notifyMsg.replace("<br/>", "\n");
                                NotifyDialog notifyDialog = new NotifyDialog(PdfSignPreviewActivity.this, false, notifyMsg);
                                notifyDialog.show();
                                notifyDialog.setLister(new NotifyDialog.OnLister() {
                                    @Override
                                    public void cancel() {

                                    }

                                    @Override
                                    public void affirm() {
                                        submit();
                                    }
                                });
                            } else if (!TextUtils.isEmpty(forbidMsg)) {
                                forbidMsg = forbidMsg.replace("<br/>", "\n");
                                NotifyDialog notifyDialog = new NotifyDialog(PdfSignPreviewActivity.this, true, forbidMsg);
                                notifyDialog.show();
                                notifyDialog.setLister(new NotifyDialog.OnLister() {
                                    @Override
                                    public void cancel() {

                                    }

                                    @Override
                                    public void affirm() {

                                    }
                                });
                            } else {
                                submit();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.getInstance().showMsg("提交检查数据错误");
                        }
                        break;
                    default:
                        ToastUtil.getInstance().showMsg("提交检查数据失败");
                        break;
                }
                return true;
            }
        }));

    }

    /**
     * Asks "returnToModify" to put the item back into an editable state. On success it goes
     * through submitSuccess(null), which closes this screen with a result. Failures show the
     * server msg, or a default text.
     */
    private void dataModify() {
        dialog = new LoadingDialog(this, "处理中");
        dialog.show();
        String url = AppUtils.getInstance().getUrl("returnToModify");
        HashMap<String, String> params = new HashMap<>(3);
        params.put("busiId", busiId);
        params.put("entUser", SystemUtil.getSharedString("user"));
        params.put("token", SystemUtil.getSharedString("token"));
        // The logged copy drops the token, so it never reaches the log.
        HashMap<String, String> logParams = new HashMap<>(params);
        logParams.remove("token");
        LogUtil.e(String.format("申请数据修改值地址：%s，参数:%s", url, logParams.toString()));

        AppUtils.getInstance().doVolley(url, params, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                closeDialog();
                Bundle data = msg.getData();
                String result = data.getString("value");
                LogUtil.e(String.format("修改数据状态返回值：%s", result));
                switch (msg.what) {
                    case 1:
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            boolean success = jsonObject.optBoolean("success", false);
                            if (success) {
                                submitSuccess(null);
                            } else {
                                String msg1 = jsonObject.optString("msg", "状态修改失败");
                                ToastUtil.getInstance().showMsg(msg1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.getInstance().showMsg("状态修改失败，数据异常");
                        }
                        break;
                    default:
                        ToastUtil.getInstance().showMsg(TextUtils.isEmpty(result) ? "状态修改失败" : result);
                        break;
                }
                return true;
            }
        }));
    }

    /**
     * Sends the item to "preSubmit" for pre-audit with the same parameters as dataModify; on
     * success it shows the submit-success text and closes the screen.
     */
    private void dataPreSubmit() {
        dialog = new LoadingDialog(this, "处理中");
        dialog.show();
        String url = AppUtils.getInstance().getUrl("preSubmit");
        HashMap<String, String> params = new HashMap<>(3);
        params.put("busiId", busiId);
        params.put("entUser", SystemUtil.getSharedString("user"));
        params.put("token", SystemUtil.getSharedString("token"));
        HashMap<String, String> logParams = new HashMap<>(params);
        logParams.remove("token");
        LogUtil.e(String.format("预审核请求参数：%s", logParams.toString()));
        AppUtils.getInstance().doVolley(url, params, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                closeDialog();
                Bundle data = msg.getData();
                String result = data.getString("value");
                LogUtil.e(String.format("材料预审核提交返回值：%s", result));
                switch (msg.what) {
                    case 1:
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            boolean success = jsonObject.optBoolean("success", false);
                            if (success) {
                                submitSuccess(getString(R.string.data_submit_success));
                            } else {
                                String msg1 = jsonObject.optString("msg", "提交失败");
                                ToastUtil.getInstance().showMsg(msg1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.getInstance().showMsg("提交失败，数据异常");
                        }
                        break;
                    default:
                        ToastUtil.getInstance().showMsg(TextUtils.isEmpty(result) ? "提交失败" : result);
                        break;
                }
                return true;
            }
        }));
    }

    /**
     * Shows the loading dialog and hands busiId and busiType to the presenter; submitSuccess,
     * submitSuccessCheck and submitError each start by closing this dialog.
     */
    private void submit() {
        dialog = new LoadingDialog(this, "提交中...");
        dialog.show();
        present.submit(busiId, busiType);
    }

    /**
     * Deletes the existing signature for this item and pdfCode, then opens the signing list; on
     * failure it shows the returned text and stays on this screen.
     */
    private void deleteSignedPdf() {
        dialog = new LoadingDialog(this, "处理中");
        dialog.show();
        CommonUtil.getInstance().deleteSignedGzs(GsConfig.AREA, busiId, pdfCode, new MessageCallback<String, String>() {
            @Override
            public void success(String s) {
                closeDialog();
                startToSignList();
            }

            @Override
            public void fail(String s) {
                closeDialog();
                ToastUtil.getInstance().showMsg(s);
            }
        });
    }

    /**
     * Request code 0 must match the check in onActivityResult; tag and pdfCode are added only when
     * set.
     */
    private void startToSignList() {
        Intent intent = new Intent(this, SignListActivity.class);
        intent.putExtra("busiId", busiId);
        intent.putExtra("pdfUrl", fullUrl);
        intent.putExtra("busiType", busiType);
        if (tag != null) {
            intent.putExtra("tag", tag);
        }
        if (pdfCode != null) {
            intent.putExtra("pdfCode", pdfCode);
        }
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                // The next onResume reloads the file, and showPdf then keeps the sign button
                // disabled.
                zzflSignFlag = true;
            } else if (resultCode == 99) {
                refreshFlag = false;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the text, which is null when called from dataModify, then closes the screen with a
     * result.
     */
    public void submitSuccess(String str) {
        closeDialog();
        ToastUtil.getInstance().showMsg(str);
        successAndBack();
    }

    /**
     * Outside the half flow it simply reports success. In the half flow it parses the response:
     * apprType "05" with a non-empty keepEndDate shows a notice ending with that date, and either
     * dialog button closes the screen. A response that cannot be parsed is still treated as a
     * success.
     */
    public void submitSuccessCheck(String result) {
        closeDialog();
        if (!TextUtils.equals(busiType, HALF_FLOW_TYPE)) {
            ToastUtil.getInstance().showMsg(R.string.submit_success);
            successAndBack();
        } else {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String apprType = jsonObject.optString("apprType");
                String endTime = jsonObject.optString("keepEndDate");
                String notifyMsg = null;
                if (TextUtils.equals(apprType, APPRTYPE05) && !TextUtils.isEmpty(endTime)) {
                    notifyMsg = getString(R.string.mc_notify_free) + endTime;
                }

                if (TextUtils.isEmpty(notifyMsg)) {
                    ToastUtil.getInstance().showMsg(R.string.submit_success);
                    successAndBack();
                } else {
                    NotifyDialog notifyDialog = new NotifyDialog(PdfSignPreviewActivity.this, true, notifyMsg);
                    notifyDialog.show();
                    notifyDialog.setLister(new NotifyDialog.OnLister() {
                        @Override
                        public void cancel() {
                            successAndBack();
                        }

                        @Override
                        public void affirm() {
                            successAndBack();
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.getInstance().showMsg(R.string.submit_success);
                successAndBack();
            }
        }
    }

    /**
     * With a homeUrl in the map, only that URL is returned. Otherwise the result carries tag
     * "index", busiType, busiId and regNo, with regNo "0" when it is missing.
     */
    private void successAndBack() {
        Intent i = new Intent();
        String homeUrl = baseMap.get("homeUrl");
        String regNo = baseMap.get("regNo");
        if (TextUtils.isEmpty(homeUrl)) {
            i.putExtra("tag", "index");
            i.putExtra("busiType", busiType);
            i.putExtra("busiId", busiId);
            i.putExtra("regNo", regNo == null ? "0" : regNo);
        } else {
            i.putExtra("url", homeUrl);
        }
        setResult(RESULT_OK, i);
        finish();
    }

    private void getHztzsPdf() {
        btnSign.setEnabled(false);
        btnSubmit.setVisibility(View.GONE);
        tag = HZTZS_FLAG;
        HashMap<String, String> urlMap = new HashMap<>(3);
        urlMap.put("uploadUrl", "/signatureArea/previewPdf.action");
        urlMap.put("hztzs", HZTZS_FLAG);
        urlMap.put("id", busiId);
        fullUrl = getPdfUrl(urlMap);
        downLoadPdf(fullUrl);
    }

    /**
     * Rewrites the server's "刷新页面" (refresh the page) as "返回重新预览" (go back and preview again) and
     * turns <br/> into newlines.
     */
    public void submitError(String str) {
        closeDialog();
        ToastUtil.getInstance().showMsg("提交失败：" + str.replace("刷新页面", "返回重新预览")
                .replace("<br/>", "\n"));
    }

    private String parseFormat(String url) {
        return url.substring(url.lastIndexOf(".") + 1);
    }

    private String parseName(String url) {
        String name;
        try {
            name = url.substring(url.lastIndexOf("/") + 1);
        } catch (Throwable e) {
            if (TextUtils.isEmpty(null)) {
                String.valueOf(System.currentTimeMillis());
            }
            throw e;
        }
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(System.currentTimeMillis());
        }
        return name;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes the same way as the back icon instead of using the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Releases the presenter and closes the open document before the activity goes away.
        if (present != null) {
            present.destroy();
        }
        if (curDoc != null) {
            curDoc.close();
            curDoc = null;
        }
        super.onDestroy();
    }

    private void closeDialog() {
        // Dismisses only the dialog held in the field, and only while it is showing, so it can be
        // called on every result path.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
