package com.obtatec.zaltavia.statistics.ota;

import com.zaltavia.statistics.core.TrackEventTypes;

public class Constants {

    /**
     * Record types; each code is also its slot in the upload order. Names as the statistics SDK's
     * TrackEventTypes.EventType gives them for the same codes.
     */
    public static class EventType {
        public static final int SESSION = 0;
        public static final int APP_EVENT = 1;
        public static final int ACTIVITY = 2;
        public static final int ERROR_REPORT = 3;

        public static final int[] ALL_TYPE = {SESSION, APP_EVENT, ACTIVITY, ERROR_REPORT};

        public static String getTableName(int type) {
            return TrackEventTypes.EventType.getTypeKey(type);
        }

        public static String getEventTypeName(int type) {
            return TrackEventTypes.EventType.getTypeName(type);
        }
    }
}
