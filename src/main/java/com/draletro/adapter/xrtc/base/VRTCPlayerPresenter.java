/*
 * Connects the Android surface and the playback lifecycle to the current real-time session.
 * startPlayback registers the caller's video callbacks on the shared VideoEventBus and stores a
 * MediaConfig in the orientation state, and pausePlayback removes those same callbacks and pauses
 * the stream. Surface creation and destruction resume and pause the session's rendering, and
 * attachSurface hands the surface view to the session and subscribes this object to its holder.
 * attachSurface and resumeRendering cast the factory's connection to VRTCConnection, so that
 * connection must be of that type.
 */
package com.draletro.adapter.xrtc.base;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.draletro.adapter.contract.PlayerView;
import com.draletro.adapter.contract.StreamConnection;
import com.draletro.adapter.contract.StreamFactory;
import com.draletro.adapter.xrtc.base.event.VideoEventBus;
import com.draletro.adapter.xrtc.base.util.XrtcLog;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.MediaConfig;
import com.draletro.core.eventsystem.EventBusManager;
import com.draletro.core.eventsystem.SessionEvent;
import com.draletro.play.binding.video.DisplayRefreshHelper;
import com.draletro.play.binding.video.LightPlayViewManager;
import com.draletro.play.binding.video.VideoDisplay;
import com.draletro.play.binding.video.VideoFrameListener;
import com.draletro.play.binding.video.VideoState;
import com.draletro.play.preferences.PlayPreferences;

public class VRTCPlayerPresenter implements PlayerView, SurfaceHolder.Callback {


    private VideoDisplay streamCallback;
    private VideoState videoCallback;
    private VideoFrameListener decodeCallback;

    public SurfaceHolder surfaceHolder;
    /**
     * Set to true on the first surfaceCreated, so input setup runs once per presenter across later
     * surface recreations.
     */
    public boolean surfaceInitialized = false;

    @Override
    public void attachSurface(SurfaceView surfaceView) {
        // The session gets the view, or null, before the holder callback is swapped; a null view
        // also unsubscribes this object from the old holder.
        VRTCConnection v = (VRTCConnection) StreamFactory.getStreamConnection();
        if(v != null) {
            StreamAdapter r = v.getSession();
            if(r != null) {
                r.setSurfaceView(surfaceView);
            }
        }
        if(surfaceView == null){
            if(surfaceHolder != null){
                surfaceHolder.removeCallback(this);
            }
            surfaceHolder = null;
        } else {
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
        }
    }

    @Override
    public boolean startPlayback(final PlayPreferences prefs, VideoState videoCallback, VideoFrameListener decodeCallback, VideoDisplay videoCallback2) {
        this.videoCallback = videoCallback;
        this.decodeCallback = decodeCallback;
        this.streamCallback = videoCallback2;
        VideoEventBus videoEventBus = VideoEventBus.getInstance();
        videoEventBus.onVideoStat(videoCallback);
        videoEventBus.setListener(decodeCallback);
        videoEventBus.onVideoEvent(videoCallback2);

        // Bit 1 of the flags is set when hardware decoding is off or software decoding is forced.
        // Example: hardwareDecode true with forceSoftwareDecode false gives 0, and either other
        // choice gives 1.
        int baseFlags = !prefs.hardwareDecode ? 1 : 0;
        int flags = prefs.forceSoftwareDecode ? baseFlags | 1 : baseFlags;

        float refreshRate = DisplayRefreshHelper.chooseRefreshRate(LightPlayViewManager.getInstance().getActivity());
        Math.round(refreshRate);
        // Streams up to 1920 wide get a buffer size of 768 and wider ones get 512; for example, a
        // width of 2560 gives 512.
        int maxSessions = DataCenter.getInstance().getOrientationState().width <= 1920 ? 768 : 512;

        // setVideoMode and setStreamFlags are each called twice, and the later calls pass the
        // high-quality choice and the decode flags. The refresh rate is stored times 100, so 60.0
        // becomes 6000.
        DataCenter.getInstance().getOrientationState().mediaConfig = new MediaConfig.Builder().setVideoMode(prefs.videoMode).setStreamFlags(prefs.streamFlags).setBufferSize(maxSessions).setChannelCount(1).setQuality(75).setStreamFlags(flags).setRefreshRate((int) (refreshRate * 100)).setVideoMode(prefs.highQualityMode ? 1 : 0).build();

        return true;
    }

    @Override
    public void pausePlayback() {
        VideoEventBus videoEventBus = VideoEventBus.getInstance();
        // Removal uses the exact objects saved in startPlayback, so those fields must still hold
        // them here.
        videoEventBus.onVideoStatRemoved(videoCallback);
        videoEventBus.removeListener(decodeCallback);
        videoEventBus.onVideoEventRemoved(streamCallback);
        StreamConnection v = StreamFactory.getStreamConnection();
        if(v != null){
            // For a VRTCConnection this releases the session and clears it.
            v.pauseStream();
        }
    }

    @Override
    public void pauseRendering() {
        XrtcLog.debug("VRTCPlayerView", "stopRender");
        StreamConnection v = StreamFactory.getStreamConnection();
        // Uses instanceof, so a connection of another type is left alone here.
        if(v instanceof VRTCConnection){
            StreamAdapter r = ((VRTCConnection)v).getSession();
            if(r != null){
                r.pause();
            }

        }
    }

    @Override
    public void resumeRendering() {
        XrtcLog.debug("VRTCPlayerView", "startRender");

        // Rendering stays paused while the app is in the background or the network is
        // reconnecting, even when this runs from surfaceCreated.
        if(DataCenter.getInstance().getUserState().isInBackground() || DataCenter.getInstance().getNetworkState().isReconnecting()) {
            return;
        }

        VRTCConnection v = (VRTCConnection) StreamFactory.getStreamConnection();
        if(v != null) {
            StreamAdapter r = v.getSession();
            if(r != null) {
                r.resume();
            }
        }
    }

    @Override
    public void releasePlayer() {

    }

    @Override
    public void dispose() {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        XrtcLog.warn("VRTCPlayerView", "surfaceCreated");
        // The destroyed flag is cleared and the full-screen state refreshed before rendering
        // resumes.
        DataCenter.getInstance().getUserState().setSurfaceDestroyed(false);
        LightPlayViewManager.getInstance().refreshFullScreen();
        resumeRendering();
        if(!surfaceInitialized){
            LightPlayViewManager.getInstance().initInput();
            surfaceInitialized = true;
        }
        // A SessionEvent is posted on every surface creation, not only the first.
        EventBusManager.getInstance().post(new SessionEvent());
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        XrtcLog.warn("VRTCPlayerView", "surfaceDestroyed()");
        // Pauses the session's rendering and then marks the surface destroyed; surfaceCreated
        // reverses both steps.
        pauseRendering();
        DataCenter.getInstance().getUserState().setSurfaceDestroyed(true);
    }
}
