/*
 * Only a constructor; the logic that starts detection is inherited from ActionStartTask.
 */
package cn.org.bjca.livecheckplugin.ui;

/**
 * 开始检测“左转头”动作
 */
class HeadLeftReset extends ActionStartTask {

    HeadLeftReset(LiveActivity activity, int action) {
        super(activity, action);
    }
}
