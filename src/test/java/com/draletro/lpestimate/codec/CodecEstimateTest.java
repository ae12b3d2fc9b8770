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
import com.draletro.lpestimate.VideoLevel;
import com.draletro.lpestimate.config.EstimatorConfig;
import com.draletro.lpestimate.network.NetworkEstimateResult;
import com.draletro.lpestimate.suggest.SuggestEstimatorImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The codec estimate as a host runs it (the README's sequence: destroy in the result callback): the
 * clips of the downloaded archive are decoded one by one (on the test JVM's stand-in AVC decoder)
 * and the result lists each clip's level with its decode time; the suggestion then weighs decode
 * time against bandwidth.
 */
@RunWith(RobolectricTestRunner.class)
public class CodecEstimateTest {
    private static final byte[] CLIP_START = {
            0, 0, 0, 1, 0x67, 0x42, 0, 0x1f,
            0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80,
            0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0};
    private static final byte[] P_FRAME = {0, 0, 0, 1, 0x41, (byte) 0x9a, 0x02, 0};

    @Test
    public void eachClipIsDecodedAndItsLevelReported() throws Exception {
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
        // The stand-in decoder takes 2 ms a frame, so a decode time shows.
        ShadowMediaCodec.addDecoder("test.avc.decoder", new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> {
            LockSupport.parkNanos(2_000_000);
            out.put(in);
        }));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File raw = new File(EstimatorConfig.getRawDirectory(activity));
        raw.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(
                new File(raw, EstimatorConfig.getVideoSourceFileName())))) {
            // The renderer is picked by the clip's model name; an empty model plays as H.264.
            for (int fps : new int[] {30, 60}) {
                zip.putNextEntry(new ZipEntry(fps == 30 ? "-720p-30fps" : "-1080p-60fps"));
                zip.write(CLIP_START);
                // 1.5 s of frames: the decode time is averaged over one-second windows.
                for (int i = 0; i < fps * 3 / 2; i++) {
                    zip.write(P_FRAME);
                }
                zip.closeEntry();
            }
        }

        final List<Map<VideoLevel, Integer>> results = new ArrayList<>();
        final CodecEstimatorImpl estimator = (CodecEstimatorImpl) EstimatorManager.getCodecEstimator(activity);
        estimator.setCodecEstimateListener(new CodecEstimateListener() {
            @Override
            public void onResult(Map<VideoLevel, Integer> result) {
                results.add(result);
                // As the README's host does.
                estimator.destroy();
            }

            @Override
            public void onProgress(int index, int total, int percent, int fps, int delay) {
            }
        });
        FrameLayout layout = new FrameLayout(activity);
        estimator.setRenderLayout(layout);
        estimator.start(activity);
        assertEquals(1, layout.getChildCount());

        long deadline = System.currentTimeMillis() + 20000;
        boolean surfaceGiven = false;
        while (results.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            // The view system hands the shown render view its surface.
            if (!surfaceGiven && layout.getChildAt(0).getVisibility() == android.view.View.VISIBLE) {
                estimator.onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
                surfaceGiven = true;
            }
        }

        assertEquals(1, results.size());
        Map<VideoLevel, Integer> result = results.get(0);
        assertEquals(2, result.size());
        assertTrue(result.get(VideoLevel.P720_30) > 0);
        assertTrue(result.get(VideoLevel.P1080_60) > 0);
    }

    @Test
    public void suggestionNeedsDecodeSpeedAndBandwidth() {
        CodecEstimateResult codec = new CodecEstimateResult();
        codec.addItem(new CodecEstimateResult.Item(VideoLevel.P1080_60, 20));
        codec.addItem(new CodecEstimateResult.Item(VideoLevel.P1080_30, 20));
        codec.addItem(new CodecEstimateResult.Item(VideoLevel.P720_30, 5));
        NetworkEstimateResult network = new NetworkEstimateResult();

        network.setSpeed(2000);
        // 20 ms per frame is too slow for 60 fps, fine for 30.
        assertSame(VideoLevel.P1080_30, SuggestEstimatorImpl.suggest(network, codec));
        network.setSpeed(400);
        assertSame(VideoLevel.P720_30, SuggestEstimatorImpl.suggest(network, codec));
        network.setSpeed(100);
        assertNull(SuggestEstimatorImpl.suggest(network, codec));
    }
}
