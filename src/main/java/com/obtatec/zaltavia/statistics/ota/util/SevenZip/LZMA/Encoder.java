package com.obtatec.zaltavia.statistics.ota.util.SevenZip.LZMA;

/**
 * The LZMA encoder of the LZMA SDK (org.b1.pack:lzma-sdk-4j).
 */
public class Encoder extends SevenZip.Compression.LZMA.Encoder {
}
