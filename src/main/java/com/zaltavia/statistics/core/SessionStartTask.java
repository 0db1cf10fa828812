/*
 * A BaseTask that dispatches a real-time resume stamped with the current clocks and sendNow false;
 * SessionObserver drops it while a session is already resumed.
 */
package com.zaltavia.statistics.core;

import com.zaltavia.statistics.event.TransientEvent;
import com.zaltavia.statistics.task.BaseTask;

class SessionStartTask extends BaseTask {

    final ZaltaViaManager manager;

    SessionStartTask(ZaltaViaManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    protected void doWork() {
        TransientEvent resume = new TransientEvent(System.currentTimeMillis(), System.nanoTime(), false);
        manager.dispatchRealtimeEvent(resume);
    }
}
