/*
 * createCapturer names the capturer "front" or "back" from the flag. The capturer keeps the
 * observer passed to initialize and a capturing flag. startCapture and stopCapture flip that flag
 * and fire the handler and observer callbacks, and dispose stops capture, then drops the observer.
 * initialize must run before startCapture, or onCapturerStarted reaches no one.
 */
package com.draletro.core.capture;

import android.content.Context;

import io.welvilio.CameraVideoCapturer;
import io.welvilio.CapturerObserver;
import io.welvilio.SurfaceTextureHelper;

/**
 * Builds the camera capturer for the camera uplink. The camera is a device this build does not
 * drive: the capturer is a stand-in that goes through open / start / stop / close and reports
 * them, but delivers no frames.
 */
public class CameraCapturerFactory {

    public static CameraVideoCapturer createCapturer(Context context, boolean front, CameraVideoCapturer.CameraEventsHandler handler) {
        return new StandInCapturer(front ? "front" : "back", handler);
    }

    private static class StandInCapturer implements CameraVideoCapturer {
        private final String cameraName;
        private final CameraEventsHandler handler;
        /**
         * Null until initialize runs and again after dispose; callbacks skip it while it is null.
         */
        private CapturerObserver observer;
        private boolean capturing;

        StandInCapturer(String cameraName, CameraEventsHandler handler) {
            this.cameraName = cameraName;
            this.handler = handler;
        }

        @Override
        public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
            this.observer = capturerObserver;
        }

        @Override
        public synchronized void startCapture(int width, int height, int framerate) {
            // A second start while already capturing returns early, so callbacks fire once per
            // start/stop pair. Both methods lock the capturer, which keeps the flag and the
            // callbacks in step.
            if (capturing) {
                return;
            }
            capturing = true;
            if (handler != null) {
                handler.onCameraOpening(cameraName);
            }
            if (observer != null) {
                // Always reports true, since nothing in this method can fail.
                observer.onCapturerStarted(true);
            }
        }

        @Override
        public synchronized void stopCapture() {
            if (!capturing) {
                return;
            }
            capturing = false;
            if (observer != null) {
                // Stop notifies the observer first and then the handler, the reverse of start's
                // handler-then-observer order.
                observer.onCapturerStopped();
            }
            if (handler != null) {
                handler.onCameraClosed();
            }
        }

        @Override
        public void dispose() {
            // Calling dispose twice, or without a start, changes only the observer, because
            // stopCapture returns at once when not capturing.
            stopCapture();
            observer = null;
        }
    }
}
