/*
 * A growable int array in which data may be longer than size, and size counts the slots that
 * toArray copies.
 */
package com.telderex.micro.collect;

import java.util.Arrays;

public class IntList {
  public int[] data;
  public int size;

  public IntList(int cap) {
    this.data = new int[cap];
  }

  public static IntList create() {
    return new IntList(128);
  }

  public void add(int n) {
    if (size >= data.length) {
      int[] newD = new int[data.length + 128];
      System.arraycopy(data, 0, newD, 0, data.length);
      data = newD;
    }
    data[size++] = n;
  }

  /**
   * Grows the array to end + 128 when needed, and raises size to at least end so that toArray
   * includes the filled block.
   */
  public void fill(int start, int end, int value) {
    if (end > data.length) {
      int[] newD = new int[end + 128];
      System.arraycopy(data, 0, newD, 0, data.length);
      data = newD;
    }
    Arrays.fill(data, start, end, value);
    size = Math.max(size, end);
  }

  public int[] toArray() {
    int[] result = new int[size];
    System.arraycopy(data, 0, result, 0, size);
    return result;
  }
}
