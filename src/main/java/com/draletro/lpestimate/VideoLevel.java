package com.draletro.lpestimate;

/**
 * Stream levels the codec test can vouch for, best first; the suggestion picks among them.
 */
public enum VideoLevel {
    P1080_60(1920, 1080, 60),
    P1080_30(1920, 1080, 30),
    P720_60(1280, 720, 60),
    P720_30(1280, 720, 30);

    public final int width;
    public final int height;
    public final int fps;

    VideoLevel(int width, int height, int fps) {
        this.width = width;
        this.height = height;
        this.fps = fps;
    }
}
