package com.draletro.lpestimate.player;

/**
 * One progress report: the player fills the stream figures, the test presenter the clip counters.
 */
public class PlaybackProgress {
    /**
     * Clip being played (1-based), number of clips, share of clips done in percent.
     */
    public int index;
    public int total;
    public int percent;
    /**
     * Frame rate and average decode time in ms, as the listener receives them.
     */
    public int fps;
    public int delay;

    public int frameRate;
    public String url;
    public int width;
    public int height;
    public int clipFps;
    public int decodeTime;
}
