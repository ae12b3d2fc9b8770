// Stand-in for the audio renderer: plays decoded PCM on an AudioTrack.
package com.draletro.play.binding.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.draletro.play.binding.video.VideoManager;
import com.telderex.micro.audio.AudioDecoder;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Renderer stand-in: plays the stream's decoded PCM (16-bit, 48 kHz, stereo or 5.1 as configured)
 * on an AudioTrack. feed queues samples; readSamples writes queued samples to the track. Sound is
 * dropped while AudioManager2 has the speaker off.
 */
public class AudioRenderer implements AudioDecoder {
    /**
     * Output runs at a fixed 48 kHz; nothing here resamples, so the samples must already be at
     * this rate.
     */
    private static final int SAMPLE_RATE = 48000;
    /**
     * Up to 50 chunks are held before feed starts discarding the oldest.
     */
    private static final int MAX_QUEUED = 50;

    private final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>(MAX_QUEUED);
    private AudioTrack track;
    private boolean started;
    /**
     * Stays stereo until configure is called with a profile of 6.
     */
    private int channelMask = AudioFormat.CHANNEL_OUT_STEREO;

    /**
     * Takes the stream's audio profile, its channel count: 6 is 5.1 surround, anything else
     * stereo. A changed layout takes effect with a new track.
     */
    public synchronized void configure(int audioProfile) {
        int mask = audioProfile == 6 ? AudioFormat.CHANNEL_OUT_5POINT1 : AudioFormat.CHANNEL_OUT_STEREO;
        // Only a real layout change rebuilds the track; repeating the same profile keeps the track
        // and the audio already buffered in it.
        if (mask != channelMask) {
            channelMask = mask;
            if (track != null) {
                track.release();
                track = null;
            }
            // While playing, a track with the new layout is built and started at once; otherwise
            // the next start builds it.
            if (started) {
                start();
            }
        }
    }

    @Override
    public synchronized void start() {
        if (track == null) {
            int minSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, channelMask,
                    AudioFormat.ENCODING_PCM_16BIT);
            // The buffer is twice the larger of the platform minimum and 4096 bytes, so a minimum
            // of 3840 gives 8192.
            track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, channelMask,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, 4096) * 2, AudioTrack.MODE_STREAM);
        }
        // play is skipped for a track that failed to initialize, but started is still set.
        if (track.getState() == AudioTrack.STATE_INITIALIZED) {
            track.play();
        }
        started = true;
    }

    @Override
    public synchronized void stop() {
        // The track is paused, not released, so start resumes the same track.
        started = false;
        if (track != null && track.getState() == AudioTrack.STATE_INITIALIZED) {
            track.pause();
        }
    }

    @Override
    public synchronized void flush() {
        // Drops both the queued chunks and whatever the track still holds unplayed.
        queue.clear();
        if (track != null && track.getState() == AudioTrack.STATE_INITIALIZED) {
            track.flush();
        }
    }

    /**
     * Queues one chunk of PCM and plays what is queued; the oldest chunk goes when the queue is
     * full, and the whole backlog when the audio buffer is off.
     */
    @Override
    public void feed(byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        // With the audio buffer off, only the newest chunk survives, which keeps the delay to a
        // single chunk.
        if (!VideoManager.getInstance().isAudioBufferEnabled()) {
            queue.clear();
        }
        // offer fails only while 50 chunks are queued; each poll drops the oldest until the new
        // chunk fits.
        while (!queue.offer(data)) {
            queue.poll();
        }
        // Each feed plays at most one chunk, so any backlog drains by one chunk per feed.
        readSamples(1);
    }

    /**
     * Writes up to that many queued chunks to the track and returns the bytes played.
     */
    @Override
    public synchronized int readSamples(int attempts) {
        int written = 0;
        for (int i = 0; i < attempts; i++) {
            byte[] chunk = queue.poll();
            if (chunk == null) {
                break;
            }
            // The chunk has already left the queue, so while stopped or with the speaker off it is
            // discarded, not kept for later.
            if (!started || track == null || !AudioManager2.getInstance().isSpeakerOn()) {
                continue;
            }
            // In stream mode this write blocks until the track takes the data, which paces the
            // calling thread.
            int n = track.write(chunk, 0, chunk.length);
            // Negative error codes from write are skipped rather than counted.
            if (n > 0) {
                written += n;
            }
        }
        return written;
    }

    /**
     * Unlike stop, this frees the track; a later start builds a new one.
     */
    public synchronized void release() {
        started = false;
        queue.clear();
        if (track != null) {
            track.release();
            track = null;
        }
    }
}
