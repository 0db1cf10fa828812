/*
 * An RC4 stream cipher with a fixed key. The static block runs key scheduling once. Each code()
 * call starts its keystream from a copy of that state, so every call uses the same keystream, and
 * running code() on its output restores the input.
 */
package com.obtatec.zaltavia.statistics.ota.util;

public class GioneeRC4 {
    private static final String KEY = "RC4_KEY_PLACEHOLDER";
    private static final byte[] STATE = new byte[256];

    // RC4 key scheduling, done once; code() works on a copy of the result
    static {
        byte[] KEYBUF = KEY.getBytes();
        for (int i = 0; i < 256; i++) {
            STATE[i] = (byte) i;
        }
        // An empty key would later divide by zero, so class initialisation fails here and the
        // class cannot be used.
        if (KEYBUF == null || KEYBUF.length == 0) {
            throw new NullPointerException();
        }
        int index_j = 0;
        int temp = 0;
        for (int i2 = 0; i2 < 256; i2++) {
            // Masking with 255 already limits the value to 0..255, so the % 256 has no further
            // effect.
            index_j = ((index_j + ((STATE[i2] & 255) + (KEYBUF[temp] & 255))) & 255) % 256;
            byte tmp = STATE[i2];
            STATE[i2] = STATE[index_j];
            STATE[index_j] = tmp;
            // Key bytes are reused in a cycle over the 256 swaps.
            temp = (temp + 1) % KEYBUF.length;
        }
    }

    public static byte[] code(byte[] source) {
        int index_i = 0;
        int index_j = 0;
        int index_t = 0;
        byte[] TEMP_STATE = new byte[256];
        // Working on a copy leaves the shared STATE unchanged, so calls neither affect nor race
        // with each other.
        System.arraycopy(STATE, 0, TEMP_STATE, 0, 256);
        // Null input returns null after the copy is made.
        if (source == null) {
            return null;
        }
        byte[] target = new byte[source.length];
        int i = 0;
        while (i < source.length) {
            index_i = (index_i + 1) % 256;
            index_j = (index_j + (TEMP_STATE[index_i] & 255)) % 256;
            byte tmp = TEMP_STATE[index_i];
            TEMP_STATE[index_i] = TEMP_STATE[index_j];
            TEMP_STATE[index_j] = tmp;
            index_t = ((TEMP_STATE[index_i] & 255) + (TEMP_STATE[index_j] & 255)) % 256;
            // Each output byte is the input byte XORed with the keystream byte picked by index_t.
            target[i] = (byte) (source[i] ^ TEMP_STATE[index_t]);
            i++;
        }
        return target;
    }
}
