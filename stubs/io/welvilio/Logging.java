// Stand-in for the renamed WebRTC / XRTC router layer (native libxrtc_router is absent): plain Java, called members only.
package io.welvilio;

/**
 * Engine log switches: the minimum severity the engine writes (LS_NONE turns it off), and whether
 * its lines carry thread names and time stamps.
 */
public class Logging {
    public enum Severity {
        LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE
    }

    static volatile Severity minSeverity = Severity.LS_NONE;
    static volatile boolean logThreads;
    static volatile boolean logTimeStamps;

    public static void enableLogToDebugOutput(Severity severity) {
        // Only stores it; WebRTC's version enables native logging at this severity.
        minSeverity = severity;
    }

    public static void enableLogThreads() {
        logThreads = true;
    }

    public static void enableLogTimeStamps() {
        logTimeStamps = true;
    }
}
