/*
 * Encodes bytes as standard Base64 text with '=' padding, adding a space after every 15
 * four-character groups (60 characters); encode(String) converts with the platform default charset
 * and then delegates to encode(byte[]).
 */
package com.obtatec.zaltavia.statistics.ota.util;

public class Base64 {
    private static final char[] LEGAL_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    public static String encode(byte[] data) {
        int start = 0;
        int len = data.length;
        StringBuffer buf = new StringBuffer(data.length * 3 / 2);
        // The loop takes only full three-byte groups; with 7 bytes it encodes i=0 and i=3 and
        // stops at i=6, which leaves one byte for the tail.
        int end = len - 3;
        int i = start;
        int n = 0;
        int temp;
        while (i <= end) {
            // Masking with 255 stops a negative byte from sign-extending into the higher bits of
            // the 24-bit group.
            temp = ((data[i] & 255) << 16) | ((data[i + 1] & 255) << 8) | (data[i + 2] & 255);
            buf.append(LEGAL_CHARS[(temp >> 18) & 63]);
            buf.append(LEGAL_CHARS[(temp >> 12) & 63]);
            buf.append(LEGAL_CHARS[(temp >> 6) & 63]);
            buf.append(LEGAL_CHARS[temp & 63]);
            i += 3;
            n++;
            // a space after every 15 encoded groups
            if (n >= 15) {
                n = 0;
                buf.append(" ");
            }
        }
        // Two leftover bytes give three characters and one '='. One gives two characters and "==".
        // When len is a multiple of 3, i equals len, so nothing is added and empty input returns
        // "".
        if (i == start + len - 2) {
            temp = ((data[i] & 255) << 16) | ((data[i + 1] & 255) << 8);
            buf.append(LEGAL_CHARS[(temp >> 18) & 63]);
            buf.append(LEGAL_CHARS[(temp >> 12) & 63]);
            buf.append(LEGAL_CHARS[(temp >> 6) & 63]);
            buf.append("=");
        } else if (i == start + len - 1) {
            temp = (data[i] & 255) << 16;
            buf.append(LEGAL_CHARS[(temp >> 18) & 63]);
            buf.append(LEGAL_CHARS[(temp >> 12) & 63]);
            buf.append("==");
        }
        return buf.toString();
    }

    public static String encode(String str) {
        return encode(str.getBytes());
    }
}
