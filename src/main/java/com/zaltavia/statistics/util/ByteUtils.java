/*
 * Converts between int values and big-endian byte arrays, with the most significant byte first.
 */
package com.zaltavia.statistics.util;

/**
 * 数据转换工具类
 */
public class ByteUtils {

    /**
     * 把int转换为byte数组
     *
     * @param a          int值
     * @param byteLength byte数组长度
     * @return 入参int值的byte[]
     */
    public static byte[] intToBytes(int a, int byteLength) {
        byte[] result = new byte[byteLength];
        for (int i = 0; i < byteLength; i++) {
            // Index 0 gets the highest byte. intToBytes(258, 2) gives {0x01, 0x02}, and a
            // byteLength below 4 drops the upper bytes.
            result[i] = (byte) ((a >> (8 * (byteLength - 1 - i))) & 0xff);
        }
        return result;
    }

    public static int bytesToInt(byte[] bytes) {
        int result = 0;
        for (int i = 0; i < bytes.length; i++) {
            int offset = bytes.length - 1 - i;
            // This is the inverse of intToBytes: {0x01, 0x02} gives 258.
            result += (bytes[i] & 0xff) << (8 * offset);
        }
        return result;
    }

}
