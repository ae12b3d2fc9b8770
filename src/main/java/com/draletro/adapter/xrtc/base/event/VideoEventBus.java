/*
 * Singleton relay from numeric video events to a single VideoFrameListener. dispatchEvent maps
 * code 1 to FIRST_VIDEO_FRAME_RECEIVED, 2 to FIRST_VIDEO_FRAME_RENDERED and 3 to
 * FIRST_VIDEO_FRAME_STOPPED. Any other code does nothing, and so does any code while no listener
 * is held.
 */
package com.draletro.adapter.xrtc.base.event;

import com.draletro.play.binding.video.VideoDisplay;
import com.draletro.play.binding.video.VideoFrameListener;
import com.draletro.play.binding.video.VideoState;

public class VideoEventBus {

    /**
     * Holds at most one listener. setListener replaces any earlier one instead of adding to it.
     */
    private VideoFrameListener videoListener;

    private VideoEventBus() {

    }

    private static volatile VideoEventBus instance;

    public void onVideoEventRemoved(VideoDisplay videoDisplay) {
    }

    public void onVideoStatRemoved(VideoState videoState) {
    }

    /**
     * Uses double-checked locking on the volatile instance field, so concurrent first calls still
     * share one bus.
     */
    public static VideoEventBus getInstance() {
        if (instance == null) {
            synchronized (VideoEventBus.class) {
                if (instance == null) {
                    instance = new VideoEventBus();
                }
            }
        }
        return instance;
    }

    public void setListener(VideoFrameListener listener) {
        videoListener = listener;
    }

    public void onVideoEvent(VideoDisplay videoDisplay) {
    }

    public void onVideoStat(VideoState videoState) {
    }

    public void removeListener(VideoFrameListener listener) {
        videoListener = null;
    }

    /**
     * Example: ProxyVideoSink calls dispatchEvent(2, null, null) after its first frame, and this
     * reaches the listener as onStateChanged(FIRST_VIDEO_FRAME_RENDERED).
     */
    public void dispatchEvent(int what, Object callback, Object listener) {
        if (what == 1) {
            if (videoListener == null) {
                return;
            }
            videoListener.onStateChanged(VideoFrameListener.VideoEvent.FIRST_VIDEO_FRAME_RECEIVED);
        } else if (what == 2) {
            if (videoListener == null) {
                return;
            }
            videoListener.onStateChanged(VideoFrameListener.VideoEvent.FIRST_VIDEO_FRAME_RENDERED);
        } else if (what == 3) {
            if (videoListener == null) {
                return;
            }
            videoListener.onStateChanged(VideoFrameListener.VideoEvent.FIRST_VIDEO_FRAME_STOPPED);
        }
    }
}
