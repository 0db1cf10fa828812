package com.zaltavia.statistics.task;

import com.zaltavia.statistics.core.ZaltaViaManager;

/**
 * Posted one second after a non-realtime pause: unless a realtime event came in since, it asks the
 * worker thread to upload.
 */
public class UploadCheckTask extends BaseTask {
    private final ZaltaViaManager manager;

    public UploadCheckTask(ZaltaViaManager manager) {
        this.manager = manager;
    }

    @Override
    protected void doWork() {
        // Checked when the task runs, one second after it was posted.
        if (!manager.isUploadInProgress()) {
            // The upload itself runs on the work handler's thread, not on this one.
            manager.getWorkHandler().post(new Runnable() {
                @Override
                public void run() {
                    manager.uploadIfNeeded();
                }
            });
        }
    }
}
