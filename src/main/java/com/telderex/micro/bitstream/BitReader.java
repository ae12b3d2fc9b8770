package com.telderex.micro.bitstream;

import java.nio.ByteBuffer;

/**
 * Reads bits MSB first from big-endian 32-bit words; bitsUsed counts bits already consumed from
 * currentInt.
 */
public class BitReader {
  public ByteBuffer buffer;
  public int bitsUsed = -1;
  public int currentInt = -1;

  public BitReader(ByteBuffer buffer) {
    this.buffer = buffer;
    buffer.position();
  }

  public int readBit() {
    int bit = (currentInt >>> 31);
    currentInt <<= 1;
    bitsUsed++;
    if (bitsUsed == 32) {
      currentInt = readInt();
    }
    return bit;
  }

  public int readBits(int dataLen) {
    if (dataLen > 32) {
      throw new IllegalArgumentException("Can not read more then 32 bit");
    }
    int result = 0;

    // The read crosses a word: take the remaining high bits, then the rest from the next word.
    // E.g. bitsUsed 28, dataLen 8: 4 bits now, 4 next.
    if (dataLen + bitsUsed > 31) {
      result |= (currentInt >>> bitsUsed);
      dataLen -= 32 - bitsUsed;
      result <<= dataLen;
      bitsUsed = 32;
      currentInt = readInt();
    }
    if (dataLen != 0) {
      result |= currentInt >>> (32 - dataLen);
      currentInt <<= dataLen;
      bitsUsed += dataLen;
    }
    return result;
  }

  /**
   * Rebases bitsUsed for the new word. With under 4 bytes left, the bytes are left-aligned and
   * zero-padded, and bitsUsed drops only 8 per real byte.
   */
  public final int readInt() {
    int word;
    if (buffer.remaining() >= 4) {
      word = (buffer.get() & 0xff) << 24 |
          (buffer.get() & 0xff) << 16 |
          (buffer.get() & 0xff) << 8 |
          (buffer.get() & 0xff);
      bitsUsed -= 32;
    } else {

      bitsUsed -= buffer.remaining() << 3;
      word = 0;
      if (buffer.hasRemaining()) {
        word |= (buffer.get() & 0xff);
      }
      word <<= 8;
      if (buffer.hasRemaining()) {
        word |= (buffer.get() & 0xff);
      }
      word <<= 8;
      if (buffer.hasRemaining()) {
        word |= (buffer.get() & 0xff);
      }
      word <<= 8;
      if (buffer.hasRemaining()) {
        word |= (buffer.get() & 0xff);
      }
    }

    return word;
  }
}
