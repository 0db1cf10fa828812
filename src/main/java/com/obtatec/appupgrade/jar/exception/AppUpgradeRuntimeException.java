package com.obtatec.appupgrade.jar.exception;

/**
 * Unchecked, for misuse such as passing the wrong request type.
 */
public class AppUpgradeRuntimeException extends RuntimeException {

    public AppUpgradeRuntimeException(String message) {
        super(message);
    }
}
