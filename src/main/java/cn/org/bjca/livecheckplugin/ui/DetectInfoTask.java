/*
 * Acts only while the ready page, step 0, is on screen; face states that arrive after that are
 * ignored here.
 */
package cn.org.bjca.livecheckplugin.ui;

import android.view.View;
import android.widget.TextView;

/**
 * SDK 的人脸状态 (主线程执行)。在准备页上: 700 没有检测到人脸、701 多张人脸时提示用户；
 * 其余状态表示已有一张人脸，此时播放开始提示音并准备第一个动作。
 */
class DetectInfoTask implements Runnable {

    static final int NO_FACE = 700;
    static final int MULTIPLE_FACES = 701;

    final LiveActivity activity;
    final int state;

    DetectInfoTask(LiveActivity activity, int state) {
        this.activity = activity;
        this.state = state;
    }

    @Override
    public void run() {
        // Drops the update when the activity has stopped, a dialog is open, detection has moved
        // past the ready page, or the pages are not built yet.
        if (activity.stopped || activity.dialogShowing || activity.currentStep != 0
                || activity.pageViews == null) {
            return;
        }
        View readyPage = activity.pageViews.get(0);
        // READY_TIP is the tag set in ViewFactory.createReadyPage; it is looked up on page 0, not
        // on the whole layout.
        TextView tip = readyPage.findViewWithTag("READY_TIP");
        if (state == NO_FACE || state == MULTIPLE_FACES) {
            activity.faceReady = false;
            tip.setText(state == NO_FACE ? "没有检测到人脸" : "多张人脸!");
        } else {
            activity.faceReady = true;
            tip.setText("请保持不动");
            activity.startFirstStep();
        }
    }
}
