/*
 * Keeps the smoothed average record size per table name in a static in-memory map and in its own
 * SharedPreferences file, so values survive restarts. save writes both at once with commit; load
 * prefers the map, then prefs, then the given default.
 */
package com.zaltavia.statistics.upload;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltavia.statistics.core.ZaltaViaManager;

import java.util.HashMap;

public class RecordSizeCache {
    private final String prefKey = "zaltavia_sdk_pre_tableRecordSize";

    private static RecordSizeCache instance;
    private static HashMap<String,Float> cache = new HashMap<>();
    private SharedPreferences prefs;
    public static RecordSizeCache getInstance() {
        if (instance == null) {
            instance = new RecordSizeCache();
        }
        return instance;
    }

    private RecordSizeCache() {
        // The first getInstance call reads the context from ZaltaViaManager, so that context must
        // be set by then.
        prefs = ZaltaViaManager.getContext().getSharedPreferences(prefKey, Context.MODE_PRIVATE);
    }

    public void save(String tableName, float avg){
        cache.put(tableName, avg);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(tableName,avg);
        editor.commit();
    }

    public float load(String tableName,float defRet){
        return cache.containsKey(tableName)
                ? cache.get(tableName)
                : prefs.getFloat(tableName,defRet);
    }
}
