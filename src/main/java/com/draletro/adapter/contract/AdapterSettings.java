/*
 * Holds three process-wide debug flags in static fields, all false until set; only the watermark
 * flag has a getter here. getStreamType only asks StreamConfig for its protocol label.
 */
package com.draletro.adapter.contract;

/**
 * Debug switches set through the debug command keys; like StreamConfig they are plain statics.
 */
public class AdapterSettings {
    private static boolean useReportedSpeed;
    private static boolean writeToLocalFile;
    private static boolean waterMarkSet;

    public static void setUseReportedSpeed(boolean value) {
        useReportedSpeed = value;
    }

    public static void setWriteToLocalFile(boolean value) {
        writeToLocalFile = value;
    }

    public static void setWaterMarkSet(boolean value) {
        waterMarkSet = value;
    }

    public static boolean isWaterMarkSet() {
        return waterMarkSet;
    }

    /**
     * The transport label of the current stream protocol; throws like StreamConfig for an unknown
     * protocol.
     */
    public static String getStreamType() {
        return StreamConfig.getProtocolLabel();
    }
}
