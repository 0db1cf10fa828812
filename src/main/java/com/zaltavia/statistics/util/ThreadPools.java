/*
 * Factory for ThreadPoolExecutors with an unbounded LinkedBlockingQueue, keep-alive in seconds and
 * AbortPolicy for rejected tasks.
 */
package com.zaltavia.statistics.util;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools {

    public static ThreadPoolExecutor newThreadPool(int min, int max, long keepAliveTime) {
        // With an unbounded queue, tasks wait in the queue once min threads are busy, so the pool
        // does not grow toward max.
        return new ThreadPoolExecutor(min, max, keepAliveTime, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory(),
                new ThreadPoolExecutor.AbortPolicy());
    }

    public static ThreadPoolExecutor newSingleThreadPool(int keepAliveTime) {
        return newThreadPool(1, 1, keepAliveTime);
    }

}
