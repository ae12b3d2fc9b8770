/*
 * Holds process-wide static streaming switches and maps the session's resolved stream protocol
 * number (1 to 4) to names, labels and a render mode. Flags are written through setters and read
 * back through getters. Protocol queries read DataCenter's auth session on every call, so their
 * results always follow that session.
 */
package com.draletro.adapter.contract;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;

import io.welvilio.Endpoint;

public class StreamConfig {
    private static boolean disabled;

    private static boolean codecEnabled;

    private static boolean eglEnabled;
    private static boolean rtcClassLoaded;

    public static void setReserved(boolean value) {
    }

    public static void setDisabled(boolean value) {
        disabled = value;
    }

    public static void setCodecEnabled(boolean value) {
        codecEnabled = value;
    }

    public static void setEglEnabled(boolean value) {
        eglEnabled = value;
    }

    /**
     * Sets rtcClassLoaded from whether cls ended up non-null, then logs the class, or null, at
     * level 4.
     */
    public static void loadRtcClass() {
        Class cls;
        try {
            // keeps the ClassNotFoundException handler reachable for the compiler
            if (false) {
                throw new ClassNotFoundException();
            }
            cls = Endpoint.class;
        } catch (ClassNotFoundException e) {
            VIULogger.water(9, "RTCConfig", "loadRTCClass Exception: " + VIULogger.toPrintText(e));
            cls = null;
        }
        String str = "RTCConfig";
        rtcClassLoaded = cls != null;

        // The guard keeps toString from being called on null when the class was not resolved.
        String toPrintText = rtcClassLoaded ? cls.toString() : null;
        VIULogger.water(4, str, "VRtcEngine.forName: " + toPrintText);
    }

    public static boolean getCodecEnabled(){
        return codecEnabled;
    }

    public static boolean getEglEnabled(){
        return eglEnabled;
    }

    public static boolean getRtcClassLoaded(){
        return rtcClassLoaded;
    }

    public static boolean isEnabled() {
        return !disabled;
    }

    /**
     * True for protocols 1 and 4; the session is read once for each comparison.
     */
    public static boolean isEglProtocol(){
        return getStreamProtocol() == 1 || getStreamProtocol() == 4;
    }

    public static int getStreamProtocol(){
        return DataCenter.getInstance().getAuthSession().getResolvedStreamProtocol();
    }

    /**
     * Any render type other than 1, including 0, counts as the alternate renderer.
     */
    public static boolean isAltRender(){
        return DataCenter.getInstance().getAuthSession().getRtcRenderType() != 1;
    }

    /**
     * Protocols 1 to 4 each map to a fixed string; any other value, such as 0, throws
     * IllegalArgumentException, so callers need a resolved protocol.
     */
    public static String getProtocolType(){
        int streamProtocol = getStreamProtocol();
        if(streamProtocol == 1){
            return "webrtcVideo";
        }else if(streamProtocol == 2){
            return "udpTcp";
        }else if(streamProtocol == 3){
            return "webSockets";
        }else if(streamProtocol == 4){
            return "vrtcLite";
        }
        throw new IllegalArgumentException("getConnectionType Stream Protocol is wrong.");
    }

    public static String getProtocolLabel(){
        int streamProtocol = getStreamProtocol();

        if(streamProtocol == 1){
            return "WelviLio";
        }else if(streamProtocol == 2){
            return "COMMON_C";
        }else if(streamProtocol == 3){
            return "WebSocket";
        }else if(streamProtocol == 4){
            return "XRTC_LITE";
        }
        throw new IllegalArgumentException("getProtocolLabel Stream Protocol is wrong.");
    }

    /**
     * Empty for protocols 2 and 3; for 1 or 4 it is "EGL" when the render type is not 1, else
     * "Codec". Example: protocol 4 with render type 1 gives "Codec".
     */
    public static String getRenderMode(){
        String renderMode = "";
        if(isEglProtocol()){
            renderMode = isAltRender() ? "EGL" : "Codec";
        }
        return renderMode;
    }
}
