// Stand-in for the VasDolly channel reader (com.leon.channel, JCenter only).
package com.leon.channel.reader;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the channel a packaging tool wrote into an APK: V1 as the comment of the zip's end of
 * central directory record, V2 as a META-INF/channel entry of a repacked APK. Null when absent.
 */
public class ChannelReader {

    public static String getChannelByV2(File apk) {
        if (apk == null || !apk.isFile()) {
            return null;
        }
        try (ZipFile zip = new ZipFile(apk)) {
            ZipEntry entry = zip.getEntry("META-INF/channel");
            if (entry == null) {
                return null;
            }
            byte[] bytes = new byte[(int) entry.getSize()];
            int off = 0;
            java.io.InputStream in = zip.getInputStream(entry);
            while (off < bytes.length) {
                int n = in.read(bytes, off, bytes.length - off);
                if (n < 0) break;
                off += n;
            }
            in.close();
            return new String(bytes, 0, off, StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getChannelByV1(File apk) {
        if (apk == null || !apk.isFile()) {
            return null;
        }
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            long length = file.length();
            // The end of central directory record is 22 bytes plus a comment of at most 65535.
            for (long pos = length - 22; pos >= Math.max(0, length - 22 - 65535); pos--) {
                file.seek(pos);
                if (Integer.reverseBytes(file.readInt()) == 0x06054b50) {
                    file.seek(pos + 20);
                    int commentLength = Short.reverseBytes(file.readShort()) & 0xffff;
                    if (commentLength == 0) {
                        return null;
                    }
                    byte[] comment = new byte[commentLength];
                    file.readFully(comment);
                    return new String(comment, StandardCharsets.UTF_8).trim();
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
