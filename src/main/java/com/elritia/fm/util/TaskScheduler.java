/*
 * Wraps a two-thread scheduled executor so callers can submit work without handling executor
 * exceptions. execute and schedule return false when the task was handed to the executor, and true
 * when the executor is null, shut down, or threw. schedule always passes a zero delay, whatever
 * delay it is given. shutdown lets queued tasks finish, while shutdownNow also drops them; after
 * either, submissions return true.
 */
package com.elritia.fm.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 线程池封装
 * <p>
 * 1、execute方法传入可运行的线程，如果线程池可以使用就执行并返回false，不可以使用返回true。<br>
 * 2、schedule方法与execute作用相同，延迟参数不生效。<br>
 * 3、shutdownNow弹出所有的任务（如果需要终止线程需要在任务中自己实现）
 */
public final class TaskScheduler {
    private ScheduledExecutorService executor = null;

    public TaskScheduler() {
        executor = Executors.newScheduledThreadPool(2); //线程池数量
    }

    /**
     * 关闭线程池
     */
    public final void shutdown() {
        try {
            if (executor != null) {
                executor.shutdown();
            }
        } catch (Exception e) {
            L.e("AdsMOGO SDK", "FmScheduledExecutorService err:" + e);
        }
    }

    /**
     * 执行任务，线程池不可用时返回true
     */
    public final boolean execute(Runnable runnable) {
        try {
            // If the executor rejects the task, the exception is caught and the method falls
            // through to return true.
            if (executor != null && !executor.isShutdown()) {
                executor.execute(runnable);
                return false;
            }
        } catch (Exception e) {
            L.e("AdsMOGO SDK", "FmScheduledExecutorService err:" + e);
        }
        L.e("AdsMOGO SDK", "scheduler is null or isShutdown");
        return true;
    }

    /**
     * 立即执行任务（不使用延迟参数），线程池不可用时返回true
     */
    public final boolean schedule(Runnable runnable, long delay, TimeUnit timeunit) {
        try {
            if (executor != null && !executor.isShutdown()) {
                // Zero is passed as the delay, so the delay argument has no effect and timeunit
                // only qualifies that zero.
                executor.schedule(runnable, 0, timeunit);
                return false;
            }
        } catch (Exception e) {
            L.e("AdsMOGO SDK", "FmScheduledExecutorService err:" + e);
        }
        L.e("AdsMOGO SDK", "scheduler is null or isShutdown");
        return true;
    }

    /**
     * 弹出所有的任务（如果需要终止线程需要在任务中自己实现）
     */
    public final void shutdownNow() {
        try {
            if (executor != null) {
                executor.shutdownNow();
            }
        } catch (Exception e) {
            L.e("AdsMOGO SDK", "FmScheduledExecutorService err:" + e);
        }
    }
}
