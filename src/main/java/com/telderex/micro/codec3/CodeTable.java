/*
 * Hands the code and length arrays unchanged to HuffmanTable, which builds the lookup tables.
 */
package com.telderex.micro.codec3;

public class CodeTable extends HuffmanTable{
  public CodeTable(int[] codes, int[] codeLengths) {
    super(codes, codeLengths);

  }


}
