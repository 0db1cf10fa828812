package com.obtatec.zaltavia.statistics.ota.util.SevenZip.RangeCoder;

/**
 * The range decoder of the LZMA SDK (org.b1.pack:lzma-sdk-4j).
 */
public class Decoder extends SevenZip.Compression.RangeCoder.Decoder {
}
