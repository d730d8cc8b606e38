/*
 * Static helpers that share one Context, stored by setContext, covering storage paths,
 * SharedPreferences reads and writes, Java-serialized objects in the app's files directory, and
 * installing, uninstalling, launching and checking packages. Any method that touches mContext
 * throws NullPointerException until setContext has run. Every setter and most getters go through
 * getSharedPreferences(null), the default preferences file. The serializable helpers map a key to
 * a file under getAppCacheFile and delegate to set/getSerializableObject.
 * installApk(Context,String) stores the path in the static apkPath that install() later reads, so
 * install() depends on that call having happened first.
 */
package com.obrilio.zsgs.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 系统工具类
 */
public class SystemUtil {

    /**
     * Compared with Environment.getExternalStorageState(); this literal is the state reported when
     * external storage is mounted for reading and writing.
     */
    private static final String ROOT_NAME = "mounted";
    /**
     * Both installApk overloads check this suffix case-sensitively, so a path ending in ".APK" is
     * rejected.
     */
    private static final String APK_END_NAME = ".apk";

    /**
     * Shared by nearly every method and set only through setContext.
     */
    private static Context mContext;

    public static void setContext(Context mContext) {
        SystemUtil.mContext = mContext;
    }

    /**
     * 获取sd卡的根目录
     */
    public static String getRoot() {
        // When external storage is not mounted this falls back to the internal data directory, so
        // the path is not always on the SD card.
        return getSdCardFolder().getAbsolutePath();
    }

    /**
     * 获取sd卡根目录
     */
    public static File getSdCardFolder() {
        // Any other state, including read-only, selects the data directory.
        if (ROOT_NAME.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory();//SD卡目录
        } else {
            return Environment.getDataDirectory();
        }
    }

    /**
     * 获得主文件夹目录(隐藏的文件夹。也叫app启动时需要创建的文件夹。)
     */
    public static String getHideFolder() {
        // The leading dot hides the folder from file browsers that skip dot files.
        String root = getRoot() + File.separator + ".hidefolder";
        File rootFold = new File(root);
        if (!rootFold.exists()) {
            // mkdir creates only this last level and its result is not checked; the path string is
            // returned whether or not the folder now exists.
            rootFold.mkdir();
        }
        return root;
    }

    /**
     * 获得SharedPreferences,名字为null时返回默认的SharedPreferences
     *
     * @return SharedPreferences
     */
    public static SharedPreferences getSharedPreferences(String preferencesName) {
        // A null name selects the app's default preferences file; any non-null name, even an empty
        // one, opens a separate private file of that name.
        if (preferencesName != null) {
            //设置以读取preferencesName的本地数据
            return mContext.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        } else {
            return PreferenceManager.getDefaultSharedPreferences(mContext);
        }

    }

    /**
     * 从默认文件中取值,默认值为null
     *
     * @param key 键
     * @return 保存的值
     */
    public static String getSharedString(String key) {
        SharedPreferences sp = getSharedPreferences(null);
        // An absent key yields null.
        return sp.getString(key, null);
    }

    /**
     * 从本地获取数据,需要指定存放文件
     */
    public static String getSharedString(String preferencesName, String key, String defaultValue) {
        //设置以读取preferencesName的本地数据
        SharedPreferences sp = getSharedPreferences(preferencesName);
        // This is the only getter that honours preferencesName; the other overloads with a name
        // parameter still read the default file.
        return sp.getString(key, defaultValue);
    }

    /**
     * 从默认文件中取值,Context.MODE_PRIVATE方式
     *
     * @param key          键
     * @param defaultValue 默认值
     * @return 保存的值
     */
    public static int getSharedInt(String key, int defaultValue) {
        SharedPreferences sp = getSharedPreferences(null);
        return sp.getInt(key, defaultValue);
    }

    /**
     * @param key          键
     * @param defaultValue 默认值
     * @return 保存的值
     */
    public static long getSharedLong(String key, long defaultValue) {
        SharedPreferences sp = getSharedPreferences(null);
        return sp.getLong(key, defaultValue);
    }

    /**
     * @param key          键
     * @param defaultValue 默认值
     * @return 保存的值
     */
    public static boolean getSharedBoolean(String key, boolean defaultValue) {
        SharedPreferences sp = getSharedPreferences(null);
        return sp.getBoolean(key, defaultValue);
    }

    /**
     * @param key          键
     * @param defaultValue 默认值
     * @return 保存的值
     */
    public static String getSharedString(String key, String defaultValue) {
        SharedPreferences sp = getSharedPreferences(null);
        return sp.getString(key, defaultValue);
    }


    public static Set<String> getSharedSet(String key) {
        Set<String> set = new HashSet<>();
        SharedPreferences sharedPreferences = getSharedPreferences(null);
        // An absent key yields the new empty HashSet rather than null.
        return sharedPreferences.getStringSet(key, set);
    }

    /**
     * @param preferencesName 文件名(未使用,始终读取默认文件)
     * @param key             键
     * @param defaultValue    默认值
     * @return 保存的值
     */
    public static int getSharedInt(String preferencesName, String key, int defaultValue) {

        SharedPreferences sp = getSharedPreferences(null);
        return sp.getInt(key, defaultValue);
    }

    /**
     * @param key          键
     * @param defaultValue 默认值
     * @return 保存的值
     */
    public static long getSharedLong(String preferencesName, String key, int defaultValue) {

        // The int defaultValue is widened to long; preferencesName is not read here either.
        SharedPreferences sp = getSharedPreferences(null);
        return sp.getLong(key, defaultValue);
    }

    public static void setSharedInt(String key, int value) {
        SharedPreferences sp = getSharedPreferences(null);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        // apply() updates the in-memory values at once and writes to disk asynchronously, so a
        // read right after sees the new value.
        editor.apply();
    }

    public static void setSharedLong(String key, long value) {
        SharedPreferences sp = getSharedPreferences(null);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void setSharedBoolean(String key, boolean value) {
        SharedPreferences sp = getSharedPreferences(null);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void setSharedString(String key, String value) {
        SharedPreferences sp = getSharedPreferences(null);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void setSharedSet(String key, Set<String> value) {
        SharedPreferences sp = getSharedPreferences(null);
        SharedPreferences.Editor editor = sp.edit();
        editor.putStringSet(key, value);
        editor.apply();
    }

    /**
     * 保存Object
     *
     * @param key          key
     * @param serializable 文件
     * @throws IOException 异常
     */
    public static void setSharedSerializable(String key, Serializable serializable) throws IOException {
        // The key is used directly as the file name in the files directory, so each key owns one
        // file and saving the same key again replaces the earlier object.
        File file = new File(getAppCacheFile(), key);
        setSerializableObject(file, serializable);
    }

    /**
     * 获取Object
     *
     * @param key key
     */
    public static Object getSharedSerializable(String key) throws IOException, ClassNotFoundException {
        // A key that was never saved makes the read throw FileNotFoundException, which is an
        // IOException.
        File file = new File(getAppCacheFile(), key);
        return getSerializableObject(file);
    }

    /**
     * 获得app缓存数据的文件夹,即应用私有的文件夹（其他应用不能改写其中的对象文件）
     *
     * @return File
     */
    public static File getAppCacheFile() {
        // This is getFilesDir, not the cache directory, so files stay until the app's data is
        // cleared.
        return mContext.getFilesDir();
    }

    /**
     * 从本地文件中获取Object
     *
     * @return Object
     */
    public static Object getSerializableObject(String filepath) throws IOException, ClassNotFoundException {
        Object object;
        // If the file cannot be opened the exception is thrown here, before the try, so there is
        // no stream to close.
        ObjectInputStream is = new ObjectInputStream(new FileInputStream(filepath));
        try {
            // The caller must cast the result; ClassNotFoundException arises when the stored class
            // cannot be loaded.
            object = is.readObject();
        } finally {
            is.close();
        }
        return object;
    }

    /**
     * 从本地文件中获取Object
     *
     * @param file 文件
     */
    public static Object getSerializableObject(File file) throws IOException, ClassNotFoundException {
        return getSerializableObject(file.getAbsolutePath());
    }

    /**
     * 把数据保存到本地
     *
     * @param file 文件
     */
    public static void setSerializableObject(File file, Object object) throws IOException {
        // FileOutputStream truncates an existing file, so the old object is gone even if
        // writeObject then fails.
        ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(
                file));
        try {
            // The object and its fields must be serializable, otherwise NotSerializableException
            // is thrown and the finally block still closes the stream.
            os.writeObject(object);
            os.flush();
        } finally {
            os.close();
        }
    }

    /**
     * 把数据保存到本地
     *
     * @param filePath 文件路径
     */
    public static void setSerializableObject(String filePath, Object object) throws IOException {
        File file = new File(filePath);
        setSerializableObject(file, object);
    }


    /**
     * Written by installApk(Context,String) and read by install(); calling install() before any
     * such call passes null to new File, which throws NullPointerException.
     */
    private static String apkPath;

    /**
     * 安装软件
     *
     * @param apkPath 文件路径
     */
    public static void installApk(final Context context, String apkPath) {
        File apkFile = new File(apkPath);
        // A missing file or a path without the .apk suffix ends here with a toast instead of an
        // exception.
        if (!apkFile.exists() || !apkPath.endsWith(SystemUtil.APK_END_NAME)) {
            ToastUtil.getInstance().showMsg("安装包不存在");
            return;
        }
        SystemUtil.apkPath = apkPath;
        try {
            if (Build.VERSION.SDK_INT >= 24) {//判读版本是否在7.0以上
                if (Build.VERSION.SDK_INT >= 26) {//判断手机是否是安卓8.0以上，在8.0就需要让用户主动设置安装未知来源权限
                    // Reports whether the user has allowed this app to install packages.
                    boolean b = mContext.getPackageManager().canRequestPackageInstalls();
                    if (b) {
                        install();
                    } else {
                        // The dialog uses context, not mContext, because it needs an Activity
                        // window; context must be an Activity, as the cast in the button handler
                        // also requires.
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("提示")
                                .setMessage("您还没有授权软件安装权限，马上去授权")
                                .setNegativeButton("确定", (dialog, which) -> {
                                    dialog.cancel();
                                    // Opens the screen where the user grants this permission; the
                                    // caller's onActivityResult receives request code 10086 and
                                    // can then call install(), which reuses the saved apkPath.
                                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                                    ((Activity) context).startActivityForResult(intent, 10086);
                                })
                                .create().show();
                    }
                } else {
                    install();
                }
            } else {
                // Below API 24 a plain file URI is still accepted by the installer.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");//安装的类型
                mContext.startActivity(intent);
            }
        } catch (Exception e) {
            // Catches failures from every branch, such as getUriForFile rejecting the path or no
            // activity handling the intent.
            ToastUtil.getInstance().showMsg("自动安装失败，请到SD卡中的Download目录下手动安装");
            e.printStackTrace();
        }
    }

    public static void install() {
        // Reuses the path saved by installApk(Context,String).
        File apkFile = new File(SystemUtil.apkPath);
        Intent intent1 = new Intent(Intent.ACTION_VIEW);
        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//授予读取权限
        // The authority is the package name plus ".fileprovider" and must match a FileProvider in
        // the manifest, or getUriForFile throws IllegalArgumentException, which install() itself
        // does not catch.
        intent1.setDataAndType(FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", apkFile), "application/vnd.android.package-archive");
        mContext.startActivity(intent1);
    }

    /**
     * 判断app包名
     *
     * @param packageName 包名
     * @return 是否安装
     */
    public static boolean checkApp(String packageName) {
        // Null or empty names return false without querying PackageManager.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // GET_UNINSTALLED_PACKAGES also finds packages removed with their data kept, so those
            // count as present; any exception, including NameNotFoundException, means not
            // installed.
            mContext.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean checkOld() {
        return checkApp("com.fentador.qcdzhapp");
    }

    public static boolean checkNew() {
        // The short-circuit OR stops at the first package found, so all 14 lookups run only when
        // none is installed.
        return checkApp("com.fentador.qcdzhapp.ha") || checkApp("com.fentador.qcdzhapp.hi") || checkApp("com.fentador.qcdzhapp.ah") ||
                checkApp("com.fentador.qcdzhapp.gx") || checkApp("com.fentador.qcdzhapp.nn") || checkApp("com.fentador.qcdzhapp.gz")
                || checkApp("com.fentador.qcdzhapp.hb") || checkApp("com.fentador.qcdzhapp.hef") || checkApp("com.fentador.qcdzhapp.hlj")
                || checkApp("com.fentador.qcdzhapp.nx") || checkApp("com.fentador.qcdzhapp.qh") || checkApp("com.fentador.qcdzhapp.sx")
                || checkApp("com.fentador.qcdzhapp.obrilio") || checkApp("com.fentador.qcdzhapp.xz");
    }

    public static void unInstallOld() {
        // removeApp only launches the uninstall prompt and returns true; the process then exits at
        // once without waiting for the user's choice.
        if (removeApp("com.fentador.qcdzhapp")) {
            System.exit(0);
        }
    }


    /**
     * 安装apk
     *
     * @param filePath 文件路径
     */

    @SuppressLint("WrongConstant")
    public static boolean installApk(String filePath, String autority) {
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        }
        if (!filePath.endsWith(SystemUtil.APK_END_NAME)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // setFlags replaces any existing flags; addFlags below then adds the read grant on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            if (Build.VERSION.SDK_INT >= 24) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//授予读取权限
                // autority is a prefix: passing "x" gives the authority "x.fileprovider".
                intent.setDataAndType(FileProvider.getUriForFile(mContext, autority + ".fileprovider", file), "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
            }

            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // false covers both a URI error and no matching activity; true only means the
            // installer was started, not that installation succeeded.
            return false;
        }
        return true;
    }

    /**
     * 获得系统版本名字
     */
    public static String getSystemVersion() {
        // Reads this app's own PackageInfo, so the result is the app's versionName, or null when
        // the lookup failed.
        PackageInfo pi = getSystemPackageInfo();
        return pi != null ? pi.versionName : null;
    }

    /**
     * 获得系统版本号
     */
    public static int getSystemVersionCode() {
        PackageInfo pi = getSystemPackageInfo();
        // -1 signals that the package info could not be read.
        return pi != null ? pi.versionCode : -1;
    }

    public static PackageInfo getSystemPackageInfo() {
        try {
            // getPackageInfo declares NameNotFoundException, which is why the null return below
            // exists even for the app's own package.
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 卸载软件
     *
     * @param packageName 包名
     */
    public static boolean removeApp(String packageName) {

        // When the package is not installed nothing is launched and false is returned.
        if (isApkInstalled(packageName)) {
            Uri packageURI = Uri.parse("package:" + packageName);
            // ACTION_DELETE with a package: URI opens the system uninstall confirmation; true
            // means that screen was started, not that the app was removed.
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
            uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(uninstallIntent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 进入其他App
     *
     * @param packageName 包名
     * @throws PackageManager.NameNotFoundException 未安装
     */
    @SuppressLint("WrongConstant")
    public static void openApp(String packageName) throws PackageManager.NameNotFoundException {
        // Throws NameNotFoundException to the caller when the package is absent.
        PackageInfo pi = mContext.getPackageManager().getPackageInfo(packageName, 0);


        PackageManager pm = mContext.getPackageManager();
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(pi.packageName);
        // Lists the activities in that package that declare both MAIN and LAUNCHER.
        List<ResolveInfo> apps = pm.queryIntentActivities(resolveIntent, 0);
        // When several match only the first returned is used; when none match the method returns
        // without starting anything or reporting it.
        ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
        if (ri != null) {
            String className = ri.activityInfo.name;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName(packageName, className);
            intent.setComponent(cn);
            // NEW_TASK is needed because mContext may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    /**
     * 判断apk是否安装
     *
     * @param packageName 包名
     * @return 是否安装
     */
    public static boolean isApkInstalled(String packageName) {
        try {
            // Flag 0 requests only basic info; finding the package at all counts as installed.
            mContext.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is logged with a stack trace before returning false.
            e.printStackTrace();
            return false;
        }
    }
}
