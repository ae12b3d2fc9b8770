package com.draletro.play.binding.input.capture;

/**
 * Captures a physical mouse for the stream, so its moves arrive as relative motion.
 */
public interface InputCaptureProvider {
    void enableCapture();

    void disableCapture();

    void destroy();
}
