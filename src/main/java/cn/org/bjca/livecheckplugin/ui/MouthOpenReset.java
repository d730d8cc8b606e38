/*
 * Same as the other action tasks; ActionStartTask.run does everything.
 */
package cn.org.bjca.livecheckplugin.ui;

/**
 * 开始检测“张嘴”动作
 */
class MouthOpenReset extends ActionStartTask {

    MouthOpenReset(LiveActivity activity, int action) {
        super(activity, action);
    }
}
