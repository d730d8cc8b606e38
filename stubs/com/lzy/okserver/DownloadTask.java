/* Stand-in for the OkServer library (com.lzy.okserver), not served by any registry: only the members the app calls. */
package com.lzy.okserver;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.download.DownloadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * One download: runs its OkGo request and saves the body into the folder (file name from the
 * response, as FileCallback chooses it). Listener calls happen on the Android main thread.
 * Each start downloads the whole file again (no resuming of partial files).
 */
public class DownloadTask {
    private static final String TAG = "DownloadTask";
    private static final int IDLE = 0;
    private static final int LOADING = 1;
    private static final int FINISHED = 2;
    private static final int FAILED = 3;
    private static final int REMOVED = 4;

    final String tag;
    private final Request<File, ?> request;
    private final LinkedHashMap<Object, DownloadListener> listeners = new LinkedHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private String folder;
    private volatile int status = IDLE;
    private Progress progress = new Progress();
    private File file;
    private boolean deleteOnRemove;

    DownloadTask(String tag, Request<File, ?> request) {
        this.tag = tag;
        this.request = request;
    }

    public DownloadTask folder(String folder) {
        this.folder = folder;
        return this;
    }

    /** Records the task in OkDownload (in memory), where removeAll and later requests find it. */
    public DownloadTask save() {
        OkDownload.getInstance().put(this);
        return this;
    }

    public DownloadTask register(DownloadListener listener) {
        synchronized (listeners) {
            listeners.put(listener.tag, listener);
        }
        return this;
    }

    boolean isRunning() {
        return status == LOADING;
    }

    public DownloadTask start() {
        synchronized (this) {
            if (status == LOADING) {
                return this;
            }
            status = LOADING;
        }
        String dir = folder != null ? folder
                : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        progress = new Progress();
        final Progress startProgress = progress;
        main.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener l : listeners()) {
                    l.onStart(startProgress);
                }
            }
        });
        // The task is the request's tag, so remove can cancel exactly this call.
        request.tag(this);
        request.execute(new FileCallback(dir, null) {
            @Override
            public void downloadProgress(Progress p) {
                if (status != LOADING) {
                    return;
                }
                progress = p;
                for (DownloadListener l : listeners()) {
                    l.onProgress(p);
                }
            }

            @Override
            public void onSuccess(Response<File> response) {
                File result = response.body();
                if (status == REMOVED && deleteOnRemove) {
                    result.delete();
                }
                if (status != LOADING) {
                    return;
                }
                status = FINISHED;
                file = result;
                for (DownloadListener l : listeners()) {
                    l.onFinish(result, progress);
                }
            }

            @Override
            public void onError(Response<File> response) {
                if (status != LOADING) {
                    return;
                }
                status = FAILED;
                Log.w(TAG, "download " + tag + " failed", response.getException());
                for (DownloadListener l : listeners()) {
                    l.onError(progress);
                }
            }
        });
        return this;
    }

    /** Cancels the transfer (its partial file is dropped), forgets the task, tells onRemove. */
    void remove(boolean deleteFile) {
        status = REMOVED;
        deleteOnRemove = deleteFile;
        OkGo.cancelTag(OkGo.getInstance().getOkHttpClient(), this);
        OkDownload.getInstance().forget(this);
        if (deleteFile && file != null) {
            file.delete();
        }
        final Progress last = progress;
        main.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener l : listeners()) {
                    l.onRemove(last);
                }
            }
        });
    }

    private List<DownloadListener> listeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners.values());
        }
    }
}
