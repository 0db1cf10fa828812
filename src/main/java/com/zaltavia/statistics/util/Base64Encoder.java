package com.zaltavia.statistics.util;

/**
 * This class is used to encode a string using the base64 scheme
 *
 */
public class Base64Encoder {
    // Mapping table from 6-bit nibbles to Base64 characters.
    private static final char[] alphabet =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
                    .toCharArray();

    /**
     * 编码base64字符串，每15组后插入一个空格
     */
    public static String encodeBase64(byte[] oct) {
        // 忽略null条件

        int bits24;
        int length = oct.length;

        // This is only a capacity hint. Base64 output is about 4/3 of the input plus spaces, so
        // the buffer may grow.
        StringBuffer out = new StringBuffer(oct.length * 3 / 2);

        int lastGroupStart = length - 3;
        int groupCount = 0;
        int i = 0;

        while (i <= lastGroupStart) {
            // encode 3 octets from the raw data into 4 characters.
            bits24 = (oct[i] & 0xFF) << 16 | (oct[i + 1] & 0xFF) << 8 | (oct[i + 2] & 0xFF);
            out.append(alphabet[(bits24 >> 18) & 0x3F]);
            out.append(alphabet[(bits24 >> 12) & 0x3F]);
            out.append(alphabet[(bits24 >> 6) & 0x3F]);
            out.append(alphabet[bits24 & 0x3F]);
            i += 3;
            // A space follows every 15 groups, that is every 60 characters; for example, 45 input
            // bytes give 60 characters and then a space.
            if (groupCount++ >= 14) {
                out.append(" ");
                groupCount = 0;
            }
        }
        // Two leftover bytes give 3 characters plus "=". One leftover byte gives 2 characters plus
        // "==".
        if (i == length - 2) {
            // If we have one char padding
            bits24 = (oct[i] & 0xFF) << 16 | (oct[i + 1] & 0xFF) << 8;
            out.append(alphabet[(bits24 >> 18) & 0x3F]);
            out.append(alphabet[(bits24 >> 12) & 0x3F]);
            out.append(alphabet[(bits24 >> 6) & 0x3F]);
            out.append("=");
        } else if (i == length - 1) {
            // If we have two char padding
            bits24 = (oct[i] & 0xFF) << 16;
            out.append(alphabet[(bits24 >> 18) & 0x3F]);
            out.append(alphabet[(bits24 >> 12) & 0x3F]);
            out.append("==");
        }

        return out.toString();
    }

    /**
     * 编码base64字符串
     */
    public static String encodeBase64(String s) {
        // Uses the platform default charset.
        return encodeBase64(s.getBytes());
    }
}
