/*
 * SoundPool load callback that writes a warning for samples that failed to load and otherwise does
 * nothing.
 */
package cn.org.bjca.livecheckplugin.ui;

import android.media.SoundPool;
import android.util.Log;

import cn.org.bjca.livecheckplugin.util.LogUtil2;

/**
 * 提示音加载结果: 加载失败的声音记入日志。
 */
class SoundLoadListener implements SoundPool.OnLoadCompleteListener {

    private static final String TAG = LogUtil2.makeTag("SoundLoad");

    final LiveActivity activity;

    SoundLoadListener(LiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // SoundPool passes status 0 on success; any other value is logged with the sample id so
        // the failing sound can be identified.
        if (status != 0) {
            Log.w(TAG, "sound " + sampleId + " failed to load, status " + status);
        }
    }
}
