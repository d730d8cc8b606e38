/*
 * Adds no behaviour; run comes unchanged from ActionStartTask.
 */
package cn.org.bjca.livecheckplugin.ui;

/**
 * 开始检测“眨眼”动作
 */
class EyeBlinkReset extends ActionStartTask {

    EyeBlinkReset(LiveActivity activity, int action) {
        super(activity, action);
    }
}
