/* Stand-in for the CloudWalk liveness SDK (cn.cloudwalk), a closed licensed device SDK not served by any registry: only the members the app calls. */
package cn.cloudwalk;

import android.content.Context;

import cn.cloudwalk.callback.FaceInfoCallback;
import cn.cloudwalk.callback.LivessCallBack;

/**
 * The liveness engine. Its licence check stays in force and the stand-in holds no licence:
 * cwInit refuses every licence with a non-zero code, so the engine is never started. It then
 * behaves as an engine that was never started: it never calls the callbacks, it has no faces
 * (empty images and info) and cwVerifyBestImg answers the not-started code. The other calls only
 * record their settings.
 */
public class CloudwalkSDK {
    /** cwInit: the licence was refused. */
    private static final int LICENCE_REFUSED = 720;
    /** An engine call made before a successful cwInit. */
    private static final int NOT_STARTED = -1;

    private static CloudwalkSDK instance;

    private int operator;
    private int livessLevel;
    private int stageFlag;
    private DetectType workType;
    private FaceInfoCallback faceInfoCallback;
    private LivessCallBack livessCallBack;

    /** What the engine is asked to do. */
    public enum DetectType {
        LIVE_DETECT
    }

    private CloudwalkSDK() {
    }

    public static synchronized CloudwalkSDK getInstance() {
        if (instance == null) {
            instance = new CloudwalkSDK();
        }
        return instance;
    }

    public void setOperator(int operator) {
        this.operator = operator;
    }

    public void cwSetLivessLevel(int level) {
        this.livessLevel = level;
    }

    /** Refuses every licence (the answer is never 0). */
    public int cwInit(Context context, String licence) {
        return LICENCE_REFUSED;
    }

    public void cwFaceInfoCallback(FaceInfoCallback callback) {
        this.faceInfoCallback = callback;
    }

    public void cwLivessInfoCallback(LivessCallBack callback) {
        this.livessCallBack = callback;
    }

    public void setWorkType(DetectType type) {
        this.workType = type;
    }

    public void setStageflag(int flag) {
        this.stageFlag = flag;
    }

    public void cwStopLivess() {
    }

    public void cwResetLivenessTarget() {
    }

    public byte[] cwGetClipedBestFace() {
        return new byte[0];
    }

    public byte[] cwGetOriBestFace() {
        return new byte[0];
    }

    public byte[] cwGetNextFace() {
        return new byte[0];
    }

    public String cwGetBestInfo() {
        return "";
    }

    public String cwGetNextInfo() {
        return "";
    }

    public void cwClearBestFace() {
    }

    /** 0 would mean the best face is valid; there is none. */
    public int cwVerifyBestImg() {
        return NOT_STARTED;
    }

    /** Drops the callbacks and settings. */
    public void cwDestory() {
        faceInfoCallback = null;
        livessCallBack = null;
        workType = null;
        stageFlag = 0;
    }
}
