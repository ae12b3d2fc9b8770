/*
 * Packs bits most significant first into 32-bit words and writes each full word to output as four
 * big-endian bytes. currentWord holds the pending bits at its high end, bitCount says how many
 * there are, and only full words reach output.
 */
package com.telderex.micro.codec3;

import java.nio.ByteBuffer;

public class BitWriter {
  public final ByteBuffer output;
  public int currentWord;
  public int bitCount;

  public BitWriter(ByteBuffer output) {
    this.output = output;
    output.position();
  }

  public void writeBit(int bit) {
    currentWord |= bit << (32 - bitCount - 1);
    bitCount++;
    if (bitCount == 32) {
      flushWord(currentWord);
      bitCount = 0;
      currentWord = 0;
    }
  }

  public final void writeBits(int data, int dataLen) {
    if (dataLen > 32) {
      throw new IllegalArgumentException("Max 32 bit to write");
    }
    if (dataLen == 0) {
      return;
    }
    // Keeps the low dataLen bits. dataLen 0 has to return first, because a shift by 32 acts as a
    // shift by 0 and would make this mask all ones.
    data &= 0xFFFFFFFF >>> (32 - dataLen);
    int remain = 32 - bitCount;
    if (remain >= dataLen) {
      data <<= (remain - dataLen);
      currentWord |= data;
      bitCount += dataLen;
      if (bitCount == 32) {
        flushWord(currentWord);
        bitCount = 0;
        currentWord = 0;
      }
    } else {
      // E.g. bitCount 28 and dataLen 8 give remain 4 and msb 4: the top 4 bits of data finish this
      // word and the low 4 start the next one.
      int msb = dataLen - remain;
      currentWord |= (data >>> msb);
      flushWord(currentWord);

      currentWord = data << (32 - msb);
      bitCount = msb;
    }
  }

  public final void flushWord(int word) {
    output.put((byte) (word >>> 24));
    output.put((byte) (word >> 16));
    output.put((byte) (word >> 8));
    output.put((byte) word);
  }
}
