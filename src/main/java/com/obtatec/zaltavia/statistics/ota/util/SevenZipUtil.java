/*
 * Compresses and decompresses whole byte arrays with the LZMA Encoder and Decoder, using a header
 * of 5 property bytes, then an 8-byte little-endian uncompressed length, then the coded data.
 * compress writes exactly the header that decompress reads back, so the output of one feeds the
 * other. Both return null on empty input or on any error, which they log.
 */
package com.obtatec.zaltavia.statistics.ota.util;

import com.obtatec.zaltavia.statistics.ota.util.SevenZip.LZMA.Decoder;
import com.obtatec.zaltavia.statistics.ota.util.SevenZip.LZMA.Encoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class SevenZipUtil {

    /**
     * Width in bytes of the stored length field.
     */
    private static final int MAX_INSIZE_LENGTH = 8;
    private static final int MAX_INSIZE = Integer.MAX_VALUE;

    /**
     * Size of the properties header written by WriteCoderProperties and read by
     * SetDecoderProperties.
     */
    private static final int PROPERTIES_SIZE = 5;

    private static final int ALGORITHM = 2;
    /**
     * 1 << 20 gives a 1 MiB dictionary.
     */
    private static final int DICTIONARY_SIZE = 1 << 20;
    private static final int FB = 128;
    private static final int MATCH_FINDER = 1;
    /**
     * lc, lp and pb are the LZMA literal-context, literal-position and position bit counts.
     */
    private static final int LC = 3;
    private static final int LP = 0;
    private static final int PB = 2;

    private SevenZipUtil(){
    }
    
    public static byte[] compress(byte[] indata) {
        if (indata == null || indata.length == 0) {
            return null;
        }
        if (indata.length > MAX_INSIZE) {
            throw new RuntimeException("input stream is too large");
        }
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        try {
            Encoder encoder = new Encoder();
            if (!encoder.SetAlgorithm(ALGORITHM)) {
                throw new RuntimeException("Incorrect compression mode");
            }
            if (!encoder.SetDictionarySize(DICTIONARY_SIZE)) {
                throw new RuntimeException("Incorrect dictionary size");
            }
            if (!encoder.SetNumFastBytes(FB)) {
                throw new RuntimeException("Incorrect -fb value");
            }
            if (!encoder.SetMatchFinder(MATCH_FINDER)) {
                throw new RuntimeException("Incorrect -mf value");
            }
            if (!encoder.SetLcLpPb(LC, LP, PB)) {
                throw new RuntimeException("Incorrect -lc or -lp or -pb value");
            }
            // With no end marker, the decoder relies on the stored length to know where to stop,
            // which is why the length is written below.
            encoder.SetEndMarkerMode(false);
            encoder.WriteCoderProperties(outStream);
            long fileSize;
            fileSize = indata.length;

            // Writes the length low byte first; a length of 300 (0x12C) writes 0x2C, 0x01, then
            // six zero bytes.
            for (int i = 0; i < MAX_INSIZE_LENGTH; i++) {
                outStream.write((int) (fileSize >>> (8 * i)) & 0xFF);
            }
            encoder.Code(new ByteArrayInputStream(indata), outStream, -1, -1, null);
            outStream.flush();
            return outStream.toByteArray();

        } catch (Exception e) {
            LogUtils.logeForce(e);
            return null;
        } finally {
            // The result was already copied out by toByteArray before the stream is closed.
            Utils.closeIOStream(outStream);
        }
    }

    public static byte[] decompress(byte[] indata) {
        if (indata == null || indata.length == 0) {
            return null;
        }
        ByteArrayInputStream inStream = new ByteArrayInputStream(indata);
        try {
            int propertiesSize = PROPERTIES_SIZE;
            byte[] properties = new byte[propertiesSize];
            // Input shorter than five bytes throws here, and the catch turns that into null.
            if (inStream.read(properties, 0, propertiesSize) != propertiesSize) {
                throw new Exception("input stream is too short");
            }
            Decoder decoder = new Decoder();
            if (!decoder.SetDecoderProperties(properties)) {
                throw new Exception("Incorrect stream properties");
            }
            long outSize = 0;

            // Rebuilds the little-endian length; the bytes 0x2C, 0x01 and six zeros give 300. The
            // cast to long keeps bytes shifted past bit 31.
            for (int i = 0; i < MAX_INSIZE_LENGTH; i++) {
                int v = inStream.read();
                // A header cut short before 8 length bytes throws, and the catch turns that into
                // null.
                if (v < 0) {
                    throw new RuntimeException("Can't read stream size");
                }
                outSize |= ((long) v) << (8 * i);
            }
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            // The decoder stops after outSize bytes, matching the length written by compress.
            decoder.Code(inStream, outStream, outSize);
            outStream.flush();
            return outStream.toByteArray();
        } catch (Exception e) {
            LogUtils.logeForce(e);
            return null;
        } finally {
            Utils.closeIOStream(inStream);
        }
    }

}
