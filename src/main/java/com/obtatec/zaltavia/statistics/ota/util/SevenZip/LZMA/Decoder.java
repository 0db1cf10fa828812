package com.obtatec.zaltavia.statistics.ota.util.SevenZip.LZMA;

/**
 * The LZMA decoder of the LZMA SDK (org.b1.pack:lzma-sdk-4j).
 */
public class Decoder extends SevenZip.Compression.LZMA.Decoder {
}
