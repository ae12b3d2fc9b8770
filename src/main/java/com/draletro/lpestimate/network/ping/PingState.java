/*
 * Process-wide holder of the current PingStage, created lazily with double-checked locking;
 * volatile makes the fully built instance visible to other threads.
 */
package com.draletro.lpestimate.network.ping;

public class PingState {
    private static volatile PingState instance;

    public static PingState getInstance() {
        if (instance == null) {
            synchronized (PingState.class) {
                if (instance == null) {
                    instance = new PingState();
                }
            }
        }
        return instance;
    }

    private PingState() {

    }

    /**
     * Null until it is set; it is public, so it can also be written directly.
     */
    public PingStage stage;

    public void setStage(PingStage stage) {
        this.stage = stage;
    }

    public enum PingStage {
        PreRequestFile,
        RequestFileSuccess,
        PreStartPing,
        PingSuccess,
        PreDownload,
        StartDownload,
        DownloadSuccess,
    }


}
