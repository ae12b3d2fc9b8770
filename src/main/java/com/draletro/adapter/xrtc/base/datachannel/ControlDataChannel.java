/*
 * Receives and sends raw control bytes. Incoming messages go to the ControlStreamer handler, and
 * outgoing ones go to an optional DataListener. Both directions are logged as text when the
 * display state's controlLogEnable flag is set.
 */
package com.draletro.adapter.xrtc.base.datachannel;

import android.util.Log;

import com.draletro.core.controlstreamer.ControlStreamer;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.DebugConfig;
import com.draletro.core.utils.ByteOrderUtils;

public class ControlDataChannel implements DataSink<byte[]> {

    private DataListener<byte[]> listener;

    private DebugConfig config = DataCenter.getInstance().getDisplayState();

    /**
     * Compares the lengths first, then checks every byte without stopping early. A null argument
     * throws at the length check.
     */
    private static boolean arryEqual(byte[] a1, byte[] a2) {
        if (a1.length != a2.length) {
            return false;
        }
        boolean equal = true;
        for (int i = 0; i < a2.length; i++) {
            if (a1[i] != a2[i]) {
                equal = false;
            }
        }
        return equal;
    }

    public void setListener(DataListener<byte[]> listener) {
        this.listener = listener;
    }

    @Override
    public void send(byte[] data) {
        sendBytes(data);
    }

    /**
     * Returns false for the filtered packet without forwarding it. Returns true once the bytes
     * were handed to the handler at offset 0.
     */
    public boolean handleMessage(byte[] data) {

        if (config.controlLogEnable) {
            Log.d("DataChannel", "onMessage: " + ByteOrderUtils.bytesToString(data));
        }

        // An all-zero four-byte packet is not passed on
        if (arryEqual(data, emptyPacket)) {
            return false;
        }
        ControlStreamer.getInstance().getHandler().onData(data, 0);

        return true;
    }

    /**
     * Bytes are passed on unchanged. With no listener set, they are silently dropped.
     */
    public void sendBytes(byte[] data) {

        if (config.controlLogEnable) {
            Log.d("DataChannel", "send: " + ByteOrderUtils.bytesToString(data));
        }

        if (this.listener != null) {
            this.listener.onData(data);
        }
    }

    private static final byte[] emptyPacket = new byte[4];
}
