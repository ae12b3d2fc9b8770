/*
 * Reads an Annex-B elementary stream file in 64 KiB chunks on its own thread and cuts it into
 * units at each 00 00 00 01 start code. Each unit goes to the subclass's parseFrame. Frames reach
 * the sink one step late, so the last one can carry end flag 1 and be followed by onEnd. Delivery
 * is paced to the clip frame rate. start needs the sink set first, and stop sets a flag that both
 * the read loop and delivery check.
 */
package com.draletro.lpestimate.player.stream;

import com.draletro.lpestimate.player.PlayerFacade;
import com.draletro.lpestimate.util.ByteSearch;
import com.draletro.lpestimate.util.Clock;
import com.draletro.lpestimate.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class NalStreamReader implements StreamClient {
	private Thread readThread;
	private volatile boolean stopped;
	// Annex-B start code: frames are split at it and keep it in front, so the NAL header is data[4].
	private static final byte[] EMPTY_BYTES = {0, 0, 0, 1};
	private String path;
	private PlayerFacade.PlayerOptions options;

	private byte[] pendingBytes = new byte[0];
	private FrameSink sink;

	//单个nalu时间
	private float frameIntervalMs ;
	public long lastFrameTime;

	public NalStreamReader(String path, PlayerFacade.PlayerOptions options) {
		new LinkedBlockingQueue<StreamFrame>(2);
		this.path = path;
		this.options = options;
		// At 25 fps this gives 40.0 ms between delivered frames.
		frameIntervalMs = 1000.0f/options.getClipFps();
	}

	private static int indexOfSequence(byte[] data, byte[] sequence)
	{
		return ByteSearch.indexOf(data,sequence);
	}


	private void readLoop() {
		File inputFile;
		FileInputStream fis;
		inputFile = new File(path);
		try {
			fis = new FileInputStream(inputFile);
			byte[] bytes = EMPTY_BYTES;
			byte[] buf = new byte[65536];
			int bytesRead;
			StreamFrame lastFrame = null;
			while ((bytesRead = fis.read(buf)) != -1 && !stopped) {

				//复制到等待解析区
				pendingBytes = ByteSearch.concat(pendingBytes,buf,pendingBytes.length,bytesRead);
				//解析数据区
				while(true) {
					// With pending bytes 00 00 00 01 67 AA 00 00 00 01, the first pass finds 0 and
					// strips the code. The next finds 2 and emits 00 00 00 01 67 AA. A negative
					// result waits for more file data.
					int splitIndex = indexOfSequence(pendingBytes, EMPTY_BYTES);
					//解析到零了
					if (splitIndex == 0) {
						//跳过该nal
						pendingBytes = Arrays.copyOfRange(pendingBytes, EMPTY_BYTES.length, pendingBytes.length);
						bytes = EMPTY_BYTES;
						continue;
					} else if (splitIndex > 0) {
						//找到nal分界
						byte[] capture = new byte[splitIndex];
						System.arraycopy(pendingBytes,0,capture,0,splitIndex);
						//去掉nal
						pendingBytes = Arrays.copyOfRange(pendingBytes, splitIndex, pendingBytes.length);
						bytes = ByteSearch.concat(bytes, capture, bytes.length, splitIndex);
						StreamFrame frame = parseFrame(bytes);
						// Holding each frame until the next one is parsed lets the final frame be
						// sent with the end flag.
						if(lastFrame != null){
							deliverFrame(lastFrame,0);
						}
                        lastFrame = frame;


					}else{
						break;
					}
				}

			}
			assert lastFrame != null;
			deliverFrame(lastFrame,1);
			Logger.log("LuoStreamReader", "loopRead end...");
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void deliverFrame(StreamFrame frame, int endFlag ){
		//控制对外播放间隔
		long now = Clock.nowMs();
		long lastFrameTime = this.lastFrameTime;
		long diff = 0;
		if (lastFrameTime > 0) {
			try {
				// With a 40 ms interval and 25 ms elapsed since the last delivery, this sleeps 15
				// ms. The last time is then set to that scheduled moment.
				diff = (long) frameIntervalMs - (now - lastFrameTime);
				if (diff > 0) {
					Thread.sleep(diff);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		 this.lastFrameTime = diff > 0 ? now + diff : now;

		// Once stopped, frames are dropped instead of reaching the sink.
		if (!stopped) {
			sink.onFrame(frame.data, frame.length, frame.frameType, frame.frameIndex, endFlag);
			if(endFlag == 1){
				sink.onEnd();
			}
		}
	}

	public static void runLoop(NalStreamReader streamReader) {
		streamReader.readLoop();
	}


	public abstract StreamFrame parseFrame(byte[] bytes);


	@Override
	public void setSink(FrameSink sink) {
		this.sink = sink;
	}


	@Override
	public void start() {
		this.sink.onFormat(null);
		readThread = new Thread(new Runnable() {

			@Override
			public void run() {
				runLoop(NalStreamReader.this);
			}
		});
		readThread.start();
	}

	@Override
	public void stop() {
		stopped = true;
	}


}
