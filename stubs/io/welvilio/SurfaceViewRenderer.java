// Stand-in for the renamed WebRTC / XRTC router layer (native libxrtc_router is absent): plain Java, called members only.
package io.welvilio;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A SurfaceView that takes frames. Without GL it draws nothing: it reports each frame to the
 * renderer events and to its frame listeners (with a blank bitmap of the scaled frame size when a
 * listener asked for one).
 */
public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    private static class Listener {
        final EglRenderer.FrameListener listener;
        final float scale;

        Listener(EglRenderer.FrameListener listener, float scale) {
            this.listener = listener;
            this.scale = scale;
        }
    }

    private final List<Listener> frameListeners = new CopyOnWriteArrayList<>();
    private RendererCommon.RendererEvents events;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
    private boolean hardwareScaler;
    private boolean initialized;
    private boolean firstFrameRendered;
    private int frameWidth;
    private int frameHeight;
    private int frameRotation;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        this.events = rendererEvents;
        initialized = true;
        firstFrameRendered = false;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        // Stored but never read here; WebRTC uses the scaling type to lay out the picture.
        this.scalingType = scalingType;
    }

    public void setEnableHardwareScaler(boolean enabled) {
        this.hardwareScaler = enabled;
    }

    public void addFrameListener(EglRenderer.FrameListener listener, float scale) {
        // Kept for every later frame until release, whereas WebRTC's EglRenderer drops a listener
        // after calling it once.
        frameListeners.add(new Listener(listener, scale));
    }

    public void release() {
        initialized = false;
        frameListeners.clear();
        events = null;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        if (!initialized) {
            return;
        }
        int width = frame.rotation % 180 == 0 ? frame.width : frame.height;
        int height = frame.rotation % 180 == 0 ? frame.height : frame.width;
        RendererCommon.RendererEvents events = this.events;
        if (events != null) {
            if (width != frameWidth || height != frameHeight || frame.rotation != frameRotation) {
                frameWidth = width;
                frameHeight = height;
                frameRotation = frame.rotation;
                events.onFrameResolutionChanged(frame.width, frame.height, frame.rotation);
            }
            if (!firstFrameRendered) {
                firstFrameRendered = true;
                events.onFirstFrameRendered();
            }
        }
        long renderTimeMs = System.currentTimeMillis();
        for (Listener l : frameListeners) {
            Bitmap bitmap = null;
            if (l.scale > 0 && width > 0 && height > 0) {
                // A blank ARGB_8888 bitmap at the scaled, rotated size, where WebRTC copies the
                // rendered pixels into it.
                bitmap = Bitmap.createBitmap(Math.max(1, (int) (width * l.scale)),
                        Math.max(1, (int) (height * l.scale)), Bitmap.Config.ARGB_8888);
            }
            l.listener.onFrame(bitmap, renderTimeMs);
        }
    }
}
