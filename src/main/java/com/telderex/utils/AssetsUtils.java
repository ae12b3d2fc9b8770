/*
 * Two asset helpers share one buffered stream copy: one reads an asset fully into memory and
 * decodes it, the other walks an asset tree with AssetManager.list and recreates folders and files
 * under a destination. Errors are not thrown: reading yields null, copying prints the stack trace
 * and stops that branch.
 */
package com.telderex.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads text from assets and copies an asset folder to a directory.
 */
public class AssetsUtils {

    /** The asset as UTF-8 text, or null if it cannot be read. */
    public static String readStringFromAssets(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /** Copies the asset file or folder {@code assetPath} into {@code destPath}, recursively. */
    public static void copyAssetsToSD(Context context, String assetPath, String destPath) {
        AssetManager assets = context.getAssets();
        try {
            String[] children = assets.list(assetPath);
            // list returns children only for a folder, so a plain file, and an empty folder as
            // well, take the file branch.
            if (children != null && children.length > 0) {
                // The last path segment names the copy: copying "a/b" into /x creates /x/b, and
                // its children then recurse with /x/b as their destination.
                File dir = new File(destPath, new File(assetPath).getName());
                dir.mkdirs();
                for (String child : children) {
                    copyAssetsToSD(context, assetPath + "/" + child, dir.getAbsolutePath());
                }
            } else {
                File dest = new File(destPath, new File(assetPath).getName());
                try (InputStream in = assets.open(assetPath); OutputStream out = new FileOutputStream(dest)) {
                    copy(in, out);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies until read returns -1; neither stream is closed here, because the callers'
     * try-with-resources closes them.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
