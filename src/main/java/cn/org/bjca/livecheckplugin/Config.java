/*
 * Static settings and results shared by the caller and the liveness screen. The caller fills in
 * the inputs and callbacks before detection starts, and the face images and info strings are
 * stored here once it ends. Every field is static, so each process has one set of values, and they
 * stay until they are overwritten.
 */
package cn.org.bjca.livecheckplugin;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 活体检测配置与结果。调用方在启动 LiveActivity 前设置授权码、动作列表、动作个数、单个动作超时(秒)
 * 以及结果回调；检测完成后最佳人脸图像和信息也保存在这里。
 */
public class Config {

    /** 云从活体 SDK 授权码 */
    public static String licence;
    /** 可选动作: 1000 左转头, 1001 右转头, 1004 眨眼, 1005 张嘴 */
    public static List<Integer> actionList = new ArrayList<>(Arrays.asList(1000, 1001, 1004, 1005));
    /** 检测的动作个数 */
    public static int actionCount = 2;
    /** 每个动作的超时秒数 */
    public static int actionTimeout = 8;
    /** 全部动作通过后是否自动回调结果并关闭页面 */
    public static boolean autoFinish = true;

    /**
     * Output images and info strings for the best face and the next face; each keeps the last
     * value stored into it.
     */
    public static byte[] clipedBestFace;
    public static byte[] oriBestFace;
    public static byte[] nextFace;
    public static String bestInfo;
    public static String nextInfo;

    /** 检测结果回调 */
    public static OnResultCallback ResultCallback;
    /** 出错 (拒绝相机权限、用户取消) 时以 JSON {data, errcode, errmsg} 回报 */
    public static OnResultSender ResultSender;

    public interface OnResultCallback {
        void onResult(byte[] oriBestFace, String bestInfo, byte[] nextFace, String nextInfo,
                      byte[] clipedBestFace, boolean bestFaceValid);
    }

    /**
     * Carries error reports, kept apart from OnResultCallback, which receives the image data.
     */
    public interface OnResultSender {
        void send(JSONObject result);
    }
}
