/*
 * Keeps one process-wide registry of downloaders keyed by URL, created on the first getInstance
 * call. createDownloader reuses the entry for a URL or builds a DownloadTask tied to the shared
 * scheduler.
 */
package com.telderex.micro.download;

import com.telderex.micro.download2.DownloadScheduler;

import java.util.LinkedHashMap;
import java.util.Map;

public class DownloaderManager {
    public volatile static DownloaderManager instance;
    public Map<String,Downloader> downloaders=new LinkedHashMap<>();
    public final DownloadScheduler scheduler=new DownloadScheduler();

    public static DownloaderManager getInstance() {
        if (instance==null){
            synchronized (DownloaderManager.class){
                // This second null check runs under the class lock, so two threads that both
                // passed the first check still build only one instance.
                if (instance==null){
                    instance=new DownloaderManager();
                }
            }
        }
        return instance;
    }

    public Downloader createDownloader(String url,String saveDir,String fileName,String id,String extra){
        // A repeat URL returns the stored downloader, and the new saveDir, fileName, id and extra
        // are ignored.
        Downloader downloader = downloaders.get(url);
        if (downloader==null) {
            downloader= new DownloadTask(id,url,saveDir,fileName,extra);
            ((DownloadTask)downloader).rateCounter=scheduler;
            downloaders.put(url,downloader);
        }
        return downloaders.get(url);
    }
}
