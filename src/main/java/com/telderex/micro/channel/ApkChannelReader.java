/*
 * Opens the apk as a zip, takes its archive comment, trims it and returns it only when it starts
 * with { and ends with }.
 */
package com.telderex.micro.channel;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

/**
 * Reads the channel JSON that a packaging step wrote into the apk's zip comment.
 */
public class ApkChannelReader {

    /**
     * @return the JSON text, or null when the apk cannot be read or its comment is not a JSON
     * object
     */
    public static String read(File apk) {
        // Null, missing files and directories are rejected before any zip is opened.
        if (apk == null || !apk.isFile()) {
            return null;
        }
        try (ZipFile zip = new ZipFile(apk)) {
            String comment = zip.getComment();
            if (comment != null) {
                comment = comment.trim();
                // Only the outer braces are checked, not that the text parses, so "{x}" is
                // returned.
                if (comment.startsWith("{") && comment.endsWith("}")) {
                    return comment;
                }
            }
        } catch (IOException e) {
            // An IO error is printed and ends in the same null result as a missing comment.
            e.printStackTrace();
        }
        return null;
    }
}
