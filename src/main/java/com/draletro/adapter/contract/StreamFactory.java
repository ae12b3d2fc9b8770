/*
 * Builds protocol-specific player views, render views and one shared stream connection from
 * StreamConfig.getStreamProtocol, logging and reporting each creation. Protocols 2 and 3 get the
 * generic player and StreamView. Protocols 1 and 4 get the VRTC presenter and either
 * VRTCRenderView or StreamView, by render type. Any other value throws IllegalArgumentException.
 * The connection is cached in a static field and is only created once initFactory has set
 * initialized; releaseFactory clears both, and resetStreamConnection drops the cache to build a
 * fresh instance.
 */
package com.draletro.adapter.contract;

import android.content.Context;

import com.draletro.adapter.xrtc.base.VRTCPlayerPresenter;
import com.draletro.adapter.xrtc.base.VRTCRenderView;
import com.draletro.adapter.xrtc.full.FullAdapter;
import com.draletro.adapter.xrtc.lite.LiteAdapter;
import com.draletro.adapter.moon.MoonAdapter;
import com.draletro.adapter.websocket.WebSocketAdapter;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.datareport.appreport.ReportEventQueue;
import com.draletro.play.ui.StreamView;

public class StreamFactory {
    /**
     * Cached connection shared by every caller; volatile so each write is visible to other
     * threads.
     */
    private static volatile StreamConnection streamConnection;
    /**
     * Set by initFactory and cleared by releaseFactory; while it is false, createStreamConnection
     * creates nothing.
     */
    private static volatile boolean initialized;

    public static PlayerView createPlayerView() {
        PlayerView playerView;
        int streamProtocol = StreamConfig.getStreamProtocol();
        // Protocols 1 and 4 both fall through to the VRTC presenter below, while 2 and 3 return
        // early.
        if (streamProtocol != 1) {
            if (streamProtocol == 2 || streamProtocol == 3) {
                VIULogger.water(4, "StreamFactory", "createPlayerView");
                ReportEventQueue.getInstance().postReport(ReportCode.CODE_STREAM_CONNECTION_CREATE_PLAYER_VIEW, "createPlayerView");
                playerView = new com.draletro.player.view.PlayerView();
                return playerView;
            } else if (streamProtocol != 4) {
                throw new IllegalArgumentException("createPlayerView Stream Protocol is wrong.");
            }
        }
        VIULogger.water(4, "StreamFactory", "createVRTCPlayerView");
        ReportEventQueue.getInstance().postReport(ReportCode.CODE_STREAM_CONNECTION_CREATE_PLAYER_VIEW, "createVRTCPlayerView");
        playerView = new VRTCPlayerPresenter();
        return playerView;
    }

    public static StreamRenderView createStreamView(Context context) {
        int streamProtocol = StreamConfig.getStreamProtocol();
        StreamRenderView streamRenderView;
        if (streamProtocol != 1) {
            if (streamProtocol == 2 || streamProtocol == 3) {
                VIULogger.water(4, "StreamFactory", "createStreamView");
                ReportEventQueue.getInstance().postReport(ReportCode.CODE_STREAM_CONNECTION_CREATE_RENDER_VIEW, "createStreamView");
                streamRenderView = new StreamView(context);
                return streamRenderView;
            } else if (streamProtocol != 4) {
                throw new IllegalArgumentException("createStreamView Stream Protocol is wrong.");
            }
        }
        VIULogger.water(4, "StreamFactory", "VRTCRenderView");
        ReportEventQueue.getInstance().postReport(ReportCode.CODE_STREAM_CONNECTION_CREATE_RENDER_VIEW, "VRTCRenderView");
        // A render type other than 1 picks VRTCRenderView; type 1 uses StreamView even on the VRTC
        // path.
        if (StreamConfig.isAltRender()) {
            streamRenderView = new VRTCRenderView(context);
        } else {
            streamRenderView = new StreamView(context);
        }

        return streamRenderView;
    }

    public static StreamConnection createStreamConnection() {
        // Creates at most once per init, and an existing connection is returned as is. While not
        // initialized the cache is always null, because releaseFactory and resetStreamConnection
        // both clear it.
        if (initialized && streamConnection == null) {
            int streamProtocol = StreamConfig.getStreamProtocol();
            // Protocol map: 1 FullAdapter, 2 MoonAdapter, 3 WebSocketAdapter, 4 LiteAdapter; any
            // other value throws and leaves the cache null.
            if (streamProtocol != 1) {
                if (streamProtocol == 2) {
                    VIULogger.water(4, "StreamFactory", "createMoonConnection");
                    ReportEventQueue.getInstance().postReport(ReportCode.CODE_STREAM_CONNECTION_CREATE_INSTANCE, "createMoonConnection");
                    streamConnection = new MoonAdapter();
                } else if (streamProtocol == 3) {
                    VIULogger.water(4, "StreamFactory", "createWebSocketConnection");
                    ReportEventQueue.getInstance().postReport(ReportCode.CODE_STREAM_CONNECTION_CREATE_INSTANCE, "createWebSocketConnection");
                    streamConnection = new WebSocketAdapter();
                } else if (streamProtocol == 4) {
                    VIULogger.water(4, "StreamFactory", "createVRTCLiteConnection");
                    ReportEventQueue.getInstance().postReport(ReportCode.CODE_STREAM_CONNECTION_CREATE_INSTANCE, "createVRTCLiteConnection");
                    streamConnection = new LiteAdapter();
                } else {
                    throw new IllegalArgumentException("createStreamConnection Stream Protocol is wrong.");
                }
            } else {
                VIULogger.water(4, "StreamFactory", "createVRTCFullConnection");
                ReportEventQueue.getInstance().postReport(ReportCode.CODE_STREAM_CONNECTION_CREATE_INSTANCE, "createVRTCFullConnection");
                streamConnection = new FullAdapter();
            }
        }
        return streamConnection;
    }

    public static StreamConnection getStreamConnection() {
        return streamConnection;
    }

    public static void initFactory() {
        VIULogger.water(4, "StreamFactory", "StreamFactory init");
        ReportEventQueue.getInstance().postReport(ReportCode.CODE_STREAM_CONNECTION_INIT, "StreamFactory init");
        initialized = true;
    }

    /**
     * Lets the next create pick the adapter for the current protocol; returns null if the factory
     * is not initialized.
     */
    public static StreamConnection resetStreamConnection() {
        streamConnection = null;
        return createStreamConnection();
    }

    public static void releaseFactory(){
        VIULogger.water(4, "StreamFactory", "Release StreamConnection");
        ReportEventQueue.getInstance().postReport(ReportCode.CODE_STREAM_CONNECTION_UNINIT, "Release StreamConnection");
        // Clearing initialized as well means later create calls return null until initFactory runs
        // again.
        streamConnection = null;
        initialized = false;
    }
}
