/* Stand-in for the OkServer library (com.lzy.okserver), not served by any registry: only the members the app calls. */
package com.lzy.okserver;

import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Download manager: keeps the saved download tasks by tag, in memory (the stand-in has no
 * database, so nothing survives the process).
 */
public class OkDownload {
    private static final OkDownload INSTANCE = new OkDownload();

    private final Map<String, DownloadTask> tasks = new LinkedHashMap<>();

    private OkDownload() {
    }

    public static OkDownload getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the saved task with this tag while it is still downloading, so a second request
     * joins the running download; otherwise a new task for the given request.
     */
    public static DownloadTask request(String tag, Request<File, ?> request) {
        DownloadTask task = INSTANCE.get(tag);
        if (task != null && task.isRunning()) {
            return task;
        }
        return new DownloadTask(tag, request);
    }

    /** Stops and forgets every saved task; with isDeleteFile also deletes their files. */
    public void removeAll(boolean isDeleteFile) {
        ArrayList<DownloadTask> all;
        synchronized (tasks) {
            all = new ArrayList<>(tasks.values());
        }
        for (DownloadTask task : all) {
            task.remove(isDeleteFile);
        }
    }

    DownloadTask get(String tag) {
        synchronized (tasks) {
            return tasks.get(tag);
        }
    }

    void put(DownloadTask task) {
        synchronized (tasks) {
            tasks.put(task.tag, task);
        }
    }

    void forget(DownloadTask task) {
        synchronized (tasks) {
            if (tasks.get(task.tag) == task) {
                tasks.remove(task.tag);
            }
        }
    }
}
