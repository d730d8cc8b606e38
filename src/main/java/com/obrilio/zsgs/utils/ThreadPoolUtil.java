package com.obrilio.zsgs.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolUtil {
    public static ScheduledExecutorService newScheduledThreadPool() {
        ThreadFactory namedThreadFactory = r -> {
            Thread t = new Thread(r);
            t.setName("obrilio_esp_gs_ScheduledExecutorService");
            return t;
        };
        ScheduledThreadPoolExecutor pool = new ScheduledThreadPoolExecutor(1, namedThreadFactory);
        // Callers schedule one task on a new pool each time and never shut it down, so its thread
        // ends once idle, as BjcaUtil.queryBjca's shutdown does for its own pool.
        pool.setKeepAliveTime(1, TimeUnit.SECONDS);
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    public static ExecutorService getWorkThread() {
        ThreadFactory namedThreadFactory = r -> {
            Thread t = new Thread(r);
            t.setName("obrilio_esp_gs_work");
            return t;
        };
        return new ThreadPoolExecutor(1, 1,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), namedThreadFactory);
    }
}
