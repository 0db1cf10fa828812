package com.zaltavia.statistics.crash;

/**
 * Checked exception that keeps only a message; no status code field is stored.
 */
public class HttpStatusException extends Exception {
    public HttpStatusException(String message) {
        super(message);
    }
}
