/*
 * Adapts the player contract to an Android SurfaceView. startPlayback builds fresh audio and video
 * renderers, connects them to the current stream connection, and calls applyPreferences.
 * applyPreferences checks decoder support, sets frame pacing, and stores a MediaConfig and the
 * decoder capabilities in DataCenter's orientation state. attachSurface hands the surface holder
 * to the video renderer and registers for surface callbacks, which clear or set the background
 * flag and start or stop rendering. startPlayback must run before attachSurface with a view,
 * applyPreferences or dispose, because those calls use videoRenderer without a null check.
 * pausePlayback releases and clears the renderers and the holder.
 */
package com.draletro.player.view;

import android.net.ConnectivityManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.draletro.adapter.contract.StreamConnection;
import com.draletro.adapter.contract.StreamFactory;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.MediaConfig;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.datareport.appreport.ReportEventQueue;
import com.draletro.core.eventsystem.EventBusManager;
import com.draletro.core.eventsystem.SessionEvent;
import com.draletro.play.binding.audio.AudioRenderer;
import com.draletro.play.binding.video.DisplayRefreshHelper;
import com.draletro.play.binding.video.LightPlayViewManager;
import com.draletro.play.binding.video.MediaClock;
import com.draletro.play.binding.video.VideoDisplay;
import com.draletro.play.binding.video.VideoFrameListener;
import com.draletro.play.binding.video.VideoRenderer;
import com.draletro.play.binding.video.VideoState;
import com.draletro.play.preferences.PlayPreferences;

public class PlayerView implements SurfaceHolder.Callback, com.draletro.adapter.contract.PlayerView {

    public PlayPreferences preferences;
    public SurfaceHolder surfaceHolder;
    /**
     * Reset by each startPlayback, so initInput runs again on the first surfaceCreated after it.
     */
    public boolean surfaceInitialized = false;
    public AudioRenderer audioRenderer;
    public VideoRenderer videoRenderer;

    @Override
    public void attachSurface(SurfaceView surfaceView) {
        if (surfaceView == null) {
            // The container was cleared: detach from the old surface.
            if (surfaceHolder != null) {
                surfaceHolder.removeCallback(this);
                surfaceHolder = null;
            }
            if (videoRenderer != null) {
                videoRenderer.setSurfaceHolder(null);
            }
            return;
        }
        VIULogger.water(4, "PlayerView",
                "API-> setSurfaceView: " + surfaceView.getClass().getSimpleName());
        // Register for surface callbacks
        surfaceHolder = surfaceView.getHolder();
        // The renderer gets the holder before callbacks are registered, so a later surfaceCreated
        // finds it already set.
        videoRenderer.setSurfaceHolder(surfaceHolder);
        surfaceHolder.addCallback(this);
    }

    public boolean applyPreferences(PlayPreferences playPreferences) {
        // "connectivity" is the key for Android's ConnectivityManager service; only the metered
        // state of the active network is used from it.
        ConnectivityManager systemService = (ConnectivityManager)
                DataCenter.getInstance().getAuthSession().context.getSystemService("connectivity");
        MediaClock.init(DataCenter.getInstance().getAuthSession().context, "");
        // HDR starts as supported when enabled, and the next check clears it if the decoder lacks it.
        DataCenter.getInstance().getOrientationState().setHdrSupported(
                DataCenter.getInstance().getOrientationState().hdrEnabled);

        videoRenderer.prepare(null, 0,
                systemService.isActiveNetworkMetered());

        //再次判断解码器是否支持HEVC MAIN10 HDR10
        if (DataCenter.getInstance().getOrientationState().hdrEnabled && !videoRenderer.isHevcMain10Hdr10Supported()) {
            DataCenter.getInstance().getOrientationState().setHdrSupported(false);
            VIULogger.water(5, "PlayerView", "解码器不支持 HEVC Main10HDR10");
        }

        // Without hardware H.264 support, a failure report is posted and setup stops here, so no
        // MediaConfig or capabilities are stored.
        if (!videoRenderer.isAvcSupported()) {
            VIULogger.water(6, "PlayerView",
                    " This device or ROM doesn't support hardware accelerated H.264 playback");
            ReportEventQueue.getInstance().
                    postReport(ReportCode.CODE_SETUP_PLAYER_FAILED,
                            " This device or ROM doesn't support hardware accelerated " +
                                    "H.264 playback");
            return false;
        }

        // 获取屏幕刷新率
        float displayRefreshRate = DisplayRefreshHelper.chooseRefreshRate(
                LightPlayViewManager.getInstance().getActivity());

        // For example, a 59.94 Hz display rounds to 60.
        int displayRefreshRateInt = Math.round(displayRefreshRate);

        // 判断帧率是否大于等于屏幕刷新率
        if (!playPreferences.disableFramePacing &&
                DataCenter.getInstance().getOrientationState().fpsSetting >= displayRefreshRateInt) {
            if (displayRefreshRateInt <= 49) {
                videoRenderer.enableFramePacing();
                VIULogger.water(8, "PlayerView",
                        "Display refresh rate: " + displayRefreshRate);
            } else if (displayRefreshRateInt == 50) {
                if (videoRenderer.supportsPacingAt50Hz()) {
                    videoRenderer.enableFramePacing();
                }
            }
        }

        // The flag is 0 only when HDR is disabled and not forced.
        int mHdrAllowed = !playPreferences.hdrDisabled ? 1 : 0;
        mHdrAllowed |= playPreferences.hdrForced ? 1 : 0;
        DataCenter.getInstance().getOrientationState().mediaConfig = new MediaConfig.Builder()
                .width(playPreferences.width)
                .height(playPreferences.height)
                .setPacketSize(768)
                .setStreamMode(1)
                .setBitratePercentage(75)
                .setHdrFlags(mHdrAllowed)
                .setRefreshRateX100((int) (displayRefreshRate * 100))
                .profile(playPreferences.highProfile ? 1 : 0)
                .build();

        DataCenter.getInstance().getOrientationState().decoderCapabilities = videoRenderer.getCapabilities();
        return true;
    }


    @Override
    public boolean startPlayback(PlayPreferences playPreferences, VideoState connectListener,
                                 VideoFrameListener mRateChangeListener,
                                 VideoDisplay mRequestCallBack) {
        VIULogger.water(4, "PlayerView", "API-> init");
        surfaceInitialized = false;
        preferences = playPreferences;
        audioRenderer = new AudioRenderer();
        videoRenderer = new VideoRenderer();
        videoRenderer.setFrameListener(mRateChangeListener);
        videoRenderer.setVideoDisplay(mRequestCallBack);
        StreamConnection streamConnection = StreamFactory.getStreamConnection();
        // With no stream connection, the renderers are created but receive no stream events.
        if (streamConnection != null) {
            streamConnection.setEventCallbacks(videoRenderer, audioRenderer);
        }
        return applyPreferences(preferences);
    }

    @Override
    public void pausePlayback() {
        VIULogger.water(4, "PlayerView", "API-> unInit");
        StreamConnection streamConnection = StreamFactory.getStreamConnection();
        if (streamConnection != null) {
            // The stream is paused before the renderers it feeds are released.
            streamConnection.pauseStream();
        }
        if (videoRenderer != null) {
            videoRenderer.release();
            // Nulling the renderers makes later pauseRendering, resumeRendering and releasePlayer
            // calls do nothing.
            videoRenderer = null;
        }
        if (audioRenderer != null) {
            audioRenderer.release();
            audioRenderer = null;
        }
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(this);
            surfaceHolder = null;
        }
        preferences = null;
    }

    @Override
    public void pauseRendering() {
        if (videoRenderer != null) {
            VIULogger.water(4, "PlayerView", "API-> stopRender");
            videoRenderer.stopRender();
        }
    }

    @Override
    public void resumeRendering() {
        if (videoRenderer != null
                && !DataCenter.getInstance().getUserState().isInBackground()) {
            VIULogger.water(4, "PlayerView", "API-> startRender");
            videoRenderer.startRender();
        }
    }

    @Override
    public void releasePlayer() {
        if (videoRenderer != null) {
            videoRenderer.stopDecoder();
            videoRenderer.stopRender();
            videoRenderer.switchDecoder("check to softDecoder", true);
        }
    }

    @Override
    public void dispose() {
        // This call needs an active startPlayback, because videoRenderer is used without a null
        // check.
        videoRenderer.refresh();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        VIULogger.water(9, "PlayerView", "CB-> surfaceCreated");
        // Surface创建时重置后台状态
        DataCenter.getInstance().getUserState().setInBackground(false);

        LightPlayViewManager.getInstance().refreshFullScreen();

        resumeRendering();

        if (!surfaceInitialized) {
            LightPlayViewManager.getInstance().initInput();
            surfaceInitialized = true;
        }

        // A SessionEvent is posted on every surface creation, not just the first.
        EventBusManager.getInstance().post(new SessionEvent());
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        VIULogger.water(5, "PlayerView", "CB-> surfaceDestroyed()");
        // Setting background first keeps a later resumeRendering from restarting rendering without a
        // surface.
        DataCenter.getInstance().getUserState().setInBackground(true);
        pauseRendering();
    }
}
