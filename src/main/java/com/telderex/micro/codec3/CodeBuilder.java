/*
 * Collects prefix codes given as binary strings and stores each one left-aligned in an int along
 * with its length. build turns these lists into a CodeTable.
 */
package com.telderex.micro.codec3;

import com.telderex.micro.collect.IntList;
import com.telderex.micro.collect.SparseIntArray;

public class CodeBuilder {
  public SparseIntArray symbolToCode = new SparseIntArray();
  public SparseIntArray codeToSymbol = new SparseIntArray();
  public IntList codeBits;
  public IntList codeLengths;

  public CodeBuilder() {
    codeBits = IntList.create();
    codeLengths = IntList.create();
  }

  public CodeBuilder addCode(int symbol, String bits) {
    int code = Integer.parseInt(bits, 2);
    int length = bits.length();

    // E.g. "101" becomes 5 << 29, so the code sits in the top three bits.
    codeBits.add(code << (32 - length));
    codeLengths.add(length);
    // Both maps key on the code's insertion index, which is the value the built table yields as a
    // symbol.
    symbolToCode.put(symbol, codeBits.size - 1);
    codeToSymbol.put(codeBits.size - 1, symbol);

    return this;
  }

  public HuffmanTable build() {
    return new CodeTable(codeBits.toArray(), codeLengths.toArray());
  }

}
