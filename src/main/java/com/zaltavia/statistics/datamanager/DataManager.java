/*
 * Serializes storage work on one HandlerThread: public calls wrap work in tasks posted to its
 * Handler, and some return at once while getRecord, countRecords and buildPacket block through
 * AsyncJob until the writer thread fills in the result. Building an upload packet walks the
 * per-type RecordProcessors in an order stored in SharedPreferences, filling one PacketBuilder
 * within a byte budget. Afterwards saveCounters stores each processor's last written row id,
 * rotates that order and hands the ids to the DataSource, all from tasks on the same thread.
 */
package com.zaltavia.statistics.datamanager;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.SparseArray;

import com.zaltavia.statistics.callback.RecordCountCallback;
import com.zaltavia.statistics.core.TrackEventTypes.EventType;
import com.zaltavia.statistics.crash.PacketFullException;
import com.zaltavia.statistics.session.AppEvent;
import com.zaltavia.statistics.session.PageRecord;
import com.zaltavia.statistics.session.StatRecord;
import com.zaltavia.statistics.util.NetworkUtils2;
import com.zaltavia.statistics.util.SdkLogger;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 单例:属性appContext/handler/processors/source
 *
 * 所有数据源操作都投递到独立的写线程中执行
 */
public class DataManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    private static volatile DataManager instance = null;
    Context appContext;

    private SharedPreferences prefs;

    //写入时使用的数据库queue
    private HandlerThread writeThread = new HandlerThread("zaltavia_write_thread");
    private Handler handler = null;

    //数据类型--记录器
    SparseArray<RecordProcessor> processors = new SparseArray<RecordProcessor>(4);
    //本地化
    DataSource source;
    SharedPreferences.Editor editor;

    /**
     * 通过该类向数据库操作
     * @param context
     */
    private DataManager(Context context) {
        //获取全局Context
        appContext = context.getApplicationContext();
        // The thread must be started before getLooper, which waits until the looper exists.
        writeThread.start();
        //写线程的handler
        handler = new Handler(writeThread.getLooper());
        //预存数据
        prefs = context.getSharedPreferences("zaltavia_pre_data", Context.MODE_PRIVATE);
        // One editor is kept and shared by saveProgress, advancePositions and SaveStateJob; its
        // edits only become visible through prefs after commit.
        editor = prefs.edit();
        // Posted first, so it runs before any task posted by later calls.
        handler.post(new InitTask(this));
    }

    public static DataManager getInstance(Context context) {
        // Only the first call's context is used; later contexts are ignored.
        if (instance == null) {
            synchronized (DataManager.class) {
                if (null == instance) {
                    instance = new DataManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Each processor captures the current source when it is created, so source must already be set
     * when this runs.
     */
    protected void initProcessors() {
        for (int index = 0; index < EventType.typeCodes.length; index++) {
            int typeCode = EventType.typeCodes[index];
            processors.put(typeCode, RecordProcessorFactory.create(typeCode, source));
        }
    }




    /**
     * Basic operations
     */

    public StatRecord getRecord(int type) {
        // Blocks the caller until the writer thread has run the query, so it must not be called
        // from the writer thread, where the queued task could not run while this waits.
        QueryTask job = new QueryTask(this, type);
        handler.post(job);
        return job.awaitResult();
    }

    public int countRecords(int type) {
        IntegerQueryTask job = new IntegerQueryTask(this, -3, type);
        handler.post(job);
        return job.awaitResult();
    }


    public void savePageRecord(PageRecord pageRecord){
        // The conversion to an event happens on the caller's thread; only the save is queued.
        AppEvent appEvent = pageRecord.toEvent(appContext);
        handler.post(new SaveEventTask(this, appEvent));
    }

    public void finishPageRecord(PageRecord pageRecord){
        // Does the same as savePageRecord.
        handler.post(new SaveEventTask(this, pageRecord.toEvent(appContext)));
    }




    /**
     * Insert, save and add return at once; their tasks run later on the writer thread in the order
     * they were posted.
     */
    public void insert(int typeCode, final ContentValues values) {
        handler.post(new InsertValuesTask(this, typeCode, values));
    }

    public void saveRecord(StatRecord record) {
        handler.post(new SaveTask(this, record));
    }

    public void add(StatRecord record) {
        handler.post(new SaveEventTask(this, record));
    }



    // 在handler中调用 source 的方法
    public void setCountListener(int typeCode, RecordCountCallback callback) {
        handler.post(new CountListenerTask(this, typeCode, callback));
    }

    /**
     * Moves each type's staged max id from prefs into the data source, then deletes the staged
     * key, so a later run with nothing staged passes -1. It must follow the commit of the staged
     * ids, because prefs only returns committed values.
     */
    final void saveProgress() {
        for (int index = 0; index < EventType.typeCodes.length; index++){
            int typeCode = EventType.typeCodes[index];
            //从preferences里读取临时保存的位置，如果没有它为-1
            long maxId = -1;
            // -1 comes back when no id was staged for this type.
            maxId = readMaxId(typeCode);
            //更新数据库中的保存位置
            source.updateMaxId(typeCode, maxId);
            //清除临时保存的位置
            editor.remove(maxIdKey(typeCode));
        }
        //提交对preferences的操作
        editor.commit();
    }

    private long readMaxId(int typeCode) {
        //获取极值
        return prefs.getLong(maxIdKey(typeCode), -1);
    }

    /**
     * 在写线程中按类型组装上传包, 并等待结果
     *
     * @param isWifiOnly
     * @param dataSizeAllowed
     * @param batchCounters
     * @return
     */
    public byte[] buildPacket(final boolean isWifiOnly, final int dataSizeAllowed,
                              final SparseArray<Integer> batchCounters) {
        // Blocks until the writer thread has run buildPacketSync.
        DataFetchJob job = new DataFetchJob(this, isWifiOnly, dataSizeAllowed, batchCounters);
        handler.post(job);

        return job.awaitResult();
    }


    private static String POSITION_KEY = "zaltavia_key_position_";
    private static String UPDATE_MAX_ID_AFTER_ASSEMBLE_PACKAGE = "max_id_gotten_";

    /**
     * Each processor gets whatever budget the earlier ones left. Example: with 10000 bytes
     * allowed, if the first type writes 3000 and the second 6000, the third gets 1000. A header
     * that alone exceeds the budget throws PacketFullException from the PacketBuilder constructor,
     * and the empty array is returned.
     */
    final byte[] buildPacketSync(final boolean isWifiOnly, final int dataSizeAllowed,
                                 final SparseArray<Integer> batchCounters) {

        byte[] packets = new byte[0];
        RecordProcessor[] sequence = selectProcessors(batchCounters);
        // The network type name is what every record receives through setUserId.
        String userId = NetworkUtils2.getNetworkTypeName(this.appContext);

        int result;
        int remainingSize = dataSizeAllowed;
        int numberOfProcessors = sequence.length;
        try {
            PacketWriter writer = new PacketBuilder(appContext, remainingSize, isWifiOnly);
            for (int i = 0; i < numberOfProcessors; ++i) {
                result = sequence[i].writeRecords(writer, userId, remainingSize);

                remainingSize -= result;// 剩余size
            }

            SdkLogger.logInfo("DataManager","本次任务可上传剩余字节数:"+remainingSize);
            // Empty when no processor wrote a record.
            packets = writer.toBytes();
        } catch (PacketFullException e) {
            SdkLogger.printError(e);
        }

        return packets;
    }



    /**
     * Puts each type's processor at its stored position and gives it this round's batch count, so
     * sequence[0] writes first. Each type needs a distinct position below typeCodes.length, or a
     * slot stays null or is overwritten.
     */
    private RecordProcessor[] selectProcessors(SparseArray<Integer> batchCounters) {

        RecordProcessor[] sequence = new RecordProcessor[EventType.typeCodes.length];
        for (int index = 0; index < EventType.typeCodes.length; index++) {
            int typeCode = EventType.typeCodes[index];

            int target = readPosition(typeCode);
            sequence[target] = processors.get(typeCode);
            sequence[target].setBatchCount(batchCounters.get(typeCode));
        }
        return sequence;
    }


    private int readPosition(int typeCode) {
        // Falls back to the fixed order from defaultPosition until advancePositions has stored a
        // position.
        return prefs.getInt(positionKey(typeCode),
                defaultPosition(typeCode));
    }

    private String positionKey(int typeCode) {
        return POSITION_KEY + typeCode;
    }

     /**
      * Session goes first, legacy app events second, activity third, and any other type fourth.
      */
     protected int defaultPosition(int type) {
        int target = 3;
        switch (type) {
            case EventType.SESSION:
                target = 0;
                break;
            case EventType.LEGACY_APP_EVENT:
                target = 1;
                break;
            case EventType.ACTIVITY:
                target = 2;
                break;
        }
        return target;
    }



    final String maxIdKey (int type){
         return UPDATE_MAX_ID_AFTER_ASSEMBLE_PACKAGE + String.valueOf(type);
     }

    public void saveCounters() {
        handler.post(new SaveStateJob(this));
    }

    public void deleteAllRecords() {
        final DeleteAllJob job = new DeleteAllJob(this);
        handler.post(job);

    }

    /**
     * Moves every type one slot earlier, wrapping 0 around to 3, so each round starts with a
     * different type. Example: positions 0,1,2,3 become 3,0,1,2. The change is only staged in the
     * editor and the caller commits it.
     */
    final void advancePositions() {
        int typeCode;
        for (int i = 0; i < EventType.typeCodes.length; ++i) {
            typeCode = EventType.typeCodes[i];

            int original = readPosition(typeCode);
            int next = original - 1;
            if (next < 0) {
                next = 3;
            } //循环
            editor.putInt(positionKey(typeCode), next);
        }
    }

    /**
     * 异步任务: 在写线程中执行, 调用方等待结果
     */
    abstract class AsyncJob<T> implements java.lang.Runnable {

        protected AsyncJob(){
            this.result = null;
        }
        protected AsyncJob(T v){
            this.result = v;
        }
        /**
         * Filled by run on the writer thread and read by awaitResult once done is seen; the lock
         * orders the two.
         */
        protected T result;

        private Lock lock = new ReentrantLock();
        private Condition ready = lock.newCondition();
        /**
         * Set in run's finally even when compute throws; no signal is sent then, so the waiter
         * notices it after its current 5-second wait.
         */
        private volatile boolean done = false;
        private int timeoutCount = 0;

        /**
         * Waits in 5-second slices until run has finished, logging a stack trace after each slice
         * that ends without a result. If run finished before the lock was taken, done is already
         * true and it returns at once; when compute threw, result keeps its constructor value.
         */
        public T awaitResult() {
            try {
                lock.lockInterruptibly();
                while (!done) {
                    ready.await(5, TimeUnit.SECONDS);
                    timeoutCount++;
                    if (!done) {
                        new RuntimeException("time out" + timeoutCount).printStackTrace();
                    }
                }
            } catch (Exception e) {
                SdkLogger.logError("getdata", e.toString());
            } finally {
                lock.unlock();
            }
            return result;
        }

        public abstract T compute();

        @Override
        public void run() {
            try {
                lock.lockInterruptibly();
                // compute runs while the lock is held, so a waiter cannot check done between the
                // result being set and the signal.
                result = compute();
                ready.signalAll();
            } catch (Exception e) {
                SdkLogger.logErrorWithThrowable("GetDataJob", "getData", e);
            } finally {
                done = true;
                lock.unlock();
            }

        }
    }
}
