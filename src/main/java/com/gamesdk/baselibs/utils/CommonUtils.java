/*
 * Stateless helpers used to build requests and to tell the user about them. Nothing is kept
 * between calls, and each random pad comes from a new Random.
 */
package com.gamesdk.baselibs.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import java.security.MessageDigest;
import java.util.Random;

/**
 * Toasts, MD5, time stamps and password scrambling used by the SDK's requests.
 */
public class CommonUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();
    /**
     * 62 characters; getRandomNum picks each position uniformly from them.
     */
    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /** Shows a short toast on the main thread, from any thread. */
    public static void showToast(final Context context, final String msg) {
        if (context == null) {
            return;
        }
        // The toast is posted even from the main thread, so it shows after the current task, not
        // inline.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The application context keeps a toast posted after an activity closes from using
                // that activity.
                Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Lower-case hex MD5 of the string's bytes; "" if it cannot be computed. */
    public static String getMd5EncryptionStr(String input) {
        if (input == null) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(input.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte gives two hex digits, high nibble first; masking maps negative bytes
                // into 0-255, so 0x3a gives 3a.
                sb.append(HEX[(b & 0xf0) >>> 4]).append(HEX[b & 0x0f]);
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSystemTimeSeconds() {
        // Integer division truncates: 1700 ms gives 1.
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static String getSystemTimeMillis() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Scrambles a password for sending: 8 random chars + first 3 chars + 5 random chars + the rest
     * + 2 random chars, Base64-encoded. Passwords shorter than 3 chars are not scrambled.
     */
    public static String encryptPwd(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        // Example: abcdef becomes 8 random chars, abc, 5 random chars, def, 2 random chars, which
        // is 21 chars before encoding, with the real text at offsets 8-10 and 16-18.
        String newStr = str.length() < 3 ? str
                : getRandomNum(8) + str.substring(0, 3) + getRandomNum(5) + str.substring(3) + getRandomNum(2);
        // Base64.DEFAULT breaks lines every 76 output characters and adds one at the end; trim
        // removes only the outer ones.
        return new String(Base64.encode(newStr.getBytes(), Base64.DEFAULT)).trim();
    }

    /**
     * Returns num characters from RANDOM_CHARS; 0 gives an empty string, and a negative num throws
     * from the StringBuilder capacity.
     */
    public static String getRandomNum(int num) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder(num);
        for (int i = 0; i < num; i++) {
            sb.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }
}
