package com.zaltavia.statistics.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {
    // paramString1 is the key, paramString2 the plain text
    public static String encryptString(String paramString1, String paramString2)
            throws Exception {
        return toHexString(aesEncrypt(
                passThrough(paramString1.getBytes()),
                paramString2.getBytes("UTF-8")));
    }

    // Returns the key bytes unchanged
    public static byte[] passThrough(byte[] paramArrayOfByte) throws Exception {
        return paramArrayOfByte;
    }

    public static byte[] aesEncrypt(byte[] paramArrayOfByte1,
                                    byte[] paramArrayOfByte2) throws Exception {
        IvParameterSpec localIvParameterSpec = new IvParameterSpec("".getBytes());
        SecretKeySpec localSecretKeySpec = new
                SecretKeySpec(paramArrayOfByte1, "AES");
        Cipher localCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        localCipher.init(Cipher.ENCRYPT_MODE, localSecretKeySpec,
                localIvParameterSpec);
        return localCipher.doFinal(paramArrayOfByte2);
    }

    public static String toHexString(byte[] paramArrayOfByte) {
        String str;
        if (paramArrayOfByte == null)
            str = "";
        else {
            StringBuffer localStringBuffer = new StringBuffer(2 * paramArrayOfByte.length);
            for (int i = 0; i < paramArrayOfByte.length; i++)
                appendHex(localStringBuffer, paramArrayOfByte[i]);
            str = localStringBuffer.toString();
        }
        return str;
    }

    public static void appendHex(StringBuffer paramStringBuffer,
                                 byte paramByte) {
        paramStringBuffer.append("0123456789ABCDEF".charAt(0xF &
                paramByte >> 4)).append("0123456789ABCDEF".charAt(paramByte & 0xF));
    }

    public static String encryptWithDefaultKey(String paramString) {
        String str2;
        try {
            String str1 = paramString;
            if (paramString == null)
                str1 = "";
            str2 = encryptString("PLACEHOLDER_KEY_", str1);
        } catch (Exception localException) {
            SdkLogger.logErrorTrace(localException);
            str2 = "";
        }
        return str2;
    }
}
