// Stand-in for the renamed WebRTC / XRTC router layer (native libxrtc_router is absent): plain Java, called members only.
package io.welvilio;

import android.graphics.Bitmap;

/**
 * Renderer callbacks.
 */
public class EglRenderer {

    public interface FrameListener {
        /**
         * Called for every rendered frame with the frame's render time in ms; the bitmap is null
         * when the listener was added with scale 0.
         */
        void onFrame(Bitmap bitmap, long renderTimeMs);
    }
}
