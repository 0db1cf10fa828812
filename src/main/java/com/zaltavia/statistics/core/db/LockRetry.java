/*
 * Retries an operation while it returns -2, sleeping 1, 2 and then 3 seconds before the calls; the
 * counter lives in the instance and is never reset, so one LockRetry makes at most three calls.
 */
package com.zaltavia.statistics.core.db;

public class LockRetry {
    public interface Operation {
        long call();
    }

    private Operation operation;
    private int retryCount;

    public LockRetry(Operation operation) {
        this.operation = operation;
    }

    public long execute() {
        long res = -1;
        if (null != this.operation && retryCount < 3) {
            try {
                // 线程休眠 等待释放
                Thread.sleep(retryCount * 1000 + 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            ++retryCount;
            res = operation.call();
            if (-2L == res) {
                // After a third -2 the next nested call finds the count at 3 and returns -1.
                res = execute();
            }
        }

        return res;
    }
}
