package com.obtatec.appupgrade.jar.exception;

/**
 * Codes: 10 the download folder cannot be made, 11 not enough space.
 */
public class AppUpgradeStrogeException extends AppUpgradeException {

    /**
     * Takes only a code; the message becomes "error code" followed by it.
     */
    public AppUpgradeStrogeException(int errorCode) {
        super(errorCode);
    }
}
