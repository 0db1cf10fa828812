package com.zaltavia.statistics.task;

import com.zaltavia.statistics.util.SdkLogger;

/**
 * A unit of SDK work posted to a handler or a pool. Whatever doWork throws is logged and handed
 * to the listener, never to the thread that runs it.
 */
public abstract class BaseTask implements Runnable {

    public interface Callback {
        void onSuccess();

        void onFailure(Throwable e);
    }

    private Callback listener;

    public BaseTask() {
    }

    protected abstract void doWork();

    /**
     * Runs after each run, successful or not.
     */
    protected void release() {
        // Once cleared, a later run reports to no listener unless one is set again.
        listener = null;
    }

    public void setResultListener(Callback listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            doWork();
            if (listener != null) {
                listener.onSuccess();
            }
        } catch (Throwable t) {
            SdkLogger.logErrorTrace(t);
            if (listener != null) {
                listener.onFailure(t);
            }
        } finally {
            release();
        }
    }
}
