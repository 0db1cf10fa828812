/*
 * Encrypts text with AES in CBC mode with PKCS5 padding and renders the ciphertext as uppercase
 * hexadecimal. encryptWithDefaultKey is the catch-all entry point: it maps null text to an empty
 * string, calls encryptString with a fixed key string, and turns any exception into a logged trace
 * and an empty result.
 */
package com.zaltavia.statistics.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {
    public static String encryptString(String key, String plainText)
            throws Exception {
        // The key is converted with the platform default charset, while the text is always encoded
        // as UTF-8.
        return toHexString(aesEncrypt(
                passThrough(key.getBytes()),
                plainText.getBytes("UTF-8")));
    }

    // Returns the key bytes unchanged
    public static byte[] passThrough(byte[] key) throws Exception {
        return key;
    }

    public static byte[] aesEncrypt(byte[] key,
                                    byte[] data) throws Exception {
        IvParameterSpec ivSpec = new IvParameterSpec("".getBytes());
        SecretKeySpec keySpec = new
                SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec,
                ivSpec);
        // Padding rounds the output up to whole 16-byte blocks, so 5 input bytes give 16 bytes and
        // 16 input bytes give 32.
        return cipher.doFinal(data);
    }

    public static String toHexString(byte[] bytes) {
        String hex;
        if (bytes == null)
            hex = "";
        else {
            // Each byte becomes exactly two characters, so this capacity is never exceeded.
            StringBuffer buffer = new StringBuffer(2 * bytes.length);
            for (int i = 0; i < bytes.length; i++)
                appendHex(buffer, bytes[i]);
            hex = buffer.toString();
        }
        return hex;
    }

    public static void appendHex(StringBuffer buffer,
                                 byte value) {
        // The shift binds before the mask, so the high nibble is reduced to 0 to 15 whatever the
        // sign of the byte; value -1 (0xFF) appends "FF".
        buffer.append("0123456789ABCDEF".charAt(0xF &
                value >> 4)).append("0123456789ABCDEF".charAt(value & 0xF));
    }

    public static String encryptWithDefaultKey(String text) {
        String encrypted;
        try {
            String plainText = text;
            if (text == null)
                plainText = "";
            encrypted = encryptString("PLACEHOLDER_KEY_", plainText);
        } catch (Exception e) {
            SdkLogger.logErrorTrace(e);
            encrypted = "";
        }
        return encrypted;
    }
}
