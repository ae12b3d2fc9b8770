/*
 * parseConfig turns JSON into a CloudJsonEntity with Gson. When the result has a body, it writes
 * the raw text to a file in the app's files directory and returns the result. Otherwise it returns
 * what readLocalConfig parses from that file. Parse, read and write failures are logged at WARN
 * and end as null or a skipped save rather than being thrown.
 */
package com.draletro.core.cloudconfigcenter;

import android.content.Context;

import com.draletro.core.cloudconfigcenter.entity.CloudJsonEntity;
import com.draletro.core.common.log.VIULogger;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Parses the cloud config and keeps the last good one in the app's files, so a start without the
 * config server uses the config of the previous run.
 */
public class CloudConfigManager {
    private static final String TAG = "CloudConfigManager";
    private static final String FILE_NAME = "lightplay_cloud_config.json";
    /**
     * Static and set only by the constructor, so readLocalConfig returns null until some manager
     * has been built with a context that has a files directory. Every instance shares this one
     * file.
     */
    private static File cacheFile;

    public CloudConfigManager(Context context) {
        if (context != null && context.getFilesDir() != null) {
            cacheFile = new File(context.getFilesDir(), FILE_NAME);
        }
    }

    /** Parses the config; a config with a body is stored as the new local config. */
    public CloudJsonEntity parseConfig(String json) {
        CloudJsonEntity entity = fromJson(json);
        // JSON that is null, empty, malformed or lacks a body is never stored. The previously
        // stored config is returned instead, and that can itself be null.
        if (entity == null || entity.getBody() == null) {
            return getFallbackConfig();
        }
        // The raw text is stored rather than a re-serialized entity, so the next read parses
        // exactly what was received.
        save(json);
        return entity;
    }

    public CloudJsonEntity getFallbackConfig() {
        return readLocalConfig();
    }

    /** The stored config, or null when there is none. */
    public static CloudJsonEntity readLocalConfig() {
        File file = cacheFile;
        if (file == null || !file.isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            // read may return fewer bytes than requested, so the loop runs until the buffer is
            // full or the stream ends. off counts the bytes actually read, and only those are
            // decoded.
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) break;
                off += n;
            }
            return fromJson(new String(data, 0, off, Charset.forName("UTF-8")));
        } catch (IOException e) {
            VIULogger.water(VIULogger.WARN, TAG, "read local config failed:" + e.getMessage());
            return null;
        }
    }

    private static CloudJsonEntity fromJson(String json) {
        try {
            // Catches any exception, including Gson syntax errors, so a malformed config becomes
            // null plus a WARN line.
            return new Gson().fromJson(json, CloudJsonEntity.class);
        } catch (Exception e) {
            VIULogger.water(VIULogger.WARN, TAG, "parse config failed:" + e.getMessage());
            return null;
        }
    }

    private void save(String json) {
        File file = cacheFile;
        if (file == null) {
            return;
        }
        // Replaces the whole file; try-with-resources closes the stream even when write throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(json.getBytes(Charset.forName("UTF-8")));
        } catch (IOException e) {
            VIULogger.water(VIULogger.WARN, TAG, "save config failed:" + e.getMessage());
        }
    }
}
