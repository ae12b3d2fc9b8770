/*
 * Drives the codec estimator under Robolectric in four tests. One chains the network estimator's
 * result into a codec run that decodes the downloaded clips on a registered AVC decoder. One runs
 * the codec estimator alone and expects an empty map. One checks how SuggestEstimatorImpl.suggest
 * weighs per-frame decode time against bandwidth, and one plays a one-sample MP4 through
 * StreamFactory. In the end-to-end tests the listeners append to a plain list, and the test thread
 * polls that list against a wall-clock deadline while idling the main looper so that posted
 * callbacks run.
 */
package com.draletro.lpestimate.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.widget.FrameLayout;

import com.draletro.lpestimate.EstimatorManager;
import com.draletro.lpestimate.NetworkEstimator;
import com.draletro.lpestimate.VideoLevel;
import com.draletro.lpestimate.network.NetworkEstimateListener;
import com.draletro.lpestimate.network.NetworkEstimateResult;
import com.draletro.lpestimate.player.stream.FrameSink;
import com.draletro.lpestimate.player.stream.StreamClient;
import com.draletro.lpestimate.player.stream.StreamFactory;
import com.draletro.lpestimate.suggest.SuggestEstimatorImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import stubserver.cloud.CloudServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;

/**
 * The codec estimate as a host runs it (the README's sequence against the cloud stand-in: the network
 * estimate downloads the speed-test file, its result starts the codec estimate, destroy in the result
 * callback): the clips of the downloaded archive are decoded one by one (on the test JVM's stand-in
 * AVC decoder) and the result lists each clip's level with its decode time; the suggestion then
 * weighs decode time against bandwidth.
 */
@RunWith(RobolectricTestRunner.class)
public class CodecEstimateTest {
    @Test
    public void theDownloadedClipsAreDecodedAndTheirLevelsReported() throws Exception {
        // Registers a hardware, surface-output AVC decoder with High profile at level 4.2 and a
        // 1920x1080 format, so a codec lookup made during the run can find a decoder for both the
        // 720p and the 1080p clips that the final assertions expect.
        MediaCodecInfo.CodecProfileLevel high = new MediaCodecInfo.CodecProfileLevel();
        high.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        high.level = MediaCodecInfo.CodecProfileLevel.AVCLevel42;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("test.avc.decoder")
                .setIsEncoder(false)
                .setIsHardwareAccelerated(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[] {high})
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface})
                        .build())
                .build());
        // The stand-in decoder takes 2 ms a frame, so a decode time shows; its buffers hold a clip's key frame.
        ShadowMediaCodec.addDecoder("test.avc.decoder", new ShadowMediaCodec.CodecConfig(131072, 131072, (in, out) -> {
            // Without this pause a decode on the JVM could measure as 0 ms and fail the > 0
            // assertions; out.put(in) copies each input buffer whole, so every input must fit the
            // 131072-byte buffers given above.
            LockSupport.parkNanos(2_000_000);
            out.put(in);
        }));

        // setup() takes the activity through create, start and resume, giving a live context for
        // the estimators and the render layout.
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final FrameLayout layout = new FrameLayout(activity);
        // Filled by the codec listener and read by the polling loop, which stops as soon as one
        // entry appears.
        final List<Map<VideoLevel, Integer>> results = new ArrayList<>();
        // The cast to the implementation gives access to onSurfaceTextureAvailable, which the
        // polling loop calls itself to give the render view a surface.
        final CodecEstimatorImpl codec = (CodecEstimatorImpl) EstimatorManager.getCodecEstimator(activity);
        NetworkEstimator network = EstimatorManager.getNetworkEstimator(activity);
        // The 30 000 ms cap on the estimate matches the polling deadline below, so a slow network
        // estimate ends before the test gives up.
        network.init("access.betacloud.example");
        network.setMaxEstimateMs(30_000);
        network.setNetworkEstimateListener(new NetworkEstimateListener() {
            @Override
            public void onResult(NetworkEstimateResult r) {
                // Layout and listener are set before start, so the estimator can add its render
                // view into this layout, which the polling loop watches.
                codec.setRenderLayout(layout);
                codec.setCodecEstimateListener(new CodecEstimateListener() {
                    @Override
                    public void onResult(Map<VideoLevel, Integer> decodeMs) {
                        results.add(decodeMs);
                        // The result is recorded before teardown, so destroying the estimator
                        // inside its own callback does not affect what the assertions read.
                        codec.destroy();
                    }

                    @Override
                    public void onProgress(int index, int total, int percent, int fps, int delay) {
                    }
                });
                codec.start(activity);
            }

            // Errors and progress are ignored; a failed network estimate just leaves results empty
            // until the deadline, and the size assertion then fails.
            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onRTSpeed(int speed) {
            }

            @Override
            public void onProgress(int percent, int type) {
            }

            @Override
            public void onRTPing(int delayMs, int lossRate) {
            }

            @Override
            public void onAreaType(String areaType) {
            }
        });
        // The server must be up before network.start and is stopped in finally, so a failed wait
        // does not leave it running for later tests.
        CloudServer.start();
        try {
            network.start();
            // Each pass sleeps 20 ms for background threads, then idles the main looper to run
            // what they posted.
            long deadline = System.currentTimeMillis() + 30000;
            boolean surfaceGiven = false;
            while (results.isEmpty() && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
                // The view system hands the shown render view its surface.
                if (!surfaceGiven && layout.getChildCount() == 1
                        && layout.getChildAt(0).getVisibility() == android.view.View.VISIBLE) {
                    // A surface is handed over only once, and only after the estimator has added
                    // exactly one child and made it visible; the 1280x720 size is passed whatever
                    // clip is being decoded.
                    codec.onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
                    surfaceGiven = true;
                }
            }
        } finally {
            CloudServer.stop();
        }

        // One entry proves onResult ran once; two keys, each above zero from the 2 ms pause, show
        // that both levels were decoded and timed.
        assertEquals(1, results.size());
        Map<VideoLevel, Integer> result = results.get(0);
        assertEquals(2, result.size());
        assertTrue(result.get(VideoLevel.P720_30) > 0);
        assertTrue(result.get(VideoLevel.P1080_60) > 0);
    }

    @Test
    public void suggestionNeedsDecodeSpeedAndBandwidth() {
        // At 30 fps a frame has about 33 ms, at 60 fps about 16.7 ms: both 1080p items take 20 ms,
        // and 720p at 30 fps takes 5 ms.
        CodecEstimateResult codec = new CodecEstimateResult();
        codec.addItem(new CodecEstimateResult.Item(VideoLevel.P1080_60, 20));
        codec.addItem(new CodecEstimateResult.Item(VideoLevel.P1080_30, 20));
        codec.addItem(new CodecEstimateResult.Item(VideoLevel.P720_30, 5));
        NetworkEstimateResult network = new NetworkEstimateResult();

        // At 2000 bandwidth leaves every level open, so decode speed alone rules out P1080_60 and
        // P1080_30 wins.
        network.setSpeed(2000);
        // 20 ms per frame is too slow for 60 fps, fine for 30.
        assertSame(VideoLevel.P1080_30, SuggestEstimatorImpl.suggest(network, codec));
        // 400 rules out both 1080p levels but still carries P720_30.
        network.setSpeed(400);
        assertSame(VideoLevel.P720_30, SuggestEstimatorImpl.suggest(network, codec));
        // 100 carries no listed level, so suggest gives null rather than a fallback level.
        network.setSpeed(100);
        assertNull(SuggestEstimatorImpl.suggest(network, codec));
    }

    @Test
    public void withoutTheClipArchiveTheRunEndsWithAnEmptyResult() throws Exception {
        // No network estimate runs first, so the clips it would download are not there.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Map<VideoLevel, Integer>> results = new ArrayList<>();
        final CodecEstimatorImpl codec = (CodecEstimatorImpl) EstimatorManager.getCodecEstimator(activity);
        codec.setRenderLayout(new FrameLayout(activity));
        codec.setCodecEstimateListener(new CodecEstimateListener() {
            @Override
            public void onResult(Map<VideoLevel, Integer> decodeMs) {
                results.add(decodeMs);
                codec.destroy();
            }

            @Override
            public void onProgress(int index, int total, int percent, int fps, int delay) {
            }
        });
        // No surface is ever handed over here, yet the run must still end and call onResult.
        codec.start(activity);
        long deadline = System.currentTimeMillis() + 10000;
        while (results.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        // A list holding one empty map prints as "[{}]", so this checks both that onResult ran
        // exactly once and that no level was reported.
        assertEquals("[{}]", results.toString());
    }

    /**
     * An MP4 clip (picked by its "ftyp" box) plays its frames, then tells the player it has ended;
     * stopping it while it waits for a frame's time sends nothing more.
     */
    @Test
    public void anMp4ClipSignalsItsEndAndStopsWhenStopped() throws Exception {
        // A copy-on-write list, because the sink is called from the clip's own thread while the
        // test thread reads the list.
        List<String> played = new CopyOnWriteArrayList<>();
        // At 25 fps frames are 40 ms apart, so the single sample plays and ends well inside the 5
        // s deadline.
        StreamClient clip = startMp4Clip(25, played);
        long deadline = System.currentTimeMillis() + 5000;
        while (!played.contains("end") && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        // Stopping after the end must add nothing, leaving exactly one frame followed by the end
        // notice.
        clip.stop();
        assertEquals("[frame, end]", played.toString());

        // At one frame a second the first frame waits a second.
        List<String> stopped = new CopyOnWriteArrayList<>();
        // At 1 fps the first frame is due about 1000 ms after start; stopping at 200 ms and then
        // waiting 1500 ms, past that due time, shows that neither the frame nor the end notice is
        // sent after stop.
        clip = startMp4Clip(1, stopped);
        Thread.sleep(200);
        clip.stop();
        Thread.sleep(1500);
        assertEquals("[]", stopped.toString());
    }

    private static StreamClient startMp4Clip(int fps, final List<String> played) throws Exception {
        File file = File.createTempFile("clip", ".mp4");
        // StreamFactory picks the MP4 client from the ftyp box at the start of the file; the file
        // need not be a full MP4, because the track and its sample are registered with
        // ShadowMediaExtractor below.
        Files.write(file.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm'});
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
        // One track with one sample, so a complete run yields exactly one frame before the end
        // notice; the KEY_FRAME_RATE set above paces that frame.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), format, new byte[] {0, 0, 0, 1, 0x65, 1, 2, 3});
        StreamClient clip = StreamFactory.createStream(file.getPath(), null);
        clip.setFrameSink(new FrameSink() {
            @Override
            public void onFormatChanged(MediaFormat f) {
            }

            @Override
            public void submitDecodeUnit(byte[] data, int length, int type, int frameNumber, int flags) {
                played.add("frame");
            }

            @Override
            public void onStreamStopped() {
                played.add("end");
            }
        });
        // start returns at once and frames arrive on the clip's own thread, which is why both
        // callers poll or sleep.
        clip.start();
        return clip;
    }
}
