package com.draletro.play.binding.input.capture;

import android.app.Activity;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.draletro.play.api.LightPlayView;
import com.draletro.play.binding.video.LPEventHandler;
import com.draletro.play.binding.video.LightPlayViewManager;

/**
 * Makes the mouse capture for an activity: Android pointer capture on the stream view (API 26
 * and up), handing captured motion to the event handler; below API 26 nothing is captured.
 */
public class InputCaptureFactory {

    public static InputCaptureProvider create(Activity activity, LPEventHandler handler) {
        return new PointerCaptureProvider(handler);
    }

    static class PointerCaptureProvider implements InputCaptureProvider {
        private final LPEventHandler handler;
        private View capturedView;

        PointerCaptureProvider(LPEventHandler handler) {
            this.handler = handler;
        }

        private View streamView() {
            LightPlayView playView = LightPlayViewManager.getInstance().getPlayView();
            return playView != null ? playView.getStreamView() : null;
        }

        @Override
        public void enableCapture() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return;
            }
            View view = streamView();
            if (view == null || (view == capturedView && view.hasPointerCapture())) {
                return;
            }
            view.setOnCapturedPointerListener(new View.OnCapturedPointerListener() {
                @Override
                public boolean onCapturedPointer(View v, MotionEvent event) {
                    return handler != null && handler.onGenericMotion(v, event);
                }
            });
            view.requestPointerCapture();
            capturedView = view;
        }

        @Override
        public void disableCapture() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || capturedView == null) {
                return;
            }
            capturedView.releasePointerCapture();
            capturedView.setOnCapturedPointerListener(null);
            capturedView = null;
        }

        @Override
        public void destroy() {
            disableCapture();
        }
    }
}
