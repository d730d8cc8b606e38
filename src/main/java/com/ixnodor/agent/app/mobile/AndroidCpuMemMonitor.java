package com.ixnodor.agent.app.mobile;

import android.os.Process;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Samples the CPU use every few seconds into {@link #cpuUsedPercent} (0-100), for the crash and
 * ANR records. It reads the device's load from /proc/stat; where that file is closed to apps
 * (Android 8 and later) it measures this process's CPU time over all cores instead.
 */
public class AndroidCpuMemMonitor extends Thread {
    public static final AtomicInteger cpuUsedPercent = new AtomicInteger(0);

    private static final long PERIOD_MILLI = 5 * 1000;

    private long lastTotal = -1;
    private long lastIdle = -1;
    private long lastProcCpu = -1;
    private long lastElapsed = -1;

    public AndroidCpuMemMonitor() {
        setName("IxnodorCpuMonitor");
    }

    @Override
    public void run() {
        while (true) {
            try {
                sample();
                Thread.sleep(PERIOD_MILLI);
            } catch (InterruptedException e) {
                return;
            } catch (Exception ignored) {
            }
        }
    }

    private void sample() {
        long[] stat = readProcStat();
        if (stat != null) {
            long total = stat[0];
            long idle = stat[1];
            if (lastTotal >= 0 && total > lastTotal) {
                long dTotal = total - lastTotal;
                long dIdle = idle - lastIdle;
                cpuUsedPercent.set(clamp((int) (100 * (dTotal - dIdle) / dTotal)));
            }
            lastTotal = total;
            lastIdle = idle;
            return;
        }
        long procCpu = Process.getElapsedCpuTime();
        long elapsed = SystemClock.elapsedRealtime();
        if (lastElapsed >= 0 && elapsed > lastElapsed) {
            int cores = Math.max(1, Runtime.getRuntime().availableProcessors());
            long used = procCpu - lastProcCpu;
            cpuUsedPercent.set(clamp((int) (100 * used / ((elapsed - lastElapsed) * cores))));
        }
        lastProcCpu = procCpu;
        lastElapsed = elapsed;
    }

    /** {total, idle} jiffies of the "cpu" line, or null when the file cannot be read. */
    private static long[] readProcStat() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/stat"));
            String line = reader.readLine();
            if (line == null || !line.startsWith("cpu ")) {
                return null;
            }
            String[] f = line.trim().split("\\s+");
            long total = 0;
            for (int i = 1; i < f.length; i++) {
                total += Long.parseLong(f[i]);
            }
            // idle + iowait
            long idle = Long.parseLong(f[4]) + (f.length > 5 ? Long.parseLong(f[5]) : 0);
            return new long[]{total, idle};
        } catch (Exception e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 100 ? 100 : v);
    }
}
