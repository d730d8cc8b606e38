/*
 * Hosts either a web page or the hand-off of scanned content to signing, certificate and
 * identity-check screens. initView chooses the mode: an error extra shows a message and sets
 * result 100, a url extra loads a page, and content goes to dispatch. dispatch parses the content
 * into a map, records areaCode, name and cerNo, and picks one flow from an ordered list of
 * markers. Pages call into the app by navigating to app.method URLs; appMethod turns these into ID
 * photo capture, file upload, preview or close, and results go back through returnImage and
 * upLoadStatus JavaScript. onActivityResult continues each flow by request code, and many branches
 * end in finishWithMessage.
 */
package com.obrilio.zsgs.web.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.org.bjca.signet.sdk.SignetSDKInstance;

import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.bean.SignPersonBean;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.certification.bank.BankCertActivity;
import com.fentador.qcdzhapp.certification.silent.SilentLiveStartActivity;
import com.fentador.qcdzhapp.certification.srrz.SrrzActivity;
import com.fentador.qcdzhapp.certification.view.PoliceCertActivity;
import com.fentador.qcdzhapp.certification.view.TencentCertActivity;
import com.fentador.qcdzhapp.config.GsConfig;
import com.fentador.qcdzhapp.enums.SilentCertType;
import com.fentador.qcdzhapp.newsign.hand.HandWriteSignActivity;
import com.fentador.qcdzhapp.sign.preview.PreviewActivity;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.filechooseutil.activitys.ChooseFileActivity;
import com.fentador.qcdzhapp.utils.filechooseutil.model.FileInfo;
import com.fentador.qcdzhapp.utils.view.GetIDCardActivity;
import com.fentador.qcdzhapp.web.callback.WebViewCallback;
import com.fentador.qcdzhapp.web.mode.WebModel;
import com.fentador.qcdzhapp.web.mode.WebModelImpl;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obrilio.zsgs.R;
import com.obrilio.zsgs.bean.Api;
import com.obrilio.zsgs.bean.QrCodeApplyCer;
import com.obrilio.zsgs.bean.SpKey;
import com.obrilio.zsgs.newsign.bjca.BjcaSignActivity;
import com.obrilio.zsgs.newsign.xinan.XinanSignActivity;
import com.obrilio.zsgs.utils.CommonUtil;
import com.obrilio.zsgs.utils.EncodeUtil;
import com.obrilio.zsgs.utils.LogUtil;
import com.obrilio.zsgs.utils.QrCodeUtil;
import com.obrilio.zsgs.utils.SystemUtil;
import com.obrilio.zsgs.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 扫码内容与网页的承接页面。
 * <ul>
 * <li>extra "error"：只显示错误，返回码 100（extra "error"、"msg"）。</li>
 * <li>extra "url"，或 "content" 是普通网址：在 WebView 中打开；网页通过 "http://app.method?method=..."
 * 调用拍证件照（IDCard）、选文件上传（uploadFile）、预览（preview）、关闭（exit）。</li>
 * <li>extra "content" 是签名、申请证书或认证的二维码内容时交给 QrCodeUtil 等处理，结果在
 * onActivityResult 中按 QrCodeUtil 的请求码接着处理：
 * sendMsgId+signWay（或 pdfSign=native）为新版签名；auth=webAuth、gajgrz、effDate 为实名认证；
 * sxqm 为手写签名；smca、flag=xinan 为信安签名；bjca 为北京CA签名或申请；uId+pId+bu 为信安码注册；
 * paperNumber 为扫码申请证书。</li>
 * </ul>
 */
public class UpLoadWebView extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    /**
     * A plain View whose width onProgressChanged sets to a fraction of the page width.
     */
    @BindView(R.id.progress_bar)
    View progressBar;
    @BindView(R.id.webView)
    WebView webView;

    /** 认证方式获取失败（与 SignListActivity 的 AUTH_FAIL 一致） */
    private static final int AUTH_FAIL = 100;
    /**
     * Result codes that the identity-check screens return; onActivityResult compares resultCode
     * against them.
     */
    private static final int AUTH_SUCCESS = 199;
    private static final int AUTH_FAILED = 198;
    private static final int AUTH_CANCEL = 197;
    /** QrCodeUtil 北京CA证书过期后实名认证的请求码 */
    private static final int BJCA_CERT_REQUEST = 29;
    /** QrCodeUtil 手写签名的请求码，签名成功返回 899 或 66 */
    private static final int HAND_SIGN_REQUEST = 899;
    /**
     * Second success result code for the hand-sign request; the request code itself also counts as
     * success.
     */
    private static final int HAND_SIGN_SUCCESS = 66;
    /**
     * Request codes for the screens this activity opens itself, kept apart from QrCodeUtil's codes
     * in onActivityResult.
     */
    private static final int ID_CARD_REQUEST = 59;
    private static final int CHOOSE_FILE_REQUEST = 0x51;
    private static final int NEW_SIGN_REQUEST = 0x52;
    private static final int WEB_AUTH_REQUEST = 0x53;
    /** 新版签名页面失败时的返回码（extra "msg"） */
    private static final int NEW_SIGN_FAIL = -2;

    /**
     * Any navigation starting with this prefix is handled in the app and never loaded.
     */
    private static final String APP_METHOD = "http://app.method";

    /** 扫到的内容 */
    private String content;
    /** 内容中的地区、姓名、证件号，QrCodeUtil 的流程被实名认证打断后接着用 */
    private String areaCode;
    private String name;
    private String cerNo;
    /**
     * Set whenever qrCode() is used, so onDestroy releases the QrCodeUtil singleton only when this
     * screen drove it.
     */
    private boolean useQrCode;
    /** 网页拍照、上传时的参数 */
    private final HashMap<String, String> methodMap = new HashMap<>();
    /**
     * Set only by IDCard and echoed back in returnImage so the page knows which input the photo
     * belongs to.
     */
    private String inputId;
    /**
     * Created on the first upload and reused for later ones.
     */
    private WebModel webModel;

    @Override
    protected int setViewId() {
        return R.layout.activity_upload_web;
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        goBack();
    }

    @Override
    protected void initView() {
        // Set up before anything else because even the error paths render their message in the
        // WebView.
        initWebView();
        Intent intent = getIntent();
        String error = intent.getStringExtra("error");
        if (error != null) {
            showError(error);
            Intent data = new Intent();
            data.putExtra("error", error);
            data.putExtra("msg", error);
            // The result code is set but the screen stays open showing the error, so the caller
            // gets it when the user leaves.
            setResult(AUTH_FAIL, data);
            return;
        }
        String url = intent.getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            // A url extra wins over content; content is never read in that case.
            loadPage(url);
            return;
        }
        content = intent.getStringExtra("content");
        if (TextUtils.isEmpty(content)) {
            showError("没有可处理的内容");
        } else {
            dispatch(content.trim());
        }
    }

    /**
     * 按内容中的标识分发，顺序即优先级
     */
    private void dispatch(String text) {
        // Each branch below is a substring or key test on the whole text, and the first match
        // wins.
        LogUtil.e("UpLoadWebView 处理内容：" + EncodeUtil.decodeUrl(text));
        HashMap<String, String> map = toMap(text);
        // Takes the first non-empty of the area keys and falls back to GsConfig.AREA, so areaCode
        // is never null after this.
        areaCode = first(map, "area", "AreaCodePT", "areaCode");
        if (TextUtils.isEmpty(areaCode)) {
            areaCode = GsConfig.AREA;
        }
        name = first(map, "userName", "name");
        // Kept in fields because flows that stop for an identity check need them again in
        // onActivityResult.
        cerNo = first(map, "cerNo", "paperNumber", "signId");

        boolean isUrl = isWebUrl(text);
        // The order decides ties: content with sendMsgId and signWay that also contains "bjca"
        // goes to newSign, and an http URL containing businessNo loads as a page before the auth
        // markers are checked.
        if (text.contains("pdfSign=native") || (map.containsKey("sendMsgId") && map.containsKey("signWay"))) {
            newSign(map);
        } else if (isUrl && (text.contains("uploadIdCard") || text.contains("upLoadIdCard") || text.contains("businessNo"))) {
            loadPage(text);
        } else if ("webAuth".equals(map.get("auth")) || text.contains("gajgrz") || text.contains("effDate")) {
            webAuth(map);
        } else if (text.contains("sxqm")) {
            tvTitle.setText("手写签名");
            qrCode().qrCodeForHandSign(text);
        } else if (text.contains("smca") || text.contains("flag=xinan")) {
            tvTitle.setText("电子签名");
            qrCode().qrCodeForCaSign(text);
        } else if (text.contains("bjca")) {
            bjca(map);
        } else if (map.containsKey("uId") && map.containsKey("pId") && map.containsKey("bu")) {
            tvTitle.setText("证书申请");
            qrCode().xinAnCodeApplycett(map.get("bu"), map.get("pId"), map.get("uId"));
        } else if (text.contains("paperNumber")) {
            applyCert(text, map);
        } else if (isUrl) {
            loadPage(text);
        } else {
            showError(text + "\n不是有效的内容");
        }
    }

    /**
     * Marks that QrCodeUtil was used before returning the singleton bound to this activity.
     */
    private QrCodeUtil qrCode() {
        useQrCode = true;
        return QrCodeUtil.getInstance(this);
    }

    /**
     * 北京CA：带签名数据（data）时签名，否则申请证书
     */
    private void bjca(HashMap<String, String> map) {
        // Signing needs both busiId and data (or docuId); otherwise a certificate is applied for,
        // with phone as "" when missing.
        String busiId = map.get("busiId");
        String data = first(map, "data", "docuId");
        if (!TextUtils.isEmpty(busiId) && !TextUtils.isEmpty(data)) {
            tvTitle.setText("电子签名");
            qrCode().signBjca(busiId, name, cerNo, data, areaCode);
        } else {
            tvTitle.setText("证书申请");
            qrCode().applyBjca(areaCode, name, cerNo, map.get("paper"), nonNull(map.get("phone")));
        }
    }

    /**
     * 扫码申请信安证书，内容为 JSON（QrCodeApplyCer）或 k=v 形式
     */
    private void applyCert(String text, HashMap<String, String> map) {
        QrCodeApplyCer cer;
        // Content starting with "{" is parsed as JSON; any parse error shows a message instead of
        // starting the application.
        if (text.startsWith("{")) {
            try {
                cer = new Gson().fromJson(text, QrCodeApplyCer.class);
            } catch (Exception e) {
                showError("二维码内容异常");
                return;
            }
        } else {
            cer = new QrCodeApplyCer();
            cer.setName(map.get("name"));
            cer.setPaper(map.get("paper"));
            cer.setPaperNumber(map.get("paperNumber"));
            cer.setPhone(map.get("phone"));
            cer.setArea(first(map, "area", "areaCode"));
        }
        // Both name and paperNumber are required; other fields may be null.
        if (TextUtils.isEmpty(cer.getName()) || TextUtils.isEmpty(cer.getPaperNumber())) {
            showError("二维码中缺少姓名或证件号");
            return;
        }
        // Overwrites what dispatch derived, so later identity-check results reuse this content's
        // own values.
        areaCode = TextUtils.isEmpty(cer.getArea()) ? GsConfig.AREA : cer.getArea();
        name = cer.getName();
        cerNo = cer.getPaperNumber();
        tvTitle.setText("证书申请");
        qrCode().qrCodeForCaApplyCert(areaCode, name, cerNo, cer.getPaper(), cer.getPhone());
    }

    /**
     * 新版签名（sendMsgId）：先查询签名人，再按签名方式打开签名页面
     */
    private void newSign(final HashMap<String, String> map) {
        final String sendMsgId = map.get("sendMsgId");
        final String signWay = nonNull(map.get("signWay"));
        if (TextUtils.isEmpty(sendMsgId)) {
            showError("sendMsgId不可为空");
            return;
        }
        tvTitle.setText("电子签名");
        String server = map.get("server");
        // Without a server key, the URL is the area's app server plus the project name with one
        // trailing slash removed; e.g. project "abc/" becomes "abc".
        if (TextUtils.isEmpty(server)) {
            String project = Api.getName(areaCode);
            if (project.endsWith("/")) {
                project = project.substring(0, project.length() - 1);
            }
            server = AppUtils.getInstance().getAppserver(areaCode) + project;
        }
        final String signServer = server;
        // Asks the server who must sign and opens the signing screen only after that answer
        // arrives.
        qrCode().checkSignStatus(signServer, sendMsgId, new MessageCallback<SignPersonBean, String>() {
            @Override
            public void success(SignPersonBean bean) {
                Intent intent = new Intent();
                // 0-个人 1-企业（经营者签名）
                if (TextUtils.equals("0", bean.getSignInfoType()) || bean.getEntRepresentative() == null) {
                    intent.putExtra("name", bean.getName());
                    intent.putExtra("cerNo", bean.getCerno());
                    intent.putExtra("cerType", bean.getCerType());
                } else {
                    SignPersonBean.EntRepresentativeBean rep = bean.getEntRepresentative();
                    intent.putExtra("name", rep.getEntRepName());
                    intent.putExtra("cerNo", rep.getEntRepCerNo());
                    intent.putExtra("cerType", rep.getEntRepType());
                }
                intent.putExtra("sendMsgId", sendMsgId);
                intent.putExtra("server", signServer);
                intent.putExtra("areaCode", areaCode);
                intent.putExtra("phone", bean.getMobtel());
                intent.putExtra("signPages", bean.getSignPages());
                intent.putExtra("keyword", bean.getKeyWord());
                intent.putExtra("randomCode", map.get("randomCode"));
                // "8" or bjca opens BjcaSignActivity, and "1", "3", "4" or xinAn opens
                // XinanSignActivity. Anything else, including the "" from pdfSign=native content
                // without signWay, opens HandWriteSignActivity.
                if ("8".equals(signWay) || "bjca".equalsIgnoreCase(signWay)) {
                    intent.setClass(UpLoadWebView.this, BjcaSignActivity.class);
                } else if ("1".equals(signWay) || "3".equals(signWay) || "4".equals(signWay)
                        || "xinAn".equalsIgnoreCase(signWay)) {
                    intent.setClass(UpLoadWebView.this, XinanSignActivity.class);
                } else {
                    intent.setClass(UpLoadWebView.this, HandWriteSignActivity.class);
                }
                startActivityForResult(intent, NEW_SIGN_REQUEST);
            }

            @Override
            public void fail(String msg) {
                finishWithMessage(msg);
            }
        });
    }

    /**
     * 网页发起的实名认证：flag 选择认证方式（bank、txhy、gajgrz、srrz，其余为政务认证）
     */
    private void webAuth(HashMap<String, String> map) {
        tvTitle.setText("实名认证");
        // Any flag outside the four listed cases, including an empty one, opens the default check
        // screen below.
        String flag = nonNull(map.get("flag")).trim();
        // Content that matched the gajgrz marker in dispatch but has no flag key still goes to the
        // gajgrz screen.
        if (flag.isEmpty() && text().contains("gajgrz")) {
            flag = "gajgrz";
        }
        Intent intent;
        switch (flag) {
            case "bank":
                intent = new Intent(this, BankCertActivity.class);
                break;
            case "txhy":
                intent = new Intent(this, TencentCertActivity.class);
                intent.putExtra("appId", SystemUtil.getSharedString("appTxId"));
                break;
            case "gajgrz":
                intent = new Intent(this, PoliceCertActivity.class);
                break;
            case "srrz":
                intent = new Intent(this, SrrzActivity.class);
                intent.putExtra("password", SystemUtil.getSharedString("nnpwd"));
                break;
            default:
                intent = new Intent(this, SilentLiveStartActivity.class);
                intent.putExtra("type", SilentCertType.MIDDLE);
                break;
        }
        String paper = map.get("paper");
        intent.putExtra("userName", name);
        intent.putExtra("idCardNumber", cerNo);
        intent.putExtra("phone", map.get("phone"));
        // paper defaults to "10" when absent.
        intent.putExtra("certType", TextUtils.isEmpty(paper) ? "10" : paper);
        intent.putExtra("areaCode", areaCode);
        intent.putExtra("validEndTime", map.get("validEndTime"));
        intent.putExtra("effDate", map.get("effDate"));
        intent.putExtra("expDate", map.get("expDate"));
        startActivityForResult(intent, WEB_AUTH_REQUEST);
    }

    /**
     * content is null when the screen was opened with a url or error extra, so callers get ""
     * instead.
     */
    private String text() {
        return content == null ? "" : content;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setUserAgentString("zsgs " + settings.getUserAgentString());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The URL is decoded before it is parsed. Returning true stops the WebView from
                // loading it, and an empty parse result is dropped.
                if (url.startsWith(APP_METHOD)) {
                    HashMap<String, String> map = AppUtils.getInstance().parseUrl(EncodeUtil.decodeUrl(url));
                    if (map.size() > 0) {
                        appMethod(map);
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is hidden at 100 and otherwise sized to the page width times the
                // progress, e.g. 1080 px at 40 gives 432 px.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                ViewGroup.LayoutParams params = progressBar.getLayoutParams();
                params.width = view.getWidth() * newProgress / 100;
                progressBar.setLayoutParams(params);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Titles starting with http are skipped, so a page whose title is still its URL
                // keeps the current header.
                if (!TextUtils.isEmpty(title) && !title.startsWith("http")) {
                    tvTitle.setText(title);
                }
            }
        });
    }

    private void loadPage(String url) {
        LogUtil.e("UpLoadWebView 加载：" + url);
        progressBar.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    private void showError(String msg) {
        tvTitle.setText("提示");
        progressBar.setVisibility(View.GONE);
        // The message is HTML-escaped before embedding, and only then are newlines turned into
        // <br/>.
        String html = "<html><body style=\"padding:24px;font-size:16px;color:#333;text-align:center\"><p>"
                + TextUtils.htmlEncode(msg).replace("\n", "<br/>") + "</p></body></html>";
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    /**
     * 网页调用客户端方法
     */
    private void appMethod(HashMap<String, String> map) {
        // Maps without a method key are ignored.
        String method = map.get("method");
        if (method == null) {
            return;
        }
        switch (method) {
            case "IDCard":
                methodMap.clear();
                methodMap.putAll(map);
                inputId = map.get("inputId");
                Intent photo = new Intent(this, GetIDCardActivity.class);
                int index = 0;
                try {
                    // A missing or non-numeric index falls back to 0.
                    index = Integer.parseInt(nonNull(map.get("index")).trim());
                } catch (NumberFormatException ignored) {
                }
                photo.putExtra("index", index);
                photo.putExtra("zzlx", map.get("zzlx"));
                startActivityForResult(photo, ID_CARD_REQUEST);
                break;
            case "uploadFile":
                methodMap.clear();
                methodMap.putAll(map);
                // Only the string "1" enables multiple selection.
                boolean many = "1".equals(map.get("upLoadMore"));
                Intent choose = ChooseFileActivity.newIntent(this, many);
                choose.putExtra("name", map.get("datumName"));
                choose.putExtra("fileType", map.get("fileType"));
                startActivityForResult(choose, CHOOSE_FILE_REQUEST);
                break;
            case "preview":
                Intent preview = new Intent(this, PreviewActivity.class);
                preview.putExtra("map", map);
                startActivity(preview);
                break;
            // Closing from the page finishes without setting a result.
            case "exit":
            case "closeWeb":
                finish();
                break;
            default:
                LogUtil.e("不支持的网页方法：" + method);
                break;
        }
    }

    /**
     * 把证件照以 base64 交给网页的 returnImage
     */
    private void returnImage(String picPath) {
        // Files over the shared-preference limit, 500 * 1024 bytes by default, are compressed
        // first; any exception becomes a toast and nothing reaches the page.
        if (TextUtils.isEmpty(picPath)) {
            ToastUtil.getInstance().showMsg("获取图片失败");
            return;
        }
        try {
            File file = new File(picPath);
            int maxSize = SystemUtil.getSharedInt("max_image_size", 500 * 1024);
            if (file.length() > maxSize) {
                file = CommonUtil.getInstance().compressFile(this, file.getAbsolutePath());
            }
            JsonObject object = new JsonObject();
            object.addProperty("data", "data:image/jpg;base64," + AppUtils.getInstance().imageToBase64(file.getAbsolutePath()));
            if (!TextUtils.isEmpty(inputId)) {
                object.addProperty("inputId", inputId);
            }
            // Calls the page's returnImage with the JSON as one single-quoted string argument.
            evaluate("javascript:returnImage('" + object.toString() + "')");
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.getInstance().showMsg("图片上传失败");
        }
    }

    /**
     * Sends a copy of methodMap, so a later IDCard or uploadFile call that refills it cannot
     * change this upload.
     */
    private void uploadFiles(ArrayList<String> paths) {
        if (webModel == null) {
            webModel = new WebModelImpl();
        }
        webModel.fileUpLoad(this, paths, new HashMap<>(methodMap), new WebViewCallback() {
            @Override
            public void upLoadSuccess(String msg) {
                upLoadStatus(true, msg);
            }

            @Override
            public void upLoadFail(String msg) {
                ToastUtil.getInstance().showMsg(msg);
                upLoadStatus(false, msg);
            }
        });
    }

    private void upLoadStatus(boolean success, String msg) {
        // Backslashes are escaped before quotes, so the backslashes added for quotes are not
        // doubled; e.g. it's becomes it\'s, and newlines become spaces inside the single-quoted JS
        // string.
        String text = msg == null ? "" : msg.replace("\\", "\\\\").replace("'", "\\'").replace("\n", " ");
        evaluate("javascript:upLoadStatus('" + success + "','" + text + "')");
    }

    /**
     * Does nothing when there is no WebView, and the script's return value is ignored.
     */
    private void evaluate(String script) {
        if (webView != null) {
            webView.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Read once for every branch; it is null when the screen returned no data.
        String phone = data == null ? null : data.getStringExtra("phone");
        switch (requestCode) {
            // A drawn signature with a picture name goes on to submission; cancel and other
            // failures end the screen.
            case QrCodeUtil.XINAN_HAND_WRITE_REQUEST:
                if (resultCode == RESULT_OK && data != null) {
                    qrCode().submitSignInfo(data.getStringExtra("picName"));
                } else if (resultCode == RESULT_CANCELED) {
                    finishWithMessage("签名取消");
                } else {
                    finishWithMessage("生成签名图片失败");
                }
                break;
            case QrCodeUtil.SIGN_CER_CODE:
                // After a successful identity check the flow continues with the certificate
                // application; any other code ends with a message.
                if (resultCode == AUTH_SUCCESS) {
                    applyAfterAuth(phone);
                } else {
                    authFail(resultCode, data);
                }
                break;
            case QrCodeUtil.HAND_SIGN_CERT:
                // This flow needs the phone from the check result, so success without one ends the
                // screen too.
                if (resultCode == AUTH_SUCCESS && !TextUtils.isEmpty(phone)) {
                    qrCode().handSignImpl(phone);
                } else if (resultCode == AUTH_SUCCESS) {
                    finishWithMessage("未获取到认证手机号");
                } else {
                    authFail(resultCode, data);
                }
                break;
            case BJCA_CERT_REQUEST:
                if (resultCode == AUTH_SUCCESS) {
                    // Reapplies with the fields dispatch saved; paper is null here because the
                    // original map is no longer kept.
                    qrCode().applyBjca(areaCode, name, cerNo, null, nonNull(phone));
                } else {
                    authFail(resultCode, data);
                }
                break;
            case HAND_SIGN_REQUEST:
                // Either code means the signature was made.
                if (resultCode == HAND_SIGN_REQUEST || resultCode == HAND_SIGN_SUCCESS) {
                    finishWithMessage("签名成功");
                } else {
                    String msg = data == null ? null : data.getStringExtra("msg");
                    finishWithMessage(TextUtils.isEmpty(msg) ? "电子签名未成功请稍后重试" : msg);
                }
                break;
            case NEW_SIGN_REQUEST:
                if (resultCode == RESULT_OK) {
                    finishWithMessage("签名成功");
                } else {
                    String msg = data == null ? null : data.getStringExtra("msg");
                    finishWithMessage(TextUtils.isEmpty(msg)
                            ? (resultCode == NEW_SIGN_FAIL ? "签名失败" : "签名取消") : msg);
                }
                break;
            case WEB_AUTH_REQUEST:
                if (resultCode == AUTH_SUCCESS) {
                    // Passes the check screen's data back to this screen's caller along with the
                    // success code.
                    setResult(AUTH_SUCCESS, data);
                    finishWithMessage("实名认证成功");
                } else {
                    authFail(resultCode, data);
                }
                break;
            case ID_CARD_REQUEST:
                // 60, 70 and 80 bring a picPath; 61, 71 and 81 are capture failures; every other
                // code counts as a cancel.
                if (resultCode == 60 || resultCode == 70 || resultCode == 80) {
                    returnImage(data == null ? null : data.getStringExtra("picPath"));
                } else if (resultCode == 61 || resultCode == 71 || resultCode == 81) {
                    ToastUtil.getInstance().showMsg("照片拍摄失败");
                } else {
                    ToastUtil.getInstance().showMsg("拍摄取消");
                }
                break;
            case CHOOSE_FILE_REQUEST:
                // A cancel or an empty selection is ignored and the page gets no upLoadStatus
                // call.
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<FileInfo> list = data.getParcelableArrayListExtra("file_data_list");
                    if (list != null && list.size() > 0) {
                        ArrayList<String> paths = new ArrayList<>();
                        for (FileInfo info : list) {
                            paths.add(info.getFilePath());
                        }
                        uploadFiles(paths);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 实名认证通过后接着申请证书并签名。QrCodeUtil 只在查不到证书时记下证书类型，证书过期的分支没有，
     * 这时 apply 会因证书类型为空而失败，改为申请信安证书。
     */
    private void applyAfterAuth(String phone) {
        try {
            qrCode().apply(nonNull(phone));
        } catch (NullPointerException e) {
            // The flag is set before applyXinAnCert runs on the fallback path.
            qrCode().applyAndSignFlag = true;
            qrCode().applyXinAnCert(areaCode, name, cerNo, nonNull(phone));
        }
    }

    /**
     * Prefers the msg extra, then error. AUTH_CANCEL always shows the cancel text, and an empty
     * message falls back to a text chosen by whether the code is AUTH_FAILED.
     */
    private void authFail(int resultCode, Intent data) {
        String msg = null;
        if (data != null) {
            msg = data.getStringExtra("msg");
            if (TextUtils.isEmpty(msg)) {
                msg = data.getStringExtra("error");
            }
        }
        if (resultCode == AUTH_CANCEL) {
            msg = "认证取消";
        } else if (TextUtils.isEmpty(msg)) {
            msg = resultCode == AUTH_FAILED ? "认证失败" : "实名认证未成功";
        }
        finishWithMessage(msg);
    }

    private void finishWithMessage(String msg) {
        // An empty message just finishes without a toast.
        if (!TextUtils.isEmpty(msg)) {
            ToastUtil.getInstance().showMsg(msg);
        }
        finish();
    }

    /**
     * 北京CA老版 SDK 实例（应用 id 为配置项 bjca_appId）
     */
    public SignetSDKInstance getBjcaInstance() {
        return SignetSDKInstance.getInstance(SystemUtil.getSharedString(SpKey.BJCA_APPID));
    }

    /**
     * Steps back through the page history first and finishes only when there is none.
     */
    private void goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so it follows page history instead of always closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Released only if this screen used QrCodeUtil, so a page-only visit leaves the singleton
        // untouched.
        if (useQrCode) {
            QrCodeUtil.getInstance(this).release();
        }
        if (webView != null) {
            // Loading stops before destroy so no callback arrives for a half-loaded page.
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Content starting with "{" is read as JSON; everything else goes through the key=value
     * parser.
     */
    private static HashMap<String, String> toMap(String text) {
        if (text.startsWith("{")) {
            return AppUtils.jsonToMap(text);
        }
        return AppUtils.getInstance().contentToMap(text);
    }

    private static boolean isWebUrl(String text) {
        String lower = text.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /**
     * Returns the first non-empty value in key order, or null; e.g. area "" with areaCode "x"
     * gives "x".
     */
    private static String first(HashMap<String, String> map, String... keys) {
        for (String key : keys) {
            String value = map.get(key);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return null;
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
