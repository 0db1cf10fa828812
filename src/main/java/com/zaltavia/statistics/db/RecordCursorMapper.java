package com.zaltavia.statistics.db;

import android.database.Cursor;

import com.zaltavia.statistics.session.StatRecord;

/**
 * 这个类负责把数据库记录转换为对应的结构体
 */
public abstract class RecordCursorMapper {

    /**
     * 子类实现这个方法
     *
     * @param c database record
     * @return StatRecord for upload
     */
    public abstract StatRecord toRecord(Cursor c);
}
