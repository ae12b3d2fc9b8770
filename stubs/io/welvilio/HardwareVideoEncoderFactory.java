// Stand-in for the renamed WebRTC / XRTC router layer (native libxrtc_router is absent): plain Java, called members only.
package io.welvilio;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the codecs the device's hardware encoders support. Encoding the frames needs the native
 * engine's pixel buffers, so the encoders it makes refuse frames (see FrameEncoder).
 */
public class HardwareVideoEncoderFactory implements VideoEncoderFactory {
    private final EglBase.Context sharedContext;
    private final boolean enableIntelVp8Encoder;
    private final boolean enableH264HighProfile;

    public HardwareVideoEncoderFactory(EglBase.Context sharedContext, boolean enableIntelVp8Encoder,
                                       boolean enableH264HighProfile) {
        this.sharedContext = sharedContext;
        this.enableIntelVp8Encoder = enableIntelVp8Encoder;
        this.enableH264HighProfile = enableH264HighProfile;
    }

    @Override
    public VideoEncoder createEncoder(VideoCodecInfo info) {
        for (VideoCodecInfo supported : getSupportedCodecs()) {
            if (supported.name.equalsIgnoreCase(info.name)) {
                return new FrameEncoder(info);
            }
        }
        return null;
    }

    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        List<VideoCodecInfo> codecs = new ArrayList<>();
        // enableIntelVp8Encoder and enableH264HighProfile are never read, while WebRTC's factory
        // gates Intel VP8 and the H264 high-profile entry on them.
        for (VideoCodecMimeType type : new VideoCodecMimeType[] {
                VideoCodecMimeType.VP8, VideoCodecMimeType.VP9, VideoCodecMimeType.H264, VideoCodecMimeType.H265}) {
            if (hasHardwareEncoder(type.mimeType())) {
                // Params stay empty, where WebRTC fills H264 profile-level-id and
                // packetization-mode.
                codecs.add(new VideoCodecInfo(type.name(), new HashMap<String, String>()));
            }
        }
        return codecs.toArray(new VideoCodecInfo[0]);
    }

    private static boolean hasHardwareEncoder(String mime) {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder() || !info.isHardwareAccelerated()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mime)) {
                    return true;
                }
            }
        }
        return false;
    }
}
