/*
 * Reads and writes small UTF-8 text files under the app's files directory. getFilePath builds
 * paths from the context in DataCenter's auth session. readRttMap resolves the round-trip cache
 * path the same way, reads the whole file and parses it with Gson. IO failures end in false or
 * null, and every opened stream is closed in a finally block.
 */
package com.draletro.play.utils;

import android.content.Context;

import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.entity.CacheIpRttBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;

/**
 * Files of the SDK in the app's files directory, among them the cache of measured round trips.
 */
public class FileUtils {

    /**
     * The path of a file of that name in the app's files directory; the name itself when there
     * is no context.
     */
    public static String getFilePath(String fileName) {
        // With no context, the bare name is a relative path, which Java resolves against the
        // process's working directory.
        Context context = DataCenter.getInstance().getAuthSession().context;
        if (context == null) {
            return fileName;
        }
        return new File(context.getFilesDir(), fileName).getAbsolutePath();
    }

    /**
     * Writes the text as UTF-8, replacing or appending; false when it could not be written.
     */
    public static boolean writeFile(String content, String path, boolean append) {
        if (content == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        // Missing parent folders are created first. If that fails, opening the stream fails as
        // well and false is returned.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            // With append false, an existing file is truncated.
            out = new FileOutputStream(file, append);
            out.write(content.getBytes(Charset.forName("UTF-8")));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * The cached round trips keyed by client, ip and port, in file order; null when there is no
     * cache or it cannot be read.
     */
    public static LinkedHashMap<String, CacheIpRttBean> readRttMap() {
        String path = getFilePath(DataCenter.getInstance().getAuthSession().rttConfigPath);
        String content = readFile(path);
        if (content == null || content.isEmpty()) {
            return null;
        }
        try {
            // The anonymous TypeToken keeps the generic type, so Gson builds a LinkedHashMap of
            // CacheIpRttBean values in file order. Any parse error returns null.
            return new Gson().fromJson(content, new TypeToken<LinkedHashMap<String, CacheIpRttBean>>() {
            }.getType());
        } catch (Exception e) {
            return null;
        }
    }

    private static String readFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // Sized from the file's length when it is opened.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            // read can return fewer bytes than requested, which is why it loops. If the file ends
            // early, only the bytes actually read are decoded.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, Charset.forName("UTF-8"));
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
