/*
 * Callback that hands back one result as an int code and a string.
 */
package com.m2.m2frame;

public interface PayDataCallBack {
    void getPayDataResult(int code, String result);
}
