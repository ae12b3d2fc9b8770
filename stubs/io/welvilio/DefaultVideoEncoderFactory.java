// Stand-in for the renamed WebRTC / XRTC router layer (native libxrtc_router is absent): plain Java, called members only.
package io.welvilio;

/**
 * The hardware encoder factory (the stand-in has no software encoders to add).
 */
public class DefaultVideoEncoderFactory implements VideoEncoderFactory {
    private final HardwareVideoEncoderFactory hardware;

    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder,
                                      boolean enableH264HighProfile) {
        hardware = new HardwareVideoEncoderFactory(eglContext, enableIntelVp8Encoder, enableH264HighProfile);
    }

    @Override
    public VideoEncoder createEncoder(VideoCodecInfo info) {
        return hardware.createEncoder(info);
    }

    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        return hardware.getSupportedCodecs();
    }
}
