package com.obtatec.zaltavia.statistics.ota.util;

public class GNDecodeUtils {

    /**
     * The device id as it goes into the user agent ("Id/..."): its UTF-8 bytes in hex.
     */
    public static String get(String pid) {
        if (pid == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : pid.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
