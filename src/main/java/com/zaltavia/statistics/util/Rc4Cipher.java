package com.zaltavia.statistics.util;

public class Rc4Cipher {
    // RC4 state after the key schedule, copied for every call
    private static final byte[] state;

    static {
        state = new byte[256];
        byte[] arrayOfByte = "".getBytes();
        for (int i = 0; i < 256; i++)
            state[i] = (byte) i;
        if ((arrayOfByte == null) || (arrayOfByte.length == 0))
            throw new NullPointerException();
        int j = 0;
        int k = 0;
        for (int i = 0; i < 256; i++) {
            k = (k + (arrayOfByte[j] & 0xFF) + (state[i] & 0xFF) & 0xFF);
            byte b = state[i];
            state[i] = state[k];
            state[k] = b;
            j++;
            j %= arrayOfByte.length;
        }
    }

    public static byte[] crypt(byte[] paramArrayOfByte) {
        byte[] arrayOfByte = new byte[256];
        System.arraycopy(state, 0, arrayOfByte, 0, 256);
        byte[] result;
        if (paramArrayOfByte == null) {
            result = null;
        } else {
            result = new byte[paramArrayOfByte.length];
            int j = 0;
            int k = 0;
            for (int i = 0; i < paramArrayOfByte.length; i++) {
                j++;
                j &= 0xFF;
                k = k + (arrayOfByte[j] & 0xFF) & 0xFF;
                byte localByte1 = arrayOfByte[j];
                arrayOfByte[j] = arrayOfByte[k];
                arrayOfByte[k] = localByte1;
                int m = (arrayOfByte[j] & 0xFF) + (arrayOfByte[k] & 0xFF) &
                        0xFF;
                byte localByte2 = paramArrayOfByte[i];
                result[i] = ((byte) (arrayOfByte[m] ^ localByte2));
            }
        }
        return result;
    }

}
