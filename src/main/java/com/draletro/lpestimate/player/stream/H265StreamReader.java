/*
 * Tags each start-code-prefixed H.265 unit as VPS, SPS or PPS. Any other unit keeps type 0 and
 * advances the frame index, so parameter sets share the index of the next picture.
 */
package com.draletro.lpestimate.player.stream;

import com.draletro.lpestimate.player.PlayerFacade;

/**
 * Splits an H.265 stream into frames by NAL unit type.
 */

public class H265StreamReader extends NalStreamReader {
	private int frameCounter = 1;

	public H265StreamReader(String file, PlayerFacade.PlayerOptions options) {
		super(file, options);
	}


	@Override
	public StreamFrame parseFrame(byte[] data) {
		StreamFrame frame = new StreamFrame();
		frame.data = data;
		frame.frameIndex = frameCounter;
		frame.length = data.length;
		// The six NAL type bits follow the forbidden bit; header byte 0x40 gives (0x40 & 0x7E) >>
		// 1 = 32, a VPS.
		int nalType = (data[4] & 0x7E) >> 1;

		switch (nalType) {
			//VPS, SPS,PPS,Data
			case 32: // NAL_VPS
				frame.frameType = 3;
				break;
			case 33: // NAL_SPS
				frame.frameType = 1;
				break;
			case 34: // NAL_PPS
				frame.frameType = 2;
				break;
			default:
				frameCounter ++;
				break;
		}


		return frame;
	}



}
