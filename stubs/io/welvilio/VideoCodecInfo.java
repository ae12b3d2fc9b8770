// Stand-in for the renamed WebRTC / XRTC router layer (native libxrtc_router is absent): plain Java, called members only.
package io.welvilio;

import java.util.Collections;
import java.util.Map;

/**
 * A codec by name ("H264", "H265", ...) with its format parameters.
 */
public class VideoCodecInfo {
    public final String name;
    public final Map<String, String> params;

    public VideoCodecInfo(String name, Map<String, String> params) {
        this.name = name;
        this.params = params == null ? Collections.<String, String>emptyMap() : params;
    }

    /**
     * Without WebRTC's equals on name and params, infos compare by identity.
     */
    @Override
    public String toString() {
        return "VideoCodec{" + name + " " + params + "}";
    }
}
