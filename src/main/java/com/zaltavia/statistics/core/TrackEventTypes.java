/*
 * Numbers the four stored event kinds and maps each number to a display name and a report key.
 */
package com.zaltavia.statistics.core;

/**
 * 该类定义了事件的种类
 */
public final class TrackEventTypes {

    /**
     * 事件种类的编号、名称和上报键
     */
    public static final class EventType {

        public static final int SESSION = 0;

        public static final int LEGACY_APP_EVENT = 1;

        public static final int ACTIVITY = 2;

        /**
         * 错误和异常报告
         */
        public static final int EXCEPTION = 3;

        /**
         * Lists every code in ascending order, so callers can loop over all four kinds.
         */
        public static final int[] typeCodes = {SESSION, LEGACY_APP_EVENT, ACTIVITY, EXCEPTION};

        /**
         * LEGACY_APP_EVENT displays as APP_EVENT, and any number outside 0 to 3 gives unknow.
         */
        public static final String getTypeName(int type) {
            String name = " ";
            switch (type) {
                case SESSION:
                    name = "SESSION";
                    break;
                case LEGACY_APP_EVENT:
                    name = "APP_EVENT";
                    break;
                case ACTIVITY:
                    name = "ACTIVITY";
                    break;
                case EXCEPTION:
                    name = "EXCEPTION";
                    break;
                default:
                    name = "unknow";
            }
            return name;
        }

        /**
         * A number outside 0 to 3 matches no case and gives an empty key.
         */
        public static String getTypeKey(int type) {
            String key = "";
            switch (type) {
                case ACTIVITY:
                    key = "activity";
                    break;
                case LEGACY_APP_EVENT:
                    key = "app_event";
                    break;
                case EXCEPTION:
                    key = "error_report";
                    break;
                case SESSION:
                    key = "session";
                    break;
            }
            return key;
        }

        /**
         * Returns 0 for every type, so no kind ranks above another.
         */
        public static int getPriority(int type) {
            return 0;
        }
    }
}
