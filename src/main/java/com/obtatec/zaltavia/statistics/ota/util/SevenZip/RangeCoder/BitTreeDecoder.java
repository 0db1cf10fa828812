/*
 * Decodes a fixed-width symbol one bit at a time from a range decoder, using a binary tree of
 * probability models stored in one array where node m has children 2m and 2m+1, so index 0 is
 * never used. Init passes the array to Decoder.InitBitModels and is meant to run before decoding.
 */
package com.obtatec.zaltavia.statistics.ota.util.SevenZip.RangeCoder;

import java.io.IOException;

public class BitTreeDecoder
{
  short[] Models;
  int NumBitLevels;
  
  public BitTreeDecoder(int numBitLevels)
  {
    this.NumBitLevels = numBitLevels;
    this.Models = new short[1 << numBitLevels];
  }
  
  public void Init()
  {
    Decoder.InitBitModels(this.Models);
  }
  
  public int Decode(Decoder rangeDecoder)
    throws IOException
  {
    // m starts at the root 1, and after NumBitLevels bits it carries a leading 1 above the symbol.
    // For example, with 3 levels and bits 1,0,1, m goes 1, 3, 6, 13, and 13 - 8 = 5.
    int m = 1;
    int bitIndex = this.NumBitLevels;
    while (bitIndex != 0)
    {
      bitIndex--;
      m = (m << 1) + rangeDecoder.DecodeBit(this.Models, m);
    }
    return m - (1 << this.NumBitLevels);
  }
  
  public int ReverseDecode(Decoder rangeDecoder)
    throws IOException
  {
    // The first decoded bit becomes bit 0 of the symbol. For example, bits 1,1,0 walk m through 3,
    // 7, 14 and give the symbol 3.
    int m = 1;
    int symbol = 0;
    for (int bitIndex = 0; bitIndex < this.NumBitLevels; bitIndex++)
    {
      int bit = rangeDecoder.DecodeBit(this.Models, m);
      m <<= 1;
      m += bit;
      symbol |= (bit << bitIndex);
    }
    return symbol;
  }
  
  public static int ReverseDecode(short[] Models, int startIndex, Decoder rangeDecoder, int NumBitLevels)
    throws IOException
  {
    // Works the same way over a caller-owned array, with the tree rooted at startIndex + 1.
    int m = 1;
    int symbol = 0;
    for (int bitIndex = 0; bitIndex < NumBitLevels; bitIndex++)
    {
      int bit = rangeDecoder.DecodeBit(Models, startIndex + m);
      m <<= 1;
      m += bit;
      symbol |= (bit << bitIndex);
    }
    return symbol;
  }
}
