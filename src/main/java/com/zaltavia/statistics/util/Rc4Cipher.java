/*
 * Applies the RC4 stream cipher to byte arrays. The static block runs the key schedule once into a
 * shared table, and crypt works on a fresh copy of that table for each call. Every call therefore
 * starts the keystream from the beginning, and calling crypt on its own output restores the input.
 */
package com.zaltavia.statistics.util;

public class Rc4Cipher {
    // RC4 state after the key schedule, copied for every call
    private static final byte[] state;

    static {
        state = new byte[256];
        byte[] key = "".getBytes();
        for (int i = 0; i < 256; i++)
            state[i] = (byte) i;
        // The schedule indexes the key modulo its length, so an absent or zero-length key must be
        // rejected first.
        if ((key == null) || (key.length == 0))
            throw new NullPointerException();
        int j = 0;
        int k = 0;
        for (int i = 0; i < 256; i++) {
            // k adds the key byte and the current state byte modulo 256; j wraps around the key,
            // so a short key repeats.
            k = (k + (key[j] & 0xFF) + (state[i] & 0xFF) & 0xFF);
            byte swap = state[i];
            state[i] = state[k];
            state[k] = swap;
            j++;
            j %= key.length;
        }
    }

    public static byte[] crypt(byte[] data) {
        byte[] box = new byte[256];
        // Copying leaves the shared table untouched, so separate calls never affect each other's
        // keystream.
        System.arraycopy(state, 0, box, 0, 256);
        byte[] result;
        if (data == null) {
            result = null;
        } else {
            result = new byte[data.length];
            int j = 0;
            int k = 0;
            for (int i = 0; i < data.length; i++) {
                j++;
                j &= 0xFF;
                k = k + (box[j] & 0xFF) & 0xFF;
                byte swap = box[j];
                box[j] = box[k];
                box[k] = swap;
                int m = (box[j] & 0xFF) + (box[k] & 0xFF) &
                        0xFF;
                byte value = data[i];
                // The keystream byte is XORed in, so the output has the same length as the input.
                result[i] = ((byte) (box[m] ^ value));
            }
        }
        return result;
    }

}
