/*
 * Reads video samples from a media file with MediaExtractor and pushes them to a FrameSink at the
 * track's frame rate. start picks the first video track, reports a format to the sink if one is
 * set, then runs readLoop on its own thread. stop interrupts that thread.
 */
package com.draletro.lpestimate.player.stream;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.draletro.lpestimate.util.Clock;
import com.draletro.lpestimate.util.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;

public class Mp4StreamReader implements StreamClient {
	private Thread readThread;
	private String path;
	private MediaExtractor extractor;
	private int frameCount;
	private MediaFormat videoFormat;
	private FrameSink sink;
	private long startTime;

	public Mp4StreamReader(String path) {
		this.path = path;
	}

	private void readLoop() {
		while (!readThread.isInterrupted()) {

			// A fresh 1 MiB buffer is allocated for every sample read.
			ByteBuffer inputBuffer = ByteBuffer.allocate(1048576);
			int sampleSize = extractor.readSampleData(inputBuffer, 0);
			frameCount++;
			if (sampleSize > 0) {

				byte[] data = new byte[sampleSize];
				ByteBuffer buffer = inputBuffer;
				buffer.get(data, 0, sampleSize);
				long now = Clock.nowMs();
				if(startTime == 0){
					startTime = Clock.nowMs();
				}
				long timeDiff = now - startTime;
				Logger.log("Mp4StreamReader","diff t: " + timeDiff);
				// Paces against the start time: at 25 fps the step is 1000/25 = 40 ms, so frame 10
				// is due at 400 ms. With 380 ms elapsed, it sleeps 20 ms. Integer division makes
				// 30 fps use 33 ms.
				long sleepMs = frameCount * (1000 / videoFormat.getInteger(MediaFormat.KEY_FRAME_RATE)) - timeDiff;
				if(sleepMs > 0){
					try {
						Thread.sleep(sleepMs);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				}
				sink.onFrame(data, sampleSize, 0, frameCount, 0);
				extractor.advance();


			} else if (sampleSize < 0) {
				sink.onEnd();
				break;
			}

		}
	}

	public static void runLoop(Mp4StreamReader mp4StreamReader) {
		mp4StreamReader.readLoop();
	}

	@Override
	public void setSink(FrameSink sink) {
		this.sink = sink;
	}

	@Override
	public void start() {
		extractor = new MediaExtractor();
		try {
			extractor.setDataSource(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		MediaFormat format = null;
		for (int i = 0; i < extractor.getTrackCount(); i++) {
			format = extractor.getTrackFormat(i);
			String mime = format.getString(MediaFormat.KEY_MIME);
			Logger.log("Mp4StreamReader",format.toString());
			if (mime.startsWith("video/")) {
				extractor.selectTrack(i);
				videoFormat = format;
				break;
			}
		}
		// The format passed on is the last track examined: the video track if one was found.
		if(sink != null) {
			this.sink.onFormat(format);
		}
		readThread = new Thread(new Runnable() {

			@Override
			public void run() {
				runLoop(Mp4StreamReader.this);
			}
		});
		readThread.start();
	}

	@Override
	public void stop() {
		readThread.interrupt();
	}

}
