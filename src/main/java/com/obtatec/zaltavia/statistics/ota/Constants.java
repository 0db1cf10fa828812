package com.obtatec.zaltavia.statistics.ota;

public class Constants {

    /**
     * Record types; each code is also its slot in the upload order.
     */
    public static class EventType {
        public static final int SESSION = 0;
        public static final int APP_EVENT = 1;
        public static final int ACTIVITY = 2;
        public static final int ERROR_REPORT = 3;

        public static final int[] ALL_TYPE = {SESSION, APP_EVENT, ACTIVITY, ERROR_REPORT};

        public static String getTableName(int type) {
            switch (type) {
            case SESSION:
                return "session";
            case APP_EVENT:
                return "app_event";
            case ACTIVITY:
                return "activity";
            case ERROR_REPORT:
                return "error_report";
            default:
                return "";
            }
        }

        public static String getEventTypeName(int type) {
            switch (type) {
            case SESSION:
                return "SESSION";
            case APP_EVENT:
                return "APP_EVENT";
            case ACTIVITY:
                return "ACTIVITY";
            case ERROR_REPORT:
                return "ERROR_REPORT";
            default:
                return "unknow";
            }
        }
    }
}
