/*
 * The hash is lower-case hex from HexUtil. A 16-byte MD5 digest always gives 32 characters.
 */
package com.telderex.micro.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes an id for analytics properties: the MD5 hex of its UTF-8 bytes; "" for a null id.
 */
public class GidHasher {
    public static String hash(String id) {
        if (id == null) {
            return "";
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            return HexUtil.toHexString(md5.digest(id.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // A missing algorithm also yields "", the same result as a null id.
            return "";
        }
    }
}
