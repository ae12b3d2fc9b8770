// Stand-in for the renamed WebRTC / XRTC router layer (native libxrtc_router is absent): plain Java, called members only.
package io.welvilio;

/**
 * The engine's built-in audio codecs; with no native engine there is no object, so 0.
 */
public class BuiltinAudioEncoderFactoryFactory implements AudioEncoderFactoryFactory {
    @Override
    public long createNativeAudioEncoderFactory() {
        return 0;
    }
}
