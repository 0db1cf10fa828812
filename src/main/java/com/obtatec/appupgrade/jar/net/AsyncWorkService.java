package com.obtatec.appupgrade.jar.net;

import com.obtatec.appupgrade.jar.exception.AppUpgradeException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Runs jobs on a small thread pool, so a download does not hold up a check.
 */
public class AsyncWorkService {

    private static AsyncWorkService sInstance;

    /**
     * Three threads; further jobs wait in the queue rather than starting.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);

    public static synchronized AsyncWorkService getInstance() {
        if (sInstance == null) {
            sInstance = new AsyncWorkService();
        }
        return sInstance;
    }

    /**
     * mRunning is set before queueing, so isRunning() is true while the job waits. The finally
     * clears it even if run() throws.
     */
    public void submit(final Job job) throws AppUpgradeException {
        job.mRunning = true;
        try {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        job.run();
                    } finally {
                        job.mRunning = false;
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            // A rejected job is not left marked as running.
            job.mRunning = false;
            throw new AppUpgradeException("job rejected: " + e.getMessage());
        }
    }
}
