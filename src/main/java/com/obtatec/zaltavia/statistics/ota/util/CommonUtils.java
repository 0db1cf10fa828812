package com.obtatec.zaltavia.statistics.ota.util;

public class CommonUtils {

    public static boolean isNullArray(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNull(String str) {
        return str == null || str.length() == 0;
    }
}
