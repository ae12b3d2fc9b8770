/*
 * Throttles a reader by sleeping the calling thread so that bytes counted in the current window
 * stay at or below limitKbps * 1024 per second. A limit of zero or less disables it, and
 * synchronized makes concurrent readers share one window.
 */
package com.telderex.micro.download2;

public class DownloadScheduler {
    public int limitKbps;
    public int bytesInWindow;
    public long windowStartMs;

    public synchronized void throttle(int byteCountRead) {
        if (limitKbps <= 0) {
            return;
        }
        final long now = System.currentTimeMillis();
        if (windowStartMs == 0) {
            windowStartMs = now;
        }
        bytesInWindow += byteCountRead;
        // Milliseconds the counted bytes should take: a limit of 100 with 51200 bytes gives 500
        // ms, so if 200 ms have passed the thread sleeps 300.
        final float expectedTime = (float) 1000 / (limitKbps * 1024) * bytesInWindow;
        final long takenTime = now - windowStartMs;

        int sleepTimeMs = 0;
        if (takenTime < expectedTime) {
            sleepTimeMs = (int) (expectedTime - takenTime);
        }

        // The sleep is computed before this reset, so it still applies.
        if (takenTime >= 1000) {
            bytesInWindow = 0;
            windowStartMs = now;
        }

        if (sleepTimeMs > 0) {
            try {
                Thread.sleep(sleepTimeMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
