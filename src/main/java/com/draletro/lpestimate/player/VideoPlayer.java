/*
 * Playback contract that PlayerFacade implements by forwarding each call to a PlayerImpl delegate.
 */
package com.draletro.lpestimate.player;

import android.view.Surface;

public interface VideoPlayer {

    void setSurface(Surface surface);

    void setEventListener(DecodeStats listener);

    void setErrorListener(PlaybackProgressListener listener);

    void setUrl(String url);

    int getCurrentPosition();

    void destroy();

    void start();
}
