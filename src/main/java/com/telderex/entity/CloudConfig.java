/*
 * Holds the cloud configuration as six sections, each reached through a plain getter and setter
 * that does no checking; a section never set stays null. Because the fields share their section
 * types' names, a bare name such as DownloadInfo inside this class means the field, which is why
 * the setters assign without this. Three sections are marked deprecated but are still stored,
 * returned and printed.
 */
package com.telderex.entity;

public class CloudConfig {
    @Deprecated
    private RunningLimit RunningLimit;
    private DownloadInfo DownloadInfo;
    @Deprecated
    private StreamParams StreamParams;
    private DownloadStrategy DownloadStrategy;
    private VideoQuality VideoQuality;
    @Deprecated
    private WeakNetCondition WeakNetCondition;

    public DownloadInfo getDownloadInfo() {
        return DownloadInfo;
    }

    public DownloadStrategy getDownloadStrategy() {
        return DownloadStrategy;
    }

    public RunningLimit getRunningLimit() {
        return RunningLimit;
    }

    public StreamParams getStreamParams() {
        return StreamParams;
    }

    public VideoQuality getVideoQuality() {
        return VideoQuality;
    }

    public WeakNetCondition getWeakNetCondition() {
        return WeakNetCondition;
    }

    public void setDownloadInfo(DownloadInfo downloadInfo) {
        DownloadInfo = downloadInfo;
    }

    public void setDownloadStrategy(DownloadStrategy downloadStrategy) {
        DownloadStrategy = downloadStrategy;
    }

    public void setRunningLimit(RunningLimit runningLimit) {
        RunningLimit = runningLimit;
    }

    public void setStreamParams(StreamParams streamParams) {
        StreamParams = streamParams;
    }

    public void setVideoQuality(VideoQuality videoQuality) {
        VideoQuality = videoQuality;
    }

    public void setWeakNetCondition(WeakNetCondition weakNetCondition) {
        WeakNetCondition = weakNetCondition;
    }

    @Override
    public String toString() {
        // Concatenation prints "null" for unset sections and calls each section's own toString. It
        // lists the sections in a different order from the fields.
        return "CloudConfig{" +
                "RunningLimit=" + RunningLimit +
                ", WeakNetCondition=" + WeakNetCondition +
                ", StreamParams=" + StreamParams +
                ", DownloadInfo=" + DownloadInfo +
                ", DownloadStrategy=" + DownloadStrategy +
                ", VideoQuality=" + VideoQuality +
                '}';
    }
}
