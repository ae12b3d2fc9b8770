/*
 * One static parser; because -1 marks failure, the text "-1" cannot be told apart from unreadable
 * input.
 */
package com.draletro.adapter.xrtc.base.util;

public class ParseUtil {

    /**
     * The trimmed text as an int; -1 for null or text that is not a number.
     */
    public static int toInt(String text) {
        if (text == null) {
            return -1;
        }
        try {
            // Surrounding whitespace is dropped, so " 42 " gives 42, while "4.2" or a number past
            // int range throws and yields -1.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
