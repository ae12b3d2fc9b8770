/*
 * Appends text to rolling CSV files named logs_N.csv in a fixed directory. The file work runs on
 * whichever Looper thread the CsvWriterHandler was built with. Each message carries one String in
 * obj. The handler appends to the newest existing file, or starts the next index once that file
 * has reached maxFileSize.
 */
package com.telderex.micro.log;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import static com.telderex.micro.log.Preconditions.requireNonNull;

public class CsvLogger implements LogSink {

    public CsvLogger(Handler handler) {
        requireNonNull(handler);

    }

    public static class CsvWriterHandler extends Handler {
        public final String directory;
        public final int maxFileSize;

        public CsvWriterHandler(Looper looper, String directory, int maxFileSize) {
            super(requireNonNull(looper));
            this.directory = requireNonNull(directory);
            this.maxFileSize = maxFileSize;
        }

        @Override
        public void handleMessage(Message msg) {
            FileWriter writer = null;
            // msg.obj must be a String; any other type fails this cast before anything is written.
            String text = (String) msg.obj;
            File dir = new File(directory);

            if (!dir.exists()) {
                dir.mkdirs();
            }

            // Find the first unused index; keep appending to the last existing file while it is below the size limit
            File latest = new File(dir, String.format("%s_%s.csv", "logs", 0));
            File previous = null;
            int i = 0;
            while (latest.exists()) {
                i++;
                previous = latest;
                latest = new File(dir, String.format("%s_%s.csv", "logs", i));
            }
            // Example with maxFileSize 1024: if logs_1 is the newest file and holds 900 bytes, the
            // text goes there; at 1100 bytes, logs_2 is created instead. With no files at all,
            // logs_0 is used.
            File target = previous != null && previous.length() < maxFileSize ? previous : latest;

            try {
                writer = new FileWriter(target, true);
                writer.append(requireNonNull(text));
                writer.flush();
                writer.close();
            } catch (IOException e) {
                // writer is null when opening the file failed; otherwise it is closed here, and
                // any second IOException is dropped.
                if (writer != null) {
                    try {
                        writer.flush();
                        writer.close();
                    } catch (IOException e1) {
                    }
                }
            }


        }
    }
}
