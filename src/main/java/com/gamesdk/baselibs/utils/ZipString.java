/*
 * Turns a string into UTF-8 bytes, GZIP-compresses them and Base64-encodes the result as one line,
 * and also reverses that. Both directions return their input unchanged when it is null or empty,
 * or when conversion fails.
 */
package com.gamesdk.baselibs.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Compresses a string for storage (GZIP, then Base64) and back.
 */
public class ZipString {

    public static String json2ZipString(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(str.getBytes("UTF-8"));
            // The stream must be closed before out is read, because closing writes the final GZIP
            // block and trailer.
            gzip.close();
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.e("json2ZipString failed: " + e.getMessage());
            return str;
        }
    }

    /** Reverses json2ZipString; text that is not such a string is given back as it is. */
    public static String zipString2Json(String zipped) {
        if (TextUtils.isEmpty(zipped)) {
            return zipped;
        }
        try {
            // Invalid Base64, or data without a GZIP header, throws here and lands in the catch,
            // which returns the input.
            byte[] data = Base64.decode(zipped, Base64.NO_WRAP);
            GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // read returns -1 at the end of the data, which ends the loop.
            while ((n = gzip.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            gzip.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            Logger.e("zipString2Json failed: " + e.getMessage());
            return zipped;
        }
    }
}
