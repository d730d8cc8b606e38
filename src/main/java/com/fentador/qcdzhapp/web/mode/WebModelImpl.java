/*
 * Serves two web container requests with no state shared between calls. queryDataBase opens the
 * local SQLite file read-only, checks the table name against sqlite_master, keeps only parameters
 * that name real columns as bound equality conditions, and turns every row into a JSON object of
 * strings. fileUpLoad checks context, address and files in that order, failing through the
 * callback at the first problem, then builds the full address and form and hands the work to
 * AppUtils with a main-thread Handler that maps upload messages to success or failure.
 */
package com.fentador.qcdzhapp.web.mode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.fentador.qcdzhapp.config.GsConfig;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.web.callback.WebViewCallback;
import com.obrilio.zsgs.bean.Api;
import com.obrilio.zsgs.bean.Constant;
import com.obrilio.zsgs.utils.LogUtil;
import com.obrilio.zsgs.utils.SystemUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网页容器的数据层。
 * <ul>
 * <li>queryDataBase：网页 getCodeData 要同步拿到结果，查询的是本地代码库
 * Constant.DATABASE_PATH/DATABASE_FILENAME（SQLite）。参数 table 为表名，其余参数中
 * 名字是该表列名的作为相等条件；结果为行对象组成的 JSON 数组。</li>
 * <li>fileUpLoad：把网页选中的文件上传到网页给出的 uploadUrl（相对于当前服务器
 * serverUrl + Api.PROJECT_NAME），除 method、uploadUrl 外的参数一并作为表单提交。</li>
 * </ul>
 */
public class WebModelImpl implements WebModel {

    private static final String KEY_METHOD = "method";
    private static final String KEY_TABLE = "table";
    private static final String KEY_UPLOAD_URL = "uploadUrl";
    /** 上传文件的表单字段名，与 App 其它上传接口一致 */
    private static final String FILE_KEY = "uploadfile";

    @Override
    public String queryDataBase(HashMap<String, String> params) {
        String table = params.get(KEY_TABLE);
        File dbFile = new File(Constant.DATABASE_PATH, Constant.DATABASE_FILENAME);
        // Returns null without opening anything when table is missing or empty, or the database
        // file is absent.
        if (TextUtils.isEmpty(table) || !dbFile.exists()) {
            LogUtil.e("本地数据库或表名不存在：" + dbFile.getAbsolutePath() + "，" + table);
            return null;
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
            List<String> columns = getColumns(db, table);
            // An empty list means the table does not exist, so the name is never used to build the
            // SELECT.
            if (columns.isEmpty()) {
                LogUtil.e("本地数据库中没有表：" + table);
                return null;
            }
            // 表名和列名都来自表结构本身，条件值全部作为参数传入
            StringBuilder where = new StringBuilder();
            List<String> args = new ArrayList<>();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                // Unknown keys are dropped silently: with columns code and name, params {method,
                // table=t, code=01, foo=x} give WHERE "code" = ? bound to 01.
                if (KEY_METHOD.equals(key) || KEY_TABLE.equals(key) || !columns.contains(key)) {
                    continue;
                }
                if (where.length() > 0) {
                    where.append(" AND ");
                }
                where.append(quote(key)).append(" = ?");
                // A null value is bound as empty text, so it matches empty strings, not SQL NULL.
                args.add(entry.getValue() == null ? "" : entry.getValue());
            }
            // With no usable condition every row of the table is returned.
            String sql = "SELECT * FROM " + quote(table)
                    + (where.length() > 0 ? " WHERE " + where : "");
            cursor = db.rawQuery(sql, args.toArray(new String[0]));
            JSONArray rows = new JSONArray();
            String[] names = cursor.getColumnNames();
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < names.length; i++) {
                    // Every value is read as text and SQL NULL becomes empty text, so numbers
                    // arrive as strings.
                    row.put(names[i], cursor.isNull(i) ? "" : cursor.getString(i));
                }
                rows.put(row);
            }
            // No matching rows gives the text [], not null.
            return rows.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every exit, including the early return for a missing table.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 表的列名；表不存在时为空。
     */
    private List<String> getColumns(SQLiteDatabase db, String table) {
        List<String> columns = new ArrayList<>();
        Cursor exists = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{table});
        try {
            if (!exists.moveToFirst()) {
                return columns;
            }
        } finally {
            exists.close();
        }
        Cursor info = db.rawQuery("PRAGMA table_info(" + quote(table) + ")", null);
        try {
            int nameIndex = info.getColumnIndex("name");
            while (info.moveToNext()) {
                columns.add(info.getString(nameIndex));
            }
        } finally {
            info.close();
        }
        return columns;
    }

    private static String quote(String name) {
        // Wraps the name in double quotes and doubles any inner quote, so a"b becomes "a""b".
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void fileUpLoad(Context context, ArrayList<String> paths, HashMap<String, String> params,
                           final WebViewCallback callback) {
        // The uploader needs an Activity, so any other Context fails at once.
        if (!(context instanceof Activity)) {
            callback.upLoadFail("文件上传失败");
            return;
        }
        String uploadUrl = params.get(KEY_UPLOAD_URL);
        if (TextUtils.isEmpty(uploadUrl)) {
            callback.upLoadFail("上传地址为空");
            return;
        }
        List<File> files = new ArrayList<>();
        if (paths != null) {
            for (String path : paths) {
                File file = new File(path);
                // One missing file stops the whole upload before anything is sent.
                if (!file.exists()) {
                    callback.upLoadFail("文件不存在：" + file.getName());
                    return;
                }
                files.add(file);
            }
        }
        // A null or empty path list ends here.
        if (files.isEmpty()) {
            callback.upLoadFail("请选择文件");
            return;
        }
        String url;
        // Addresses starting with http, including https, are used as given; others are appended to
        // the server and project name with no separator added.
        if (uploadUrl.startsWith("http")) {
            url = uploadUrl;
        } else {
            String server = SystemUtil.getSharedString("serverUrl");
            // Falls back to the area's default server when none is stored.
            if (TextUtils.isEmpty(server)) {
                server = AppUtils.getInstance().getAppserver(GsConfig.AREA);
            }
            url = server + Api.PROJECT_NAME + uploadUrl;
        }
        // Copies params so removing method and uploadUrl leaves the caller's map unchanged; every
        // other key goes up as a form field.
        HashMap<String, String> form = new HashMap<>(params);
        form.remove(KEY_METHOD);
        form.remove(KEY_UPLOAD_URL);
        LogUtil.e("网页文件上传：" + url + "，参数：" + form + "，文件：" + paths);
        // what 1：上传完成，value 为服务端返回；2：上传进度；其余：失败，value 为原因
        AppUtils.getInstance().upLoadFile((Activity) context, url, files, form, FILE_KEY, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String value = msg.getData().getString("value");
                switch (msg.what) {
                    case 1:
                        LogUtil.e("网页文件上传返回：" + value);
                        if (TextUtils.isEmpty(value)) {
                            callback.upLoadFail("数据异常");
                            break;
                        }
                        try {
                            JSONObject obj = new JSONObject(value);
                            // Accepts success as a JSON boolean or the text true; the response
                            // text itself is passed on as the success message.
                            boolean success = obj.optBoolean("success", false)
                                    || "true".equals(obj.optString("success"));
                            if (success) {
                                callback.upLoadSuccess(value);
                            } else {
                                callback.upLoadFail(obj.optString("msg", "文件上传失败"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.upLoadFail("数据异常");
                        }
                        break;
                    case 2:
                        // Progress messages are ignored.
                        break;
                    default:
                        callback.upLoadFail(TextUtils.isEmpty(value) ? "文件上传失败" : value);
                        break;
                }
            }
        });
    }
}
