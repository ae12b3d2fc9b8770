/*
 * Declares the playback contract that StreamFactory.createPlayerView returns, with the
 * implementation picked by stream protocol. Callers attach a SurfaceView, start playback with
 * preferences, state, a frame listener and a display, then pause, resume or release it.
 */
package com.draletro.adapter.contract;

import android.view.SurfaceView;

import com.draletro.play.binding.video.VideoDisplay;
import com.draletro.play.binding.video.VideoFrameListener;
import com.draletro.play.binding.video.VideoState;
import com.draletro.play.preferences.PlayPreferences;

public interface PlayerView {

    void attachSurface(SurfaceView surfaceView);

    boolean startPlayback(PlayPreferences playPreferences, VideoState videoState, VideoFrameListener videoFrameListener, VideoDisplay videoDisplay);

    void pausePlayback();

    void pauseRendering();

    void resumeRendering();

    void releasePlayer();

    void dispose();
}
