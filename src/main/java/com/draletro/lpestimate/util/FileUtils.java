/*
 * unzip extracts a zip archive into a directory and refuses any entry whose resolved path leaves
 * that directory. getFileLength reads a file's size without failing when the file is missing.
 */
package com.draletro.lpestimate.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    /**
     * Extracts every entry of the zip into dir, overwriting files of the same name; entries that
     * would land outside dir are refused.
     */
    public static void unzip(String zipPath, String dir) throws IOException {
        File target = new File(dir);
        // The trailing separator makes the prefix check exact: with dir /data/out, the path
        // /data/out2/x does not start with /data/out/ and is refused.
        String targetPath = target.getCanonicalPath() + File.separator;
        InputStream in = new FileInputStream(zipPath);
        ZipInputStream zip = new ZipInputStream(in);
        try {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(target, entry.getName());
                // Canonical paths resolve .. and symbolic links, so an entry named ../x lands
                // outside dir and throws before it is written; files already extracted are kept.
                if (!file.getCanonicalPath().startsWith(targetPath)) {
                    throw new IOException("zip entry outside target: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parents are created because an entry may arrive before, or without, a directory
                // entry for its folder.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    int n;
                    while ((n = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            // Closing the ZipInputStream also closes the FileInputStream beneath it.
            zip.close();
        }
    }

    /**
     * 0 when the file does not exist.
     */
    public static long getFileLength(String path) {
        File file = new File(path);
        return file.exists() ? file.length() : 0L;
    }
}
