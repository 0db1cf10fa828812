/*
 * Compresses and decompresses whole byte arrays in the GZIP format, entirely in memory. Both
 * methods return null for null or empty input and also when they catch and log an IOException.
 * compress calls finish before reading the buffer, so the trailer is present, and decompress
 * copies data in 10 KB chunks until the end of the stream.
 */
package com.zaltavia.statistics.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {
    public static byte[] decompress(byte[] data) {
        byte[] result = null;
        if ((data != null) && (data.length != 0)) {
            GZIPInputStream gzipInput = null;
            ByteArrayInputStream byteInput = null;
            try {
                ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
                byteInput = new ByteArrayInputStream(
                        data);
                // The constructor reads and checks the GZIP header immediately, so input that is
                // not GZIP fails here with an IOException.
                gzipInput = new GZIPInputStream(byteInput);
                byte[] buffer = new byte[10240];
                int count;
                // read returns -1 only at the end of the stream, and each pass appends just the
                // count bytes actually filled.
                while ((count = gzipInput.read(buffer)) != -1) {
                    byteOutput.write(buffer, 0, count);
                }
                result = byteOutput.toByteArray();
                byteOutput.flush();
            } catch (IOException e) {
                SdkLogger.logErrorTrace(e);
            } finally {
                CommonUtils.closeQuietly(gzipInput);
                CommonUtils.closeQuietly(byteInput);
            }
        }
        return result;
    }

    public static byte[] compress(byte[] data) {
        byte[] result;
        if ((data == null) || (data.length == 0)) {
            result = null;
        } else {
            ByteArrayOutputStream byteOutput = new
                    ByteArrayOutputStream();
            GZIPOutputStream gzipOutput = null;
            try {
                gzipOutput = new GZIPOutputStream(
                        byteOutput);
                gzipOutput.write(data, 0,
                        data.length);
                // finish flushes the remaining deflated data and writes the trailer; reading
                // byteOutput before this would yield a truncated stream.
                gzipOutput.finish();
                result = byteOutput.toByteArray();
            } catch (IOException e) {
                result = null;
                SdkLogger.logErrorTrace(e);
            } finally {
                // byteOutput holds only memory, so it needs no closing of its own.
                CommonUtils.closeQuietly(gzipOutput);
            }
        }
        return result;
    }
}
