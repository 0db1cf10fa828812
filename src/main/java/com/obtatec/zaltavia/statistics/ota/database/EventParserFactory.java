/*
 * Maps an event type constant to a new parser that turns cursor rows into event objects, and
 * builds a fresh parser on each call.
 */
package com.obtatec.zaltavia.statistics.ota.database;

import com.obtatec.zaltavia.statistics.ota.Constants;

public class EventParserFactory {

    public static final AbsEventParser getEventParser(int eventType) {
        AbsEventParser parser = null;
        // Any type outside the four listed cases falls to default and yields null, so a caller
        // must pass a known type before using the result.
        switch (eventType) {
            case Constants.EventType.SESSION:
                parser = new SessionEventParser();
                break;
            case Constants.EventType.APP_EVENT:
                parser = new AppEventParser();
                break;
            case Constants.EventType.ACTIVITY:
                parser = new ActivityEventParser();
                break;
            case Constants.EventType.ERROR_REPORT:
                parser = new ErrorEventParser();
                break;
            default:
                break;
        }
        return parser;
    }
}
