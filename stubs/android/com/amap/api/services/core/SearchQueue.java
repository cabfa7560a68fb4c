package com.amap.api.services.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Part of the AMap search stand-ins (no AMap class): the one worker thread the searches run on,
 * so that searches answer in the order they were asked.
 */
public class SearchQueue {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "AMapSearch");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void run(Runnable task) {
        WORKER.execute(task);
    }
}
