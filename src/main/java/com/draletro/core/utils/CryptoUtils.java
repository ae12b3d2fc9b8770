package com.draletro.core.utils;

/**
 * Decoding of the init_params a host hands over for a direct launch. The host's encryption key is
 * not part of this build, so only plain (unencrypted) parameters pass; anything else decodes to
 * nothing.
 */
public class CryptoUtils {
    private static final CryptoUtils instance = new CryptoUtils();

    public static CryptoUtils getInstance() {
        return instance;
    }

    public byte[] decode(byte[] data) {
        if (data == null) {
            return new byte[0];
        }
        int i = 0;
        while (i < data.length && Character.isWhitespace(data[i])) {
            i++;
        }
        if (i < data.length && data[i] == '{') {
            return data;
        }
        return new byte[0];
    }
}
