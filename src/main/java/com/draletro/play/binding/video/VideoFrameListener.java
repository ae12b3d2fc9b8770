/*
 * Callback through which video milestones arrive as VideoEvent values via onStateChanged.
 */
package com.draletro.play.binding.video;

public interface VideoFrameListener {

    enum VideoEvent {
        FIRST_VIDEO_FRAME_RECEIVED,
        FIRST_VIDEO_FRAME_RENDERED,
        FIRST_VIDEO_FRAME_STOPPED
    }

    void onStateChanged(VideoEvent code);
}
