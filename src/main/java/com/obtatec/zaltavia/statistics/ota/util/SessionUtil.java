/*
 * Builds a random session identifier: 16 bytes from SecureRandom are hashed with MD5, and the
 * 16-byte digest is written out as 32 lowercase hexadecimal characters.
 */
package com.obtatec.zaltavia.statistics.ota.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

public class SessionUtil {

    private static final int SESSION_ID_BYTES = 16;

    /**
     * The method is synchronized, so calls run one at a time; each call creates its own
     * SecureRandom.
     */
    public static synchronized String generateSessionId() {
        Random random = new SecureRandom();
        byte bytes[] = new byte[SESSION_ID_BYTES];
        random.nextBytes(bytes);
        MessageDigest md5 = getDigest();
        byte[] resultBytes = md5.digest(bytes);
        StringBuffer buffer = new StringBuffer();
        for (int index = 0; index < resultBytes.length; index++) {
            byte highNibble = resultBytes[index];
            // Masking with 0xF0 before the shift drops sign extension, so byte 0xAB gives high 10
            // and then 'a', and low 11 then 'b', producing "ab".
            highNibble = (byte) ((highNibble & 0xF0) >> 4);
            byte lowNibble = (byte) (resultBytes[index] & 0xF);
            if (highNibble < 10) {
                buffer.append((char) ('0' + highNibble));
            } else {
                buffer.append((char) ('a' + (highNibble - 10)));
            }
            if (lowNibble < 10) {
                buffer.append((char) ('0' + lowNibble));
            } else {
                buffer.append((char) ('a' + (lowNibble - 10)));
            }
        }
        return buffer.toString();
    }

    private static MessageDigest getDigest() {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            LogUtils.logeForce(e);
        }
        return md5;
    }

}
