package com.telderex.micro.codec3;

import java.nio.ByteBuffer;

/**
 * Reads bits MSB first from big-endian 32-bit words; bitIndex counts bits already consumed from
 * currentWord.
 */
public class BitReader {
  public ByteBuffer input;
  public int bitIndex = -1;
  public int currentWord = -1;

  public BitReader(ByteBuffer input) {
    this.input = input;
    input.position();
  }

  public int readBit() {
    int bit = (currentWord >>> 31);
    currentWord <<= 1;
    bitIndex++;
    if (bitIndex == 32) {
      currentWord = loadWord();
    }
    return bit;
  }

  public int readBits(int dataLen) {
    if (dataLen > 32) {
      throw new IllegalArgumentException("Can not read more then 32 bit");
    }
    int result = 0;

    // The read crosses a word: take the remaining high bits, then the rest from the next word.
    // E.g. bitIndex 28, dataLen 8: 4 bits now, 4 next.
    if (dataLen + bitIndex > 31) {
      result |= (currentWord >>> bitIndex);
      dataLen -= 32 - bitIndex;
      result <<= dataLen;
      bitIndex = 32;
      currentWord = loadWord();
    }
    if (dataLen != 0) {
      result |= currentWord >>> (32 - dataLen);
      currentWord <<= dataLen;
      bitIndex += dataLen;
    }
    return result;
  }

  /**
   * Rebases bitIndex for the new word. With under 4 bytes left, the bytes are left-aligned and
   * zero-padded, and bitIndex drops only 8 per real byte.
   */
  public final int loadWord() {
    int word;
    if (input.remaining() >= 4) {
      word = (input.get() & 0xff) << 24 |
          (input.get() & 0xff) << 16 |
          (input.get() & 0xff) << 8 |
          (input.get() & 0xff);
      bitIndex -= 32;
    } else {

      bitIndex -= input.remaining() << 3;
      word = 0;
      if (input.hasRemaining()) {
        word |= (input.get() & 0xff);
      }
      word <<= 8;
      if (input.hasRemaining()) {
        word |= (input.get() & 0xff);
      }
      word <<= 8;
      if (input.hasRemaining()) {
        word |= (input.get() & 0xff);
      }
      word <<= 8;
      if (input.hasRemaining()) {
        word |= (input.get() & 0xff);
      }
    }

    return word;
  }
}
