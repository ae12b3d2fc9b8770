/*
 * Gives each app install a stable id string. The first call writes a random UUID as UTF-8 to a
 * file in the app's files directory, and later calls read that file back. The value is cached in a
 * static field under the class lock, so after one successful read the file is not touched again in
 * this process.
 */
package com.gamesdk.baselibs.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * An id for this installation: a UUID written to a private file on first use.
 */
public class Installation {

    private static final String INSTALLATION = "INSTALLATION";
    private static String sID = null;

    public static synchronized String id(Context context) {
        if (sID == null) {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try {
                if (!installation.exists()) {
                    FileOutputStream out = new FileOutputStream(installation);
                    out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
                    out.close();
                }
                RandomAccessFile f = new RandomAccessFile(installation, "r");
                byte[] bytes = new byte[(int) f.length()];
                f.readFully(bytes);
                f.close();
                sID = new String(bytes, "UTF-8");
            } catch (Exception e) {
                // On failure sID stays null, so the next call tries the file again instead of
                // keeping "".
                Logger.e("Installation.id failed: " + e.getMessage());
                return "";
            }
        }
        return sID;
    }
}
