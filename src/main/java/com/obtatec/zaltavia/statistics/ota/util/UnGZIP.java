/*
 * Compresses and decompresses whole byte arrays with GZIP, entirely in memory through byte-array
 * streams. Both methods return null for null or empty input and when an IOException occurs, which
 * is logged. Callers must therefore handle a null result.
 */
package com.obtatec.zaltavia.statistics.ota.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class UnGZIP {
    /**
     * Size of the read chunk used in decompress; it does not limit the size of the output.
     */
    private static final int BUFFER_SIZE = 10240;

    /**
     * 将gzip数据解压成byte
     *
     * @param compressed
     * @return byte
     */
    public static byte[] decompress(byte[] compressed) {
        byte[] result = null;

        // Null or zero-length input returns null before any stream is created.
        if (Utils.isByteArrayNull(compressed)) {
            return result;
        }
        ByteArrayOutputStream outputStream = null;
        GZIPInputStream gunzip = null;
        try {
            outputStream = new ByteArrayOutputStream();
            ByteArrayInputStream in = new ByteArrayInputStream(compressed);
            gunzip = new GZIPInputStream(in);
            byte[] buffer = new byte[BUFFER_SIZE];
            int length = -1;
            // Copies chunk by chunk until read returns -1. For example, 25000 inflated bytes
            // arrive as reads of 10240, 10240 and 4520.
            while ((length = gunzip.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }

            result = outputStream.toByteArray();
            outputStream.flush();
        } catch (IOException e) {
            LogUtils.logeForce(e);
        } finally {
            Utils.closeIOStream(outputStream, gunzip, gunzip);
        }
        return result;
    }

    /**
     * 将字节数组压缩成gzip字节数组，返回
     *
     * @param srcData 待压缩数据
     * @return 字节数组
     */
    public static byte[] compressToByte(byte[] srcData) {
        byte[] result = null;
        if (Utils.isByteArrayNull(srcData)) {
            return result;
        }

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        GZIPOutputStream gZIPOutputStream = null;
        try {
            gZIPOutputStream = new GZIPOutputStream(byteArrayOutputStream);
            gZIPOutputStream.write(srcData, 0, srcData.length);
            // finish writes the remaining deflated data and the GZIP trailer. Without it,
            // toByteArray would return an incomplete stream that decompress could not read.
            gZIPOutputStream.finish();
            gZIPOutputStream.flush();
            // result is assigned only after a complete write, so any exception leaves it null.
            result = byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            LogUtils.logeForce(e);
        } finally {
            Utils.closeIOStream(gZIPOutputStream, byteArrayOutputStream);
        }

        return result;
    }

}
