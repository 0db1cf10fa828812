package com.zaltavia.statistics.crash;

/**
 * Checked exception with only a message, so callers must catch or declare it.
 */
public class SessionException extends Exception {
    public SessionException(String message) {
        super(message);
    }
}
