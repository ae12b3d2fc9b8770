/*
 * Stateless file helpers. They report failure through null, "" or false rather than exceptions,
 * and every stream is closed in finally through close(). Reading goes readFile → readBytes → copy.
 * The MD5 helpers share newDigest and digestHex, which renders digests as lower-case hex via
 * HexUtil. Parent directories are created before writing or copying.
 */
package com.telderex.micro.util;

import com.telderex.micro.tools.SystemUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File helpers of the downloaders and patch loaders: text and bytes, copies, MD5 digests.
 */
public class FileUtils {

    /** The file as UTF-8 text, or null when it cannot be read. */
    public static String readFile(File file) {
        byte[] data = readBytes(file);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    /**
     * Same as readFile, null when unreadable.
     */
    public static String readText(File file) {
        return readFile(file);
    }

    /** The file as UTF-8 text, or "" when it cannot be read. */
    public static String readTextFile(File file) {
        String text = readFile(file);
        return text == null ? "" : text;
    }

    /** The file's bytes, or null when it cannot be read. */
    public static byte[] readBytes(File file) {
        // A directory or missing file yields null, as does a null argument.
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is presized to the file length, clamped to the int range. The length is
            // only a hint, since copy reads until end of stream.
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(0, Math.min(file.length(), Integer.MAX_VALUE)));
            copy(in, out);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    /** Writes the text as UTF-8, replacing the file; false on failure. */
    public static boolean writeFile(File file, String text) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is ignored; if the directory is still missing, the
            // FileOutputStream constructor throws and the method returns false.
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // A null text writes an empty file, truncating any old content.
            out.write((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * Copies byte for byte, overwriting the target; false on any I/O failure. Both streams are
     * closed even when the second fails to open.
     */
    public static boolean copyFile(File from, File to) {
        File parent = to.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /** Deletes a file, or a directory with everything in it. */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles returns null for a plain file, so recursion stops there. Children are deleted
        // first because a directory only deletes when empty; individual delete results are
        // ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static String toHex(byte[] data) {
        return HexUtil.toHexString(data);
    }

    /** MD5 of the data as lower-case hex. */
    public static String md5Hex(byte[] data) {
        MessageDigest digest = newDigest();
        digest.update(data);
        return digestHex(digest);
    }

    public static MessageDigest newDigest() {
        try {
            // Every Java platform must provide MD5, so this exception is not expected and is
            // rethrown unchecked.
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String digestHex(MessageDigest digest) {
        return toHex(digest.digest());
    }

    /** MD5 of the file as lower-case hex, or "" when it cannot be read. */
    public static String computeMd5(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            MessageDigest digest = newDigest();
            // The file is streamed through an 8 KB buffer, so large files are never held in memory
            // whole.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            return digestHex(digest);
        } catch (IOException e) {
            return "";
        } finally {
            close(in);
        }
    }

    public static long fileLength(String path) {
        return new File(path).length();
    }

    public static String formatSize(long bytes) {
        return SystemUtils.formatFileSize(bytes);
    }

    /** The last path segment of the url, without query or fragment. */
    public static String getFileNameFromUrl(String url) {
        // "dir/b.apk?v=2#top" is cut to "dir/b.apk", then the text after the last slash gives
        // "b.apk". With no slash the whole string is returned; a trailing slash gives "".
        if (url == null) {
            return null;
        }
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
