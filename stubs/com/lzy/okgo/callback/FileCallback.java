/* Stand-in for the OkGo library (com.lzy.okgo), not served by any registry: only the members the app calls. */
package com.lzy.okgo.callback;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Saves the response body into a file in destFileDir and delivers that file. With a null file
 * name the name comes from the Content-Disposition header, else from the last segment of the
 * final URL. Progress is posted to the main thread at most every 300 ms and once at the end. A
 * transfer that fails or is cancelled leaves no partial file behind.
 */
public abstract class FileCallback extends Callback<File> {
    private static final long PROGRESS_INTERVAL_MS = 300L;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Exception {
        // A null destFileDir makes new File throw a NullPointerException in this stub, unlike
        // OkGo, which falls back to a download folder on external storage when the folder is
        // empty.
        File dir = new File(destFileDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create folder " + dir);
        }
        String name = destFileName;
        if (name == null || name.isEmpty()) {
            name = fileNameOf(response);
        }
        File file = new File(dir, name);
        long total = response.body().contentLength();
        long current = 0;
        long lastTime = SystemClock.elapsedRealtime();
        long lastSize = 0;
        boolean done = false;
        byte[] buffer = new byte[8192];
        InputStream in = response.body().byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                current += n;
                long now = SystemClock.elapsedRealtime();
                if (now - lastTime >= PROGRESS_INTERVAL_MS) {
                    postProgress(current, total, (current - lastSize) * 1000L / (now - lastTime));
                    lastTime = now;
                    lastSize = current;
                }
            }
            out.flush();
            done = true;
        } finally {
            out.close();
            in.close();
            if (!done) {
                file.delete();
            }
        }
        long now = SystemClock.elapsedRealtime();
        long speed = now > lastTime ? (current - lastSize) * 1000L / (now - lastTime) : 0L;
        postProgress(current, current, speed);
        return file;
    }

    private void postProgress(long current, long total, long speed) {
        final Progress progress = new Progress();
        progress.currentSize = current;
        progress.totalSize = total;
        progress.fraction = total > 0 ? (float) current / total : 0f;
        progress.speed = speed;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                downloadProgress(progress);
            }
        });
    }

    private static String fileNameOf(okhttp3.Response response) {
        String disposition = response.header("Content-Disposition");
        if (disposition != null) {
            int at = disposition.toLowerCase().indexOf("filename=");
            if (at >= 0) {
                String name = disposition.substring(at + "filename=".length());
                int end = name.indexOf(';');
                if (end >= 0) {
                    name = name.substring(0, end);
                }
                name = name.trim().replace("\"", "");
                name = name.substring(name.lastIndexOf('/') + 1);
                if (!name.isEmpty()) {
                    return name;
                }
            }
        }
        List<String> segments = response.request().url().pathSegments();
        for (int i = segments.size() - 1; i >= 0; i--) {
            if (!segments.get(i).isEmpty()) {
                return segments.get(i).replace('/', '_');
            }
        }
        return "download_" + System.currentTimeMillis();
    }
}
