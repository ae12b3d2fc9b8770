// Stand-in for the renamed WebRTC / XRTC router layer (native libxrtc_router is absent): plain Java, called members only.
package io.welvilio;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/**
 * Builds a DirectVideoDecoder on the first platform decoder (hardware preferred) for the codec's
 * mime type; null when the codec is unknown or no decoder exists.
 */
public class DefaultVideoDecoderFactory implements VideoDecoderFactory {
    private final EglBase.Context eglContext;

    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
        this.eglContext = eglContext;
    }

    @Override
    public VideoDecoder createRenderDecoder(VideoCodecInfo info) {
        VideoCodecMimeType type = VideoCodecMimeType.fromName(info.name);
        if (type == null) {
            return null;
        }
        String name = findDecoderName(type.mimeType());
        if (name == null) {
            return null;
        }
        return new DirectVideoDecoder(new MediaCodecWrapperFactoryImpl(), name, type);
    }

    private static String findDecoderName(String mime) {
        String software = null;
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mime)) {
                    if (info.isHardwareAccelerated()) {
                        return info.getName();
                    }
                    if (software == null) {
                        software = info.getName();
                    }
                }
            }
        }
        return software;
    }
}
