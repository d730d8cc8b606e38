package com.obrilio.zsgs.web.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.obrilio.zsgs.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.obrilio.zsgs.bean.Api;
import com.obrilio.zsgs.bean.Constant;
import com.fentador.qcdzhapp.config.GsConfig;
import com.obrilio.zsgs.sign.preview.PdfSignPreviewActivity;
import com.fentador.qcdzhapp.sign.preview.PreviewActivity;
import com.fentador.qcdzhapp.upload.TakeIDCardActivity;
import com.fentador.qcdzhapp.user.dao.UserModel;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.obrilio.zsgs.utils.CommonUtil;
import com.obrilio.zsgs.utils.EncodeUtil;
import com.obrilio.zsgs.utils.LoadingUtils;
import com.obrilio.zsgs.utils.LogUtil;
import com.fentador.qcdzhapp.utils.MsgUtil;
import com.fentador.qcdzhapp.utils.SoftKeyBoardListener;
import com.obrilio.zsgs.utils.SystemUtil;
import com.obrilio.zsgs.utils.ToastUtil;
import com.fentador.qcdzhapp.utils.filechooseutil.activitys.ChooseFileActivity;
import com.fentador.qcdzhapp.utils.filechooseutil.model.FileInfo;
import com.fentador.qcdzhapp.utils.GlideEngine;
import com.fentador.qcdzhapp.utils.view.GetIDCardActivity;
import com.obrilio.zsgs.web.present.WebPresent;
import com.obrilio.zsgs.web.present.WebPresentImpl;
import com.fentador.qcdzhapp.weigt.LoadingDialog;
import com.fentador.qcdzhapp.weigt.SelectorPop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
* Function: WebView加载界面
* <p>
 */
public class WebViewActivity extends BaseActivity {
    /**
     * Injected by ButterKnife from the layout returned by setViewId; onDestroy sets webView to
     * null, which is why most methods check it before use.
     */
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_add)
    ImageView ivAdd;
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.root_view)
    LinearLayout rootView;
    /**
     * Hidden each time a page finishes loading; setProgressBar sizes it as a fraction of the
     * WebView width.
     */
    @BindView(R.id.web_progressBar)
    View progressBar;
    /**
     * Native title bar, hidden when the stored app_version is 2 or more.
     */
    @BindView(R.id.title)
    LinearLayout title;

    /**
     * Presenter used for the synchronous database query and the file upload; it is released in
     * onDestroy.
     */
    private WebPresent present;
    private String url;
    private BroadcastReceiver receiver;
    /**
     * True means loadUserInfo may push login data once; it is set false after a push and set true
     * again before each bridge or refreshWeb navigation built by toOtherBusiType.
     */
    private boolean flag = true;
    /**
     * Paths of the files picked in ChooseFileActivity; cleared and refilled on each result before
     * being uploaded.
     */
    private ArrayList<String> paths = new ArrayList<>();
    /**
     * methodName holds the raw, JSON-quoted value returned by the page's ifNeedAdd(), and the
     * quotes are stripped only when the add button is tapped.
     */
    private String methodName, busiType, busiId, tag, from, regNo;
    /**
     * Parameters of the latest bridge call, replaced on every call; the file-chooser result
     * uploads with this map, so a new bridge call made before the chooser returns changes what is
     * sent.
     */
    private final HashMap<String, String> baseMap = new HashMap<String, String>();
    private LoadingDialog dialog;
    /**
     * Loading dialog timeout in seconds, 13 by default; showWebDialog overwrites it with the
     * page's "time" value, which then also applies to later showDialog(msg) calls.
     */
    private int mTime = 13;
    /**
     * Posts the dialog timeouts; dialogHide removes every pending callback on it.
     */
    private Handler mHandler = new Handler();
    /**
     * Element id from the last IDCard call, echoed back in the returnImage JSON so the page can
     * tell which input the image belongs to.
     */
    private String inputId;

    //获取照片
    private static final int CHOOSE_PHOTO_CODE = 0x0063;

    //关闭网页标识
    private static final String CLOSE_WEB = "closeWeb";
    /**
     * When a JS alert message contains this text, confirming it logs the user out and opens the
     * login screen.
     */
    private static final String RELOGIN = "请重新登录";
    //上传更多标识
    private static final String UPLOADMORE_STR = "upLoadMore";
    /**
     * Either of these two tag values makes initView build the index URL from busiType, busiId and
     * tag instead of loading the "url" extra.
     */
    private static final String ALREADY_FLAG = "already";
    /**
     * evaluateJavascript reports a null or undefined page result as the string "null", so
     * callbacks compare against this text.
     */
    private static final String NULL_STR = "null";
    private static final String HZTZS_STR = "hztzs";
    private static final String IDCARD_STR = "idcard";
    private static final String DATUM_STR = "datum";
    private static final String BUSI_FLAG = "tagForsjhy";
    /**
     * Together with uploadType "datum", an upLoadMore value of "1" makes uploadFile pass true to
     * ChooseFileActivity.newIntent.
     */
    private static final String UPLOADMORE_CONTENT = "1";
    /**
     * Page links containing this fragment are opened in UpLoadWebView instead of the current
     * WebView.
     */
    private static final String DFF_SIGN_FLAG = "newFadadaSign.action?sendMsgId=";

    private static final int SIGN_SUCCESS = 66;
    /**
     * Result codes compared in the real-name certification handlers; they equal the request codes
     * 199 and 299 routed in onActivityResult.
     */
    private static final int AUTH_SUCCESS = 199;
    private static final int QRCODE_AUTH_SUCCESS = 299;
    private static final int TOTALPROGRESS = 100;
    /**
     * Minimum number of map entries, "method" included, before getCodeData runs a query.
     */
    private static final int DATABASE_MIN = 4;
    /**
     * Static, so the value outlives this activity instance; pdfSign sets it to true before opening
     * the signing page.
     */
    private static boolean signRefreshTag = false;

    @Override
    protected int setViewId() {
        return R.layout.activity_web;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView() {
        //接口解耦
        present = new WebPresentImpl(this);
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");
            tag = intent.getStringExtra("tag");
            busiId = intent.getStringExtra("busiId");
            regNo = intent.getStringExtra("regNo");
            busiType = intent.getStringExtra("busiType");
            from = intent.getStringExtra("from");
        }
        // A stored app_version of 2 or more means the page draws its own header, so the native
        // title bar is hidden.
        boolean isValidIndexInterface = SystemUtil.getSharedInt("app_version", 0) >= 2;
        if (isValidIndexInterface) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
        }
        ivClose.setVisibility(View.VISIBLE);

        //初始化WebView设置
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for every evaluateJavascript call in this class; caching is off so
        // each load is fetched from the server.
        webSettings.setJavaScriptEnabled(true);//开启JavaScript
        webSettings.setAppCacheEnabled(false);//是否使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//是否加载缓存
//        设置 userAgent 识别H5
        webSettings.setUserAgentString("zsgs "+webSettings.getUserAgentString());
        // The clients are installed before the first loadUrl, so the first page's bridge URLs and
        // onPageFinished are already handled.
        initChromeClient();
        initWebClient();

        // Remote Chrome debugging is enabled only when GsConfig.AREA equals "001".
        if (TextUtils.equals(GsConfig.AREA, "001")) {
            WebView.setWebContentsDebuggingEnabled(true);//设置启用Chrome调试webView,低版本不生效
        }
        // The map passed here has no regNo, so toOtherBusiType sets the regNo field to null and
        // the regNo extra read above is replaced.
        if (TextUtils.equals(tag, ALREADY_FLAG) || TextUtils.equals(tag, BUSI_FLAG)) {
            HashMap<String, String> paramsMap = new HashMap<>(3);
            paramsMap.put("busiType", busiType);
            paramsMap.put("busiId", busiId);
            paramsMap.put("tag", tag);
            toOtherBusiType(paramsMap);
        } else {
            LogUtil.e(String.format("加载的地址：%s", url));
            webView.loadUrl(url);
        }
        // Only the hide event is handled: the WebView gets MATCH_PARENT layout params back once
        // the soft keyboard closes.
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
            }

            @Override
            public void keyBoardHide(int height) {
                if (webView != null) {
                    webView.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
        });
    }

    /**
     * 恢复界面状态
     *
     * @param savedInstanceState
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        regNo = savedInstanceState.getString("regNo");
        busiId = savedInstanceState.getString("busiId");
        busiType = savedInstanceState.getString("busiType");
        tag = savedInstanceState.getString("tag");
    }

    private void initWebClient() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String mUrl) {
                LogUtil.e("访问的Url: " + mUrl);
                if (mUrl.contains("http://app.method")) {
                    if (!isServerPage(view.getUrl())) {
                        return true;
                    }
                    //  网页调用客户端方法，解析参数后在当前界面处理
                    String dataDecodeStr = EncodeUtil.decodeUrl(mUrl);
                    // Clearing first keeps keys from an earlier call out of the map that
                    // initMethods and the later upload use.
                    baseMap.clear();
                    baseMap.putAll(AppUtils.getInstance().parseUrl(dataDecodeStr));
                    if (0 < baseMap.size()) {//跳转到Activity
                        initMethods(baseMap);
                    }
                    return true;
                } else if (mUrl.contains(DFF_SIGN_FLAG)){
                    Intent intent = new Intent(WebViewActivity.this,UpLoadWebView.class);
                    intent.putExtra("content",mUrl);
                    startActivity(intent);
                    return true;
                }
                return false;
            }

            //页面加载成功回调;
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                tvTitle.setText(view.getTitle());
                loadUserInfo();
                ifNeedAdd();
                dialogHide();
            }
        });
    }

    private void initChromeClient() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String mTitle) {
                // Updates the header as soon as the title arrives, before onPageFinished sets it
                // again.
                super.onReceivedTitle(view, mTitle);
                tvTitle.setText(mTitle);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                if (message != null) {
                    // Closes any loading dialog 200 ms later, so a page that alerts after asking
                    // for a dialog is not left behind a spinner.
                    new Handler().postDelayed(() -> {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.cancel();
                        }
                    }, 200);
                    new android.support.v7.app.AlertDialog.Builder(WebViewActivity.this)
                            .setTitle("提示")
                            .setMessage(message.replace("<br/>", "\n").replace("<BR/>", "\n").replace("<br>", "\n").replace("<BR>", "\n"))
                            .setPositiveButton("确定", (dialogInterface, i) -> {
                                dialogInterface.cancel();
                                if (message.contains(RELOGIN)) {
                                    new UserModel().quite(null);
                                    CommonUtil.getInstance().login(WebViewActivity.this, null);
                                    finish();
                                }
                            }).create().show();
                }
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       final JsResult result) {
                AlertDialog.Builder b = new AlertDialog.Builder(WebViewActivity.this);
                b.setTitle("提示");
                b.setMessage(message.replace("<br/>", "\n").replace("<BR/>", "\n").replace("<br>", "\n").replace("<BR>", "\n"));
                b.setPositiveButton("确定",
                        (dialog, which) -> result.confirm());
                b.setNegativeButton("取消",
                        (dialog, which) -> result.cancel());
                b.setCancelable(false);
                b.create().show();
                return true;
            }
        });
    }


    /**
     * 初始化Js交互方法
     */
    private void initMethods(HashMap<String, String> stringStringHashMap) {
        //加载传入的方法名称
        String getValue = stringStringHashMap.get("method");
        if (getValue == null) { return; }
        // Any loading dialog is closed before acting; showDialog then opens a new one.
        dialogHide();
        switch (getValue) {
//          根据网页传入的参数查询数据库
            case "getCodeData":
                // The size includes "method", so a call such as {method, table, a, b} has exactly
                // four entries and runs the query.
                if (DATABASE_MIN <= stringStringHashMap.size()) {
                    queryDatabase(stringStringHashMap);
                } else {
                    LogUtil.e("查询参数异常");
                }
                break;
            case "uploadFile":
                uploadFile(stringStringHashMap);
                break;
            case "IDCard":
                getIdCard(stringStringHashMap);
                break;
            case "preview":
                preview(stringStringHashMap);
                break;
            //签名预览
            case "signPreview":
                Intent intent = new Intent(WebViewActivity.this, PdfSignPreviewActivity.class);
                intent.putExtra("map", stringStringHashMap);
                String url = stringStringHashMap.get("homeUrl");
                if (TextUtils.isEmpty(url) ) {
                    startActivityForResult(intent, 101);
                } else {
                    startActivityForResult(intent, 100);
                }
                break;
            // Always uses request code 100 and adds this activity's busiType plus the fixed tag
            // "hztzs" to the preview intent.
            case "hztzsSign":
                Intent intent2 = new Intent(WebViewActivity.this, PdfSignPreviewActivity.class);
                String s = stringStringHashMap.toString();
                LogUtil.e("核准通知书包含内容：" + s);
                intent2.putExtra("map", stringStringHashMap);
                intent2.putExtra("busiType",busiType);
                intent2.putExtra("tag", "hztzs");
                startActivityForResult(intent2, 100);
                break;
            case "showDialog":
                showWebDialog(stringStringHashMap);
                break;
            // dialogHide has already run above, so this case needs no further step.
            case "dialogDisplay":
                dialogHide();
                break;
            case "toOtherBusiType":
                //实现不同界面的跳转
                flag = true;
                toOtherBusiType(stringStringHashMap);
                break;
            case "getUserInfo":
                LogUtil.e("getUSerInfo");
                loadUserInfo();
                break;
            case "exit":
                finish();
                break;
            case "exitSystem":
                exitSystem();
                break;
            case "sign":
                pdfSign(stringStringHashMap);
                break;

            case "auth":
                auth(stringStringHashMap);
                break;

            default:
                break;
        }
    }

    /**
     * 实名认证
     * @param stringStringHashMap
     */
    private void auth(HashMap<String, String> stringStringHashMap) {
        String authType = stringStringHashMap.get("authType");
        if (authType == null) {
            ToastUtil.getInstance().showMsg("认证方式不可为空");
            return;
        }
        if (!CommonUtil.getInstance().checkAuthType(authType)) {
            ToastUtil.getInstance().showMsg("不支持的认证方式");
            return;
        }
        String cerNo = stringStringHashMap.get("cerNo");
        String name = stringStringHashMap.get("name");
        String cerType = stringStringHashMap.get("cerType");
        // An empty or missing cerType defaults to "10".
        if (TextUtils.isEmpty(cerType)) {
            cerType = "10";
        }
        String phone = stringStringHashMap.get("phone");
        String certEndDate = stringStringHashMap.get("certEndDate");
        String effDate = stringStringHashMap.get("effDate");
        String expDate = stringStringHashMap.get("expDate");

        // Renames the page's keys to those used in the content string: cerNo becomes paperNumber,
        // cerType becomes paper and certEndDate becomes validEndTime.
        HashMap<String, String> authMap = new HashMap<>(10);
        authMap.put("name",name);
        authMap.put("paperNumber",cerNo);
        authMap.put("phone",phone);
        authMap.put("area",GsConfig.AREA);
        authMap.put("paper",cerType);
        authMap.put("validEndTime",certEndDate);

        switch (authType) {
            case "1":
                authMap.put("flag","bank");
                break;
            case "2":
                authMap.put("flag","txhy");
                break;
            case "3":
                authMap.put("flag","gajgrz");
                break;
            case "4":
                authMap.put("flag","srrz");
                break;

            // Only authType "5" also passes effDate and expDate.
            case "5":
                authMap.put("flag","saic");
                authMap.put("effDate",effDate);
                authMap.put("expDate",expDate);
                break;
            default:
                ToastUtil.getInstance().showMsg("暂不支持认证方式");
                return;
        }

        // The map is turned into a string by map2Str and handed to UpLoadWebView; no result is
        // requested, so this activity gets no answer back.
        authMap.put("auth", "webAuth");
        String content  = AppUtils.getInstance().map2Str(authMap);
        Intent intent = new Intent(this,UpLoadWebView.class);
        intent.putExtra("content",content);
        startActivity(intent);

    }

    /**
     * PDF签名
     * @param stringStringHashMap
     */
    private void pdfSign(HashMap<String, String> stringStringHashMap) {
        String signWay = stringStringHashMap.get("signWay");
        String sendMsgId = stringStringHashMap.get("sendMsgId");
        if (TextUtils.isEmpty(signWay)) {
            //未指定签名方式
            ToastUtil.getInstance().showMsg("未指定签名方式");
            return;
        }
        if (TextUtils.isEmpty(sendMsgId)) {
            ToastUtil.getInstance().showMsg("sendMsgId不可为空");
            return;
        }
        String content  = AppUtils.getInstance().map2Str(stringStringHashMap);
        content = content + "&pdfSign=native";
        content = content + "&AreaCodePT="+ GsConfig.AREA;
        signRefreshTag = true;
        Intent intent = new Intent(this,UpLoadWebView.class);
        intent.putExtra("content",content);
        startActivity(intent);
    }


    /**
     * 由showDialog调用设置超时关闭等待
     * @param stringStringHashMap
     */
    private void showWebDialog(HashMap<String, String> stringStringHashMap) {
        String time1 = stringStringHashMap.get("time");
        if (time1!=null) {
            try {
                mTime = Integer.parseInt(time1);
                showDialog(stringStringHashMap.get("msg"),mTime);
            } catch (Exception e) {
                showDialog(stringStringHashMap.get("msg"));
            }
        } else {
            showDialog(stringStringHashMap.get("msg"));
        }
    }

    /**
     * 退出到登录界面
     */
    private void exitSystem() {
        if (GsConfig.isApp) {
            new UserModel().quite(null);
            ToastUtil.getInstance().showMsg("请重新登录");
        } else {
            new UserModel().quite(null);
            // With no "from" extra, a LoginBroadcastReceiver is loaded by class name, registered
            // for the logout action and then sent that broadcast; keeping it in the receiver field
            // lets onDestroy unregister it. When "from" is set, result code 90 tells the caller
            // instead.
            if (TextUtils.isEmpty(from) ) {
                try {
                    Class<?> aClass = Class.forName("com.obrilio.esp.broadcast.LoginBroadcastReceiver");
                    receiver = (BroadcastReceiver) aClass.newInstance();
                    IntentFilter loginFilter = new IntentFilter("com.obrilio.esp.login.BROADCAST_LOGIN_OUT");
                    registerReceiver(receiver, loginFilter);
                    Intent loginIntent = new Intent("com.obrilio.esp.login.BROADCAST_LOGIN_OUT");
                    sendBroadcast(loginIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showMsg("请重新登录");
                }
            } else {
                setResult(90);
            }
        }
        finish();
    }

    /**
     * 界面跳转
     */
    private void toOtherBusiType(HashMap<String, String> stringStringHashMap) {
        try {
            // These locals hide the fields of the same name, so apart from regNo the fields are
            // left unchanged.
            String busiType = stringStringHashMap.get("busiType");
            String busiId = stringStringHashMap.get("busiId");
            String tag = stringStringHashMap.get("tag");
            regNo = stringStringHashMap.get("regNo");
            // Example: busiType 03, busiId 7 and tag already give
            // ".../INDEX_URL?busiType=03&busiId=7&tag=already".
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(SystemUtil.getSharedString("serverUrl"))
                    .append(Api.PROJECT_NAME)
                    .append(Constant.INDEX_URL)
                    .append("?busiType=").append(busiType);
            if (!TextUtils.isEmpty(busiId)) {
                stringBuilder.append("&busiId=").append(busiId);
            }
            if (!TextUtils.isEmpty(tag)) {
                stringBuilder.append("&tag=").append(tag);
            }
            LogUtil.e("跳转的url：" + stringBuilder.toString());
            webView.loadUrl(stringBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.getInstance().showMsg("数据异常");
        }
    }

    /**
     * 预览视图
     *
     * @param stringStringHashMap 从url解析出的预览文件
     */
    private void preview(HashMap<String, String> stringStringHashMap) {
        // Forwards the whole bridge map to PreviewActivity; no result is expected back.
        Intent intent = new Intent(WebViewActivity.this, PreviewActivity.class);
        intent.putExtra("map", stringStringHashMap);
        startActivity(intent);
    }

    /**
     * 上传并识别照片
     *
     * @param stringStringHashMap 根据网页传递的参数判断到底使用什么拍照模式
     */
    private void getIdCard(HashMap<String, String> stringStringHashMap) {
        String index = stringStringHashMap.get("index");
        inputId = stringStringHashMap.get("inputId");
        List<String> idcardChooseList = new ArrayList<>(2);
        idcardChooseList.add("拍照");
        idcardChooseList.add("图库选择");
        SelectorPop pop = new SelectorPop(this, idcardChooseList);
        pop.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        pop.setOutsideTouchable(false);
        pop.setClick(new SelectorPop.OnClick() {
            @Override
            public void cancel() {
                pop.dismiss();
            }
            @Override
            public void selector(String msg) {
                pop.dismiss();
                if (idcardChooseList.get(0).equals(msg)) {
                    String zzlx = stringStringHashMap.get("zzlx");
                    Intent intent = new Intent(WebViewActivity.this, GetIDCardActivity.class);
                    intent.putExtra("index", Integer.parseInt(index));
                    intent.putExtra("zzlx", zzlx);
                    startActivityForResult(intent, 59);
                } else {
                    PictureSelector.create(WebViewActivity.this)
                            .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                            .imageEngine(GlideEngine.createGlideEngine())//图片加载引擎（必填）
                            .selectionMode( PictureConfig.SINGLE)//多选 or 单选
                            .previewImage(true)//是否可预览图片
                            .isCamera(false)//是否显示拍照按钮
                            .isGif(false)//是否显示gif图片
                            .isAndroidQTransform(true)//Android 10 以上复制出可读的文件
                            .forResult(CHOOSE_PHOTO_CODE);//结果回调onActivityResult code
                }
            }
        });
    }

    /**
     * 上传文件：身份证拍照或选择文件
     */
    private void uploadFile(HashMap<String, String> baseUrlMap) {
        LogUtil.e("上传文件的参数：" + baseUrlMap.toString());
        String uploadType = baseUrlMap.get("uploadType");
        String certype = baseUrlMap.get("certype");
        if (uploadType == null) {
            ToastUtil.getInstance().showMsg("数据异常");
        } else {
            if (IDCARD_STR.equals(uploadType)) {
                Intent intent = new Intent(this, TakeIDCardActivity.class);
                intent.putExtra("map", baseUrlMap);
                startActivityForResult(intent, 0);
            } else {
                boolean isChoseFile;
                // For example, uploadType "datum" with upLoadMore "1" gives true, while "datum"
                // without upLoadMore gives false.
                if ((DATUM_STR.equals(uploadType) && UPLOADMORE_CONTENT.equals(baseUrlMap.get(UPLOADMORE_STR)))) {
                    isChoseFile = true;
                } else if (IDCARD_STR.equals(uploadType) && certype != null) {
                    isChoseFile = "1".equals(certype);
                } else {
                    isChoseFile = false;
                }
                Intent intent = ChooseFileActivity.newIntent(this, isChoseFile);
                intent.putExtra("name", baseUrlMap.get("datumName"));
                intent.putExtra("fileType", baseUrlMap.get("fileType"));
                startActivityForResult(intent, 1);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 101:
                refreshWeb(intent);
                break;
            case 100:
                if(webView != null){
                    if (intent == null) {
                        webView.reload();
                    } else {
                        String pdfUrl = intent.getStringExtra("url");
                        webView.loadUrl(SystemUtil.getSharedString("serverUrl") + Api.PROJECT_NAME + pdfUrl);
                    }
                }
                break;
            case 0:
                // The identity card recognition result goes to the page only when the capture
                // screen returned RESULT_OK.
                if (resultCode == RESULT_OK) {
                    //回传是否正确及识别结果
                    String value = intent.getStringExtra("value");
                    boolean isSucess = intent.getBooleanExtra("flag", false);
                    upLoadStatus(isSucess, value);
                }
                break;
//          处理文件选择帮助界面的返回结果
            case 1:
                if (resultCode == RESULT_OK && (intent != null)) {
                    // An empty or missing list returns before uploading, so no empty upload is
                    // sent.
                    paths.clear();
                    ArrayList<FileInfo> list = intent.getParcelableArrayListExtra("file_data_list");
                    if (list == null || 0 == list.size()) {
//                      不准空值回跳
                        return;
                    } else {
                        for (int i = 0; i < list.size(); i++) {
                            FileInfo fileInfo = list.get(i);
                            paths.add(fileInfo.getFilePath());
                        }
                    }
//                  上传文件
                    present.upLoadFile(baseMap,paths);
                }
                break;
            case CHOOSE_PHOTO_CODE://从相册中选择图片返回结果
                List<LocalMedia> images = PictureSelector.obtainMultipleResult(intent);
                if (images != null && images.size() > 0) {
                    // On API levels above 28 the copied path from isAndroidQTransform is used,
                    // because the original path may not be readable there.
                    String picPath = Build.VERSION.SDK_INT > 28 ? images.get(0).getAndroidQToPath() : images.get(0).getPath();
                    LogUtil.e("图片路径：" + picPath);
                    getIdCardSucc(picPath);
                } else {
                    ToastUtil.getInstance().showMsg("取消选择");
                }
                break;
            case 899:
                dealWithMobileHandWriteSignResult(resultCode, intent);
                break;
            case 999:
                dealWithMobileCaSignResult(resultCode, intent);
                break;
            case 199:
                dealwithMobileRealCertifyResult(resultCode, intent);
                break;
            case 299:
                dealWithQrCodeRealCertifyResult(resultCode);
                break;
            case 59:
                dealWithGetPhoto(resultCode, intent);
                break;
            default:break;
        }
    }

    /**
     * Takes the identifiers from the returned intent, overwriting the fields even with nulls, then
     * shows a loading dialog and re-arms flag before rebuilding the index URL; the dialog closes
     * in onPageFinished or on timeout.
     */
    private void refreshWeb(Intent intent) {
        if (webView != null && intent != null) {
            showDialog("加载中");
            flag = true;
            tag = intent.getStringExtra("tag");
            busiType = intent.getStringExtra("busiType");
            busiId = intent.getStringExtra("busiId");
            regNo = intent.getStringExtra("regNo");

            HashMap<String, String> paramsMap = new HashMap<>(4);
            paramsMap.put("tag", tag);
            paramsMap.put("busiType", busiType);
            paramsMap.put("busiId", busiId);
            paramsMap.put("regNo", regNo);
            toOtherBusiType(paramsMap);
        }
    }


    //处理拍照的结果
    private void dealWithGetPhoto(int resultCode, Intent intent) {
        switch (resultCode) {
            case 60:
                String picPath = intent.getStringExtra("picPath");
                getIdCardSucc(picPath);
                break;
            case 61:
                ToastUtil.getInstance().showMsg("照片拍摄失败");
                break;
            case 62:
                ToastUtil.getInstance().showMsg("拍摄取消");
                break;
            case 70:
                String picPath2 = intent.getStringExtra("picPath");
                getIdCardSucc(picPath2);
                break;
            case 71:
                ToastUtil.getInstance().showMsg("照片拍摄失败");
                break;
            case 72:
                ToastUtil.getInstance().showMsg("拍摄取消");
                break;
            case 80:
                String picPath3 = intent.getStringExtra("picPath");
                getIdCardSucc(picPath3);
                break;
            case 81:
                ToastUtil.getInstance().showMsg("照片拍摄失败");
                break;
            case 82:
                ToastUtil.getInstance().showMsg("拍摄取消");
                break;
            default:
                break;
        }
    }

    /**
     * 将识别返回的内容传回网页界面
     *
     * @param picPath 识别完成后返回图片路径
     */
    public void getIdCardSucc(String picPath) {
        if (TextUtils.isEmpty(picPath)) {
            ToastUtil.getInstance().showMsg("获取图片失败");
            return;
        }
        try {
            File file = new File(picPath);
            LogUtil.e("压缩前值：" + file.length());
            // The limit comes from the max_image_size preference and defaults to 500*1024 = 512000
            // bytes, so an 800 KB photo is compressed before encoding and a 300 KB photo is sent
            // as it is.
            int maxIdCardSize = SystemUtil.getSharedInt("max_image_size", 500*1024);
            if (file.length() > maxIdCardSize) {
                file = CommonUtil.getInstance().compressFile(this, file.getAbsolutePath());
                LogUtil.e("压缩后值：" + file.length());
            }
            String json = AppUtils.getInstance().imageToBase64(file.getAbsolutePath());
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("data", "data:image/jpg;base64," + json);
            if (!TextUtils.isEmpty(inputId)) {
                jsonObject.addProperty("inputId", inputId);
            }
            String imageStr = jsonObject.toString();
            webView.evaluateJavascript("javascript:returnImage('" + imageStr + "')", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.getInstance().showMsg("图片上传失败");
        }
    }

    /**
     * 询问网页是否需要显示添加按钮
     */
    private void ifNeedAdd() {
        if (webView == null) {
            return;
        }
        webView.evaluateJavascript("javascript:ifNeedAdd()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                LogUtil.e("是否需要加号：" + value);
                if (value == null || NULL_STR.equals(value)) {
                    ivAdd.setClickable(false);
                    ivAdd.setVisibility(View.INVISIBLE);
                } else {
                    methodName = value;
                    ivAdd.setClickable(true);
                    ivAdd.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 文件上传 回调标识,显示界面添加内容
     */
    private void postFileName(String fileName) {
        if (webView == null) {
            return;
        }
        webView.evaluateJavascript("javascript:chooseFileName('" + fileName + "')", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
            }
        });
    }

    /**
     * 根据表名查询数据库
     *
     * @param values
     */
    private void queryDatabase( HashMap<String, String> values) {
        if (webView == null) {
            return;
        }
        try {
            String data = present.queryDatabase(values);
            LogUtil.e("根据：" + values.get("table")  + ",查询到的内容：" + data);
            webView.evaluateJavascript("javascript:dataFromApp('" + data + "')", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("数据库查询失败");
        }
    }


    @OnClick({R.id.iv_back, R.id.iv_add, R.id.iv_close})
    public void onViewClicked(View view) {
        int i = view.getId();
        if (i == R.id.iv_back) {
            webBack();
        } else if (i == R.id.iv_add) {
            if (webView == null) {
                return;
            }
            if (methodName != null) {
                // The stored result keeps its JSON quotes, so "\"addRow\"" loses its first and
                // last characters and runs as addRow().
                webView.evaluateJavascript(methodName.substring(1, methodName.length() - 1) + "()",
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                            }
                        });
            } else {
                webView.loadUrl(SystemUtil.getSharedString("serverUrl") + Constant.INDEX_URL +"?token=" + SystemUtil.getSharedString("token"));
            }
        } else if (i == R.id.iv_close) {
            finish();
        }
    }

    /**
     * 向 WebView 中传入用户数据
     */
    public void loadUserInfo() {
        //flag 防止重复传入
        if (flag && webView != null && isServerPage(webView.getUrl())) {
            String webInfo, busiTypeStr, busiIdStr, regNoStr;
            if (tag == null) {
                webInfo = "index";
            } else {
                webInfo = tag;
            }
            if (regNo == null) {
                regNoStr = "0";
            } else {
                regNoStr = regNo;
            }
            if (busiId == null) {
                busiIdStr = "0";
            } else {
                busiIdStr = busiId;
            }
            if (busiType == null) {
                busiTypeStr = "0";
            } else {
                busiTypeStr = busiType;
            }
            String userStr = SystemUtil.getSharedString("user");
            String flowType = SystemUtil.getSharedString("flowType", "02");
            LogUtil.e("webViewInfo，busiType:" + busiTypeStr + ",user:" + userStr + ",tag:" + webInfo);
            webView.evaluateJavascript("javascript:loginSuccess(" +
                            "'" + userStr + "'," +
                            "'" + SystemUtil.getSharedString("token") + "'," +
                            "'" + webInfo + "'," +
                            "'" + busiIdStr + "'," +
                            "'" + regNoStr + "'," +
                            "'" + busiTypeStr + "'," +
                            "'" + flowType + "'," +
                            "'" + "app" + "'," +
                            "'" + "2" + "'" +
                            ")",
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
//                                本身没需要接受数据
                        }
                    });
            flag = false;
        }
    }

    /**
     * 判断页面是否与服务器地址同源
     */
    private boolean isServerPage(String pageUrl) {
        String serverUrl = SystemUtil.getSharedString("serverUrl");
        if (TextUtils.isEmpty(pageUrl) || TextUtils.isEmpty(serverUrl)) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri server = Uri.parse(serverUrl);
        return page.getScheme() != null && page.getScheme().equalsIgnoreCase(server.getScheme())
                && page.getHost() != null && page.getHost().equalsIgnoreCase(server.getHost())
                && page.getPort() == server.getPort();
    }

    /**
     * 调用网页的返回方法，根据返回值关闭界面或跳转
     */
    public void webBack() {
        if (webView == null) {
            return;
        }
        webView.evaluateJavascript("backButton()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                LogUtil.e("返回值：" + value);
                // Any exception while reading the result, including a null value, is caught and
                // also finishes the activity.
                try {
                    if (value.contains(CLOSE_WEB)) {
                        finish();
                    } else if (NULL_STR.equals(value) || TextUtils.isEmpty(value)) {
                        finish();
                    } else if (value.contains(Constant.PROTOCOL)) {
                        String target = value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")
                                ? value.substring(1, value.length() - 1) : value;
                        webView.loadUrl(target);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
            }
        });
    }

    /**
     * 传入progress值设置百分比形式
     */
    private void setProgressBar(float fl) {
        if (webView == null) {
            return;
        }
        int width = webView.getWidth();
        ViewGroup.LayoutParams layoutParams = progressBar.getLayoutParams();
        layoutParams.width = (int) ((width * fl));
        progressBar.setLayoutParams(layoutParams);
    }

    /**
     * 复写onKeyDown方法实现对手机返回键的监听
     *
     * @param keyCode 键值
     * @param event   监听
     * @return 是否执行系统
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null) {
            webBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        dialogHide();
        if (mHandler != null) {
            mHandler = null;
        }
        webView.stopLoading();
        present.destory();
        webView.destroy();
        webView = null;
        webView = null;
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    /**
     * 根据网页加载方式，增加自定义方式
     *
     * @param msg 加载内容信息
     */
    public void showDialog(String msg) {
        // Uses the current mTime, which a prior showDialog bridge call may have changed.
        showDialog(msg, mTime);
    }

    /**
     * 根据网页加载方式，增加自定义方式,并定义超时时间
     *
     * @param msg 加载内容信息
     */
    public void showDialog(String msg, int mTime) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (TextUtils.isEmpty(msg)) {
            msg = "加载中";
        }
        dialog = new LoadingDialog(this, msg);
        dialog.show();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialogHide();
            }
        }, mTime * 1000);
    }

    /**
     * 关闭加载框
     */
    public void dialogHide() {
        // removeCallbacksAndMessages(null) clears every pending timeout on mHandler, not just the
        // one for the current dialog.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * 检测网页身份证识别成功与否
     */
    public void upLoadStatus(boolean value, String msg) {
        if (webView != null) {
            postUploadStatus(value, msg);
        }
    }

    /**
     * 传到网页上文件上传结果
     *
     * @param value 是否成功
     * @param msg   信息
     */
    private void postUploadStatus(boolean value, String msg) {
        // The boolean travels as the text 'true' or 'false' and msg as a quoted string in the
        // upLoadStatus call.
        if (webView != null) {
            webView.evaluateJavascript("javascript:upLoadStatus(" +
                            "'" + value + "'," +
                            "'" + msg + "'" +
                            ")",
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
//                                本身没需要接受数据
                        }
                    });
        }
    }


    /**
     * 处理CA签名返回结果
     * @param resultCode
     * @param data
     */
    private void dealWithMobileCaSignResult(int resultCode, Intent data) {
        if(resultCode == 999) {
            String pdfName  = data.getStringExtra("pdfName");
            String busiIdStr = data.getStringExtra("busiId");
            String userStr = data.getStringExtra("userId");

            String hztzs = data.getStringExtra("hztzs");

            String signModel = data.getStringExtra("signModel");
            int pageIndex = data.getIntExtra("pageIndex", 1);
            String x0 = data.getStringExtra("x0");
            String y0 = data.getStringExtra("y0");
            String x1 = data.getStringExtra("x1");
            String y1 = data.getStringExtra("y1");

            File zsgsDir = new File(Environment.getExternalStorageDirectory().getPath() + "/zsgs");
            if (!zsgsDir.exists()) {
                zsgsDir.mkdirs();
            }

            if ("hztzs".equals(hztzs)) {
                // 核准通知书
                String token = data.getStringExtra("token");
            }
            LogUtil.e("签名完成开始上传PDF,"+pdfName);
            LoadingUtils.createLoadingDialog(this,"电子签名成功,开始上传材料,请稍后...");
        } else if(resultCode == 998) {
            Toast.makeText(this,"电子签名未成功请稍后重试",Toast.LENGTH_SHORT).show();
            return;
        } else {
            // 不处理
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closing the dialog here also cancels its timeout, so it does not fire while the activity
        // is in the background.
        dialogHide();
        webView.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        webView.onResume();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    /**
     * 处理手写签名返回码，899、66表示成功，其余表示不成功
     * @param resultCode
     * @param data
     */
    private void dealWithMobileHandWriteSignResult(int resultCode, Intent data) {
        if(resultCode == 899) {
            MsgUtil.getInstance().showDialog(this, "您已成功完成电子签名,请进行后续业务办理!",
                    new MsgUtil.DialogCallBack() {
                        @Override
                        public void exectEvent() {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            webView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // 刷新网页
                                    webView.loadUrl("javascript:window.location.reload();");
                                }
                            }, 500);

                        }
                    });
        } else if(resultCode == 66){
            MsgUtil.getInstance().showDialog(this, "您已成功完成电子签名,请进行后续业务办理!", new MsgUtil.DialogCallBack() {
                @Override
                public void exectEvent() {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:window.location.reload();");
                        }
                    });
                }
            });

        } else {
            Toast.makeText(this,"电子签名未成功请稍后重试!",Toast.LENGTH_LONG).show();
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:window.location.reload();");
                }
            });
        }
    }

    /**
     * The page is reloaded whether or not the QR code certification succeeded; only the toast
     * differs.
     */
    private void dealWithQrCodeRealCertifyResult(int resultCode) {
        if (resultCode == QRCODE_AUTH_SUCCESS) {
            Toast.makeText(this,"实名认证已成功",Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this,"实名认证未成功",Toast.LENGTH_SHORT).show();
        }
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:window.location.reload();");
            }
        });
    }

    /**
     * On success the page function named in callBackMethodName is called with the returned phone
     * once the dialog is confirmed; on failure only a toast is shown and the page is not reloaded.
     */
    private void dealwithMobileRealCertifyResult(int resultCode, Intent data) {
        if(resultCode == AUTH_SUCCESS) {
            String callBackMethodName = data.getStringExtra("callBackMethodName");
            final String phone = data.getStringExtra("phone");
            MsgUtil.getInstance().showDialog(this, "实名认证成功,请进行后续业务办理!", new MsgUtil.DialogCallBack() {
                @Override
                public void exectEvent() {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:"+callBackMethodName+"('"+phone+"');");
                        }
                    });
                }
            });

        } else {
            Toast.makeText(this,"实名认证未成功,请检测信息填写是否正确,稍后重试!",Toast.LENGTH_LONG).show();
        }
    }


    /**
     * 保存界面状态
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // WebView state and the business identifiers share the same bundle; onRestoreInstanceState
        // reads back tag, busiType, busiId and regNo.
        webView.saveState(outState);
        outState.putString("tag", tag);
        outState.putString("busiType", busiType);
        outState.putString("busiId", busiId);
        outState.putString("regNo", regNo);
        outState.putString("from",from);
    }


}
