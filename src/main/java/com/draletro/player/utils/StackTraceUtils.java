/*
 * Formats diagnostic text: getStackTraceString renders an exception's printed stack trace into a
 * string, and formatIntArray renders an int array as a bracketed, comma-separated list.
 */
package com.draletro.player.utils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class StackTraceUtils {
    public static String getStackTraceString(Exception e) {
        String error = "";
        StringWriter sw = null;
        PrintWriter pw = null;
        try {
            sw = new StringWriter();
            pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            pw.flush();
            sw.flush();
            // The result is whatever printStackTrace wrote, including the cause chain it prints.
            error = sw.toString();
        } catch (Exception ex) {
            // Any failure while printing returns this fixed message instead of throwing.
            error = "printStackTrace()转换错误";
        } finally {
            if (sw != null) {
                try {
                    sw.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (pw != null) {
                pw.close();
            }
        }
        return error;
    }

    /**
     * For example, {1, 2, 3} gives "[1, 2, 3]" and an empty array gives "[]"; a null array throws
     * NullPointerException when its length is read.
     */
    public static String formatIntArray(int[] array) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i = 0; i < array.length; i++) {
            if (i == 0) {
                sb.append(array[i]);
            } else {
                sb.append(", ").append(array[i]);
            }
        }
        sb.append("]");
        return sb.toString();
    }
}
