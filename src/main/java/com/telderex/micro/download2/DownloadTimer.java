/*
 * Measures download time and speed over intervals of at least one second, keeping the running
 * total under "download_take_ms" in SharedPrefs. loadTotalTime restores that total only while the
 * in-memory total is 0, and reset clears both copies.
 */
package com.telderex.micro.download2;

import com.telderex.utils.SharedPrefs;

public class DownloadTimer {
    public long startTimeMs;
    public long totalTakenMs;
    public int bytesSinceStart;
    public int speed;

    public void loadTotalTime() {
        if (totalTakenMs == 0) {
            String cachedTotalTimeMs = SharedPrefs.get("download_take_ms");
            long takenMs = 0;
            try {
                // A missing or unparseable value throws here and leaves the total at 0.
                takenMs = Long.parseLong(cachedTotalTimeMs);
            } catch (Exception exp) {
            }
            totalTakenMs = takenMs;
        }
    }

    public void recordBytes(final long now, int byteCountRead) {
        if (startTimeMs == 0) {
            startTimeMs = now;
        }

        final long takenTime = now - startTimeMs;
        if (takenTime >= 1000) {
            // Bits per millisecond over the closed interval: 125000 bytes in 1000 ms gives 1000.
            // The chunk passed to this call counts toward the next interval.
            speed = (bytesSinceStart * 8) / (int)takenTime;
            totalTakenMs += takenTime;
            SharedPrefs.set("download_take_ms", String.valueOf(totalTakenMs));
            startTimeMs = now;
            bytesSinceStart = 0;
        }
        bytesSinceStart += byteCountRead;
    }

    public void reset() {
        SharedPrefs.set("download_take_ms", String.valueOf(0));
        totalTakenMs = 0;
    }
}
