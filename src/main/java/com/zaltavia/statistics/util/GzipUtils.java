package com.zaltavia.statistics.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {
    public static byte[] decompress(byte[] paramArrayOfByte) {
        byte[] result = null;
        if ((paramArrayOfByte != null) && (paramArrayOfByte.length != 0)) {
            GZIPInputStream localGZIPInputStream = null;
            ByteArrayInputStream localByteArrayInputStream = null;
            try {
                ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
                localByteArrayInputStream = new ByteArrayInputStream(
                        paramArrayOfByte);
                localGZIPInputStream = new GZIPInputStream(localByteArrayInputStream);
                byte[] arrayOfByte = new byte[10240];
                int i;
                while ((i = localGZIPInputStream.read(arrayOfByte)) != -1) {
                    localByteArrayOutputStream.write(arrayOfByte, 0, i);
                }
                result = localByteArrayOutputStream.toByteArray();
                localByteArrayOutputStream.flush();
            } catch (IOException localIOException) {
                SdkLogger.logErrorTrace(localIOException);
            } finally {
                CommonUtils.closeQuietly(localGZIPInputStream);
                CommonUtils.closeQuietly(localByteArrayInputStream);
            }
        }
        return result;
    }

    public static byte[] compress(byte[] paramArrayOfByte) {
        byte[] result;
        if ((paramArrayOfByte == null) || (paramArrayOfByte.length == 0)) {
            result = null;
        } else {
            ByteArrayOutputStream localByteArrayOutputStream = new
                    ByteArrayOutputStream();
            GZIPOutputStream localGZIPOutputStream = null;
            try {
                localGZIPOutputStream = new GZIPOutputStream(
                        localByteArrayOutputStream);
                localGZIPOutputStream.write(paramArrayOfByte, 0,
                        paramArrayOfByte.length);
                localGZIPOutputStream.finish();
                result = localByteArrayOutputStream.toByteArray();
            } catch (IOException localIOException) {
                result = null;
                SdkLogger.logErrorTrace(localIOException);
            } finally {
                CommonUtils.closeQuietly(localGZIPOutputStream);
            }
        }
        return result;
    }
}
