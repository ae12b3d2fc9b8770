/*
 * Keeps one process-wide registry of downloaders keyed by URL. The registry is created lazily
 * under a class lock, and every downloader it creates shares one SpeedMeter.
 */
package com.draletro.lpestimate.network.download;

import java.util.LinkedHashMap;
import java.util.Map;

public class DownloaderManager {

    private static DownloaderManager instance;
    private Map<String, Downloader> downloaders;
    private SpeedMeter speedMeter;

    private DownloaderManager() {
        downloaders = new LinkedHashMap<>();
        speedMeter = new SpeedMeter();
    }

    public static synchronized DownloaderManager getInstance() {
        if (instance == null) {
            instance = new DownloaderManager();
        }
        return instance;
    }

    /**
     * Returns the cached downloader for a URL it has seen before, ignoring the dir, fileName and
     * taskId given on later calls.
     */
    public Downloader getDownloader(String url, String dir, String fileName, String taskId) {
        if (downloaders.get(url) == null) {
            DownloaderImpl downloader = new DownloaderImpl(taskId, url, dir, fileName);
            downloader.setSpeedMeter(speedMeter);
            downloaders.put(url, downloader);
        }
        return downloaders.get(url);
    }
}
