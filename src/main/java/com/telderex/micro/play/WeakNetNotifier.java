/*
 * Runnable whose run calls onWeakNet on the detector's listener, read at run time.
 */
package com.telderex.micro.play;

public class WeakNetNotifier implements Runnable {
    public final WeakNetDetector detector;

    public WeakNetNotifier(WeakNetDetector detector) {
        this.detector = detector;
    }

    @Override
    public void run() {
        detector.listener.onWeakNet();
    }
}
