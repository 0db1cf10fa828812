/*
 * Converts between ints and big-endian byte arrays, and turns a long into a little-endian byte
 * array.
 */
package com.obtatec.zaltavia.statistics.ota.util;

public class ByteUtil {
    public static int byte2Int(byte[] res) {
        int targets = 0;
        for (int i = 0; i < res.length; i++) {
            // The shift treats index 0 as the top byte of a four-byte int, so {0x01, 0x02} yields
            // 0x01020000.
            targets += (res[i] & 255) << ((3 - i) * 8);
        }
        return targets;
    }

    public static byte[] intToByte(int i, int num) {
        byte[] targets = new byte[num];
        for (int j = 0; j < num; j++) {
            // Most significant byte first: intToByte(300, 2) gives {0x01, 0x2C}.
            targets[j] = (byte) ((i >> (((num - 1) - j) * 8)) & 255);
        }
        return targets;
    }

    public static int bytesToInt(byte[] bArray) {
        int length = 0;
        for (int i = 0; i < bArray.length; i++) {
            // The shift follows the array length, so {0x01, 0x2C} gives 300.
            length += (bArray[i] & 255) << (((bArray.length - 1) - i) * 8);
        }
        return length;
    }

    public static byte[] longToByte(long i, int length) {
        byte[] targets = new byte[length];
        for (int j = 0; j < targets.length; j++) {
            // Least significant byte first, the reverse of intToByte's order.
            targets[j] = Long.valueOf(255 & i).byteValue();
            i >>= 8;
        }
        return targets;
    }
}
