package com.telderex.micro.codec2;

import com.telderex.micro.bitstream.BitReader;

/**
 * Exp-Golomb decoder. A code consists of N zero bits, a one bit and N further bits;
 * the decoded value is 2^N - 1 plus those N bits. At most 32 leading zeros are counted.
 * Examples :
 * 1 => 0
 * 010 => 1
 * 011 => 2
 * 00100 => 3
 */
public class ExpGolombReader {

  public static int readUnsignedExpGolomb(BitReader reader){
    int leadingZeros;
    // The loop test reads a bit before checking the limit, so at 32 zeros one further bit is
    // consumed.
    for (leadingZeros = 0; reader.readBit() == 0 && leadingZeros < 32; leadingZeros++) {
    }
    if (leadingZeros > 0) {
      // For 00101 the count is 2, giving (1<<2)-1 = 3 plus bits 01, so 4. At 32 zeros the shift
      // wraps, because Java masks int shift counts to five bits.
      return (int) ((long) ((1 << leadingZeros) - 1) + reader.readBits(leadingZeros));
    }
    return 0;
  }

  /**
   * returns signed 32-bit integer read from the bitstream, using Exp Golomb coding
   */
  public static int readSignedExpGolomb(BitReader reader, String mbname) {
    int val = readUnsignedExpGolomb(reader);
    // Odd codes map to positives and even codes to negatives: 1 gives 1, 2 gives -1, 3 gives 2.
    // The mbname argument is unused.
    return ((val & 1) + (val >> 1)) * ((val & 0x1) * 2 - 1);
  }
}
