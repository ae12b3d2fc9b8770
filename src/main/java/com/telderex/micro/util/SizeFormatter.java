/*
 * Delegates byte-count formatting to SystemUtils.formatFileSize.
 */
package com.telderex.micro.util;

import com.telderex.micro.tools.SystemUtils;

/**
 * Byte counts as text, as {@link SystemUtils#formatFileSize(long)}.
 */
public class SizeFormatter {
    public static String format(long bytes) {
        return SystemUtils.formatFileSize(bytes);
    }
}
