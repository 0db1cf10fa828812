/*
 * Splits the stored records into at most 10 upload batches. It counts records per type through
 * DataManager and gets the byte budget from UploadSizeCalculator. For each batch it walks the
 * types in priority order, giving each a record count sized from its cached average record size
 * and the budget still left. Those counts are subtracted from the remaining totals until every
 * total is 0 or 10 batches exist.
 */
package com.zaltavia.statistics.upload;

import android.content.Context;
import android.util.SparseArray;

import com.zaltavia.statistics.core.TrackEventTypes.EventType;
import com.zaltavia.statistics.datamanager.DataManager;
import com.zaltavia.statistics.task.UploadBatch;
import com.zaltavia.statistics.util.SdkLogger;

import java.util.ArrayDeque;
import java.util.PriorityQueue;
import java.util.Queue;

/**
 * 上报task分配器
 *
 * 原理是: 根据当前各类型记录条数, 平均大小和上传大小限制,
 * 按优先级尽量分配所有记录, 最多分配10个task.
 */
public class UploadTaskAllocator {

    private Context context;
    /**
     * Template ordered by PriorityComparator; each batch polls from a fresh copy, so the template
     * itself is never emptied.
     */
    private PriorityQueue<Integer> typeQueue;


    private class TaskLoad {
        /**
         * limit is the record count given to a type and usedSize the bytes charged against the
         * budget for it; both stay 0 when nothing is allocated.
         */
        public int limit, usedSize;
    }

    /**
     * 上报内容计算
     */
    private UploadSizeCalculator sizeCalculator;

    public UploadTaskAllocator(Context context) {
        //保存全局context
        this.context = context;
        //初始化size计算器
        sizeCalculator = new UploadSizeCalculator();
        //初始化typeQueue
        typeQueue = new PriorityQueue<>(EventType.typeCodes.length,new PriorityComparator());
        for (int index = 0; index < EventType.typeCodes.length; index++) {
            int typeCode = index;
            typeQueue.add(typeCode);
        }
    }

    /**
     * 为当前记录分配合适的发送task
     */
    public Queue<UploadBatch> allocateUploadTasks() {
        Queue<UploadBatch> uploads = new ArrayDeque<>(10);
        /**
         * 1, 获取当前库中数据量分配
         */
        SparseArray<Integer> recordCounts = countRecords();
        /**
         * 2, 计算最大上传内容限制
         */
        int maxUploadSize = sizeCalculator.getUploadLimit();
        SdkLogger.logDebugMessage("上传任务分配开始:"+"   maxUploadSize:"+ maxUploadSize
                +" recordCounts:"+describe(recordCounts));

        UploadBatch.resetBatchIds();

        /**
         * 3, 循环分配task: 最多10个, 且仍有数据需要上传
         */
        int taskId = 0;
        // The cap of 10 also ends the loop when totals stop shrinking, for example when the budget
        // is 0 and every share stays 0.
        while (taskId < 10 && !allEmpty(recordCounts)) {
            SparseArray<Integer> taskShares = new SparseArray<>();
            PriorityQueue<Integer> pq = new PriorityQueue<>(typeQueue);
            // Every batch starts with the full budget again; record totals carry over between
            // batches, but the budget does not.
            int remained = maxUploadSize;
            /**
             * 4, 按优先级选择records类型, 分配task
             * while 队列中仍有剩余类型数据存在(按队列顺序出队)
             */
            while (!pq.isEmpty()) {
                //获取当前类型
                int tableId = pq.poll();
                // Every type but the last gets at most 65% of what is left, keeping room for lower
                // priorities, and the last takes the rest. Example: from a budget of 100000 the
                // first type gets 65000; if it uses 50000, the next gets 65% of 50000 = 32500.
                boolean lastOne = pq.isEmpty();
                //调用allocate方法分配task
                TaskLoad taskLoad = allocate(tableId,
                            recordCounts.get(tableId), lastOne ? remained : (int) (remained * 0.65f));
                // Types without a cached average charge 0 here, so they never reduce later types'
                // budgets.
                remained -= taskLoad.usedSize;
                //重置recordCounts
                recordCounts.put(tableId, recordCounts.get(tableId) - taskLoad.limit);
                //重置tableId-limit映射
                taskShares.put(tableId, taskLoad.limit);
                SdkLogger.logDebugMessage("优先上报数据类型："+ EventType.getTypeName(tableId)
                        +",recordCounts="+recordCounts.get(tableId)+",taskLoad.limit="+taskLoad.limit);
            }


            /**
             *5, 立刻新建task并加入 upload池
             */
            UploadBatch task = UploadBatch.create(context, taskShares);
            uploads.add(task);
            SdkLogger.logDebugMessage("上传任务id:"+taskId+"    上传任务分配:"+describe(taskShares));
            taskId++;
        }

        SdkLogger.logDebugForced("上传任务总数:"+taskId);
        return uploads;
    }

    /**
     * Algorithms for allocation
     */

    private int maxCountFor(int recordCount) {
        // Example: 500 or 20000 records give 2000 and 20001 give 5000; clampLimit then cuts 2000
        // down to 500 in the first case.
        return recordCount == 0 ? 0
                : recordCount <= 20000 ? 2000 : 5000;
    }

    /**
     * Returns an empty TaskLoad when there is no budget or no record.
     */
    private TaskLoad allocate(int recordType, int recordCount, int maxSize) {
        TaskLoad taskLoad = new TaskLoad();
        if (maxSize > 0 && recordCount > 0) {
            /**
             * 1, 从缓存中获取该类型记录的平均体积
             */
            float avg = RecordSizeStats.getAverage(recordType);
            // 0 means no average has been recorded yet, so the limit falls back to a fixed count
            // and its size in bytes is unknown.
            if(avg==0.0f){
                /**
                 * 2, 如果缓存中没有, 按照recordCount预估数量
                 */
                taskLoad.limit = maxCountFor(recordCount);
                clampLimit(taskLoad, recordCount);
            }else{
                /*
                 * 3, 如果缓存中存在, 按照本次体积限制和平均体积推算数量limit
                 */
                taskLoad.limit = (int) (((maxSize - 1) / avg) + 1);
                clampLimit(taskLoad, recordCount);
                //本次使用体积
                taskLoad.usedSize = (int) (avg * taskLoad.limit);
            }
        }
        return taskLoad;
    }

    private void clampLimit(TaskLoad taskLoad, int max) {
        // Keeps limit between 0 and the record count.
        taskLoad.limit = Math.min(taskLoad.limit, max);
        taskLoad.limit = Math.max(taskLoad.limit, 0);
    }



    /**
     * Common operations and utility functions
     */

    public void checkRemaining(){
        // Logs each type's count; each count blocks on the writer thread.
        SdkLogger.logDebugForced("检查表数据剩余情况");
        for (int index = 0; index < EventType.typeCodes.length; index++) {
            int typeCode = EventType.typeCodes[index];
            int recordCount = DataManager.getInstance(context).countRecords(typeCode);
            SdkLogger.logDebugForced("表类型:"+EventType.getTypeName(typeCode)+"记录条数:"+recordCount);
        }
    }

    /**
     * 统计剩余内容
     */
    private SparseArray<Integer> countRecords() {
        // Each countRecords call blocks until DataManager's writer thread answers, so this must
        // run off that thread.
        SparseArray<Integer> recordCounts = new SparseArray<>();
        for (int index = 0; index < EventType.typeCodes.length; index++) {
            int typeCode = EventType.typeCodes[index];
            int recordCount = DataManager.getInstance(context).countRecords(typeCode);
            recordCounts.put(typeCode, recordCount);
        }
        return recordCounts;
    }

    /**
     * 判断剩余全空
     */
    private boolean allEmpty(SparseArray<Integer> shares) {
        // Totals are never negative, so a zero sum means every type is done.
        int total = 0;
        for (int i = 0; i < shares.size(); i++) {
            total += shares.valueAt(i);
        }
        return total == 0;
    }

    private String describe(SparseArray<Integer> sparseArray){
        // Builds text for the debug logs only.
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < sparseArray.size(); i++){
            sb.append(EventType.getTypeName(sparseArray.keyAt(i)));
            sb.append(":");
            sb.append(String.valueOf(sparseArray.valueAt(i))+"    ");
        }
        return sb.toString();
    }

}
