/*
 * Runs on the writer thread after a packet is built: it stages each processor's last written row
 * id, rotates the type order, and commits both. saveProgress then passes the ids to the data
 * source, and it must come after the commit because it reads them back through prefs.
 */
package com.zaltavia.statistics.datamanager;

import com.zaltavia.statistics.task.BaseTask;

/**
 * 保存各类型处理进度的任务
 */
class SaveStateJob extends BaseTask {

    final DataManager manager;

    SaveStateJob(DataManager manager) {
        this.manager = manager;
    }

    @Override
    protected void doWork() {
        int count = manager.processors.size();
        for (int index = 0; index < count; index++) {
            RecordProcessor processor = manager.processors.get(index);
            long lastPos = processor.getLastPosition();
            manager.editor.putLong(manager.maxIdKey(processor.getType()), lastPos);
        }

        manager.advancePositions();

        manager.editor.commit();

        manager.saveProgress();
    }
}
