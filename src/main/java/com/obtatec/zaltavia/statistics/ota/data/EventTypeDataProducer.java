package com.obtatec.zaltavia.statistics.ota.data;

import android.content.Context;

import com.obtatec.zaltavia.statistics.ota.Constants;
import com.obtatec.zaltavia.statistics.ota.business.event.BaseEvent;
import com.obtatec.zaltavia.statistics.ota.business.upload.TableRecordSizeEvaluator;
import com.obtatec.zaltavia.statistics.ota.exception.ReachedMaxSizeException;
import com.obtatec.zaltavia.statistics.ota.util.LogUtils;

import java.util.List;

/**
 * Reads one event type's pending records and appends them to a shared holder until the records run
 * out or the byte budget is reached.
 */
public class EventTypeDataProducer implements UploadDataProducer{
	private Context mContext;
    private long mUploadDataLastRecordIndex = -1; //-1表示没有挑选数据
    private DataOperator mDataOperator;
    
    private int mUploadRecordLimit;		//一次上传上传个数限制
    private boolean mEnabled = true;	//false意味着不读取这类上传项
    private int mEventType;

    protected EventTypeDataProducer(Context context, DataOperator dataOperator, int eventType) {
        mEventType = eventType;
        mDataOperator = dataOperator;
        mContext = context;
    }
    
    public void setUploadRecordLimit(int max) {
        mUploadRecordLimit = max;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public int getEventType() {
        return mEventType;
    }

    /**
     * 把事件数据拼接,并往字节流写进要上传的数据,直到相应事件上传完毕,或者超过单次上传限制为止
     * @return int totalWriteSize		实际写入大小
     */
    public int putMaxSizeData(EventDataHolder eventDataHolder, String nowNetworkType, int limitSize) {
        int totalWriteSize = 0;
        int i;
        // Reset before every pass, so a disabled or empty producer reports -1 and never carries an
        // index over from an earlier pass.
        mUploadDataLastRecordIndex = -1;
        if (!mEnabled || limitSize <= 0 || mUploadRecordLimit == 0) {
            return totalWriteSize;
        }
        List<BaseEvent> events = getUploadEvents();
        if (events != null) {
            final int count = events.size();
            for (i = 0; i < count; i++) {
                BaseEvent event = events.get(i);
                event.setUploadNetworkType(nowNetworkType);
                try {
                    int oneRecordWriteSize = eventDataHolder.tryAppendOneRecord(mContext, event, limitSize);
                    // Set only after a successful append, so it always names the last record
                    // actually written, which is where deletion stops after a good upload.
                    mUploadDataLastRecordIndex = event.getRecordIndex();
                    limitSize -= oneRecordWriteSize;
                    totalWriteSize += oneRecordWriteSize;
                } catch (ReachedMaxSizeException e) {
                    LogUtils.logwForce("数据类型:" + Constants.EventType.getEventTypeName(mEventType)
                            + "总数据长度:" + count + ",拼接到第" + i + "个超过单次上传限制,大小还剩余:" + limitSize );
                    // Stopping on the first overflow keeps the written records a contiguous
                    // prefix; skipping ahead would leave gaps below the stored last index.
                    break;
                }
            }
        	if(count != 0) {
        		// Here i is the number of records written; Math.max avoids dividing by zero when
        		// the first record already overflows. Example: 3000 bytes over 3 records gives
        		// 1000.
        		float nowAvgSize = (float) totalWriteSize / Math.max(i, 1);
        		float newAvgSize = TableRecordSizeEvaluator.storeNowAvgSize(mEventType, nowAvgSize);
        		LogUtils.logd(Constants.EventType.getEventTypeName(mEventType) 
		        		+ String.format("  nowAvgSize:%.2f   newAvgSize:%.2f", nowAvgSize, newAvgSize));
        	}
            LogUtils.logd(Constants.EventType.getEventTypeName(mEventType), "最后一条记录的位置:= " + mUploadDataLastRecordIndex + "     上传条数：" + i);
        }
        return totalWriteSize;
    }

    /**
     * 从数据库获取数据
     */
    protected List<BaseEvent> getUploadEvents() {
        // A limit of 0 never reaches here because putMaxSizeData returns early.
        return mDataOperator.getUploadEvents(mEventType, mUploadRecordLimit);
    }

    public long getUploadDataLastRecordId() {
        return mUploadDataLastRecordIndex;
    }

}
