/*
 * A BaseTask that dispatches a pause stamped with the current clocks and sendNow false, which
 * SessionObserver ignores for a session last resumed with sendNow true.
 */
package com.zaltavia.statistics.core;

import com.zaltavia.statistics.event.PersistentEvent;
import com.zaltavia.statistics.task.BaseTask;

class SessionPauseTask extends BaseTask {

    final ZaltaViaManager manager;

    SessionPauseTask(ZaltaViaManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    protected void doWork() {
        PersistentEvent pause = new PersistentEvent(System.currentTimeMillis(), System.nanoTime(), false);
        manager.dispatchEvent(pause);
    }
}
