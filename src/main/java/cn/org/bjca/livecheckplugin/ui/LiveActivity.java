/*
 * Runs a face liveness check: it gets camera permission, builds a pager with one ready page plus
 * one page per randomly chosen action, starts the CloudwalkSDK, and receives its face and liveness
 * callbacks. The SDK callbacks (detectReady, detectLivess, OnActionNotStandard) move currentStep
 * forward or report failure and post messages to LiveHandler. On the main thread, LiveHandler then
 * shows action tips, plays prompts, updates the countdown bar, opens the retry dialog, or at the
 * end copies best-face data into static Config fields for delivery. The flags currentStep, ready,
 * dialogShowing and stopped are shared between the callbacks and the handler. Denial and cancel go
 * back as JSON through Config.ResultSender; success goes through Config.ResultCallback.
 */
package cn.org.bjca.livecheckplugin.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cloudwalk.CloudwalkSDK;
import cn.cloudwalk.callback.FaceInfoCallback;
import cn.cloudwalk.callback.LivessCallBack;
import cn.cloudwalk.jni.FaceInfo;
import cn.org.bjca.livecheckplugin.Config;
import cn.org.bjca.livecheckplugin.util.DeviceUtil;
import cn.org.bjca.livecheckplugin.util.DialogUtil;
import cn.org.bjca.livecheckplugin.util.LogUtil2;
import cn.org.bjca.livecheckplugin.widget.StepProgressView;
import cn.org.bjca.livecheckplugin.widget.StepViewPager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活体检测页面
 */
public class LiveActivity extends Activity implements FaceInfoCallback, LivessCallBack {
    private final String tag = LogUtil2.makeTag("LiveActivity");
    /**
     * 动作检测初始化结果，0-初始化成功
     */
    public int initResult;
    /**
     * Set to the singleton from CloudwalkSDK.getInstance() in initSdk and destroyed in onDestroy.
     */
    public CloudwalkSDK sdk;
    /**
     * 提示音播放
     */
    public SoundPool soundPool;
    /**
     * 检测动作音效
     */
    public Map<String, Integer> soundIds;
    ImageView stepImage;
    TextView stepTip;
    RelativeLayout bottomLayout;
    StepProgressView stepProgress;
    ImageView topImage;
    /**
     * 当前检测次数
     */
    int currentStep;
    /**
     * 滑动页签
     */
    StepViewPager viewPager;
    StepPagerAdapter pagerAdapter;
    /**
     * 检测界面：多个页面
     */
    ArrayList<View> pageViews;
    /**
     * 开始提示音播放后的等待是否结束
     */
    volatile boolean ready;
    /**
     * Created in initUi on the main thread; every delayed step is queued here, so
     * removeCallbacksAndMessages(null) cancels the whole pending sequence at once.
     */
    LiveHandler handler;
    /**
     * 1 when DeviceUtil.hasCamera(1) reports true, otherwise 0; handed to previewView.
     */
    int previewMode;
    /**
     * Set true in advanceStep once the last action passes, which makes OnActionNotStandard ignore
     * later reports; deliverResult then overwrites it with the SDK's image check.
     */
    boolean bestImgValid;
    //安卓6.0以上版本的权限申请的requestCode
    public static final int PERMISSION_REQUEST_CODE = 0x100;
    /**
     * 当前屏幕方向(竖屏or横屏)，竖屏默认为1
     */
    int orientation;
    /**
     * 是否已经退出
     */
    boolean stopped;
    /**
     * 弹出“检测失败，是否重新检测”的Dialog时，为true
     */
    boolean dialogShowing = false;
    /**
     * 是否需要播放开始提示音
     */
    boolean promptPending = true;
    /**
     * 检测动作音效id，根据检测动作播放相应的声音
     */
    int soundStreamId;
    static final int MSG_NEXT_STEP = 101;
    long lastEventTime = 0;
    /**
     * 动画倒计时
     */
    static final int MSG_COUNTDOWN_TICK = 106;

    /**
     * msg.obj carries the Integer code that messageForCode turns into the dialog text.
     */
    static final int MSG_SHOW_FAIL = 122;
    /**
     * 显示人脸检测动作的动画
     */
    static final int MSG_SHOW_STEP = 124;

    /**
     * Posted 3 s after the start prompt; its handler sets ready.
     */
    static final int MSG_MARK_READY = 125;

    /**
     * Rechecks ready every 400 ms, so the first action waits until the start delay has ended.
     */
    static final int MSG_WAIT_READY = 126;
    /**
     * 左转
     */
    static final int ACTION_HEAD_LEFT = 1000;
    private View rootView;
    /**
     * The countdown most recently started; CountdownTask reposts this field rather than itself.
     */
    CountdownTask countdownTask;
    /**
     * Static, so all instances share it; it is a subList view backed by Config.actionList, and
     * index i holds the action for pager page i + 1.
     */
    public static List<Integer> selectedSteps;
    /**
     * Pager page count: one ready page plus one per selected action. currentStep equals it once
     * every action has passed.
     */
    int viewCount;
    /**
     * Gate for startFirstStep: the start prompt plays only while this is true.
     */
    boolean faceReady;
    cn.org.bjca.livecheckplugin.preview.PreviewView previewView;

    /**
     * Below API 23, or when the camera is already granted, the UI is built at once; otherwise
     * initUi waits for onRequestPermissionsResult. The no-title feature must be requested before
     * initUi calls setContentView.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        orientation = this.getResources().getConfiguration().orientation;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                try {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                            PERMISSION_REQUEST_CODE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                initUi();
            }
        } else {
            initUi();
        }
    }


    /**
     * An empty grantResults (a cancelled request) counts as denial: errcode -1 JSON is sent and
     * the activity finishes without building any UI. If building the JSON throws, null is sent
     * instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initUi();
                } else {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("data", "");
                        json.put("errcode", "-1");
                        json.put("errmsg", "未开启摄像头权限");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        json = null;
                    }
                    Config.ResultSender.send(json);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 初始化工作
     */
    private void initUi() {
        // Order matters: rootView must exist before bindViews looks up tags, the handler before
        // anything posts to it, bindViews before setupPages sets the adapter on viewPager, and
        // initSdk before registerCallbacks uses sdk.
        rootView = ViewFactory.createLiveLayout(this);
        setContentView(rootView);
        handler = new LiveHandler(this);
        loadSounds(this);
        bindViews();
        setupPages();
        initSdk();
        registerCallbacks();
    }

    /**
     * 加载声音资源
     */
    public void loadSounds(Context context) {
        soundIds = new HashMap<>();
        // At most one stream plays at a time, and the pool is built fresh on each initUi.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
        soundPool.setOnLoadCompleteListener(new SoundLoadListener(this));
        try {
            // Keys are read by advanceStep and playActionSound; "main" is the first sound loaded.
            soundIds.put("main",
                    loadAssetSound("LiveSound/cloudwalk_main.mp3"));
            soundIds.put("good",
                    loadAssetSound("LiveSound/cloudwalk_good.mp3"));
            soundIds.put("mouth_open",
                    loadAssetSound("LiveSound/cloudwalk_live_mouth.mp3"));
            soundIds.put("head_up",
                    loadAssetSound("LiveSound/cloudwalk_live_top.mp3"));
            soundIds.put("head_down",
                    loadAssetSound("LiveSound/cloudwalk_live_down.mp3"));
            soundIds.put("head_left",
                    loadAssetSound("LiveSound/cloudwalk_live_left.mp3"));
            soundIds.put("head_right",
                    loadAssetSound("LiveSound/cloudwalk_live_right.mp3"));
            soundIds.put("eye_blink",
                    loadAssetSound("LiveSound/cloudwalk_live_eye.mp3"));

        } catch (IOException e) {
            // One asset failing to open drops the whole map to null, though sounds loaded before
            // the failure stay in the pool.
            e.printStackTrace();
            soundIds = null;
        }
    }

    private int loadAssetSound(String path) throws IOException {
        AssetFileDescriptor afd = this.getAssets().openFd(path);
        // The descriptor is closed in finally whether load returns or throws; the returned sound
        // id goes into soundIds.
        try {
            return soundPool.load(afd, 1);
        } finally {
            afd.close();
        }
    }

    /**
     * Back on key-down reports errcode -2 (user cancel) and finishes. The event still reaches
     * super, as do all other keys.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    //按下返回按钮，退出
                    JSONObject json = new JSONObject();
                    try {
                        json.put("data", "");
                        json.put("errcode", "-2");
                        json.put("errmsg", "用户取消操作");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        json = null;
                    }
                    Config.ResultSender.send(json);
                    finish();
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取各个UI控件
     */
    private void bindViews() {
        // findViewWithTag returns null for a tag it can't find, so these strings must match the
        // tags set on rootView.
        rootView.findViewWithTag("BACK").setOnClickListener(new BackClickListener(this));
        viewPager = rootView.findViewWithTag("VIEW_PAGER");
        previewView = rootView.findViewWithTag("PREVIEW");
        previewView.setOrientation(orientation);
        //选择预览模式
        if (DeviceUtil.hasCamera(1)) {
            previewMode = 1;
            previewView.setPreviewMode(previewMode);
        } else {
            previewMode = 0;
            previewView.setPreviewMode(previewMode);
        }
        topImage = rootView.findViewWithTag("TOP_IV");
        bottomLayout = rootView.findViewWithTag("BOTTOM_RL");
        stepProgress = rootView.findViewWithTag("FACE_STEP_PROCESS");
    }

    private void setupPages() {
        // shuffleSteps must run first because the page count comes from selectedSteps. For
        // actionCount 3 the pager holds 4 pages, and viewCount ends at 4.
        shuffleSteps();
        View faceDetectView;
        LayoutInflater inflater = this.getLayoutInflater();
        inflater = LayoutInflater.from(this);
        //将多个本界面依次装入一个ArrayList
        pageViews = new ArrayList<>();
        // Page 0 is the ready page; action pages follow, so page i shows selectedSteps.get(i - 1).
        faceDetectView = ViewFactory.createReadyPage(this);
        addPage(faceDetectView);
        for (int i = 0; i < selectedSteps.size(); i++) {
            faceDetectView = ViewFactory.createStepPage(this);
            addPage(faceDetectView);
        }
        pagerAdapter = new StepPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * 从动作列表中随机选择若干个，随机顺序
     * 用户可能点击“重新检测”
     * 将选择结果保存到selectedSteps中
     */
    private void shuffleSteps() {
        //检测次数在有效范围（>1&&<=4）内
        if (1 < Config.actionCount && Config.actionCount <= 4) {
            /*
             * 从动作列表中随机挑选
             * 列表中有头动动作时，确保选中的动作中至少有一个与头动相关
             * 列表中有面部动作时，确保选中的动作中至少有一个与面部相关
             *
             * 4个动作：
             * 1000 左摇头
             * 1001 右摇头
             * 1004 睁眼闭眼
             * 1005 张嘴闭嘴
             */
            boolean headDir = false, face = false;
            //左右转
            if (Config.actionList.contains(1000) || Config.actionList.contains(1001)) {
                headDir = true;
            }
            //张嘴眨眼
            if (Config.actionList.contains(1005) || Config.actionList.contains(1004)) {
                face = true;
            }
            if (headDir && face) {
                // Reshuffles until the first actionCount entries hold at least one head turn and
                // one face action; needShuffle true means the draw is accepted. Example with
                // [1000,1001,1004,1005] and count 2: the draw [1001,1000] is rejected and
                // [1004,1000] is accepted. With count ≥ 2 and both groups present, such a draw
                // always exists.
                while (true) {
                    boolean needShuffle = false;
                    Collections.shuffle(Config.actionList);
                    // subList throws IndexOutOfBoundsException if actionCount is negative or
                    // exceeds the list size. It returns a view of Config.actionList, not a copy.
                    selectedSteps = Config.actionList.subList(0, Config.actionCount);
                    if ((selectedSteps.contains(1000) || selectedSteps.contains(1001)) &&
                            (selectedSteps.contains(1005) || selectedSteps.contains(1004))) {
                        needShuffle = true;
                    }
                    if (needShuffle) {
                        break;
                    }
                }
            } else if (headDir) {
                // Same retry loop, with only the head-turn requirement.
                while (true) {
                    boolean needShuffle = false;
                    Collections.shuffle(Config.actionList);
                    selectedSteps = Config.actionList.subList(0, Config.actionCount);
                    if (selectedSteps.contains(1000) || selectedSteps.contains(1001)) {
                        needShuffle = true;
                    }
                    if (needShuffle) {
                        break;
                    }
                }
            } else if (face) {
                // Same retry loop, with only the face-action requirement.
                while (true) {
                    boolean needShuffle = false;
                    Collections.shuffle(Config.actionList);
                    selectedSteps = Config.actionList.subList(0, Config.actionCount);
                    if (selectedSteps.contains(1005) || selectedSteps.contains(1004)) {
                        needShuffle = true;
                    }
                    if (needShuffle) {
                        break;
                    }
                }
            } else {
                Collections.shuffle(Config.actionList);
                //列表中既无头动也无面部动作时，直接随机选取
                selectedSteps = Config.actionList.subList(0, Config.actionCount);
            }
        } else {
            //检测次数不在有效范围内时，直接随机选取
            Collections.shuffle(Config.actionList);
            // Counts outside 2 to 4 skip the group checks, but a count above the list size still
            // fails in subList.
            selectedSteps = Config.actionList.subList(0, Config.actionCount);
        }
    }

    /**
     * 初始化SDK
     */
    private void initSdk() {
        sdk = CloudwalkSDK.getInstance();
        sdk.setOperator(4070);
        sdk.cwSetLivessLevel(2);
        // initResult 0 means success. resetDetection checks it and otherwise shows code 720, which
        // messageForCode maps to the invalid-licence text.
        initResult = sdk.cwInit(LiveActivity.this, Config.licence);
    }

    /**
     * 注册人脸信息和活体检测回调
     */
    private void registerCallbacks() {
        // This activity takes both callback sets; detectInfo hands its work to the UI thread
        // itself.
        sdk.cwFaceInfoCallback(this);
        sdk.cwLivessInfoCallback(this);
    }

    /**
     * 播放开始提示音，并在3秒后标记可以开始动作检测
     */
    final void startFirstStep() {
        // Runs at most once per reset: clearing promptPending blocks a repeat, and nothing happens
        // while faceReady is false. play gets sound id 1 directly, and soundStreamId then holds
        // the returned stream id for onStop.
        if (promptPending && faceReady) {
            promptPending = false;
            soundStreamId = 1;
            soundStreamId = soundPool.play(soundStreamId, 1.0f, 1.0f, 0, 0, 1);
            //延迟3秒钟后才开始去做动作
            handler.sendEmptyMessageDelayed(MSG_MARK_READY, 3000);
        }
    }

    public void releaseSound() {
        // The listener is cleared before release, and the field is nulled so advanceStep's null
        // checks skip playback afterwards.
        if (soundPool != null) {
            soundPool.setOnLoadCompleteListener(null);
            soundPool.release();
            soundPool = null;
        }
    }

    /**
     * 检测界面添加一个页面
     */
    private void addPage(View view) {
        // Every page goes through here, so viewCount stays equal to pageViews.size().
        pageViews.add(view);
        viewCount++;
    }

    private void fetchBestFaces() {
        // Copies the SDK's best-face images and info into static Config fields, where
        // deliverResult reads them; called only after the last action.
        Config.clipedBestFace = sdk.cwGetClipedBestFace();
        Config.oriBestFace = sdk.cwGetOriBestFace();
        Config.nextFace = sdk.cwGetNextFace();
        Config.bestInfo = sdk.cwGetBestInfo();
        Config.nextInfo = sdk.cwGetNextInfo();
    }

    /**
     * 清空最佳人脸
     */
    private void clearBestFace() {
        sdk.cwClearBestFace();
    }

    private void deliverResult() {
        // Replaces the true set in advanceStep with the SDK image check (0 means valid). With no
        // ResultCallback, code 618 opens the dialog with the success text; otherwise the callback
        // gets the Config data and the activity finishes.
        bestImgValid = sdk.cwVerifyBestImg() == 0;
        if (Config.ResultCallback == null) {
            handler.obtainMessage(MSG_SHOW_FAIL, Integer.valueOf(618))
                    .sendToTarget();
        } else {
            Config.ResultCallback.onResult(Config.oriBestFace,
                    Config.bestInfo, Config.nextFace, Config.nextInfo,
                    Config.clipedBestFace, bestImgValid);
            finish();
        }
    }

    /**
     * 活体检测失败页面
     */
    private void showFailDialog(boolean b, double v, String msg, final int ret, String mode) {
        // Clears queued steps and countdown ticks before the guard, so a failure halts the
        // sequence even when a dialog is already up or the activity has stopped. dialogShowing
        // blocks a second dialog and makes detectLivess ignore results until resetDetection clears
        // it.
        handler.removeCallbacksAndMessages(null);
        if (dialogShowing || stopped) {
            return;
        }
        //设置标志位，弹出“检测失败，是否重新检测”的Dialog
        dialogShowing = true;
        DialogUtil.showDialog(LiveActivity.this, messageForCode(ret),
                "重新检测", new RetryClickListener(LiveActivity.this),
                new ExitClickListener(LiveActivity.this));
    }

    /**
     * Schedules the UI for the step just reached. At currentStep 1 (ready page passed) the tip
     * shows at 250 ms and its prompt at 500 ms. At the last step it plays "good", sets
     * bestImgValid, and runs the finish handling at 500 ms. Otherwise it plays "good", shows the
     * next tip at 500 ms and its prompt at 1000 ms. Example: with viewCount 3, step 2 takes the
     * middle path and step 3 the last.
     */
    private void advanceStep() {
        int delay;
        //第一次检测完成
        if (currentStep == 1) {
            delay = 500;
            handler.sendEmptyMessageDelayed(MSG_SHOW_STEP, delay / 2);
        } else {
            //全部动作检测完毕
            if (viewCount == currentStep) {
                delay = 500;
                bestImgValid = true;
                // soundStreamId first holds the sound id, then the stream id returned by play.
                soundStreamId = soundIds.get("good");
                if (soundPool != null) {
                    soundStreamId = soundPool.play(soundStreamId, 1.0f, 1.0f, 0, 0, 1);
                }
            } else {
                soundStreamId = soundIds.get("good");
                if (soundPool != null) {
                    soundStreamId = soundPool.play(soundStreamId, 1.0f, 1.0f, 0, 0, 1);
                }
                delay = 1000;
                handler.sendEmptyMessageDelayed(MSG_SHOW_STEP, 500);
            }
        }
        handler.sendEmptyMessageDelayed(MSG_NEXT_STEP, delay);
    }

    void resetDetection() {
        // Cancels every pending message, then returns to page 0 with no progress bar and ready
        // false. startFirstStep runs after the removal, so any MSG_MARK_READY it posts survives
        // and later sets ready, even though ready is cleared below.
        handler.removeCallbacksAndMessages(null);
        //第一次检测
        promptPending = true;
        Config.oriBestFace = null;
        Config.clipedBestFace = null;
        bestImgValid = false;
        //准备开始第一个动作的检测
        startFirstStep();
        dialogShowing = false;
        // Class-level lock, the same one the SDK callbacks take when they increment currentStep.
        synchronized (LiveActivity.class) {
            currentStep = 0;
        }
        viewPager.setCurrentItem(currentStep);
        //隐藏步骤提示进度条
        stepProgress.setVisibility(View.GONE);
        ready = false;
        if (initResult == 0) {
            sdk.setWorkType(CloudwalkSDK.DetectType.LIVE_DETECT);
            sdk.setStageflag(1);
            previewView.setDetecting(true);
        } else {
            // A failed init never starts detection; the dialog offers retry, which resets and
            // fails again until init succeeds.
            handler.obtainMessage(MSG_SHOW_FAIL, Integer.valueOf(720)).sendToTarget();
        }
    }

    /**
     * 恢复检测
     */
    protected void onResume() {
        // Runs after onCreate as well, and every resume restarts from step 0. Returns before
        // touching any views when DeviceUtil.isCameraPermitted reports false.
        super.onResume();
        stopped = false;
        if (!DeviceUtil.isCameraPermitted()) {
            return;
        }
        resetDetection();
        previewView.startPreview();
    }

    /**
     * The same restart as onResume, without the permission check.
     */
    final void restartDetection() {
        stopped = false;
        resetDetection();
        previewView.startPreview();
    }

    protected void onRestart() {
        super.onRestart();
    }

    protected void onDestroy() {
        super.onDestroy();
        // The null checks cover a denied permission, where initUi never ran and handler, sdk and
        // soundPool were never created.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (sdk != null) {
            sdk.cwDestory();
        }
        releaseSound();
    }

    protected void onStop() {
        super.onStop();
        if (previewView != null) {
            previewView.stopPreview();
        }
        cancelCountdown();
        // stopped makes detectLivess and showFailDialog ignore results after the activity leaves
        // the screen; soundPool.stop uses the last stream id kept in soundStreamId.
        stopped = true;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (soundPool != null) {
            soundPool.stop(soundStreamId);
        }
    }

    @Override
    public void detectFinished() {

    }

    /**
     * 播放检测中告示音
     */
    private void playActionSound(final int action) {
        // Plays the spoken prompt for the action, then 100 ms later posts a per-action runnable
        // carrying this activity and the action. Codes other than 1000, 1001, 1004 and 1005 do
        // nothing.
        switch (action) {
            case ACTION_HEAD_LEFT:
                soundStreamId = soundIds.get("head_left");
                soundStreamId = soundPool.play(soundStreamId, 1.0f, 1.0f, 0, 0, 1);
                //延时100毫秒后执行
                handler.postDelayed(new HeadLeftReset(this, action), 100);
                break;
            case 1001:
                //播放“右转”音频
                soundStreamId = soundIds.get("head_right");
                soundStreamId = soundPool.play(soundStreamId, 1.0f, 1.0f, 0, 0, 1);
                handler.postDelayed(new HeadRightReset(this, action), 100);
                break;
            case 1004:
                soundStreamId = soundIds.get("eye_blink");
                soundStreamId = soundPool.play(soundStreamId, 1.0f, 1.0f, 0, 0, 1);
                handler.postDelayed(new EyeBlinkReset(this, action), 100);
                break;
            case 1005:
                soundStreamId = soundIds.get("mouth_open");
                soundStreamId = soundPool.play(soundStreamId, 1.0f, 1.0f, 0, 0, 1);
                handler.postDelayed(new MouthOpenReset(this, action), 100);
                break;
            default:
                break;
        }
    }

    /**
     * 显示人脸检测动作的动画和提示文字
     */
    private void showActionTip(int action) {
        // The page index is currentStep while the action comes from selectedSteps.get(currentStep
        // - 1), matching the ready page at 0. The bar starts full at Config.actionTimeout and
        // countdown ticks lower it.
        View view = pageViews.get(currentStep);
        stepTip = view.findViewWithTag("FACE_STEP_TIP");
        stepImage = view.findViewWithTag("FACE_STEP");
        stepProgress.setVisibility(View.VISIBLE);
        stepProgress.setMax(Config.actionTimeout);
        //设置当前进度
        stepProgress.setProgress(Config.actionTimeout);
        switch (action) {
            case ACTION_HEAD_LEFT: {
                // Two frames, neutral head then the action pose, 1000 ms each; AnimationDrawable
                // loops unless set to one-shot.
                AnimationDrawable anim = new AnimationDrawable();
                Drawable frame0 = ViewFactory.loadAssetDrawable(LiveActivity.this, "LiveImage/head.png");
                anim.addFrame(frame0, 1000);
                Drawable frame1 = ViewFactory.loadAssetDrawable(LiveActivity.this, "LiveImage/head_left.png");
                anim.addFrame(frame1, 1000);
                stepImage.setBackground(anim);
                stepTip.setText("向左缓慢转头");
                anim.start();
                break;
            }
            case 1001: {
                AnimationDrawable anim = new AnimationDrawable();
                Drawable frame0 = ViewFactory.loadAssetDrawable(LiveActivity.this, "LiveImage/head.png");
                anim.addFrame(frame0, 1000);
                Drawable frame1 = ViewFactory.loadAssetDrawable(LiveActivity.this, "LiveImage/head_right.png");
                anim.addFrame(frame1, 1000);
                stepImage.setBackground(anim);
                stepTip.setText("向右缓慢转头");
                anim.start();
                break;
            }
            case 1004: {
                AnimationDrawable anim = new AnimationDrawable();
                Drawable frame0 = ViewFactory.loadAssetDrawable(LiveActivity.this, "LiveImage/head.png");
                anim.addFrame(frame0, 1000);
                Drawable frame1 = ViewFactory.loadAssetDrawable(LiveActivity.this, "LiveImage/head_eye.png");
                anim.addFrame(frame1, 1000);
                stepImage.setBackground(anim);
                stepTip.setText("眨眼");
                anim.start();
                break;
            }
            case 1005: {
                AnimationDrawable anim = new AnimationDrawable();
                Drawable frame0 = ViewFactory.loadAssetDrawable(LiveActivity.this, "LiveImage/head.png");
                anim.addFrame(frame0, 1000);
                Drawable frame1 = ViewFactory.loadAssetDrawable(LiveActivity.this, "LiveImage/head_mouth.png");
                anim.addFrame(frame1, 1000);
                stepImage.setBackground(anim);
                stepTip.setText("张嘴");
                anim.start();
                break;
            }
            default:
                break;
        }
        //第currentStep个页签
        viewPager.setCurrentItem(currentStep, true);
    }

    @Override
    public void detectFaceInfo(FaceInfo[] faceInfos, int len) {
    }

    @Override
    public void detectLivess(int livessRet, byte[] notSupportedAction) {
        //控制SDK停止动作活体检测
        sdk.cwStopLivess();
        //取消动画倒计时
        cancelCountdown();
        if (dialogShowing || stopped) {
            //弹出“检测失败，是否重新检测”的Dialog
            //已经退出应用
            return;
        }
        // Codes 600 to 605 each count as a passed action; any other code is ignored here.
        switch (livessRet) {
            case 600:
                synchronized (LiveActivity.class) {
                    currentStep++;
                }
                advanceStep();
                break;
            case 601:
                synchronized (LiveActivity.class) {
                    currentStep++;
                }
                advanceStep();
                break;
            case 602:
                synchronized (LiveActivity.class) {
                    currentStep++;
                }
                advanceStep();
                break;
            case 603:
                synchronized (LiveActivity.class) {
                    currentStep++;
                }
                advanceStep();
                break;
            case 604:
                synchronized (LiveActivity.class) {
                    currentStep++;
                }
                advanceStep();
                break;
            case 605:
                synchronized (LiveActivity.class) {
                    currentStep++;
                }
                advanceStep();
                break;
        }
    }

    @Override
    public void detectInfo(final int state) {
        // DetectInfoTask gets the state and runs on the UI thread.
        runOnUiThread(new DetectInfoTask(this, state));
    }

    @Override
    public void detectReady() {
        // Counts the ready page as passed (0 becomes 1) and stops the SDK. Until the 3 s start
        // delay has ended, MSG_WAIT_READY rechecks every 400 ms before advancing.
        synchronized (LiveActivity.class) {
            currentStep++;
        }
        sdk.cwStopLivess();
        if (ready) {
            advanceStep();
        } else {
            handler.sendEmptyMessageDelayed(MSG_WAIT_READY, 400);
        }
    }

    @Override
    public void OnActionNotStandard(int arg0) {
        // Ignored on the ready page and after the last action has passed. Otherwise it stops and
        // resets the SDK and shows a failure with arg0 as the code, autoboxed into msg.obj.
        if (currentStep == 0 || bestImgValid) {
            return;
        }
        if (sdk != null) {
            sdk.cwStopLivess();
            sdk.cwResetLivenessTarget();
        }
        handler.obtainMessage(MSG_SHOW_FAIL, arg0).sendToTarget();
    }

    /**
     * 开始动画倒计时
     */
    final void startCountdown(int seconds) {
        // Replaces countdownTask and runs it at once, so the first tick shows the full seconds
        // value.
        countdownTask = new CountdownTask(seconds, this);
        handler.postDelayed(countdownTask, 0);
    }

    /**
     * Posts one tick per second with the seconds left, counting down to 0, then fails with 703.
     * For seconds = 3: ticks 3, 2, 1, 0 at 0-3 s, and the failure in the same run as tick 0, 3 s
     * after the start. running is cleared to stop further ticks. The weak reference lets the activity be collected while a
     * task is still queued.
     */
    static class CountdownTask implements Runnable {
        boolean running = true;
        private final WeakReference<LiveActivity> activityRef;
        int remainingSeconds;

        public CountdownTask(int seconds, LiveActivity activity) {
            this.remainingSeconds = seconds;
            this.activityRef = new WeakReference<>(activity);
        }

        public boolean isRunning() {
            return running;
        }

        public void setRunning(boolean running) {
            this.running = running;
        }

        public void run() {
            LiveActivity act = activityRef.get();
            // A cleared flag or a collected activity ends the chain without posting anything.
            if (!running || act == null) {
                return;
            }
            //发送更新进度条的消息
            act.handler.obtainMessage(MSG_COUNTDOWN_TICK, remainingSeconds)
                    .sendToTarget();
            remainingSeconds--;
            if (remainingSeconds >= 0) {
                // Reposts the activity's current countdownTask, which is this task unless
                // startCountdown has replaced it.
                act.handler.postDelayed(act.countdownTask, 1000);
            } else {
                // Time is up once the count passes 0: the SDK is stopped and its target reset
                // before the timeout dialog opens.
                if (act.sdk != null) {
                    //控制SDK停止动作活体检测
                    act.sdk.cwStopLivess();
                    //重置SDK活体检测下一个目标
                    act.sdk.cwResetLivenessTarget();
                }
                act.handler.obtainMessage(MSG_SHOW_FAIL, Integer.valueOf(703))
                        .sendToTarget();
            }
        }

    }

    /**
     * 取消计数器
     */
    void cancelCountdown() {
        // Only sets the flag; a queued run still executes and returns at the running check. The
        // field is null before the first countdown.
        if (countdownTask != null) {
            countdownTask.setRunning(false);
        }
    }

    /**
     * Serves the fixed pageViews list. instantiateItem returns the page view itself as the key, so
     * isViewFromObject is an identity check.
     */
    private class StepPagerAdapter extends PagerAdapter {
        private List<View> views;

        public StepPagerAdapter(List<View> v) {
            views = v;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position), 0);
            return views.get(position);
        }

        public int getCount() {
            return views.size();
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @NonNull
    private String messageForCode(int responseCode) {
        String msg = "检测失败,请正对屏幕、调整光线并按提示完成相应的动作!";
        switch (responseCode) {
            case 618:
                msg = "检测成功,感谢您的配合!";
                break;
            case 703:
                msg = "检测超时,请在规定的时间内做出相应的动作";
                break;
            case 704:
                msg = "检测失败,请正对屏幕、调整光线并按提示完成相应的动作!";
                break;
            case 8:
                msg = "检测失败,获取最佳人脸失败";
                break;
            case 5:
                msg = "验证成功,感谢您的配合!";
                break;
            case 720:
                msg = "初始化失败,授权码无效!";
                break;
            case 701:
                msg = "多张人脸!";
                break;
            case 700:
                msg = "没有检测到人脸";
                break;
            case 702:
                msg = "检测失败,请正对屏幕、调整光线并按提示完成相应的动作!";
                break;
            case 6:
                msg = "抱歉,人脸验证失败!";
                break;
            case 7:
                msg = "网络连接失败,请检查网络后再试!";
                break;

        }
        return msg;
    }


    /**
     * Holds the activity weakly so queued messages don't keep a finished one alive; messages that
     * arrive after collection are dropped.
     */
    public static class LiveHandler extends Handler {

        private final WeakReference<LiveActivity> activityRef;

        public LiveHandler(LiveActivity act) {
            activityRef = new WeakReference<>(act);
        }

        public void handleMessage(Message msg) {
            final LiveActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // currentStep - 1 indexes selectedSteps because page 0 is the ready page.
                case MSG_SHOW_STEP:
                    activity.showActionTip(LiveActivity.selectedSteps
                            .get(activity.currentStep - 1));
                    break;
                case MSG_SHOW_FAIL:
                    activity.showFailDialog(false, 0.00, "",
                            ((Integer) msg.obj).intValue(), null);
                    break;
                case MSG_NEXT_STEP:
                    // Once all pages have passed: stop detection in the preview, copy the best
                    // faces to Config, reset the SDK target, and deliver only when
                    // Config.autoFinish is set.
                    if (activity.viewCount == activity.currentStep) {
                        if (activity.previewView != null) {
                            activity.previewView.setDetecting(false);
                        }
                        activity.fetchBestFaces();
                        if (activity.sdk != null) {
                            activity.sdk.cwResetLivenessTarget();
                        }
                        if (Config.autoFinish) {
                            activity.deliverResult();
                        }
                    } else {
                        int index = activity.currentStep;
                        // Otherwise plays the prompt for the action now on screen.
                        activity.playActionSound(LiveActivity.selectedSteps
                                .get(activity.currentStep - 1));
                    }
                    break;
                case MSG_COUNTDOWN_TICK:
                    //动画倒计时
                    Integer remaining = (Integer) msg.obj;
                    // Sets the bar to the seconds left, against the max of Config.actionTimeout
                    // set in showActionTip.
                    activity.stepProgress.setProgress(remaining.intValue());
                    break;
                case MSG_WAIT_READY:
                    // Dropping queued copies keeps a single polling chain, even if detectReady
                    // posted more than once.
                    removeMessages(MSG_WAIT_READY);
                    if (activity.ready) {
                        activity.advanceStep();
                    } else {
                        sendEmptyMessageDelayed(MSG_WAIT_READY, 400);
                    }
                    break;
                case MSG_MARK_READY:
                    //开始检测动作检测
                    activity.ready = true;
                    break;
            }
            super.handleMessage(msg);
        }
    }

}
