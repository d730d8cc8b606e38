/*
 * A single instance holds one lazily built OkHttpClient, while Volley requests go through the
 * application's request queue. The server is resolved from the stored serverUrl override first,
 * then the area's entry in Constant.SERVER_URL_MAP, then the GsConfig.AREA entry; getUrl appends
 * the index.action path. Network methods report by posting Messages with the what codes listed in
 * the class comment, or through a MessageCallback, and getValidTerm and certIsTerm are built on
 * doVolley. The other helpers convert between maps, JSON, query strings, date patterns and Base64,
 * and share no state.
 */
package com.fentador.qcdzhapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.fentador.qcdzhapp.base.QcdzhApplication;
import com.fentador.qcdzhapp.bean.ValidDateBean;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.config.GsConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obrilio.zsgs.bean.Api;
import com.obrilio.zsgs.bean.Constant;
import com.obrilio.zsgs.utils.LogUtil;
import com.obrilio.zsgs.utils.SystemUtil;
import com.obrilio.zsgs.weigt.NotifyDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * 应用工具类：服务器地址、网络请求（Volley表单提交、OkHttp上传下载）、日期与参数转换等。
 * Handler 约定：
 * doVolley    1=成功 "value"=返回体，2=失败 "value"=错误信息；
 * downLoadFile 0=完成 "path"，1=进度 "progress"(String)，2=失败 "value"；
 * upLoadFile  1=返回 "value"，2=进度 "progress"(float，百分比)，3=失败 "value"。
 */
public class AppUtils {

    /**
     * One 60-second value serves as Volley's request timeout and as OkHttp's connect, read and
     * write timeouts.
     */
    private static final int TIMEOUT_MS = 60 * 1000;
    /**
     * IpActivity writes the same key, so the two must stay equal.
     */
    private static final String SERVER_URL_KEY = "serverUrl";
    /**
     * Ends with action= so that getUrl only has to append the action name.
     */
    private static final String INDEX_ACTION = "wechat/index.action?action=";

    private static AppUtils instance;
    private OkHttpClient okHttpClient;

    private AppUtils() {
    }

    /**
     * Synchronized, so two concurrent first calls cannot create two instances.
     */
    public static synchronized AppUtils getInstance() {
        if (instance == null) instance = new AppUtils();
        return instance;
    }

    /**
     * 应用是否为可调试包
     */
    public static boolean isApkInDebug() {
        Context context = QcdzhApplication.getInstance();
        // Returns false while the application instance is not yet available.
        if (context == null) return false;
        try {
            return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * map转json
     */
    public static String mapToJson(Map<String, String> map) {
        if (map == null) return "{}";
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        return gson.toJson(map);
    }

    /**
     * json(对象)转map，值一律按字符串取
     */
    public static HashMap<String, String> jsonToMap(String json) {
        // Every value passes through optString, so numbers, booleans and nested objects become
        // their text form. Empty or invalid JSON yields an empty map.
        HashMap<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(json)) return map;
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    public Context getApp() {
        return QcdzhApplication.getInstance();
    }

    /**
     * 服务器地址：已保存的 serverUrl 优先，否则取 Constant 中该地区的 APP_SERVER
     */
    public String getAppserver(String area) {
        String saved = SystemUtil.getSharedString(SERVER_URL_KEY);
        // Any non-empty stored value wins whatever the area argument, so the override applies to
        // every area.
        if (!TextUtils.isEmpty(saved)) return saved;
        return getAreaServer(area, Constant.APP_SERVER);
    }

    /**
     * 签名服务地址：Constant 中该地区的 SIGN_SERVER，没有配置时用应用服务器地址
     */
    public String getSignServer(String area) {
        String signServer = getAreaServer(area, Constant.SIGN_SERVER);
        // Falls back to the app server when the area has no sign server configured.
        return TextUtils.isEmpty(signServer) ? getAppserver(area) : signServer;
    }

    private String getAreaServer(String area, String key) {
        // An empty or unknown area falls back to the current GsConfig.AREA map. With no map, or no
        // entry for key, the result is empty text, never null.
        Map<String, String> areaMap = TextUtils.isEmpty(area) ? null : Constant.SERVER_URL_MAP.get(area);
        if (areaMap == null) areaMap = Constant.SERVER_URL_MAP.get(GsConfig.AREA);
        if (areaMap == null) return "";
        String server = areaMap.get(key);
        return server == null ? "" : server;
    }

    /**
     * 是否本地区：与当前地区相同，或该地区的服务器就是当前服务器
     */
    public boolean isLocalAreaCode(String areaCode) {
        if (TextUtils.isEmpty(areaCode)) return false;
        // An area also counts as local when its configured APP_SERVER equals the effective current
        // server, for example two area codes that share one server. An empty configured server
        // never matches.
        if (TextUtils.equals(areaCode, GsConfig.AREA)) return true;
        Map<String, String> areaMap = Constant.SERVER_URL_MAP.get(areaCode);
        if (areaMap == null) return false;
        String server = areaMap.get(Constant.APP_SERVER);
        return !TextUtils.isEmpty(server) && TextUtils.equals(server, getAppserver(GsConfig.AREA));
    }

    public String getUrl(String key) {
        return getUrl(GsConfig.AREA, key);
    }

    /**
     * 接口地址，返回值的查询串是开放的，可继续拼接 "&x=y"
     */
    public String getUrl(String area, String key) {
        // The result has the form server + Api.getName(area) + wechat/index.action?action= + key,
        // so callers add more parameters with &.
        return getAppserver(area) + Api.getName(area) + INDEX_ACTION + key;
    }

    /**
     * Volley 表单 POST
     */
    public void doVolley(String url, final Map<String, String> params, final Handler handler) {
        // The copy is taken when the request is created, so later changes to the caller's map do
        // not affect the body.
        final HashMap<String, String> body = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Volley rejects null keys and values
                if (entry.getKey() != null && entry.getValue() != null) {
                    body.put(entry.getKey(), entry.getValue());
                }
            }
        }
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Volley calls these listeners on the main thread; the handler then gets what 1
                // with the body, or what 2 with errorText.
                send(handler, 1, "value", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                send(handler, 2, "value", errorText(error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return body;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                try {
                    // Decodes with the charset from Content-Type, defaulting to UTF-8 rather than
                    // Volley's ISO-8859-1 when none is given.
                    parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    parsed = new String(response.data);
                }
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        request.setShouldCache(false);
        // Caching is off and the retry count is zero, so a form post is sent once and fails after
        // the 60-second timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        QcdzhApplication.getInstance().getRequestQueue().add(request);
    }

    private String errorText(VolleyError error) {
        // Checked in this order: timeout, then HTTP status as in 网络异常(500), then the exception
        // message, then a generic text. error may be null.
        if (error instanceof TimeoutError) return "网络连接超时";
        if (error != null && error.networkResponse != null) {
            return "网络异常(" + error.networkResponse.statusCode + ")";
        }
        if (error != null && !TextUtils.isEmpty(error.getMessage())) return error.getMessage();
        return "网络异常";
    }

    private synchronized OkHttpClient getClient() {
        if (okHttpClient == null) {
            // Built once on first use and reused for all downloads, uploads and image fetches.
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .readTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .writeTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .build();
        }
        return okHttpClient;
    }

    /**
     * 下载文件到 Constant.SDPATH（不可写时用应用内部文件目录）
     */
    public void downLoadFile(final String fileName, String url, final Handler handler) {
        okhttp3.Request request;
        try {
            // Malformed URLs throw in Builder.url and are reported as what 2 before any call is
            // queued.
            request = new okhttp3.Request.Builder().url(url).get().build();
        } catch (Exception e) {
            send(handler, 2, "value", "下载地址错误");
            return;
        }
        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                send(handler, 2, "value", "下载失败：" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                // Runs on an OkHttp worker thread, and every result reaches the handler through
                // send.
                ResponseBody body = response.body();
                // Non-2xx responses close the body and report the status code, for example
                // 下载失败(404).
                if (!response.isSuccessful() || body == null) {
                    if (body != null) body.close();
                    send(handler, 2, "value", "下载失败(" + response.code() + ")");
                    return;
                }
                File dir = getDownloadDir();
                File file = new File(dir, fileName);
                InputStream in = null;
                OutputStream out = null;
                try {
                    // contentLength is -1 when the server gives no length; progress messages are
                    // then skipped, but the file still downloads.
                    long total = body.contentLength();
                    in = body.byteStream();
                    out = new FileOutputStream(file);
                    byte[] buffer = new byte[8 * 1024];
                    long current = 0;
                    int lastPercent = -1;
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        current += len;
                        if (total > 0) {
                            // Progress is sent only when the whole-number percent changes, so
                            // there are at most 101 messages. Example: 8192 of 200000 bytes gives
                            // 4%.
                            int percent = (int) (current * 100 / total);
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                send(handler, 1, "progress", percent + "%");
                            }
                        }
                    }
                    out.flush();
                    send(handler, 0, "path", file.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                    // The partial file is deleted, so a failed download does not leave a truncated
                    // file under the final name.
                    file.delete();
                    send(handler, 2, "value", "下载失败：" + e.getMessage());
                } finally {
                    closeQuietly(in);
                    closeQuietly(out);
                    body.close();
                }
            }
        });
    }

    private File getDownloadDir() {
        File dir = new File(Constant.SDPATH);
        // Uses Constant.SDPATH when it exists or can be created and is writable; otherwise it uses
        // the app's internal files directory.
        if ((dir.exists() || dir.mkdirs()) && dir.canWrite()) return dir;
        return QcdzhApplication.getInstance().getFilesDir();
    }

    /**
     * 多文件表单上传
     */
    public void upLoadFile(Activity activity, String url, List<File> files, HashMap<String, String> params, String fileField, final Handler handler) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
        }
        if (files != null) {
            MediaType type = MediaType.parse("application/octet-stream");
            // Each file is added under the same fileField name with its own file name. A null or
            // missing file aborts with what 3 before any request is built.
            for (File file : files) {
                if (file == null || !file.exists()) {
                    send(handler, 3, "value", "上传文件不存在");
                    return;
                }
                builder.addFormDataPart(fileField, file.getName(), RequestBody.create(type, file));
            }
        }
        okhttp3.Request request;
        try {
            // The multipart body is wrapped so that the bytes written out are counted for
            // progress.
            RequestBody body = new ProgressBody(builder.build(), handler);
            request = new okhttp3.Request.Builder().url(url).post(body).build();
        } catch (Exception e) {
            send(handler, 3, "value", "上传地址错误");
            return;
        }
        LogUtil.e("上传文件：" + url);
        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                send(handler, 3, "value", "上传失败：" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    // string() reads the whole body; the text goes out with what 1 only for 2xx
                    // responses, and other codes give what 3 with the status.
                    String result = response.body() == null ? null : response.body().string();
                    if (response.isSuccessful()) {
                        send(handler, 1, "value", result);
                    } else {
                        send(handler, 3, "value", "上传失败(" + response.code() + ")");
                    }
                } catch (IOException e) {
                    send(handler, 3, "value", "上传失败：" + e.getMessage());
                }
            }
        });
    }

    /**
     * 上传进度：what 2，"progress" 为已上传的百分比
     */
    private static class ProgressBody extends RequestBody {
        private final RequestBody delegate;
        private final Handler handler;

        ProgressBody(RequestBody delegate, Handler handler) {
            this.delegate = delegate;
            this.handler = handler;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // The length is read once per write; when it is unknown (-1) no progress is posted.
            final long total = contentLength();
            Sink counting = new ForwardingSink(sink) {
                long written = 0;
                int lastPercent = -1;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    if (total > 0) {
                        // Example: 1500 of 4000 bytes gives 37 for change detection, while the
                        // message carries 37.5.
                        int percent = (int) (written * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            Message msg = handler.obtainMessage(2);
                            Bundle data = new Bundle();
                            data.putFloat("progress", written * 100f / total);
                            msg.setData(data);
                            handler.sendMessage(msg);
                        }
                    }
                }
            };
            // Buffering on top of the counting sink lets the delegate write normally. The final
            // flush pushes the last bytes through so the last percentage is reported.
            BufferedSink buffered = Okio.buffer(counting);
            delegate.writeTo(buffered);
            buffered.flush();
        }
    }

    private static void send(Handler handler, int what, String key, String value) {
        // Every message carries one string under key, and a null handler makes the call do
        // nothing.
        if (handler == null) return;
        Message msg = handler.obtainMessage(what);
        Bundle data = new Bundle();
        data.putString(key, value);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * 查询证件有效期（线下授权信息）
     */
    public void getValidTerm(String area, String cerNo, final MessageCallback<ValidDateBean, String> callback) {
        // Posts certNo, sending an empty value for null. The full response is parsed into
        // ValidDateBean only when success is boolean true or "true"; otherwise the server msg, the
        // network error or a fixed text goes to fail. The Handler binds to the calling thread's
        // looper, so the caller's thread must have one.
        String url = getUrl(area, Api.VALID_DATE);
        HashMap<String, String> params = new HashMap<>(1);
        params.put("certNo", cerNo == null ? "" : cerNo);
        LogUtil.e("查询证件有效期：" + url + "，" + params.toString());
        doVolley(url, params, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String result = msg.getData().getString("value");
                LogUtil.e("证件有效期返回：" + result);
                if (msg.what == 1) {
                    try {
                        JSONObject object = new JSONObject(result);
                        boolean success = object.optBoolean("success", false)
                                || TextUtils.equals("true", object.optString("success"));
                        if (success) {
                            callback.success(new Gson().fromJson(result, ValidDateBean.class));
                        } else {
                            callback.fail(object.optString("msg", "获取证件有效期失败"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.fail("获取证件有效期失败");
                    }
                } else {
                    callback.fail(result == null ? "网络异常" : result);
                }
                return true;
            }
        }));
    }

    /**
     * 证件是否仍在有效期内：成功表示有效期晚于当前时间
     */
    public void certIsTerm(String area, String cerNo, final MessageCallback<String, String> callback) {
        // Maps the end time: 0 or unparsable fails as not found, later than now succeeds with the
        // milliseconds as text, and anything else fails as expired.
        getValidTerm(area, cerNo, new MessageCallback<ValidDateBean, String>() {
            @Override
            public void success(ValidDateBean bean) {
                long endTime = 0;
                try {
                    endTime = Long.parseLong(bean.getData().getValidEndTime());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (endTime == 0) {
                    callback.fail("未查询到证件有效期");
                } else if (endTime > System.currentTimeMillis()) {
                    callback.success(String.valueOf(endTime));
                } else {
                    callback.fail("证件已过期");
                }
            }

            @Override
            public void fail(String msg) {
                callback.fail(msg);
            }
        });
    }

    /**
     * 提示框：确定回调 success，取消回调 fail
     *
     * @param hideCancel 是否隐藏取消按钮
     */
    public void showDialog(Context context, String message, boolean hideCancel, final MessageCallback<String, String> callback) {
        // Returns silently for a null context or a finishing activity, and then neither callback
        // runs.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) return;
        NotifyDialog dialog = new NotifyDialog(context, hideCancel, message == null ? "" : message);
        dialog.setLister(new NotifyDialog.OnLister() {
            @Override
            public void affirm() {
                callback.success("确定");
            }

            @Override
            public void cancel() {
                callback.fail("取消");
            }
        });
        dialog.show();
    }

    /**
     * 日期格式转换，无法解析时原样返回
     */
    public String getNewStyleDate(String date, String fromPattern, String toPattern) {
        if (TextUtils.isEmpty(date)) return date;
        try {
            SimpleDateFormat from = new SimpleDateFormat(fromPattern, Locale.CHINA);
            // Strict parsing rejects out-of-range fields such as month 13. Unparsable text or an
            // invalid pattern returns the input unchanged, and so does null or empty input.
            from.setLenient(false);
            return new SimpleDateFormat(toPattern, Locale.CHINA).format(from.parse(date));
        } catch (ParseException | IllegalArgumentException e) {
            e.printStackTrace();
            return date;
        }
    }

    /**
     * 本地图片转base64（无换行），失败返回null
     */
    public String imageToBase64(String path) {
        // A missing path or a non-regular file returns null. Otherwise the whole file is read into
        // memory before encoding.
        if (TextUtils.isEmpty(path)) return null;
        File file = new File(path);
        if (!file.isFile()) return null;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return Base64.encodeToString(readAll(in), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * 网络图片（http/https）或本地图片转base64，结果在主线程回调
     */
    public void getImageToBase64(final Activity activity, final String urlOrPath, final MessageCallback<String, String> callback) {
        if (TextUtils.isEmpty(urlOrPath)) {
            callback.fail("图片地址为空");
            return;
        }
        // Local paths are read on a new thread and remote ones through OkHttp, and both end in
        // deliver on the UI thread. Empty input or a malformed URL calls fail directly on the
        // caller's thread.
        if (!urlOrPath.startsWith("http://") && !urlOrPath.startsWith("https://")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String base64 = imageToBase64(urlOrPath);
                    deliver(activity, callback, base64, "读取图片失败");
                }
            }).start();
            return;
        }
        okhttp3.Request request;
        try {
            request = new okhttp3.Request.Builder().url(urlOrPath).get().build();
        } catch (Exception e) {
            callback.fail("图片地址错误");
            return;
        }
        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(activity, callback, null, "获取图片失败");
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                String base64 = null;
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        base64 = Base64.encodeToString(response.body().bytes(), Base64.NO_WRAP);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The body is closed in finally so that a failed read still releases it.
                    if (response.body() != null) response.body().close();
                }
                deliver(activity, callback, base64, "获取图片失败");
            }
        });
    }

    private void deliver(Activity activity, final MessageCallback<String, String> callback, final String value, final String error) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null or empty result, including that of an empty image file, is reported as
                // fail with the given error text.
                if (TextUtils.isEmpty(value)) callback.fail(error);
                else callback.success(value);
            }
        });
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8 * 1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        // Reads until end of stream in 8 KB chunks; the caller closes the stream.
        return out.toByteArray();
    }

    /**
     * 解析url中的参数（?之后，k=v&k=v）
     */
    public HashMap<String, String> parseUrl(String url) {
        return splitParams(url);
    }

    /**
     * 解析 k=v&k=v 形式的内容
     */
    public HashMap<String, String> contentToMap(String content) {
        return splitParams(content);
    }

    /**
     * map 转 k=v&k=v
     */
    public String map2Str(Map<String, String> map) {
        StringBuilder builder = new StringBuilder();
        if (map == null) return "";
        // Null keys are skipped and null values become empty. Example: a=1 and b=null give a=1&b=,
        // in the map's iteration order.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getKey() == null) continue;
            if (builder.length() > 0) builder.append("&");
            builder.append(entry.getKey()).append("=").append(entry.getValue() == null ? "" : entry.getValue());
        }
        return builder.toString();
    }

    private static HashMap<String, String> splitParams(String content) {
        HashMap<String, String> map = new HashMap<>();
        // Null or empty content yields an empty map.
        if (TextUtils.isEmpty(content)) return map;
        String query = content;
        int question = content.indexOf('?');
        // only an address part before "?" is dropped; "?" inside a value is kept
        if (question >= 0 && content.substring(0, question).indexOf('=') < 0) {
            query = content.substring(question + 1);
        }
        // A later duplicate key overwrites an earlier one. A pair without = maps to empty text,
        // and a pair starting with = is ignored.
        for (String pair : query.split("&")) {
            if (pair.length() == 0) continue;
            int equal = pair.indexOf('=');
            if (equal < 0) {
                map.put(pair, "");
            } else if (equal > 0) {
                map.put(pair.substring(0, equal), pair.substring(equal + 1));
            }
        }
        return map;
    }
}
