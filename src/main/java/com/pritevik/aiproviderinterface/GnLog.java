package com.pritevik.aiproviderinterface;

import org.brivirel.mockup.util.Logger;

public class GnLog {
    /**
     * Passes the tag and message to Logger.debug unchanged.
     */
    public static void d(String tag, String msg) {
        Logger.debug(tag, msg);
    }
}
