/*
 * Shows a-z as A-Z by giving ReplacementTransformationMethod two arrays that it maps index by
 * index; all other characters, accented letters included, show unchanged.
 */
package com.gamesdk.baselibs.utils;

import android.text.method.ReplacementTransformationMethod;

/**
 * Shows lower-case letters as upper case (the text itself is not changed).
 */
public class AllCapTransformationMethod extends ReplacementTransformationMethod {

    /**
     * Must match UPPER in length and order, because index i here is replaced by index i there.
     */
    private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    public static AllCapTransformationMethod newInstance() {
        return new AllCapTransformationMethod();
    }

    @Override
    protected char[] getOriginal() {
        return LOWER;
    }

    @Override
    protected char[] getReplacement() {
        return UPPER;
    }
}
