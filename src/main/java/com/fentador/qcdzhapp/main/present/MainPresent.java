/*
 * Holds the home screen's helper tasks: a version check, setting up the local code database, and
 * opening the QR scanner. The database and scanner tasks first request runtime permissions through
 * Acp. File work runs on a background thread that only uses the AssetManager taken earlier. The
 * activity reference is cleared by destroy, and the public methods check it before use.
 */
package com.fentador.qcdzhapp.main.present;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;

import com.fentador.qcdzhapp.qrcode.ZxingActivity;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.obrilio.zsgs.bean.Constant;
import com.obrilio.zsgs.utils.LogUtil;
import com.obrilio.zsgs.utils.ToastUtil;
import com.obrilio.zsgs.utils.VersionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * 首页（MainActivity）的逻辑：版本更新检查、本地代码库初始化、扫码。
 * 两个版本的 MainActivity 都用 new MainPresent(this) 创建，所以构造参数取 Activity。
 */
public class MainPresent {
    /**
     * 扫码页的请求码，与 MainActivity.ZXING_REQUEST_CODED 相同
     */
    private static final int ZXING_REQUEST_CODE = 1;

    /**
     * Set to null by destroy; the public methods return early when it is null.
     */
    private Activity view;

    public MainPresent(Activity view) {
        this.view = view;
    }

    /**
     * 检查版本更新（appUpdate）；有新版本时 VersionUtil 弹出升级框并下载安装包。
     * 启动时静默检查：没有新版本或检查失败时不提示。
     */
    public void checkUpLoad() {
        // Skipped once the activity is finishing, so no update dialog is attached to a closing
        // window.
        if (view == null || view.isFinishing()) {
            return;
        }
        VersionUtil.getInstance().checkUpload(view);
    }

    /**
     * 准备本地代码库 Constant.DATABASE_PATH/DATABASE_FILENAME（网页 getCodeData 查询它，见 WebModelImpl）。
     * 文件不存在时：安装包 assets 中带有同名数据库就复制出来，否则建立一个空库。需要存储权限。
     */
    public void initDb() {
        // The AssetManager is taken before the permission request, so the background thread does
        // not depend on the activity reference.
        if (view == null) {
            return;
        }
        final AssetManager assets = view.getAssets();
        Acp.getInstance(view).request(new AcpOptions.Builder()
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .build(), new AcpListener() {
            @Override
            public void onGranted() {
                // 文件操作放在后台线程
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        prepareDatabase(assets);
                    }
                }, "init-code-db").start();
            }

            @Override
            public void onDenied(List<String> permissions) {
                // Without storage permission the database is left as it is, and only a log entry
                // is written.
                LogUtil.e("没有存储权限，本地代码库未初始化：" + permissions);
            }
        });
    }

    /**
     * An existing database file is never overwritten. A copy from assets happens only when the
     * file is missing and the asset exists.
     */
    private static void prepareDatabase(AssetManager assets) {
        File dir = new File(Constant.DATABASE_PATH);
        // The directory is created only when it is absent; if mkdirs fails, the method stops
        // before touching the file.
        if (!dir.exists() && !dir.mkdirs()) {
            LogUtil.e("无法创建数据库目录：" + dir.getAbsolutePath());
            return;
        }
        File dbFile = new File(dir, Constant.DATABASE_FILENAME);
        if (!dbFile.exists() && hasAsset(assets, Constant.DATABASE_FILENAME)) {
            copyAsset(assets, Constant.DATABASE_FILENAME, dbFile);
        }
        SQLiteDatabase db = null;
        try {
            // 打开即可确认文件是可用的 SQLite 库；不存在时建立空库
            db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
            LogUtil.e("本地代码库：" + dbFile.getAbsolutePath() + "，版本：" + db.getVersion());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("本地代码库打开失败：" + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Only the assets root is listed; a listing error counts as no asset.
     */
    private static boolean hasAsset(AssetManager assets, String name) {
        try {
            String[] list = assets.list("");
            return list != null && Arrays.asList(list).contains(name);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Data is written to the target path plus ".tmp" and then renamed, so the target never holds a
     * half-written copy.
     */
    private static void copyAsset(AssetManager assets, String name, File target) {
        File temp = new File(target.getPath() + ".tmp");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assets.open(name);
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // The stream is closed before the rename and then set to null, so the finally block
            // does not close it a second time.
            out.close();
            out = null;
            if (!temp.renameTo(target)) {
                LogUtil.e("本地代码库复制失败：" + target.getAbsolutePath());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            // The temporary file is left only when the copy failed or the rename did not happen;
            // it is removed here.
            if (temp.exists()) {
                temp.delete();
            }
        }
    }

    /**
     * Close errors are ignored, because this runs only in cleanup.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * 打开扫码页（需要相机权限）。扫码页自行处理扫到的内容；
     * 随机码类二维码以 RESULT_OK + "value" 返回，请求码为 1。
     */
    public void readCode() {
        if (view == null) {
            return;
        }
        Acp.getInstance(view).request(new AcpOptions.Builder()
                .setPermissions(Manifest.permission.CAMERA)
                .build(), new AcpListener() {
            @Override
            public void onGranted() {
                // Checked again because the permission result can arrive after the activity has
                // been destroyed or started finishing.
                if (view != null && !view.isFinishing()) {
                    view.startActivityForResult(new Intent(view, ZxingActivity.class), ZXING_REQUEST_CODE);
                }
            }

            @Override
            public void onDenied(List<String> permissions) {
                ToastUtil.getInstance().showMsg("没有相机权限，请在程序管理中开启后再扫码");
            }
        });
    }

    /**
     * Clears the activity reference so later permission callbacks do nothing.
     */
    public void destroy() {
        view = null;
    }
}
