/*
 * Builds a lookup for decoding left-aligned codes 8 bits at a time. table and tableSize hold
 * 256-entry blocks back to back, with the first block at offset 0. An entry holds one of three
 * things: the index of a code that ends in that block along with the bits it uses there, the
 * offset of a child block for longer codes, or -1.
 */
package com.telderex.micro.codec3;

import com.telderex.micro.collect.IntList;

public class HuffmanTable {
  public int[] codes;
  public int[] codeLengths;
  public int[] table;
  public int[] tableSize;

  public HuffmanTable(int[] codes, int[] codeLengths) {
    this.codes = codes;
    this.codeLengths = codeLengths;
    buildTable();
  }

  public final void buildTable() {
    IntList table = IntList.create();
    IntList tableSize = IntList.create();
    fillCodes(0,0,0,table,tableSize);
    this.table = table.toArray();
    this.tableSize = tableSize.toArray();
  }

  /**
   * Fills the block at tableOffset for depth log2Cap, whose codes share the log2Cap*8-bit prefix
   * currentCode. It returns the next free offset past this block and all of its children.
   */
  public final int fillCodes(int tableOffset, int log2Cap, int currentCode, IntList table, IntList tableSize) {
    int capacity = 1 << 8;
    table.fill(tableOffset, tableOffset + capacity, -1);
    tableSize.fill(tableOffset, tableOffset + capacity, 0);
    int cap = tableOffset + capacity;
    int code = log2Cap << 3;
    for (int symbol = 0; symbol < codeLengths.length; symbol++) {
      if (codeLengths[symbol] <= code) {
        continue;
      }
      if (log2Cap > 0 && codes[symbol] >>> (32 - code) != currentCode) {
        continue;
      }
      int jump = ((codes[symbol] >>> (32 - code - 8)) & 0xff);
      int bits = codeLengths[symbol] - code;
      if (bits <= 8) {
        // E.g. the 3-bit code 101 at depth 0 has jump 0xA0 and fills the 32 entries 0xA0 to 0xBF.
        for (int i = 0; i < (1 << (8 - bits)); i++) {
          table.data[tableOffset + jump + i] = symbol;
          tableSize.data[tableOffset + jump + i] = bits;
        }
      } else {
        // 码长超过 8 位时建立下一级子表
        if (table.data[tableOffset + jump] == -1) {
          // Only the first code with this byte creates the child block, and the recursive call
          // then picks up every code that shares the prefix.
          table.data[tableOffset + jump] = cap;
          cap = fillCodes(cap, log2Cap + 1,
              codes[symbol] >>> (32 - code - 8), table, tableSize);
        }
      }
    }
    return cap;
  }
}
