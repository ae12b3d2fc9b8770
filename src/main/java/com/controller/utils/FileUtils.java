/*
 * Static helpers for the per-user layout directory files/gamepad/<userId> in the app's private
 * storage, and for reading and writing whole files as UTF-8 text. Callers create the directory,
 * look up a layout by name, then read, write or delete it. The read, write and delete helpers
 * report failure through their return value (null or false) instead of throwing.
 */
package com.controller.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/** The user's saved pad layouts (files/gamepad/<user>/<gid>_<mode>.json) and asset reads. */
public class FileUtils {
    private static final String HANDLE_DIR = "gamepad";

    private static File userDir(Context context, String userId) {
        // String.valueOf turns a null userId into the directory name "null" rather than failing.
        return new File(new File(context.getFilesDir(), HANDLE_DIR), String.valueOf(userId));
    }

    public static String createUserHandleDir(Context context, String userId) {
        File dir = userDir(context, userId);
        if (!dir.exists()) {
            // The result of mkdirs is not checked; the path is returned either way.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** The saved layout named name (without .json), or "" when there is none. */
    public static String getHandleJsonPath(Context context, String userId, String name) {
        if (context == null) {
            return "";
        }
        File file = new File(userDir(context, userId), name + ".json");
        // isFile is false both for a missing path and for a directory, so both give "".
        return file.isFile() ? file.getAbsolutePath() : "";
    }

    public static String readFile(String path) {
        // A null or empty path gives null at once, the same result as a failed read.
        if (path == null || path.length() == 0) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            return readAll(in);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean writeStringToFile(String content, String path, boolean append) {
        // append true adds to the end of an existing file, false replaces it; closing the writer
        // through try-with-resources flushes it.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(path, append), "UTF-8")) {
            out.write(content);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getFromAssets(String fileName, Context context) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return readAll(in);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean deleteFile(String path) {
        // The short-circuit keeps a null or empty path away from File; false also covers a missing
        // file.
        return path != null && path.length() > 0 && new File(path).delete();
    }

    /**
     * Collects all bytes in 4096-byte chunks and decodes them once at the end, so a multi-byte
     * character split across two chunks still decodes correctly.
     */
    private static String readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
