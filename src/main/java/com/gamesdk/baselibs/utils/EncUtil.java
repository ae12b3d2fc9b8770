/*
 * One stateless encoder used on personal fields.
 */
package com.gamesdk.baselibs.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Encodes personal fields (phone, name, id card, account) before they go into a request.
 * The server's own scheme is not known here; this is plain Base64 of the UTF-8 bytes.
 */
public class EncUtil {

    /**
     * Null or empty input gives an empty string. NO_WRAP keeps the output on one line with no
     * trailing newline, so abc gives YWJj.
     */
    public static String enc(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return Base64.encodeToString(value.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
