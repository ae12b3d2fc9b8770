/*
 * Maps non-negative int keys to values in a plain array and marks empty slots with
 * Integer.MIN_VALUE, which is why that value is rejected. A negative key throws
 * ArrayIndexOutOfBoundsException.
 */
package com.telderex.micro.collect;

import java.util.Arrays;

public class SparseIntArray {

  public int[] values;
  public int filledCount;
  public void put(int key, int value) {
    if (value == Integer.MIN_VALUE) {
      throw new IllegalArgumentException("This implementation can not store -2147483648");
    }
    if (values.length <= key) {
      int[] newValues = allocate(key + 128);
      System.arraycopy(values, 0, newValues, 0, values.length);
      Arrays.fill(newValues, this.values.length, newValues.length, Integer.MIN_VALUE);
      values = newValues;
    }
    // Only the first write to a key raises filledCount; overwriting an existing key leaves it
    // unchanged.
    if (values[key] == Integer.MIN_VALUE) {
      filledCount++;
    }
    values[key] = value;
  }

  public SparseIntArray() {
    values = allocate(128);
    Arrays.fill(values, Integer.MIN_VALUE);
  }

  public final int[] allocate(int length) {
    return new int[length];
  }
}
