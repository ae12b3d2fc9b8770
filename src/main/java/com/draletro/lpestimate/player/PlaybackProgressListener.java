package com.draletro.lpestimate.player;

public interface PlaybackProgressListener {

    void onProgress(PlaybackProgress progress);
}
