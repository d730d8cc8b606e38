package com.fentador.qcdzhapp.newsign.hand;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import android.support.v7.app.AppCompatActivity;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.config.GsConfig;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.obrilio.zsgs.utils.CommonUtil;
import com.obrilio.zsgs.utils.EncodeUtil;
import com.fentador.qcdzhapp.utils.NewCommonUtil;
import com.obrilio.zsgs.utils.SystemUtil;
import com.obrilio.zsgs.utils.ToastUtil;

import java.util.HashMap;

public class HandWriteSignActivity extends AppCompatActivity {
    private WebView webView;
    private LinearLayout rootView;
    private String sendMsgId;
    private String server;
    private String phone;
    private boolean authed;
    private String name;
    private String cerNo;
    private String cerType;
    private String randomCode;
    private String realNameRandomId;
    /**
     * Holds the query parameters of the latest intercepted callback URL; it is cleared before each
     * refill so keys from an earlier callback cannot carry over.
     */
    private HashMap<String, String> baseMap = new HashMap<>();

    /**
     * Request code passed to the real-name check and matched in onActivityResult.
     */
    private static final int AUTH_CODE = 0x02;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hand_sign);
        webView = findViewById(R.id.webview2);
        rootView = findViewById(R.id.rootView);

        Intent intent = getIntent();
        if (null != intent) {
            sendMsgId = intent.getStringExtra("sendMsgId");
            server = intent.getStringExtra("server");
            phone = intent.getStringExtra("phone");
            authed = intent.getBooleanExtra("authed", false);
            randomCode = intent.getStringExtra("randomCode");
            name = intent.getStringExtra("name");
            cerNo = intent.getStringExtra("cerNo");
            cerType = intent.getStringExtra("cerType");
        }

        // A saved id is reused so the id given to the real-name check matches the one later
        // appended to the sign URL after the activity is recreated; otherwise a fresh 18-character
        // random string is made. onRestoreInstanceState does not restore this field, so this line
        // is the only place it is set.
        realNameRandomId = null != savedInstanceState && null != savedInstanceState.getString("realNameRandomId")
                ? savedInstanceState.getString("realNameRandomId") : BaseUtil.getInstance().getRandomString(18);
        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(false);//是否使用缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不要使用缓存
        webView.setWebViewClient(new WebViewClient() {
        });

        // Intercepts page-to-app messages: a matching URL is decoded, parsed into baseMap and
        // dispatched, and returning true stops the WebView from navigating to it. Any other URL
        // returns false and loads normally.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("http://app.method")) {
                    String decodeUrl = EncodeUtil.decodeUrl(url);
                    baseMap.clear();
                    baseMap.putAll(AppUtils.getInstance().parseUrl(decodeUrl));
                    // An empty parse result dispatches nothing, but the URL is still swallowed.
                    if (baseMap.size() > 0) {
                        initMethods(baseMap);
                    }

                    return true;
                }

                return false;
            }
        });

        // Called only after the client is installed, so the sign page's own callback URLs are
        // already intercepted.
        startSign();
    }

    private void startSign() {
        // An authenticated caller skips both checks and goes straight to the sign page.
        if (authed) {//认证后
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // The load is posted on a Handler created on the UI thread, so it runs there 500 ms
            // after landscape is requested.
            new Handler().postDelayed(() -> webView.loadUrl(server + "/wechat/toHandleSign.action?" + "sendMsgId=" + sendMsgId + "&randomCode=" + randomCode), 500);
        } else {//认证前
            // The shared flag picks the real-name check, whose outcome returns through
            // onActivityResult with AUTH_CODE; otherwise an SMS code is sent and checked.
            if (SystemUtil.getSharedBoolean("handSignAuth", false)) {
                CommonUtil.getInstance().startToRealCertifyCheck(this, cerNo, name, phone, GsConfig.AREA, cerType, AUTH_CODE, "sign",realNameRandomId);
            } else {
                CommonUtil.getInstance().sendMessagePhone(GsConfig.AREA, phone, new MessageCallback<String, String>() {
                    @Override
                    public void success(String s) {
                        // substring(7) shows the phone from index 7 on; for an 11-digit number
                        // that is the last four digits.
                        ToastUtil.getInstance().showMsg("短信已发送至尾号为：" + phone.substring(7) + "的手机上");
                        NewCommonUtil.getInstance().checkPhoneCode(HandWriteSignActivity.this, server, phone, new MessageCallback<String, String>() {
                            @Override
                            public void success(String s) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                new Handler().postDelayed(() -> webView.loadUrl(server + "/wechat/toHandleSign.action?" + "sendMsgId=" + sendMsgId + "&randomCode=" + randomCode), 500);
                            }

                            @Override
                            public void fail(String s) {
                                // Only this exact cancel text ends the activity with result 99.
                                // Any other failure just shows its text and leaves the screen
                                // open, so the check can be retried.
                                if (TextUtils.equals("验证取消", s)) {
                                    Intent intent = new Intent();
                                    intent.putExtra("msg", "签名取消");
                                    setResult(99, intent);
                                    finish();
                                } else {
                                    ToastUtil.getInstance().showMsg(s);
                                }
                            }
                        });
                    }

                    @Override
                    public void fail(String s) {
                        // If sending the SMS fails, the caller gets result 99 and the failure text
                        // in "msg".
                        Intent intent = new Intent();
                        intent.putExtra("msg", s);
                        setResult(99, intent);
                        finish();
                    }
                });
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only real-name check results are handled here. 199 loads the sign page with
        // realNameRandomId added, 198 returns the check's message, or "认证失败" if there is none, 197
        // returns a cancel message, and any other code returns "未知异常".
        if (requestCode == AUTH_CODE) {
            switch (resultCode) {
                case 199:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    new Handler().postDelayed(() -> webView.loadUrl(server + "/wechat/toHandleSign.action?" + "sendMsgId=" + sendMsgId + "&randomCode=" + randomCode+"&realNameRandomId="+realNameRandomId), 500);
                    break;
                case 198:
                    String msg = null;
                    // data can be null, and then msg stays null and the fallback text is used.
                    if (null != data) msg = data.getStringExtra("msg");
                    setResult(null == msg ? "认证失败" : msg);
                    break;
                case 197:
                    setResult("认证取消");
                    break;

                default:
                    setResult("未知异常");
                    break;
            }
        }

    }

    /**
     * String overload: it wraps the text in a "msg" extra, sets RESULT_CANCELED and finishes; the
     * int setResult used elsewhere is the platform method.
     */
    private void setResult(String msg) {
        Intent intent = new Intent();
        intent.putExtra("msg", msg);
        setResult(RESULT_CANCELED, intent);
        finish();
    }


    /**
     * Only method=success acts: its code is parsed and returned, so code=1 gives setResult(1). A
     * missing or non-numeric code makes parseInt throw, and the catch finishes without setting a
     * result. Any other method is ignored.
     */
    private void initMethods(HashMap<String, String> map) {
        String method = map.get("method");
        try {
            if ("success".equals(method)) {
                setResult(Integer.parseInt(map.get("code")));
                finish();
            }
        } catch (Exception e) {
            finish();
        }

    }


    @Override
    protected void onDestroy() {
        // The WebView is detached from the layout before destroy() is called on it.
        rootView.removeAllViews();
        webView.removeAllViews();
        webView.destroy();
        super.onDestroy();
    }


    /**
     * Runs after onCreate and onStart, so it overwrites the extras that onCreate took from the
     * intent with the saved copies.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        sendMsgId = savedInstanceState.getString("sendMsgId");
        server = savedInstanceState.getString("server");
        phone = savedInstanceState.getString("phone");
        authed = savedInstanceState.getBoolean("authed", false);
        randomCode = savedInstanceState.getString("randomCode");
        name = savedInstanceState.getString("name");
        cerNo = savedInstanceState.getString("cerNo");
        cerType = savedInstanceState.getString("cerType");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("sendMsgId", sendMsgId);
        outState.putString("server", server);
        outState.putString("phone", phone);
        outState.putString("randomCode", randomCode);
        outState.putBoolean("authed", authed);
        outState.putString("name", name);
        outState.putString("cerNo", cerNo);
        outState.putString("cerType", cerType);
        // Saved so that onCreate can reuse the same id after recreation.
        outState.putString("realNameRandomId", realNameRandomId);
    }
}
