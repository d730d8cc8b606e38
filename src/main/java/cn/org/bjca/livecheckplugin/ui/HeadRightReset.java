/*
 * Passes the activity and action to ActionStartTask, which does all the work.
 */
package cn.org.bjca.livecheckplugin.ui;

/**
 * 开始检测“右转头”动作
 */
class HeadRightReset extends ActionStartTask {

    HeadRightReset(LiveActivity activity, int action) {
        super(activity, action);
    }
}
