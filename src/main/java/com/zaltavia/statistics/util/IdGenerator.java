/*
 * Creates random 32-character lowercase hex identifiers by hashing 16 SecureRandom bytes with MD5.
 * createSessionRecord uses one as the session ID of a fresh SessionRecord whose duration and last
 * quit time start at zero.
 */
package com.zaltavia.statistics.util;

import android.content.Context;

import com.zaltavia.statistics.session.SessionRecord;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

public class IdGenerator {

    public static synchronized String generateId() {
        Random srand = new SecureRandom();
        final byte[] base = new byte[16];
        srand.nextBytes(base);
        byte[] digest = getMd5Digest().digest(base);

        StringBuffer stringBuffer = new StringBuffer();

        // hex-encode the digest with lowercase letters
        byte high;
        byte i;
        for (i = 0; i < digest.length; ++i) {
            // Each digest byte becomes two characters, high nibble first: 0xAB gives high 10 and
            // low 11, which map to 'a' and 'b', while nibbles below 10 map to '0' through '9'. The
            // 16 digest bytes therefore give 32 characters.
            high = (byte) ((digest[i] & 240) >> 4);
            byte low = (byte) (digest[i] & 15);
            if (high < 10) {
                stringBuffer.append((char) (48 + high));
            } else {
                stringBuffer.append((char) (97 + (high - 10)));
            }

            if (low < 10) {
                stringBuffer.append((char) (48 + low));
            } else {
                stringBuffer.append((char) (97 + (low - 10)));
            }
        }

        return stringBuffer.toString();
    }

    private static MessageDigest getMd5Digest() {
        // Returns null, after logging the error, when MD5 is unavailable.
        MessageDigest md5Digest = null;
        try {
            md5Digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            SdkLogger.logErrorTrace(e);
        }
        return md5Digest;
    }

    public static SessionRecord createSessionRecord(Context context, long curTime, long interval, int isColdLaunch) {
        String sessionName = IdGenerator.generateId();
        SessionRecord record = new SessionRecord();
        record.setSessionId(sessionName);
        record.setDuration(0);
        record.setInterval(interval);
        record.setTimestamp(curTime);
        record.setIsLaunch(isColdLaunch);
        record.setLastQuitTime(0L);
        CommonUtils.fillEnvironment(record, context);
        return record;
    }
}
