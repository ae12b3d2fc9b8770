// Stand-in for the renamed WebRTC / XRTC router layer (native libxrtc_router is absent): plain Java, called members only.
package io.welvilio;

/**
 * Makes the decoder that renders a codec's frames onto the target surface.
 */
public interface VideoDecoderFactory {
    VideoDecoder createRenderDecoder(VideoCodecInfo info);
}
