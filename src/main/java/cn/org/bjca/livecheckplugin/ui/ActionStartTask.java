/*
 * Shared body of the four per-action subclasses, which add nothing of their own.
 */
package cn.org.bjca.livecheckplugin.ui;

import cn.cloudwalk.CloudwalkSDK;
import cn.org.bjca.livecheckplugin.Config;

/**
 * 动作提示音播放后开始检测该动作: 重置 SDK 的检测目标，重新开始活体检测，并开始 Config.actionTimeout
 * 秒的倒计时。页面已停止或失败提示正在显示时不开始。
 */
abstract class ActionStartTask implements Runnable {

    final LiveActivity activity;
    final int action;

    ActionStartTask(LiveActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void run() {
        if (activity.stopped || activity.dialogShowing || activity.sdk == null) {
            return;
        }
        // Cancels the running countdown first, so the previous action's timer cannot fire during
        // this action.
        activity.cancelCountdown();
        activity.sdk.cwResetLivenessTarget();
        activity.sdk.setWorkType(CloudwalkSDK.DetectType.LIVE_DETECT);
        // The timeout is read when run executes, so a changed Config.actionTimeout applies from
        // the next action on.
        activity.startCountdown(Config.actionTimeout);
    }
}
