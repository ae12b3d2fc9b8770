// Stand-in for the renamed WebRTC / XRTC router layer (native libxrtc_router is absent): plain Java, called members only.
package io.welvilio;

import android.os.HandlerThread;

/**
 * Owns the thread a capturer would deliver frames on (the stand-in has no GL texture).
 */
public class SurfaceTextureHelper {
    private final HandlerThread thread;

    private SurfaceTextureHelper(String threadName) {
        thread = new HandlerThread(threadName);
        thread.start();
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        // Ignores sharedContext; WebRTC's create also makes an EGL context and SurfaceTexture.
        return new SurfaceTextureHelper(threadName);
    }

    public void dispose() {
        thread.quitSafely();
    }
}
