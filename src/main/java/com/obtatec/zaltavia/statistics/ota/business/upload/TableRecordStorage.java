package com.obtatec.zaltavia.statistics.ota.business.upload;

import android.content.Context;
import android.content.SharedPreferences;

import com.obtatec.zaltavia.statistics.ota.ZaltaViaApplication;

import java.util.HashMap;

public class TableRecordStorage {

    private static TableRecordStorage mInstance;
    private final String STORAGE_NAME = "zaltavia_local_pre_tableRecordSize";
    private SharedPreferences mPreferences;
    private static HashMap<String, Float> sCache = new HashMap<String, Float>();

    public static TableRecordStorage get() {
        if (mInstance == null) {
            mInstance = new TableRecordStorage();
        }
        return mInstance;
    }

    private TableRecordStorage() {
        mPreferences = ZaltaViaApplication.getContext().getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Lazily created singleton that stores float values in a private SharedPreferences file,
     * fronted by a static in-memory map. save updates the map and the file; get prefers the map
     * and otherwise falls back to the file with the given default.
     */
    public void save(String key, float value) {
        sCache.put(key, value);

        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putFloat(key, value);
        // commit writes to disk synchronously before returning.
        edit.commit();
    }

    public float get(String key, float defValue) {
        // A key is served from the map only after a save in this process; earlier values come from
        // the file.
        return (sCache.containsKey(key) ? sCache.get(key) : mPreferences.getFloat(key, defValue));
    }

}
