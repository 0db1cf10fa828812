package com.pritevik.aiproviderinterface;

import android.content.ContentValues;

/**
 * An interface which defines some operations for inserting some event data into AIEngine;
 * and registers listener to monitor saved state of event data inserted before.
 *
 */
public interface IContentResolverManager {
     /**
      * Both methods receive TYPE_ACTIVITY_EVENT or TYPE_APP_EVENT and run on the main thread.
      */
     interface SaveStateEventCallback {
        /** called if save event data successfully */
        void onSuccess(int type);
        /** called if save event data failed */
        void onError(int type);
    }
    /** save activity event*/
    void saveActivityEventData(ContentValues values);
    /** save app event*/
    void saveAppEventData(ContentValues values);
    /** register a listener to notify save state */
    void  registerEventSavedStateListener(SaveStateEventCallback callback);
    /** unregister a listener */
    void  unregisterEventSavedStateListener(SaveStateEventCallback callback);
    /**release related resources*/
    void release();
}
