/*
 * Holds process-wide setup and shared services. onCreate stores the instance that getInstance
 * returns, sets OkHttp timeouts, an RxJava error handler, crash reporting, the SystemUtil
 * preferences context, OkGo, the X5 web core and logging. It then stores a default server URL,
 * starts the monitoring agent on it, loads the remote configuration and creates the WeChat API
 * handle. getRequestQueue lazily creates
 * the single Volley queue that activities tag their requests on. MultiDex is installed in
 * attachBaseContext, before onCreate runs.
 */
package com.fentador.qcdzhapp.base;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ClearCacheRequest;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.Volley;
import com.ccit.www.mobileshieldsdk.okutils.okhttp3.OkHttpClient;
import com.ccit.www.mobileshieldsdk.okutils.okhttputils.OkHttpUtils;

import com.lzy.okgo.OkGo;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.config.GsConfig;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.obrilio.zsgs.utils.CommonUtil;
import com.obrilio.zsgs.utils.LogUtil;
import com.obrilio.zsgs.utils.SystemUtil;
import com.obrilio.zsgs.utils.ToastUtil;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class QcdzhApplication extends MultiDexApplication {
    public static final String TAG = "QcdzhApplication";

    /**
     * Set in onCreate; getInstance returns null if it is called before then.
     */
    private static QcdzhApplication application;
    private RequestQueue mRequestQueue;
    //微信id
    private static String appId = "";
    public IWXAPI weiXinApi;


    public static QcdzhApplication getInstance() {
        return application;
    }

    /**
     * @return Volley请求队列
     */
    public RequestQueue getRequestQueue() {
        // The queue is created once and reused. Every call also enqueues a ClearCacheRequest on a
        // DiskBasedCache rooted at the cache directory's volley folder, so each caller, including
        // BaseActivity.onDestroy, triggers a clear of that cache with no completion callback.
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(application);
        File cacheDir = new File(getCacheDir(), "volley");
        DiskBasedCache cache = new DiskBasedCache(cacheDir);
        mRequestQueue.add(new ClearCacheRequest(cache, null));
        return mRequestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so that getRequestQueue and the setup below can already reach the
        // instance.
        application = this;
        // 60000 ms means 60-second connect and read timeouts for the OkHttpUtils client.
        OkHttpUtils
                .initClient(new OkHttpClient.Builder()
                        .connectTimeout(60000L, TimeUnit.MILLISECONDS)
                        .readTimeout(60000L, TimeUnit.MILLISECONDS)
                        .build());
        /**
         * 全局处理RxJava内部的异常
         */
        RxJavaPlugins.setErrorHandler(throwable -> LogUtil.e("RxJava---" + throwable.getMessage()));
        //bugly
        CrashReport.initCrashReport(this, "BUGLY_APP_ID", false);
        //初始化SharedPreferences
        SystemUtil.setContext(this);
        ToastUtil.getInstance().setmContext(this);
        //okGo网络框架
        OkGo.getInstance().init(this);
        // 初始化X5内核
        initTbs();
        //日志
        Logger.addLogAdapter(new AndroidLogAdapter());
        LogUtil.e("当前areaCode：" + GsConfig.AREA);
        //获取服务器地址
        if (TextUtils.isEmpty(SystemUtil.getSharedString("serverUrl"))) {
            String areaCode = GsConfig.AREA;
            SystemUtil.setSharedString("serverUrl", AppUtils.getInstance().getAppserver(areaCode));
        }
        //监控探针（地址取自 serverUrl）
        MobileDispatcher.IxnodorInit(this);
        //加载配置信息
        CommonUtil.getInstance().initConfig(new MessageCallback<Integer, String>() {
            @Override
            public void success(Integer netType) {
                SystemUtil.setSharedInt("loginType", netType);
                CommonUtil.getInstance().sendSignErrorMsg();
            }

            @Override
            public void fail(String msg) {

            }
        });
        weiXinApi = WXAPIFactory.createWXAPI(this, appId);
    }

    /**
     * 设置TbsListener监听腾讯X5的内核加载状况
     */
    private void initTbs() {
        // The callback only logs whether X5 view initialization finished.
        QbSdk.PreInitCallback callback = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean arg0) {
                LogUtil.e("apptbs： onViewInitFinished is " + arg0);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        // The listener is registered before initX5Environment, so download and install progress
        // for that initialization is logged.
        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int i) {
                Log.d("apptbs", "onDownloadFinish");
            }

            @Override
            public void onInstallFinish(int i) {
                Log.d("apptbs", "onInstallFinish");
            }

            @Override
            public void onDownloadProgress(int i) {
                Log.d("apptbs", "onDownloadProgress:" + i);
            }
        });
        QbSdk.initX5Environment(getApplicationContext(), callback);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run here, before onCreate loads any class that lives in a
        // secondary dex file.
        MultiDex.install(base);
    }

}
