/*
 * Turns a stream of encoded video units into decoder calls on the app's stream data listener.
 * setup picks H264 or H265 from the format bits and initialises the decoder. submitFrame then
 * takes parameter sets and picture frames by type code, caching the parameter sets and reading
 * picture size from the SPS. A key frame goes out with the cached VPS, SPS and PPS in front, after
 * which the caches are emptied; other frames go alone. After requestKeyFrame, picture frames are
 * dropped until a key frame arrives.
 */
package com.draletro.play.binding.video;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.core.utils.ByteOrderUtils;
import com.draletro.play.api.OnPlayStreamDataListener;
import com.draletro.play.api.VideoCodecDecodeStatus;
import com.draletro.play.api.VideoCodecType;
import com.draletro.player.utils.SpsParser;
import com.draletro.player.utils.VideoSizeUtils;
import com.telderex.micro.avc.AvcSps;
import com.telderex.micro.parser.SpsReader;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class FrameDispatcher {
    /**
     * Taken once at construction and used by setup and submitFrame without a null check.
     */
    private OnPlayStreamDataListener streamListener;
    /**
     * Gates hex logging of the first 20 bytes of each unit.
     */
    private boolean verboseLog = false;
    /**
     * Filled from each SPS and passed with every decoded frame; zero until the first SPS arrives.
     */
    private int frameWidth;
    private int frameHeight;
    /**
     * Latest parameter sets, each copied from the caller's array and cleared once sent with a key
     * frame.
     */
    private byte[] ppsBuffer;
    private byte[] vpsBuffer;
    private byte[] spsBuffer;
    private VideoCodecType codecType;
    /**
     * Set by requestKeyFrame and cleared by the next key frame.
     */
    private boolean awaitingKeyFrame;

    public FrameDispatcher() {
        streamListener = APPListenerHelper.getInstance().getStreamDataListener();
    }

    /**
     * Keeps the SPS picture size for later decodeFrame calls.
     */
    private void parseSpsDimensions(byte[] data, int length) {
        int[] size = frameSize(data, length);
        frameWidth = size[0];
        frameHeight = size[1];
    }

    /** {width, height} of the pictures an SPS (after its 4-byte start code) describes. */
    public static int[] frameSize(byte[] data, int length) {
        // 起始码后的 NAL 头为 0x67 (H264 SPS) 时直接解析
        if (data[4] == 0x67) {
            // The wrapped buffer spans the whole array, not only the first length bytes.
            ByteBuffer escapedNalu = ByteBuffer.wrap(data);
            escapedNalu.position(5); // 跳过 0x67 字节

            AvcSps spsData = SpsReader.read(escapedNalu);
            return new int[]{VideoSizeUtils.getSurfaceWidth(spsData), VideoSizeUtils.getSurfaceHeight(spsData)};
        } else {
            // Any other SPS form is copied to exactly length bytes and parsed by SpsParser, which
            // yields cropped width and height.
            byte[] sps = new byte[length];
            System.arraycopy(data, 0, sps, 0, length);
            SpsParser.SpsInfo spsInfo = SpsParser.parseSps(sps, length);
            return new int[]{VideoSizeUtils.getCroppedWidth(spsInfo), VideoSizeUtils.getCroppedHeight(spsInfo)};
        }
    }

    public int setup(int videoFormat, int streamWidth, int streamHeight) {
        VIULogger.water(3, "FrameDataDispatcher", "onSetup format=" + videoFormat + ", width=" + streamWidth + ", height=" + streamHeight);
        // A nonzero low byte means H264; otherwise the second byte must be nonzero for H265, else
        // -3 is returned. Example: 0x0100 has low byte 0, and 0x0100 & 0xFF00 is nonzero, so H265.
        int videoFormatVal = videoFormat & 0xFF;
        if (videoFormatVal != 0) {
            codecType = VideoCodecType.H264;
        } else {
            videoFormatVal = videoFormat & 0xFF00;
            if (videoFormatVal == 0) {
                return -3;
            }
            codecType = VideoCodecType.H265;
        }
        // The decoder is initialised with the size the caller passes, not a size parsed from an
        // SPS.
        streamListener.decodeInit(streamWidth, streamHeight, codecType);
        return 0;
    }

    /**
     * 提交帧数据进行解码
     *
     * @param data      帧数据缓冲区
     * @param length    帧长度
     * @param frameType 帧类型
     * @param index     帧索引
     * @return 解码结果
     */
    public int submitFrame(byte[] data, int length, int frameType, int index) {
        // Type 1 is SPS, 3 is VPS, 2 is PPS and 0 is a picture frame. Any other type is ignored
        // and returns 0.
        if (frameType == 1) {
            if (verboseLog) {
                // Short units are logged whole; an 8-byte unit logs 8 bytes.
                int size = Math.min(20, length);
                byte[] sps = new byte[size];
                System.arraycopy(data, 0, sps, 0, size);
                VIULogger.water(3, "FrameDataDispatcher", "FrameIndex=" + index + ", SPS=" + ByteOrderUtils.toHexString(sps));
            }
            // 处理SPS帧
            parseSpsDimensions(data, length);
            spsBuffer = new byte[length];
            System.arraycopy(data, 0, spsBuffer, 0, length);
        } else if (frameType == 3) {
            if (verboseLog) {
                // 处理VPS帧
                int size = Math.min(20, length);
                byte[] sps = new byte[size];
                System.arraycopy(data, 0, sps, 0, size);
                VIULogger.water(3, "FrameDataDispatcher", "FrameIndex=" + index + ", VPS=" + ByteOrderUtils.toHexString(sps));
            }
            vpsBuffer = new byte[length];
            System.arraycopy(data, 0, vpsBuffer, 0, length);
        } else if (frameType == 2) {
            if (verboseLog) {
                // 处理PPS帧
                int size = Math.min(20, length);
                byte[] sps = new byte[size];
                System.arraycopy(data, 0, sps, 0, size);
                VIULogger.water(3, "FrameDataDispatcher", "FrameIndex=" + index + ", PPS=" + ByteOrderUtils.toHexString(sps));
            }
            ppsBuffer = new byte[length];
            System.arraycopy(data, 0, ppsBuffer, 0, length);
        } else if (frameType == 0) {
            // 处理普通帧
            if (verboseLog) {
                int size = Math.min(20, length);
                byte[] sps = new byte[size];
                System.arraycopy(data, 0, sps, 0, size);
                VIULogger.water(3, "FrameDataDispatcher", "FrameIndex=" + index + ", FRAME=" + ByteOrderUtils.toHexString(sps));
            }
            // The H265 flag is passed so key-frame detection follows the codec chosen in setup.
            boolean isIDRFrame = AVCFrameAnalyzer.isKeyFrame(data, FrameDispatcher.this.codecType == VideoCodecType.H265);
            if (awaitingKeyFrame) {
                if (!isIDRFrame) {
                    // While waiting, non-key frames return -1 without reaching the decoder.
                    return -1;
                }
                VIULogger.water(4, "FrameDataDispatcher", "submitDecodeUnit, Receive I Frame. FrameIndex<1>: " + index);
                awaitingKeyFrame = false;
            }
            // 创建ByteBuffer来包含所有数据
            ByteBuffer frameBuffer;

            if (isIDRFrame) {
                // Absent parameter sets count as zero bytes. Example: VPS 24, SPS 40, PPS 8 and a
                // 5000-byte frame give a 5072-byte buffer laid out as VPS, SPS, PPS, frame.
                int spsLength = (spsBuffer != null) ? spsBuffer.length : 0;
                int ppsLength = (ppsBuffer != null) ? ppsBuffer.length : 0;
                int vpsLength = (vpsBuffer != null) ? vpsBuffer.length : 0;

                frameBuffer = ByteBuffer.allocate(spsLength + ppsLength + vpsLength + length);
                if (vpsLength != 0) {
                    frameBuffer.put(vpsBuffer, 0, vpsLength);
                }
                if (spsLength != 0) {
                    frameBuffer.put(spsBuffer, 0, spsLength);
                }
                if (ppsLength != 0) {
                    frameBuffer.put(ppsBuffer, 0, ppsLength);
                }
                frameBuffer.put(data, 0, length);
                // Cleared so a later key frame carries only parameter sets received after this
                // one.
                spsBuffer = null;
                ppsBuffer = null;
                vpsBuffer = null;
            } else {
                frameBuffer = ByteBuffer.allocate(length);
                frameBuffer.put(data, 0, length);
            }
            ((Buffer) frameBuffer).flip();

            // 调用解码方法
            VideoCodecDecodeStatus ret = streamListener.decodeFrame(frameBuffer, frameWidth, frameHeight, isIDRFrame ? 1 : 2);
            if (ret == VideoCodecDecodeStatus.OK) {
                return 0;
            } else {
                return -1;
            }
        }
        return 0;
    }

    /**
     * Makes submitFrame drop picture frames until the next key frame.
     */
    public void requestKeyFrame() {
        awaitingKeyFrame = true;
    }
}
