/*
 * Starts location collection with the manager's shared context, then holds its thread for one
 * second before doWork returns.
 */
package com.zaltavia.statistics.core;

import com.zaltavia.statistics.core.location.LocationCollector;
import com.zaltavia.statistics.task.BaseTask;

class LocationStartTask extends BaseTask {

    final ZaltaViaManager manager;

    LocationStartTask(ZaltaViaManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    protected void doWork() {
        LocationCollector.getInstance(ZaltaViaManager.getContext()).startLocating();
        // 启动后等待一秒
        try {
            // The sleep blocks whichever thread runs this task.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            // The interruption is printed and the interrupt flag restored for the caller.
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }
}
