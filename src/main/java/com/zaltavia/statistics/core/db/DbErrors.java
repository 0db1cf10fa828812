/*
 * Maps a failure to -2 when its deepest cause's message mentions a locked database, the code
 * LockRetry retries on, and to -1 otherwise.
 */
package com.zaltavia.statistics.core.db;

public class DbErrors {
    public static Throwable rootCause(Throwable e) {
        Throwable cause = e.getCause();
        return (cause != null) ? rootCause(cause) : e;
    }

    public static long lockErrorCode(Throwable e) {
        return String.valueOf(rootCause(e).getMessage()).contains("database is locked") ? -2 : -1;
    }
}
