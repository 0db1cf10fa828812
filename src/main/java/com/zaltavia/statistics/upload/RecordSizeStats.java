/*
 * Keeps a running per-type average record size: each new measurement is averaged with the stored
 * value and saved, so every older sample counts half as much after each round.
 */
package com.zaltavia.statistics.upload;

import android.text.TextUtils;

import com.zaltavia.statistics.core.TrackEventTypes.EventType;

public class RecordSizeStats {

    public static float smoothAverage(int type, float nowAvgSize){
        float result = 0.0f;
        // A NaN average is neither stored nor mixed into the cached one.
        if(Float.isNaN(nowAvgSize)){
            result = 0.0f;
        }else{
            // Example: a stored 0 and a measured 100 give 50; another 100 then gives 75.
            result = (getAverage(type)+nowAvgSize)/2;
            RecordSizeCache.getInstance().save(EventType.getTypeKey(type),result);
        }
        return result;
    }

    public static float getAverage(int type){
        String key = EventType.getTypeKey(type);
        if(TextUtils.isEmpty(key)){
            // Types without a key read as 0, which the allocator treats as having no history.
            return 0.0f;
        }
        return RecordSizeCache.getInstance().load(key,0.0f);
    }
}
