/*
 * Single point of access to the local event store, serialising database work onto one
 * HandlerThread by posting Job or GetDataJob objects to its Handler and returning what getData
 * yields. Construction starts the thread, loads the blocked app IDs from SharedPreferences, then
 * posts a job that opens the database, purges rows recorded as uploaded and builds one
 * EventTypeDataProducer per event type. An upload cycle calls getUploadData to fill one byte
 * budget from the producers in a stored, rotating order, then onUploadOk to save each type's last
 * uploaded record ID, rotate the order and post the purge. The same SharedPreferences editor is
 * used both from calling threads and from the worker thread.
 */
package com.obtatec.zaltavia.statistics.ota.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.SparseArray;

import com.obtatec.zaltavia.statistics.ota.Constants;
import com.obtatec.zaltavia.statistics.ota.ZaltaViaApplication;
import com.obtatec.zaltavia.statistics.ota.business.callback.NotifyRecordChangedCallback;
import com.obtatec.zaltavia.statistics.ota.business.event.BaseEvent;
import com.obtatec.zaltavia.statistics.ota.cfg.ConfigManager;
import com.obtatec.zaltavia.statistics.ota.database.LocalDatabaseHelper;
import com.obtatec.zaltavia.statistics.ota.exception.ReachedMaxSizeException;
import com.obtatec.zaltavia.statistics.ota.job.GetDataJob;
import com.obtatec.zaltavia.statistics.ota.job.Job;
import com.obtatec.zaltavia.statistics.ota.util.LogUtils;
import com.obtatec.zaltavia.statistics.ota.util.NetworkUtils;
import com.obtatec.zaltavia.statistics.ota.util.Utils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 请求数据的要先后到HandlerThread里操作
 */
public class DataManager {
    private static final String SLASH = "/";
    private static final String SHARE_PRE_NAME = "zaltavia_rom_apk_pre_data";
    private static final String KEY_ERROR_APPIDS = "error_appIds";
    private static final String KEY_UPLOADED_RECORDS_MAX_ID = "max_id_gotten_";
    private static final String KEY_POSITION = "zaltavia_key_position_";
    /**
     * volatile so the double-checked locking in getInstance cannot publish a partly built
     * instance.
     */
    private static volatile DataManager sInstance = null;
    protected static final String TAG = null;
    /**
     * Assigned only inside the init job; later jobs on the same Handler queue run after it, which
     * is what lets them use it.
     */
    DataOperator mDataOperator;

    private HandlerThread mHandlerThread = new HandlerThread("zaltavia_write_thread");
    private Handler mHandler = null;

    /**
     * Keyed by event type; filled on the worker thread by initAllDataProducer.
     */
    private SparseArray<EventTypeDataProducer> mUploadDataProducers = new SparseArray<EventTypeDataProducer>(4);

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    // After construction replaced whole, never changed in place, so the worker thread reads a
    // complete set.
    volatile Set<String> mErrorAppIdSet = new HashSet<String>(10);  //存储接口不支持的appID
    Context mContext;

    NotifyRecordChangedCallback mRecordChangedCallback = new NotifyRecordChangedCallback() {
        @Override
        public void onInsert(long currentCount) {
           // Reaching the configured record count triggers an upload attempt on each later insert
           // too, not just the first one at the threshold.
           final long maxCount = ConfigManager.getInstance(mContext).getLocalCfg().getAppEventCountWhenCheckUpload();
           if(maxCount <= currentCount) {
               ZaltaViaApplication.tryUpload(mContext);
           }
        }
        
        @Override
        public void onDeleted(long currentCount) {
        }
    };
    
    private DataManager(Context context) {
        // The singleton keeps the application context, not the caller's.
        mContext = context.getApplicationContext();
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        mSharedPreferences = context.getSharedPreferences(SHARE_PRE_NAME, Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
        // Runs synchronously on the calling thread, so the blocked set is loaded before any save
        // job can read it.
        initErrorAppIdSet();
        mHandler.post(new Job() {
            @Override
            protected void runTask() {
                mDataOperator = new LocalDatabaseHelper(mContext);
                mDataOperator.registerRecordChangedCallback(Constants.EventType.APP_EVENT, mRecordChangedCallback);
                // Uses the IDs saved by the last onUploadOk, so rows uploaded before the process
                // ended are purged on the next start.
                deleteAllTypeData();  //保证删除在新建表之后
                initAllDataProducer();
            }
        });
    }

    public static DataManager getInstance(Context context) {
        // Double-checked locking: the lock is taken only while no instance exists yet.
        if (sInstance == null) {
            synchronized (DataManager.class) {
                if (sInstance == null) {
                    sInstance = new DataManager(context);
                }
            }
        }
        return sInstance;
    }

    private void initErrorAppIdSet() {
        String errorAppIds = mSharedPreferences.getString(KEY_ERROR_APPIDS, "");
        // No saved value means no blocked apps; the field keeps its empty set.
        if(Utils.isStringNull(errorAppIds)) {
            return;
        }
        // The saved form ends with a slash; String.split drops trailing empty strings, so "a/b/"
        // gives just "a" and "b".
        String[] errorAppIdArray = errorAppIds.split(SLASH);
        for (int i = 0; i < errorAppIdArray.length; i++) {
            mErrorAppIdSet.add(errorAppIdArray[i]);
        }
    }

    public void saveErrorAppIds(JSONArray array) {
        Set<String> appIdSet = new HashSet<String>();
        for(int i = 0; i < array.length(); i++) {
            try {
                appIdSet.add((String) array.get(i));
            } catch (JSONException e) {
               LogUtils.logeForce(e);
            }
        }
        StringBuilder appIds = new StringBuilder();
        for(String id : appIdSet) {
            appIds.append(id);
            appIds.append(SLASH);
        }
        // Only staged in the editor; it reaches storage with the next commit, made by
        // deleteAllTypeData, changeProducerPosition, onUploadOk or removeErrorAppIds.
        mEditor.putString(KEY_ERROR_APPIDS, appIds.toString());
        // The new set replaces the old one whole, matching the rule on the field.
        mErrorAppIdSet = appIdSet;
    }

    protected void initAllDataProducer() {
        for (int index = 0; index < Constants.EventType.ALL_TYPE.length; index++) {
            int type = Constants.EventType.ALL_TYPE[index];
            mUploadDataProducers.put(type, new EventTypeDataProducer(mContext, mDataOperator, type));
        }
    }

    @Deprecated
    public java.util.List<BaseEvent> getAllEvents(final int eventType) {
        GetDataJob<List<BaseEvent>> dataJob = new GetDataJob<List<BaseEvent>>() {
            
            @Override
            public List<BaseEvent> qureyData() {
                return mDataOperator.getAllEvents(eventType);
            }
        };
        mHandler.post(dataJob);
        return dataJob.getData();
    }
    
    public boolean insertEvents(final int eventType, final ContentValues[] values) {
        GetDataJob<Boolean> dataJob = new GetDataJob<Boolean>() {
            @Override
            public Boolean qureyData() {
                return mDataOperator.insertEvents(eventType, values);
            }
        };
        mHandler.post(dataJob);
        return dataJob.getData().booleanValue();
    }

    // 添加单条记录
    public long saveOneRecord(final int eventType, final ContentValues values) {
        GetDataJob<Long> dataJob = new GetDataJob<Long>() {
            @Override
            public Long qureyData() {
                long rowId = -1;
                String appId = values.getAsString("app_id");
                // Records from blocked apps are dropped and reported as row ID -1 without touching
                // the database.
                if (mErrorAppIdSet.contains(appId)) {
                    LogUtils.logd(TAG, "save record error app id = " + appId);
                } else {
                    rowId = mDataOperator.saveOneRecord(eventType, values);
                }
                return rowId;
            }
        };
        mHandler.post(dataJob);
        return dataJob.getData().longValue();
    }
    
    /**
     * 上传成功后，删除上次成功记录的ID
     */
    public void deleteUploadData() {
        // Unlike the query methods this returns at once; the purge runs later on the worker
        // thread.
        mHandler.post(new Job() {
            
            @Override
            protected void runTask() {
                deleteAllTypeData();
            }
        });
    }

    public int getEventCount(final int eventType) {
        GetDataJob<Integer> dataJob = new GetDataJob<Integer>() {
            @Override
            public Integer qureyData() {
                return mDataOperator.getEventCount(eventType);
            }
        };
        mHandler.post(dataJob);
        return dataJob.getData().intValue();
    }
    
    /**
     * 删除各类型中已上传到所记录位置的数据，并清除记录的位置
     */
    final void deleteAllTypeData() {
        for (int index = 0; index < Constants.EventType.ALL_TYPE.length; index++) {
            int type = Constants.EventType.ALL_TYPE[index];
            // Defaults to -1 when no ID was saved for the type.
            long uploadedRecordId = getUploadDataLastRecordId(type);
            mDataOperator.deleteUploadData(type, uploadedRecordId);
            // Clearing the key means a repeated purge without a new upload passes -1 instead of
            // the old ID.
            mEditor.remove(toTableUploadedMaxIdKey(type));
        }
        // One commit covers all the key removals above.
        mEditor.commit();
    }

    private long getUploadDataLastRecordId(int type) {
        return mSharedPreferences.getLong(toTableUploadedMaxIdKey(type), -1);
    }

    public byte[] getUploadData(final boolean hasPublicInfo, final int maxDataSizeInOneTime, final SparseArray<Integer> uploadLimitMap) {
        GetDataJob<byte[]> dataJob = new GetDataJob<byte[]>() {
            @Override
            public byte[] qureyData() {
                return getUploadDataFormDataOperator(hasPublicInfo, maxDataSizeInOneTime, uploadLimitMap);
            }
        };
        mHandler.post(dataJob);
        return dataJob.getData();
    }

    /**
     * Runs on the worker thread and spends one byte budget in order: header first, then each
     * producer gets what the earlier ones left. For example, 1024 bytes minus a 42-byte header
     * leaves 982; if the first producer writes 600, the second may use 382. Any
     * ReachedMaxSizeException inside the try, including a budget smaller than the header, turns
     * the result into an empty array.
     */
    final byte[] getUploadDataFormDataOperator(boolean hasPublicInfo, int maxDataSizeInOneTime, SparseArray<Integer> uploadLimitMap) {
        byte[] data = null;
        final EventTypeDataProducer[] sortedProducers = getSortedProducers(uploadLimitMap);
        final String nowNetworkType = NetworkUtils.getCurrentNetworkTypeName(mContext);
        final int producerCount = sortedProducers.length;
        int limitSize = maxDataSizeInOneTime;
        LogUtils.logwForce("数据单次上传大小:" + limitSize/1024 + "kb");
        try {
            EventDataHolder allProduceDataHolder = new AllAppEventDataHolder(mContext, hasPublicInfo, limitSize);
            limitSize -= allProduceDataHolder.getHeaderLength();
            for (int i = 0; i < producerCount; i++) {
                limitSize -= sortedProducers[i].putMaxSizeData(allProduceDataHolder, nowNetworkType, limitSize);
            }
            LogUtils.logi(TAG, "本次任务可上传剩余字节数:" + limitSize);
            data = allProduceDataHolder.getAllData();
        } catch (ReachedMaxSizeException e) {
            LogUtils.logeForce(e);
            data = new byte[0];
        }
        return data;
    }

    /**
     * 从代码实现的关系，类型在ALL_TYPE中的位置和每次上传挑选的次序没有联系; 而EventTypeDataProducer放在sparseArray中；次方法用于获得上传数据次序的数据流
     */
    private EventTypeDataProducer[] getSortedProducers(SparseArray<Integer> uploadLimitMap) {
        // Indexed by upload position, so each type's stored position must be distinct and below
        // ALL_TYPE.length for every slot to be filled.
        EventTypeDataProducer[] producers = new EventTypeDataProducer[Constants.EventType.ALL_TYPE.length];
        for (int index = 0; index < Constants.EventType.ALL_TYPE.length; index++) {
            int nowProducerId = Constants.EventType.ALL_TYPE[index];
            int nowProducerPosition = getEventUploadPosition(nowProducerId);
            producers[nowProducerPosition] = mUploadDataProducers.get(nowProducerId);
            // 设置每类数据上传条数限制
            producers[nowProducerPosition].setUploadRecordLimit(uploadLimitMap.get(nowProducerId));
        }
        return producers;
    }

    private int getEventUploadPosition(int type) {
        // Stored positions from earlier rotations take precedence over the defaults.
        return mSharedPreferences.getInt(toPositionKey(type), getDefaultPosition(type));
    }

    private String toPositionKey(int type) {
        StringBuilder positionKey = new StringBuilder();
        positionKey.append(KEY_POSITION);
        positionKey.append(type);
        return positionKey.toString();
    }

    /**
     * 各事件类型数据的默认上传次序，其余类型排在最后
     */
    protected int getDefaultPosition(int type) {
        // SESSION is picked first, then APP_EVENT and ACTIVITY; every other type shares position
        // 3.
        switch (type) {
        case Constants.EventType.SESSION:
            return 0;
        case Constants.EventType.APP_EVENT:
            return 1;
        case Constants.EventType.ACTIVITY:
            return 2;
        default:
            return 3;
        }
    }

    private String toTableUploadedMaxIdKey(int type) {
        StringBuilder maxRecordKey = new StringBuilder();
        maxRecordKey.append(KEY_UPLOADED_RECORDS_MAX_ID).append(type);
        return maxRecordKey.toString();
    }

    /**
     * 上传成功后，记录各类型上传到的记录位置，并轮换各类型的上传次序
     */
    public void onUploadOk() {
        final int count = mUploadDataProducers.size();
        for (int i = 0; i < count; i++) {
            EventTypeDataProducer uploadDataProducer = mUploadDataProducers.get(i);
            // Stores each producer's last uploaded record ID under its type key, the value
            // deleteAllTypeData later reads.
            mEditor.putLong(toTableUploadedMaxIdKey(uploadDataProducer.getEventType()), uploadDataProducer.getUploadDataLastRecordId());
        }
        changeProducerPosition();
        mEditor.commit();
        // Posted after the commit, so the purge job sees the IDs just saved.
        deleteUploadData();
    }
    
    private void changeProducerPosition() {
        for (int index = 0; index < Constants.EventType.ALL_TYPE.length; index++) {
            int nowProducerId = Constants.EventType.ALL_TYPE[index];
            int nowProducerPosition = getEventUploadPosition(nowProducerId);
            // Every type moves one place forward and position 0 wraps to 3: from the defaults
            // SESSION becomes 3, APP_EVENT 0, ACTIVITY 1 and others 2, so APP_EVENT leads the next
            // upload.
            int newPosition = nowProducerPosition - 1;
            if (newPosition < 0) {
                newPosition = 3;
            }
            mEditor.putInt(toPositionKey(nowProducerId), newPosition);
        }
        mEditor.commit();
    }
 
    public int delete(int type, String where, String[] whereArgs) {
        return 0;
    }

    public int update(int type, ContentValues values, String where, String[] whereArgs) {
        return -1;
    }

    public Cursor query(final int eventType, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        GetDataJob<Cursor> dataJob = new GetDataJob<Cursor>() {
            
            @Override
            public Cursor qureyData() {
                // The cursor is created on the worker thread and handed back to the caller.
                return mDataOperator.query(eventType, projection, selection, selectionArgs, sortOrder);
            }
        };
        mHandler.post(dataJob);
        return dataJob.getData();
    }

    public Set<String> getErrorAppIds() {
        // Returns the current set object; later saves and removals replace the field, so a caller
        // keeps the set it was given.
        return mErrorAppIdSet;
    }

    public void removeErrorAppIds() {
        // Clears the set in memory and the saved string together, committing at once.
        mErrorAppIdSet = new HashSet<String>(10);
        mEditor.remove(KEY_ERROR_APPIDS);
        mEditor.commit();
    }
}
