package com.pritevik.aiproviderinterface;

import android.net.Uri;

/**
 * A class which defines URI path and some notification keys.
 *
 */
public class AIEngineContract {
    /**
     * Type codes passed to the callbacks and also carried as the ERROR_CODE extra of the error
     * broadcast.
     */
    public static final int TYPE_ACTIVITY_EVENT = 1000;
    public static final int TYPE_APP_EVENT = 1001;
    public static final String ERROR_CODE = "error_code";
    /**
     * Broadcast whose ERROR_CODE extra names the type whose insert failed.
     */
    public static final String ACTION_AI_ENGINE_CONTENT_INSERT_ERROR="com.pritevik.ai.engine.action.ACTION_AI_ENGINE_CONTENT_INSERT_ERROR";
    /** The authority for the url provider */
    private static final Uri CONTENT_URI = Uri.parse("content://com.pritevik.ai.engine");
    /** The content URI of the activity events table.*/
    public static final Uri CONTENT_ACTIVITY_TABLE = Uri.withAppendedPath(CONTENT_URI, "activity_events_table");
    /** The content URI of the app events table.*/
    public static final Uri CONTENT_APP_EVENT_TABLE = Uri.withAppendedPath(CONTENT_URI, "app_events_table");
}
