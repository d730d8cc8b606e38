/*
 * Shows a PDF fetched from the server for one business record, lets the user go to a signing list,
 * and lets them submit the record when that is allowed. initView reads the intent's "map" extra
 * and from it builds the download URL, busiId, tag and pdfCode. Each onResume disables both
 * buttons, downloads the PDF again into a file named by timestamp and opens it in the frame, then
 * asks the server whether the record may be submitted if the submit button is shown. Submit is
 * enabled only when both the server check (canSubmit) and the PDF load (pdfFlag) have succeeded,
 * and initSubmitStatus runs after each because either async path may finish last. SignPresent
 * carries out submission and reports back through submitSuccess or submitError.
 */
package com.fentador.qcdzhapp.pdfsign.view;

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
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.obrilio.zsgs.bean.Api;
import com.obrilio.zsgs.bean.SignPerson;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.config.GsConfig;
import com.fentador.qcdzhapp.pdfsign.dao.SignPresent;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.obrilio.zsgs.utils.CommonUtil;
import com.obrilio.zsgs.utils.LogUtil;
import com.obrilio.zsgs.utils.SystemUtil;
import com.obrilio.zsgs.utils.ToastUtil;
import com.fentador.qcdzhapp.weigt.LoadingDialog;
import com.obrilio.zsgs.weigt.NotifyDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PDF预览、签名及提交页面
 */
public class PdfSignPreviewActivity extends BaseActivity implements SignView, TbsReaderView.ReaderCallback {
    /**
     * The bound views below are set by ButterKnife.bind in onCreate and are null before that call.
     */
    @BindView(R.id.view)
    View view;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.frame)
    FrameLayout frame;
    @BindView(R.id.btn_sign)
    Button btnSign;
    @BindView(R.id.btn_submit)
    Button btnSubmit;
    //存储跳转进入该页面所有的参数，该页面结束后返回页面使用
    private HashMap<String, String> baseMap;
    //预览下载下来的本地路径
    private String localPath;
    //1-已签名；其他-未签名
    private int signType;
    //该页面的标识，如证照分类(zzfl)、hztzs
    private String tag;
    //向签名页面跳转时的类型参数
    private String busiType;
    //签名或业务单对应的busiId
    private String busiId;
    //证照分类的PDF编码
    private String pdfCode;
    //PDF拼接后的全路径
    private String fullUrl;
    private boolean refreshFlag;
    //证照分类签名标识
    private boolean zzflSignFlag = false;
    private List<SignPerson.AllsignBean> signList;
    //弹出加载动画
    private LoadingDialog dialog;
    /**
     * Latest answer of the server's submit check; it only takes effect together with pdfFlag in
     * initSubmitStatus.
     */
    private boolean canSubmit = false;
    /**
     * Created in initView with this activity as its SignView, so the result of present.submit
     * comes back through submitSuccess or submitError; it is released in onDestroy.
     */
    private SignPresent present;
    //PDF是否加载成功
    private boolean pdfFlag = false;
    //当前打开的PDF文档
    private SPDocument pdfDoc;

    /**
     * Layout id handed to BaseActivity for this screen.
     */
    @Override
    protected int setViewId() {
        return R.layout.activity_pdf_sign_preview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding after super.onCreate fills the @BindView fields and wires the click handlers to
        // onViewClicked.
        ButterKnife.bind(this);

        //如果只是预览，不可签名
        String flowType = SystemUtil.getSharedString("flowType", "02");
        // The default "02" applies when flowType was never stored, so the sign button is shown;
        // only "01" hides it and turns the page into preview only.
        if ("01".equals(flowType)) {
            btnSign.setVisibility(View.GONE);
            tvTitle.setText("预览");
        } else {
            btnSign.setVisibility(View.VISIBLE);
            tvTitle.setText("预览签名");
        }
    }

    @Override
    protected void initView() {
        //所有PDF跳转拼接的参数集合
        baseMap = (HashMap<String, String>) getIntent().getSerializableExtra("map");
        LogUtil.e("i所有参数：" + baseMap.toString());
        //拼接PDF预览地址
        fullUrl = getPdfUrl(baseMap);
        LogUtil.e("PDF地址:" + fullUrl);

        String fileUrl = baseMap.get("signed");

        //是否已经签名过了
        try {
            // If "signed" is missing or not a number, the exception is swallowed and signType
            // keeps its default 0, so the sign button goes straight to the list without the delete
            // prompt.
            signType = Integer.parseInt(fileUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //单据id，优先取id，没有则取busiId
        String oldId = baseMap.get("id");
        busiId = oldId;
        // For example id="" and busiId="42" gives busiId "42"; if both are absent busiId stays
        // null and is sent as-is to the server.
        if (TextUtils.isEmpty(busiId)) {
            //业务单据id
            String newId = baseMap.get("busiId");
            busiId = newId;
        }
        busiType = getIntent().getStringExtra("busiType");
        tag = getIntent().getStringExtra("tag");

        //intent中没有tag时，从参数集合中取
        if (tag == null) {
            // An intent extra "tag" takes precedence over the map's "tag".
            tag = baseMap.get("tag");
        }

        // pdfCode is read only for "zzfl"; otherwise it stays null and is neither added to the
        // sign-list intent nor given a value in deleteSignedPdf.
        if (TextUtils.equals(tag, "zzfl")) {
            //跳转参数中的对应证照签名标识
            pdfCode = baseMap.get("pdfCode");
        }
        present = new SignPresent(this);

        //根据Tag设置界面按钮的显示
        if ("hztzs".equals(tag) || "zzfl".equals(tag)) {
            //不显示提交按钮
            btnSubmit.setVisibility(View.GONE);
        } else {
            //显示提交按钮
            btnSubmit.setVisibility(View.VISIBLE);
        }

        // Both stay disabled until showPdf and the server check enable them.
        btnSign.setEnabled(false);
        btnSubmit.setEnabled(false);
    }

    /**
     * Runs on first display and again after returning from SignListActivity, so the freshly
     * downloaded PDF shows any signatures just added.
     */
    @Override
    protected void onResume() {
        super.onResume();
        btnSign.setEnabled(false);
        btnSubmit.setEnabled(false);
        downLoadPdf(fullUrl);

        //每次resume时，重新判断可否提交
        if (btnSubmit.getVisibility() == View.VISIBLE) {
            canUpload();
        }
    }

    @Override
    public void showMsg(String msg) {
        ToastUtil.getInstance().showMsg(msg);
    }

    /**
     * 向服务端查询当前单据是否可以提交
     */
    @SuppressLint("HandlerLeak")
    private void canUpload() {
        String url = AppUtils.getInstance().getUrl("pdsftj");
        HashMap<String, String> map = new HashMap<>();
        map.put("id", busiId);
        String token = SystemUtil.getSharedString("token");
        map.put("token", token);
        AppUtils.getInstance().doVolley(url, map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle data = msg.getData();
                String value = data.getString("value");
                LogUtil.e("是否可提交：" + value);
                switch (msg.what) {
                    case 1:
                        try {
                            JSONObject json = new JSONObject(value);
                            boolean flag = json.optBoolean("success", false);
                            if (flag) {
                                canSubmit = true;
                            } else {
                                canSubmit = false;
                            }
                            // Goes through initSubmitStatus rather than enabling directly, because
                            // the PDF may still be loading.
                            initSubmitStatus();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            btnSubmit.setEnabled(false);
                        }
                        break;
                    default:
                        btnSubmit.setEnabled(false);
                }
            }
        });
    }

    /**
     * Called from both canUpload and showPdf; whichever finishes second is the one that can enable
     * submit.
     */
    private void initSubmitStatus() {
        //需要PDF加载完成后，再判断可否提交
        if (canSubmit && pdfFlag) {
            btnSubmit.setEnabled(true);
        } else {
            btnSubmit.setEnabled(false);
        }
    }

    /**
     * 最终拼接的PDF预览地址
     */
    private String getPdfUrl(HashMap<String, String> hashMap) {
        StringBuilder uri = new StringBuilder();
        String serverUrl = SystemUtil.getSharedString("serverUrl");
        uri.append(serverUrl + Api.PROJECT_NAME + hashMap.get("uploadUrl"));
        uri.append("?");
        List<String> list = new ArrayList<>(hashMap.keySet());
        for (int i = 0; i < hashMap.size(); i++) {
            String key = list.get(i);
            if (!"fileType".equals(key) && !"uploadUrl".equals(key) && !"fileName".equals(key) && !"homeUrl".equals(key)) {
                uri.append(key).append("=").append(hashMap.get(key));
                if (i != hashMap.size() - 1) {
                    uri.append("&");
                }
            }
        }
        return uri.toString();
    }

    @SuppressLint("HandlerLeak")
    private void downLoadPdf(String bytesUrl) {
        // Reset first so an earlier successful load cannot enable submit while the new copy is
        // still downloading.
        pdfFlag = false;
        LogUtil.e("原下载地址：" + bytesUrl);
        // The dialog field is shared with submit and deleteSignedPdf; closeDialog dismisses
        // whichever dialog was stored last.
        dialog = new LoadingDialog(this, "加载中");
        dialog.show();
        // The current time in milliseconds is the local file name, so each download writes a new
        // file.
        final String localName = System.currentTimeMillis() + "";
        AppUtils.getInstance().downLoadFile(localName, bytesUrl, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages from downLoadFile: 0 means done with "path" in the data, 1 carries
                // "progress", and 2 means the download failed.
                switch (msg.what) {
                    case 0:
                        //下载成功
                        closeDialog();
                        String s = null;
                        try {
                            Bundle data = msg.getData();
                            s = data.getString("path");
                            // If "path" is absent, s is null and the exception is caught here, so
                            // the frame is left unchanged and pdfFlag stays false.
                            localPath = s.toLowerCase();
                            showPdf(localPath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        //进度
                        Bundle data = msg.getData();
                        String progress = data.getString("progress");
                        LogUtil.e("下载进度:" + progress);
                        break;
                    case 2:
                        closeDialog();
                        //下载失败
                        TextView textView = new TextView(PdfSignPreviewActivity.this);
                        textView.setText("文件下载失败");
                        textView.setGravity(Gravity.CENTER);
                        // -1, -1 are MATCH_PARENT, so the message fills the frame.
                        frame.addView(textView, -1, -1);
                        pdfFlag = false;
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 加载PDF
     */
    private void showPdf(String filePath) {
        //移除上次加载的视图并关闭上次打开的文档
        frame.removeAllViews();
        if (pdfDoc != null) {
            pdfDoc.close();
            pdfDoc = null;
        }
        File file = new File(filePath);
        // File.length() returns 0 for a missing file as well as an empty one, so both cases show
        // the pdf_null text.
        if (file.length() == 0) {
            TextView textView = new TextView(PdfSignPreviewActivity.this);
            textView.setText(R.string.pdf_null);
            textView.setGravity(Gravity.CENTER);
            frame.addView(textView, -1, -1);
            pdfFlag = false;
        } else {
            SPDocument doc = new SPDocument();
            long r = doc.open(filePath);
            // Only a return value of 0 is treated as a successful open.
            if (r == 0) {
                pdfDoc = doc;
                SPReaderViews readerViews = new SPReaderViews(PdfSignPreviewActivity.this, doc);
                readerViews.mToolbarVisible = false;
                SPView spView = readerViews.showDocument();
                frame.addView(readerViews, -1, -1);
                spView.goToPage(0);
                // Once a signing round has returned RESULT_OK, zzflSignFlag stays true for the
                // rest of this activity, so the sign button stays disabled on later reloads.
                if (zzflSignFlag) {
                    btnSign.setEnabled(false);
                } else {
                    btnSign.setEnabled(true);
                }
                pdfFlag = true;
            } else {
                TextView textView = new TextView(PdfSignPreviewActivity.this);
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
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tbsView.onStop();
                    frame.removeAllViews();
                }
            }, 500);
        }
    }

    private TbsReaderView tbsView;

    /**
     * Required by TbsReaderView.ReaderCallback; no actions are handled.
     */
    @Override
    public void onCallBackAction(Integer integer, Object o, Object o2) {
    }

    /**
     * Receives clicks on btn_sign, btn_submit and iv_back through the listeners set up in
     * PdfSignPreviewActivity_ViewBinding.
     */
    @OnClick({R.id.btn_sign, R.id.btn_submit, R.id.iv_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            //签名
            case R.id.btn_sign:
                // signType 1 means the document is already signed, so the old signatures must be
                // deleted before the list can be opened again.
                if (signType != 1) {
                    //先传当前单据的参数，再进入签名列表
                    startToSignList();
                } else {
                    //已签名时先弹框提示，确认后清除已签名内容
                    String desc = getResources().getString(R.string.signed_delete_notify);
                    // This local dialog hides the field of the same name, so closeDialog never
                    // touches it.
                    final NotifyDialog dialog = new NotifyDialog(this, false, desc);
                    dialog.show();
                    dialog.setLister(new NotifyDialog.OnLister() {
                        @Override
                        public void affirm() {
                            deleteSignedPdf();
                        }

                        @Override
                        public void cancel() {
                        }
                    });
                }
                break;
            //发送提交
            case R.id.btn_submit:
                String desc = SystemUtil.getSharedString("pdf_submit_notify");
                // An absent or empty notify text submits at once; otherwise the user must confirm
                // first.
                if (TextUtils.isEmpty(desc)) {
                    submit();
                } else {
                    final NotifyDialog dialog = new NotifyDialog(this, false, desc);
                    dialog.show();
                    dialog.setLister(new NotifyDialog.OnLister() {
                        @Override
                        public void affirm() {
                            submit();
                        }

                        @Override
                        public void cancel() {
                        }
                    });
                }
                break;
            case R.id.iv_back:
                // Back returns RESULT_OK without data, the same as the hardware back key in
                // onKeyDown.
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 提交所有数据
     */
    private void submit() {
        // The loading dialog is closed in submitSuccess or submitError once SignPresent reports
        // back.
        dialog = new LoadingDialog(PdfSignPreviewActivity.this, "提交中...");
        dialog.show();
        present.submit(busiId, busiType);
    }

    /**
     * 清除证照分类签名图片
     */
    private void deleteSignedPdf() {
        // Deletes the signed images for GsConfig.AREA, busiId and pdfCode, then opens the signing
        // list only if that succeeded; on failure it shows the error and stays here.
        dialog = new LoadingDialog(this, "处理中");
        dialog.show();
        CommonUtil.getInstance().deleteSignedGzs(GsConfig.AREA, busiId, pdfCode, new MessageCallback<String, String>() {
            @Override
            public void success(String s) {
                closeDialog();
                startToSignList();
            }

            @Override
            public void fail(String error) {
                closeDialog();
                ToastUtil.getInstance().showMsg(error);
            }
        });
    }

    /**
     * 跳转到签名操作列表
     */
    private void startToSignList() {
        // Request code 0 is the one onActivityResult checks; tag and pdfCode are added only when
        // they are non-null.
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
        // This runs before the onResume that follows, so the PDF reload there already sees
        // zzflSignFlag set.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                //签名完成后，记录标识，用来变化按钮状态
                zzflSignFlag = true;
            } else if (resultCode == 99) {
                refreshFlag = false;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void submitSuccess() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
        ToastUtil.getInstance().showMsg("提交成功");
        Intent intent = new Intent();
        // With no homeUrl the caller gets tag "index", busiType, busiId and regNo; with a homeUrl
        // it gets only "url".
        String homeUrl = baseMap.get("homeUrl");
        String region = baseMap.get("regNo");
        //有homeUrl返回，就按照HomeUrl内容跳转
        if (TextUtils.isEmpty(homeUrl)) {
            intent.putExtra("tag", "index");
            //提交成功后，返回到首页
            intent.putExtra("busiType", busiType);
            intent.putExtra("busiId", busiId);
            if (region == null) {
                // Only a missing regNo becomes "0"; an empty string is passed on unchanged.
                region = "0";
            }
            intent.putExtra("regNo", region);
        } else {
            //返回homeUrl页面
            intent.putExtra("url", homeUrl);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 获取hztzs的PDF
     */
    private void getHztzsPdf() {
        btnSign.setEnabled(false);
        btnSubmit.setVisibility(View.GONE);
        tag = "hztzs";
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("uploadUrl", "/signatureArea/previewPdf.action");
        paramMap.put("hztzs", "hztzs");
        paramMap.put("id", busiId);
        fullUrl = getPdfUrl(paramMap);
        //下载Pdf预览并显示
        downLoadPdf(fullUrl);
    }

    @Override
    public void submitError(String error) {
        closeDialog();
        // Rewrites a phrase in the server's message before showing it, then shows it with a
        // failure prefix.
        error = error.replace("刷新页面", "返回重新预览");
        ToastUtil.getInstance().showMsg("提交失败：" + error);
    }

    /**
     * Dismisses only a dialog that is showing, so repeated calls do nothing.
     */
    private void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 从url解析文件格式，如jpg，pdf等
     */
    private String parseFormat(String url) {
        String format = url.substring(url.lastIndexOf(".") + 1);
        return format;
    }

    /**
     * 从url解析文件名
     */
    private String parseName(String url) {
        String fileName = null;
        try {
            fileName = url.substring(url.lastIndexOf("/") + 1);
        } finally {
            if (TextUtils.isEmpty(fileName)) {
                fileName = String.valueOf(System.currentTimeMillis());
            }
        }
        return fileName;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key ends the page with RESULT_OK, matching the iv_back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        // The reader view is detached before its document is closed and the reference cleared.
        if (present != null) {
            present.destroy();
        }
        if (pdfDoc != null) {
            frame.removeAllViews();
            pdfDoc.close();
            pdfDoc = null;
        }
        super.onDestroy();
    }
}
