/*
 * Chains uploads: after a batch succeeds, it logs the batch id and asks the manager to upload the
 * next batch from the same pending queue. A failure is only logged, so this callback starts no
 * further batch.
 */
package com.zaltavia.statistics.core;

import com.zaltavia.statistics.task.UploadBatch;
import com.zaltavia.statistics.task.BaseTask;
import com.zaltavia.statistics.util.SdkLogger;

import java.util.Queue;

class UploadCallback implements BaseTask.Callback {
    final ZaltaViaManager manager;
    final UploadBatch job;
    final Queue pendingQueue;

    UploadCallback(ZaltaViaManager manager, UploadBatch job, Queue pendingQueue) {
        this.manager = manager;
        this.job = job;
        this.pendingQueue = pendingQueue;
    }

    @Override
    public void onSuccess() {
        SdkLogger.logDebugForced("上传成功任务id:" + job.getBatchId());
        manager.uploadNext(pendingQueue);
    }

    @Override
    public void onFailure(Throwable e) {
        SdkLogger.logWarnForced("上传失败任务id:" + job.getBatchId() + ",失败原因:" + e);
    }
}
