/*
 * Abstract sink for decoded frames: subclasses take a frame buffer with its used size and index,
 * and return an int.
 */
package com.telderex.micro.codec;

/**
 * 接收一帧数据及其排队、解码时间戳的抽象接口
 */
public abstract class FrameDecoder {
	public abstract int decode(byte data[], int size, int bufferType, int frameIndex, long queueStartTime, long queueEndTime, long decodeStartTime, long decodeEndTime);
}
