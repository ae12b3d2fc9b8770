// Stand-in for the native Moonlight-style streaming core (no native library): plain Java, called members only.
package com.limelight.lightstream.jni;

import com.telderex.micro.audio.AudioDecoder;
import com.telderex.micro.callback2.EventListener;
import com.telderex.micro.callback2.PatchCallback;
import com.telderex.micro.codec.FrameDecoder;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The native core would hold an RTSP/UDP session and decode into the registered renders. The
 * stand-in opens the session's TCP connection to host:port and holds it, so startConnection
 * answers 0 when the server accepts and -1 when it does not; no stream is received, so nothing
 * reaches the renders and the receive counters stay 0. Input packets are dropped.
 */
public class MoonBridge {
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private static PatchCallback bridgeListener;
    private static FrameDecoder videoRender;
    private static AudioDecoder audioRender;
    private static EventListener logListener;
    private static Socket socket;

    private static void log(int code, String message) {
        EventListener listener = logListener;
        if (listener != null) {
            listener.onEvent(code, "MoonBridge: " + message);
        }
    }

    public static synchronized void setupBridge(PatchCallback listener) {
        bridgeListener = listener;
    }

    public static synchronized void setRenders(FrameDecoder decoder, AudioDecoder audio) {
        videoRender = decoder;
        audioRender = audio;
    }

    public static synchronized void setLogListener(EventListener listener) {
        logListener = listener;
    }

    /**
     * Only host and port are used; the rest configure the stream the native core would run.
     */
    public static int startConnection(String host, int port, String arg2, String arg3,
                                      int arg4, int arg5, int arg6, int arg7, int arg8, int arg9, int arg10,
                                      boolean arg11, boolean arg12, int arg13, int arg14,
                                      byte[] key, byte[] iv, int arg17, int arg18, long arg19,
                                      int arg20, int arg21, int arg22,
                                      String arg23, String arg24, String arg25, int arg26) {
        closeSocket();
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
        } catch (IOException | IllegalArgumentException e) {
            log(-1, "connect " + host + ":" + port + " failed: " + e.getMessage());
            try {
                s.close();
            } catch (IOException ignored) {
            }
            return -1;
        }
        synchronized (MoonBridge.class) {
            socket = s;
        }
        log(0, "connected " + host + ":" + port);
        return 0;
    }

    private static synchronized void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
    }

    public static void interruptConnection() {
        closeSocket();
    }

    public static void stopConnection() {
        closeSocket();
    }

    public static synchronized void cleanupBridge() {
        bridgeListener = null;
        videoRender = null;
        audioRender = null;
    }

    public static void unInit() {
        closeSocket();
        cleanupBridge();
    }

    /**
     * Bytes received on the stream of the given type; nothing is received here.
     */
    public static long getReceiveBytes(int type) {
        return 0;
    }

    public static void sendMouseScroll(byte value) {
    }

    public static void sendMouseButton(byte action, byte button) {
    }

    public static void sendMousePosition(byte a, byte b, byte c, byte d, short x, short y) {
    }

    public static void sendTouchEvent(byte a, byte b, byte c, short x, short y) {
    }

    public static void sendKeyboardInput(short code, byte a, byte b) {
    }

    public static void sendMouseMove(short x, short y, byte type) {
    }

    public static void sendMultiControllerInput(short a, short b, short c, byte d, byte e,
                                                short f, short g, short h, short i) {
    }

    public static void sendCommonData(byte[] data, int length) {
    }

    public static void sendGameData(byte[] data) {
    }
}
