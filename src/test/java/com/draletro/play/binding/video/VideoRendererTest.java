/*
 * Registers a Robolectric AVC decoder that copies each input buffer to its output, and hands
 * VideoRenderer a surface through a FakeSurfaceHolder. It then submits buffers in the order a
 * stream sends them and records every VideoEvent the renderer reports. The order of calls matters:
 * prepare, then a picture before any parameter set, then startRender, then the parameter sets and
 * pictures. A second test checks that PlayerView drops its surface holder when given a null
 * container.
 */
package com.draletro.play.binding.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.view.Surface;

import com.draletro.player.view.PlayerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The stream's video path: buffers come in as the stream connection sends them (parameter sets
 * with their own types, then pictures), and the first frame received and the first frame shown
 * reach the frame listener, which moves the game flow on.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoRendererTest {
    /**
     * Fixed sample buffers; submit passes each one whole, with its full array length.
     */
    private static final byte[] SPS = {0, 0, 0, 1, 0x67, 0x42, (byte) 0xC0, 0x1F};
    private static final byte[] PPS = {0, 0, 0, 1, 0x68, (byte) 0xCE, 0x3C, (byte) 0x80};
    private static final byte[] IDR = {0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0x00, 0x33};

    @After
    public void tearDown() {
        ShadowMediaCodec.clearCodecs();
    }

    /**
     * Sends the whole array with a type and an index, and zeros for the remaining four arguments.
     * It returns the renderer's status for that buffer, which the test compares against 0 or -1.
     */
    private static int submit(VideoRenderer renderer, byte[] data, int type, int index) {
        return renderer.decode(data, data.length, type, index, 0, 0, 0, 0);
    }

    @Test
    public void firstFrameIsReportedReceivedThenRendered() {
        // Input and output buffers of 1024 bytes each. Because the lambda copies input straight to
        // output, every accepted buffer produces output.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));
        final Surface surface = new Surface(new SurfaceTexture(0));
        List<VideoFrameListener.VideoEvent> events = new ArrayList<>();
        VideoRenderer renderer = new VideoRenderer();
        // Events are appended in the order the renderer reports them, so the assertions check both
        // the order and that each event is reported only once.
        renderer.setFrameListener(events::add);
        renderer.setSurfaceHolder(new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        });
        // Prepared with a null first argument, 0 and false.
        renderer.prepare(null, 0, false);

        // A picture before any parameter set cannot be decoded: the stream asks for a key frame.
        assertEquals(-1, submit(renderer, IDR, 0, 1));
        // The received event is already reported for this first picture, even though the picture
        // itself was refused with -1.
        assertEquals(Arrays.asList(VideoFrameListener.VideoEvent.FIRST_VIDEO_FRAME_RECEIVED), events);

        renderer.startRender();
        // The type argument is 3 for the first parameter set, 1 for the second and 0 for pictures.
        // The parameter sets and the first decodable picture share index 2.
        assertEquals(0, submit(renderer, SPS, 3, 2));
        assertEquals(0, submit(renderer, PPS, 1, 2));
        assertEquals(0, submit(renderer, IDR, 0, 2));
        // A second picture still adds no event, because each first-frame event is sent only once.
        assertEquals(0, submit(renderer, IDR, 0, 3));

        assertEquals(Arrays.asList(VideoFrameListener.VideoEvent.FIRST_VIDEO_FRAME_RECEIVED,
                VideoFrameListener.VideoEvent.FIRST_VIDEO_FRAME_RENDERED), events);
        // Releases the renderer, which holds the decoder registered for this test.
        renderer.release();
    }

    @Test
    public void clearingTheContainerDetachesTheSurface() {
        // The renderer is assigned directly and attachSurface(null) is called without any
        // container. The holder must end up null.
        PlayerView view = new PlayerView();
        view.videoRenderer = new VideoRenderer();
        view.attachSurface(null);
        assertNull(view.surfaceHolder);
    }
}
