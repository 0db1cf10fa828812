package com.zaltavia.statistics.crash;

/**
 * Checked exception with only a message, so callers must catch or declare it.
 */
public class StatisticsException extends Exception {
    public StatisticsException(String message) {
        super(message);
    }
}
