package com.draletro.lpestimate.player.stream;

import com.draletro.lpestimate.player.PlayerFacade;

/**
 * Splits an H.264 stream into frames by NAL unit type.
 */

public class H264StreamReader extends NalStreamReader {
	private int frameCounter = 1;

	public H264StreamReader(String file, PlayerFacade.PlayerOptions options) {
		super(file, options);
	}



	@Override
	public StreamFrame parseFrame(byte[] data) {
		StreamFrame frame = new StreamFrame();
		frame.data = data;
		frame.frameIndex = frameCounter;
		frame.length = data.length;

		// H264 NAL units start with a single byte
		// Refer to chapter 7.3.1 of the h264 spec.
		int nalHeaderByte = data[4];
		int nalType = nalHeaderByte & 0x1F;

		switch (nalType) {
			case 0x07:
				frame.frameType = 1; // SPS
				break;
			case 0x08:
				frame.frameType = 2; // PPS

				break;
			default:
				frame.frameType = 0;
				frameCounter ++;
				break;
		}

		return frame;
	}

}
