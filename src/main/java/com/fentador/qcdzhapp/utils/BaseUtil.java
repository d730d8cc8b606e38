/*
 * Provides a lazily created singleton of stateless helpers used across the app: phone and
 * identity-document checks, screen and density measurements, secure random strings, asset reading,
 * date conversion, byte-size formatting, text filters and keyboard hiding. The only instance state
 * is one SecureRandom shared by the two random-string methods. The device-id and asset readers get
 * the application context from QcdzhApplication and return an empty string or null when it is not
 * available. Every text filter maps a null input to an empty string instead of throwing.
 */
package com.fentador.qcdzhapp.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fentador.qcdzhapp.base.QcdzhApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 基础工具类：校验、屏幕尺寸、随机数、资源读取、日期与字符过滤。
 */
public class BaseUtil {

    /**
     * These codes select the branch in the two-argument isIdCard; an empty type is handled the
     * same as the first one.
     */
    private static final String CERT_TYPE_SFZ = "10";
    private static final String CERT_TYPE_GA = "55";
    private static final String CERT_TYPE_TW = "57";
    /**
     * Weights for the first 17 digits; the weighted sum modulo 11 indexes ID_CHECK_CODES to give
     * the expected last character.
     */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] ID_CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
    private static final String RANDOM_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private static BaseUtil instance;
    private final SecureRandom random = new SecureRandom();

    private BaseUtil() {
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized BaseUtil getInstance() {
        if (instance == null) instance = new BaseUtil();
        return instance;
    }

    /**
     * 手机号：1开头的11位数字，第二位3-9
     */
    public boolean isPhone(String phone) {
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 18位居民身份证号：前17位数字、出生日期有效、末位校验码正确（x按X处理）
     */
    public boolean isIdCard(String cerNo) {
        if (cerNo == null || cerNo.length() != 18) return false;
        // Upper-casing lets a trailing lowercase x pass the pattern and compare equal to the 'X'
        // check code.
        String id = cerNo.toUpperCase(Locale.ROOT);
        if (!id.matches("^\\d{17}[\\dX]$")) return false;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Non-lenient parsing rejects impossible dates, such as a 30th day of February, instead of
        // rolling them into the next month.
        format.setLenient(false);
        try {
            Date birth = format.parse(id.substring(6, 14));
            if (birth.after(new Date()) || Integer.parseInt(id.substring(6, 10)) < 1900) return false;
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Example: if the weighted sum is 23, then 23 % 11 = 1, so the last character must be
            // '0'.
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return id.charAt(17) == ID_CHECK_CODES[sum % 11];
    }

    /**
     * 按证件类型校验证件号，类型为空时按居民身份证
     */
    public boolean isIdCard(String cerNo, String certType) {
        // A null or empty type and the resident-ID code both get the full checksum validation; the
        // other types get only format checks.
        if (TextUtils.isEmpty(certType) || CERT_TYPE_SFZ.equals(certType)) return isIdCard(cerNo);
        if (TextUtils.isEmpty(cerNo)) return false;
        switch (certType) {
            case CERT_TYPE_GA:
                // 港澳居民来往内地通行证：H/M + 8位或10位数字
                return cerNo.matches("^[HMhm]\\d{8}(\\d{2})?$");
            case CERT_TYPE_TW:
                // 台湾居民来往大陆通行证：8位或10位数字
                return cerNo.matches("^\\d{8}(\\d{2})?$");
            default:
                // 护照等：字母数字
                return cerNo.matches("^[A-Za-z0-9]{5,20}$");
        }
    }

    public int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Height comes from the default display's metrics, while getScreenWidth reads the width
        // from resources.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    public int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform exposes no such dimension.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public int dip2px(float dpValue, Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5 = 28px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 设备标识（ANDROID_ID）
     */
    public String getDeviceId() {
        Context context = QcdzhApplication.getInstance();
        if (context == null) return "";
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * 指定位数的随机数字串
     */
    public String getRandomInt(int digits) {
        // Clamping the capacity means a negative length does not throw and gives an empty string;
        // the result is a string because it can start with zero.
        StringBuilder builder = new StringBuilder(Math.max(digits, 0));
        for (int i = 0; i < digits; i++) {
            builder.append(random.nextInt(10));
        }
        return builder.toString();
    }

    /**
     * 指定长度的随机字母数字串
     */
    public String getRandomString(int length) {
        StringBuilder builder = new StringBuilder(Math.max(length, 0));
        for (int i = 0; i < length; i++) {
            // Each character is picked uniformly from the 62 characters in RANDOM_CHARS.
            builder.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
        }
        return builder.toString();
    }

    /**
     * 读取assets文件，失败返回null
     */
    public byte[] getAssetResource(String fileName) {
        Context context = QcdzhApplication.getInstance();
        if (context == null || TextUtils.isEmpty(fileName)) return null;
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The asset is read in 4 KB chunks until the end of the stream, so an empty asset
            // yields an empty array rather than null.
            byte[] buffer = new byte[4 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed on both the success path and the failure path, and any error
            // raised while closing is ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 读取assets文本（UTF-8），失败返回null
     */
    public String getAssetResourceStr(String fileName) {
        byte[] bytes = getAssetResource(fileName);
        // Null is passed on so that callers can tell a failed read from an empty file.
        return bytes == null ? null : new String(bytes, Charset.forName("UTF-8"));
    }

    /**
     * 按格式解析日期为毫秒，失败返回0
     */
    public long getTime(String date, String pattern) {
        if (TextUtils.isEmpty(date)) return 0;
        try {
            // Unlike the parser in isIdCard, this one is lenient, so out-of-range fields roll
            // over; an invalid pattern throws IllegalArgumentException, which is caught below.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
        } catch (ParseException | IllegalArgumentException e) {
            e.printStackTrace();
            // Zero is the failure value, the same value returned for an empty date.
            return 0;
        }
    }

    public String getDate(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /**
     * 字节数转可读大小
     */
    public String getSize(long size) {
        DecimalFormat format = new DecimalFormat("0.00");
        // The unit is the largest power of 1024 not above the size, so 1536 gives 1536 / 1024 =
        // 1.50KB; the last bound is a long so it cannot overflow int.
        if (size < 1024) return size + "B";
        if (size < 1024 * 1024) return format.format(size / 1024.0) + "KB";
        if (size < 1024L * 1024 * 1024) return format.format(size / (1024.0 * 1024)) + "MB";
        return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * 去除空格、制表符、回车、换行
     */
    public String replaceBlank(String str) {
        if (str == null) return "";
        // The \s* alternative removes every whitespace run, including tabs and line breaks.
        return Pattern.compile("\\s*|\t|\r|\n").matcher(str).replaceAll("");
    }

    /**
     * 姓名过滤：只保留汉字和间隔号
     */
    public String stringFilter(String str) {
        if (str == null) return "";
        // Keeps only characters in the common CJK ideograph block plus the two middle-dot forms,
        // so letters, digits and spaces are dropped.
        return str.replaceAll("[^\\u4E00-\\u9FA5·•]", "");
    }

    /**
     * 用户名过滤（可含中文）：汉字、字母、数字、下划线
     */
    public String zwAcountFilter(String str) {
        if (str == null) return "";
        // Like stringFilter, but it also keeps ASCII letters, digits and underscore, and it drops
        // the middle dots.
        return str.replaceAll("[^\\u4E00-\\u9FA5a-zA-Z0-9_]", "");
    }

    /**
     * 用户名过滤：字母、数字、下划线
     */
    public String acountFilter(String str) {
        if (str == null) return "";
        return str.replaceAll("[^a-zA-Z0-9_]", "");
    }

    /**
     * 整串匹配正则
     */
    public boolean checkRule(String value, String regex) {
        // The regex is compiled on each call and must match the whole value; a malformed regex
        // throws PatternSyntaxException.
        return value != null && regex != null && Pattern.compile(regex).matcher(value).matches();
    }

    public void hideInput(Activity activity) {
        if (activity == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        View view = activity.getCurrentFocus();
        // When nothing has focus, the decor view's window token is used so the keyboard can still
        // be dismissed.
        if (view == null) view = activity.getWindow().getDecorView();
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
