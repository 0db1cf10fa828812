package com.obtatec.appupgrade.jar.logic;

/**
 * Base of every callback: errors arrive as numeric codes.
 */
public interface ICallback {

    void onError(int errorCode);
}
