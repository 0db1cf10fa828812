/*
 * Storage contract used by DataManager's writer-thread tasks and the record processors: counting,
 * batched and single reads by type, saves, raw inserts, deleting everything, and recording up to
 * which row id each type was packed.
 */
package com.zaltavia.statistics.datamanager;

import android.content.ContentValues;

import com.zaltavia.statistics.callback.RecordCountCallback;
import com.zaltavia.statistics.session.StatRecord;

import java.util.List;

/**
 * 本地化接口
 * 1, source 封装了写数据库的行为
 * 2, 同时封装了读数据库的行为
 */
public interface DataSource {
    void deleteAllRecords();

    //查询总条目
    int count(int record_type);

    void setCountListener(int type, RecordCountCallback callback);

    /**
     * 获取上传包的部分
     */
    //查询一部分记录
    List<StatRecord> getRecords(int type, int count);
    //获取一条记录
    StatRecord getRecord(int type);
    //更新保存位置
    boolean updateMaxId(int type, long maxId);

    /**
     * 记录部分
     */
    void saveRecord(StatRecord record);
    void insert(int type, ContentValues values);//插入更新
}
