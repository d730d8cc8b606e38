package com.obrilio.zsgs.newsign.hand;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obrilio.zsgs.R;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.config.GsConfig;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.obrilio.zsgs.utils.CommonUtil;
import com.obrilio.zsgs.utils.EncodeUtil;
import com.fentador.qcdzhapp.utils.NewCommonUtil;
import com.obrilio.zsgs.utils.ToastUtil;

import java.util.HashMap;

public class HandWriteSignActivity extends AppCompatActivity {

    private WebView webView;
    /**
     * Reused for every intercepted URL and cleared before each parse, so keys from an earlier call
     * never carry into the next.
     */
    private HashMap<String, String> baseMap = new HashMap<>();
    private String sendMsgId;
    private String server;
    private String phone;
    private boolean verifyStarted;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.hand_sign);

        webView = findViewById(R.id.webview2);
        initWebView();
        Intent intent = getIntent();
        if (intent != null) {
            sendMsgId = intent.getStringExtra("sendMsgId");
            server = intent.getStringExtra("server");
            phone = intent.getStringExtra("phone");
        }
    }

    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The WebView keeps only the last client set, so appClient below replaces this one.
        webView.setWebViewClient(new WebViewClient() {

        });

        WebViewClient appClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from navigating to these pseudo-URLs; any other
                // URL returns false and loads normally.
                if (url.contains("http://app.method")) {
                    url = EncodeUtil.decodeUrl(url);
                    baseMap.clear();
                    baseMap.putAll(AppUtils.getInstance().parseUrl(url));
                    // An empty parse result is ignored and the page stays open.
                    if (baseMap.size() > 0) {
                        initMethods(baseMap);
                    }
                    return true;
                }
                return false;
            }
        };
        webView.setWebViewClient(appClient);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first resume only, so returning to this screen does not send the message or
        // repeat the check again; the page loads only after both callbacks succeed.
        if (verifyStarted) {
            return;
        }
        verifyStarted = true;
        CommonUtil.getInstance().sendMessagePhone(GsConfig.AREA, phone, new MessageCallback<String, String>() {
            @Override
            public void success(String s) {
                // For an 11-digit number such as 13812345678, substring(7) shows the last four
                // digits, 5678.
                ToastUtil.getInstance().showMsg("短信已发送至尾号为：" + phone.substring(7) + "的手机上");
                NewCommonUtil.getInstance().checkPhoneCode(HandWriteSignActivity.this, server, phone, new MessageCallback<String, String>() {
                    @Override
                    public void success(String s) {
                        webView.loadUrl(server + "/wechat/toHandleSign.action?sendMsgId=" + sendMsgId);
                    }

                    @Override
                    public void fail(String s) {
                        ToastUtil.getInstance().showMsg(s);
                        // Only this exact text closes the activity; other failures leave it open
                        // with no page loaded.
                        if (TextUtils.equals("认证取消", s)) {
                            finish();
                        }
                    }
                });
            }

            @Override
            public void fail(String s) {
                ToastUtil.getInstance().showMsg(s);
                finish();
            }
        });
    }

    /**
     * 处理页面返回客户端的方法
     *
     * @param map
     */
    private void initMethods(HashMap<String, String> map) {
        String methodName = map.get("method");
        try {
            // Any other method name is ignored. The code value becomes the result code, so code=-1
            // yields RESULT_OK; a missing or non-numeric code throws, and the catch closes the
            // activity without setting a result, which callers see as RESULT_CANCELED.
            if ("success".equals(methodName)) {
                setResult(Integer.parseInt(map.get("code")));
                finish();
            }
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restored before onResume runs, so the message and page load use the saved values after
        // recreation.
        sendMsgId = savedInstanceState.getString("sendMsgId");
        server = savedInstanceState.getString("server");
        phone = savedInstanceState.getString("phone");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("sendMsgId", sendMsgId);
        outState.putString("server", server);
        outState.putString("phone", phone);
    }
}
