/*
 * Reads a process's command line from /proc to get its name.
 */
package com.gamesdk.baselibs.utils;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Process name lookup.
 */
public class AppUtil {

    /** Name of the process with this pid, read from /proc; null when it cannot be read. */
    public static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // The file holds the arguments separated by NUL bytes. trim strips trailing NULs
            // because they sort below space, so a one-argument command line gives just the name.
            // An empty file gives null.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String name = reader.readLine();
            return name == null ? null : name.trim();
        } catch (Exception e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
