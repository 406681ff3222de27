/*
 * Sends Runnables either to the main thread's Looper or to one shared cached thread pool.
 */
package chat.icloudsoft.userwebchatlib.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程切换工具类
 */
public class ThreadHelper {
    private static final Handler mUIHandler = new Handler(Looper.getMainLooper());
    /**
     * The cached pool makes threads on demand and reuses idle ones. Nothing in this class shuts it
     * down.
     */
    private static final ExecutorService mWorker = Executors.newCachedThreadPool();

    /**
     * 在主线程执行
     */
    public static void postUIThread(Runnable runnable) {
        mUIHandler.post(runnable);
    }

    /**
     * 在子线程执行
     */
    public static void postWorkerThread(Runnable runnable) {
        mWorker.execute(runnable);
    }
}
