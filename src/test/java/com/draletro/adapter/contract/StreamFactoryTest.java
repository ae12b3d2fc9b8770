/*
 * Checks that StreamFactory picks the connection, player and view classes from the stream protocol
 * and render type stored on DataCenter's auth session. Protocols 1 to 4 map to FullAdapter,
 * MoonAdapter, WebSocketAdapter and LiteAdapter, and the connection is kept until reset. Each test
 * loads the RTC classes and initialises the factory first, and releases the factory and DataCenter
 * afterwards so no state carries over.
 */
package com.draletro.adapter.contract;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.draletro.adapter.moon.MoonAdapter;
import com.draletro.adapter.websocket.WebSocketAdapter;
import com.draletro.adapter.xrtc.base.VRTCPlayerPresenter;
import com.draletro.adapter.xrtc.base.VRTCRenderView;
import com.draletro.adapter.xrtc.full.FullAdapter;
import com.draletro.adapter.xrtc.lite.LiteAdapter;
import com.draletro.core.datacenter.AppData;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.play.ui.StreamView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * StreamFactory builds the connection, player and view that the session's stream protocol names.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamFactoryTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The session object belongs to the DataCenter singleton; setting its fields is what steers
     * the factory's choices.
     */
    private final AppData session = DataCenter.getInstance().getAuthSession();

    @Before
    public void setUp() {
        // The RTC classes are loaded before the factory is initialised.
        StreamConfig.loadRtcClass();
        StreamFactory.initFactory();
    }

    @After
    public void tearDown() {
        StreamFactory.releaseFactory();
        DataCenter.releaseInstance();
    }

    /**
     * The protocol is set first because resetStreamConnection builds a new connection from
     * whatever protocol the session holds at that moment.
     */
    private StreamConnection connectionFor(int protocol) {
        session.setStreamProtocol(protocol);
        return StreamFactory.resetStreamConnection();
    }

    @Test
    public void eachProtocolGetsItsConnectionPlayerAndView() {
        assertTrue(connectionFor(1) instanceof FullAdapter);
        assertTrue(StreamFactory.createPlayerView() instanceof VRTCPlayerPresenter);
        // For protocol 1 the view depends on render type: 2 gives VRTCRenderView and 1 gives
        // StreamView.
        session.setRtcRenderType(2);
        assertTrue(StreamFactory.createStreamView(context) instanceof VRTCRenderView);
        session.setRtcRenderType(1);
        assertTrue(StreamFactory.createStreamView(context) instanceof StreamView);

        assertTrue(connectionFor(2) instanceof MoonAdapter);
        assertTrue(StreamFactory.createPlayerView() instanceof com.draletro.player.view.PlayerView);
        assertTrue(StreamFactory.createStreamView(context) instanceof StreamView);

        StreamConnection websocket = connectionFor(3);
        assertTrue(websocket instanceof WebSocketAdapter);
        // The connection is shared until it is reset.
        assertSame(websocket, StreamFactory.createStreamConnection());
        assertSame(websocket, StreamFactory.getStreamConnection());

        assertTrue(connectionFor(4) instanceof LiteAdapter);
        assertTrue(StreamFactory.createPlayerView() instanceof VRTCPlayerPresenter);
    }

    @Test
    public void unknownProtocolThrowsAndUninitialisedFactoryBuildsNothing() {
        try {
            // Protocol 5 has no adapter, so resetting with it throws IllegalArgumentException.
            connectionFor(5);
            fail("protocol 5 accepted");
        } catch (IllegalArgumentException expected) {
        }
        // Once the factory is released, createStreamConnection returns null even for a valid
        // protocol.
        StreamFactory.releaseFactory();
        session.setStreamProtocol(3);
        assertNull(StreamFactory.createStreamConnection());
    }
}
