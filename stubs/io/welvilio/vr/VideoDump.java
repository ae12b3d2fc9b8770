// Stand-in for the renamed WebRTC / XRTC router layer (native libxrtc_router is absent): plain Java, called members only.
package io.welvilio.vr;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the received bitstream to files/vrtc_dump/<type>_<time>.bin for inspection.
 */
public class VideoDump {
    private final File file;
    private FileOutputStream out;

    public VideoDump(Context context, String type) {
        File dir = new File(context.getFilesDir(), "vrtc_dump");
        file = new File(dir, type + "_" + System.currentTimeMillis() + ".bin");
    }

    public synchronized void start() {
        try {
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
        } catch (IOException e) {
            Log.e("VideoDump", "open " + file + ": " + e.getMessage());
        }
    }

    public synchronized void write(byte[] data) {
        if (out == null) {
            return;
        }
        try {
            out.write(data);
        } catch (IOException e) {
            Log.e("VideoDump", "write: " + e.getMessage());
        }
    }

    public synchronized void close() {
        if (out == null) {
            return;
        }
        try {
            out.close();
        } catch (IOException e) {
            Log.e("VideoDump", "close: " + e.getMessage());
        }
        out = null;
    }
}
