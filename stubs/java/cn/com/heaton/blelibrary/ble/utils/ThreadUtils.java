// Stand-in for the Android-BLE library, written for this app: main-thread and background runners.
package cn.com.heaton.blelibrary.ble.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ThreadUtils {
    private static final ThreadFactory DAEMON = r -> {
        Thread t = new Thread(r, "ble-worker");
        t.setDaemon(true);
        return t;
    };
    private static final ExecutorService POOL = Executors.newCachedThreadPool(DAEMON);
    private static final ExecutorService QUEUE = Executors.newSingleThreadExecutor(DAEMON);

    /** Runs now when called on the main thread, otherwise posts to the main looper. */
    public static void ui(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /** Runs on a pool thread, in parallel with other asyn tasks. */
    public static void asyn(Runnable runnable) {
        POOL.execute(runnable);
    }

    /** Runs on one background thread, after every task queued before it. */
    public static void asynQueue(Runnable runnable) {
        QUEUE.execute(runnable);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void submit(Callable callable) {
        POOL.submit(callable);
    }
}
