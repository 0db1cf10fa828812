package com.obtatec.appupgrade.jar;

/**
 * Handle returned for a started operation; cancel() is all it offers.
 */
public interface IManager {

    void cancel();
}
