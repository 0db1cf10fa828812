/*
 * Storage contract that DataManager calls only from its worker thread, covering insertion, reads,
 * counting, cursor queries and deletion of uploaded rows per event type. Record-change callbacks
 * are registered per event type and receive the table's count after inserts and deletes.
 */
package com.obtatec.zaltavia.statistics.ota.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.obtatec.zaltavia.statistics.ota.business.callback.NotifyRecordChangedCallback;
import com.obtatec.zaltavia.statistics.ota.business.event.BaseEvent;

import java.util.List;

public interface DataOperator {

    /**
     * 插入list
     */
    boolean insertEvents(int type, ContentValues[] contentValues);
    
    List<BaseEvent> getAllEvents(int eventType);

    List<BaseEvent> getUploadEvents(int eventType, int maxUploadCount);

    void registerRecordChangedCallback(int eventType, NotifyRecordChangedCallback eventRecordChangeCallback);
    
    int getEventCount(int eventType);

    Cursor query(int eventType, String[] projection, String selection, String[] selectionArgs, String sortOrder);

    long saveOneRecord(int eventType, ContentValues values);

    /**
     * Receives the highest uploaded record ID that DataManager saved for the type, or -1 when none
     * was saved.
     */
    boolean deleteUploadData(int eventType, long uploadedRecordMaxId);
}
