package com.obtatec.zaltavia.statistics.ota.database;

public class EventParserFactory {

    /**
     * Maps an event type code to the parser for its table rows; any code other than 0 to 3 yields
     * null, so callers must use only known types.
     */
    public static final AbsEventParser getEventParser(int eventType) {
        AbsEventParser parser = null;
        switch (eventType) {
            case 0:
                parser = new SessionEventParser();
                break;
            case 1:
                parser = new AppEventParser();
                break;
            case 2:
                parser = new ActivityEventParser();
                break;
            case 3:
                parser = new ErrorEventParser();
                break;
            default:
                break;
        }
        return parser;
    }
}
