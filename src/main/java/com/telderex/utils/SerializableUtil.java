/*
 * out and in are paired, so an object written by out can be read back by in. out first creates any
 * missing parent folders, and both methods report failure as false or null after printing the
 * stack trace instead of throwing.
 */
package com.telderex.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Writes an object to a file with Java serialization and reads it back; null when it fails.
 */
public class SerializableUtil {

    public static boolean out(Object object, File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(object);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static Object in(File file) {
        // A missing file gives null without any attempt to open it, the same result as a read
        // error.
        if (file == null || !file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
