/*
 * Manages three secure WebSocket channels to one host and port, at the paths /audio, /video and
 * /control, each backed by an OkHttpTransport. connect() attaches a ChannelListener to each
 * channel, which on OkHttpTransport opens the socket, and wraps the caller's StreamCallback in one
 * CallbackGate shared by all three. When a channel opens it sends its setup packets and reports
 * onConnected. Incoming messages are routed to the matching data callback. A close or error on any
 * channel closes all three and reports onClosed(1) once through the gate.
 */
package com.draletro.adapter.websocket.impl;

import android.text.TextUtils;

import com.draletro.adapter.websocket.base.WebSocketTransport;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.controlstreamer.PacketCreator;
import com.draletro.core.datacenter.DataCenter;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;

class AvcConnection {
    private WebSocketTransport audioChannel;
    /**
     * Gate from the latest connect(); it is null until connect() runs, and close() checks for
     * that.
     */
    private CallbackGate gate;
    private WebSocketTransport controlChannel;
    private WebSocketTransport videoChannel;
    private StreamCallback callback;

    /**
     * One listener per channel; it carries the channel type so the shared handlers know which
     * channel an event came from.
     */
    public class ChannelListener implements WebSocketTransport.TransportListener {
        private ChannelType channel;
        private StreamCallback callback;

        public ChannelListener(ChannelType message, StreamCallback callback) {
            channel = message;
            this.callback = callback;
        }

        @Override
        public void onOpen() {
            AvcConnection.connectedOf(AvcConnection.this, this.channel, this.callback);
        }

        @Override
        public void onText(String msg) {
            // Text frames are converted to bytes with the platform default charset and then
            // handled exactly like binary frames.
            onBinary(msg.getBytes(Charset.defaultCharset()));
        }

        @Override
        public void onBinary(byte[] msg) {
            AvcConnection.routeDataOf(AvcConnection.this, this.channel, msg, this.callback);
        }

        /**
         * A close on any one channel tears down all three. The gate passes only the first onClosed
         * on to the delegate.
         */
        @Override
        public void onClose() {
            VIULogger.water(3, "AVCConnection", "onClose.." + this.channel.mimeType());
            AvcConnection.stopChannelsOf(AvcConnection.this);
            callback.onClosed(1);
        }

        @Override
        public void onError(String error) {
            VIULogger.water(3, "AVCConnection", "onError.." + this.channel.mimeType());
            AvcConnection.stopChannelsOf(AvcConnection.this);
            callback.onClosed(1);
        }
    }

    /**
     * Returns null if the parts do not form a valid URI, after printing the stack trace.
     */
    private static URI createUri(String host, int port, String path) {
        try {
            return new URI("wss", null, host, port, path, null, null);
        } catch (URISyntaxException exc) {
            exc.printStackTrace();
            return null;
        }
    }

    /**
     * Only builds the transports; no socket is opened until connect().
     */
    public AvcConnection(String host, int port, StreamCallback callback2) {
        audioChannel = new OkHttpTransport(createUri(host, port, "/audio"));
        videoChannel = new OkHttpTransport(createUri(host, port, "/video"));
        controlChannel = new OkHttpTransport(createUri(host, port, "/control"));
        callback = callback2;
    }

    /**
     * The static relays below let ChannelListener reach the private methods of the outer instance.
     */
    public static void stopChannelsOf(AvcConnection avcConnection) {
        avcConnection.stopChannels();
    }

    public static void connectedOf(AvcConnection avcConnection, ChannelType channel, StreamCallback streamCallback) {
        avcConnection.onChannelConnected(channel, streamCallback);
    }

    public static void routeDataOf(AvcConnection avcConnection, ChannelType channel, byte[] bArr, StreamCallback streamCallback) {
        avcConnection.routeData(channel, bArr, streamCallback);
    }

    /**
     * Runs once per channel when it opens. Video and audio each send one timestamp packet built
     * from their DataCenter parameters. Control sends the control-params string packet when that
     * string is non-empty, then a zero-payload packet and a one-payload packet, in that order.
     * Every call ends with onConnected(0), which the gate counts towards three.
     */
    private void onChannelConnected(ChannelType channel, StreamCallback streamCallback) {
        VIULogger.water(3, "AVCConnection", "onConnected," + channel.mimeType());
        if (channel == ChannelType.Video) {
            videoChannel.send(getVideoInfo());
        } else if (channel == ChannelType.Audio) {
            audioChannel.send(getAudioInfo());
        } else if (channel == ChannelType.Control) {
            String controlParams = DataCenter.getInstance().getCoreData().getControlParams();
            byte[] createStringPacket = null;
            if (!TextUtils.isEmpty(controlParams)) {
                createStringPacket = PacketCreator.createStringPacket(controlParams);
            }
            byte[] createZeroPayloadPacket = PacketCreator.createZeroPayloadPacket();
            byte[] createOnePayloadPacket = PacketCreator.createOnePayloadPacket();
            if (createStringPacket != null) {
                controlChannel.send(createStringPacket);
            }
            controlChannel.send(createZeroPayloadPacket);
            controlChannel.send(createOnePayloadPacket);
        }
        streamCallback.onConnected(0);
    }

    private void routeData(ChannelType channel, byte[] bArr, StreamCallback streamCallback) {
        if (channel == ChannelType.Video) {
            streamCallback.onVideoData(bArr);
        } else if (channel == ChannelType.Control) {
            streamCallback.onControlData(bArr);
        } else if (channel == ChannelType.Audio) {
            streamCallback.onAudioData(bArr);
        }
    }

    private static byte[] getAudioInfo() {
        return PacketCreator.createTimestampPacket(DataCenter.getInstance().getCoreData().getAudioParams());
    }

    private static byte[] getVideoInfo() {
        return PacketCreator.createTimestampPacket(DataCenter.getInstance().getCoreData().getVideoParams());
    }

    /**
     * connect() on OkHttpTransport closes its current socket with code 1000, so this call shuts
     * down all three channels.
     */
    private void stopChannels() {
        videoChannel.connect();
        audioChannel.connect();
        controlChannel.connect();
    }


    /**
     * Creates a fresh gate on each call, so its connection count starts from zero, and setListener
     * on each transport starts a new socket. onChannelOpen goes through the gate right away,
     * before any socket has opened.
     */
    public void connect() {
        VIULogger.water(3, "AVCConnection", "connect..");
        CallbackGate callbackGate = new CallbackGate(callback);
        videoChannel.setListener(new ChannelListener(ChannelType.Video, callbackGate));
        audioChannel.setListener(new ChannelListener(ChannelType.Audio, callbackGate));
        controlChannel.setListener(new ChannelListener(ChannelType.Control, callbackGate));
        callbackGate.onChannelOpen();
        gate = callbackGate;
    }

    /**
     * The transport drops these bytes unless the control socket is in the Connected state.
     */
    public void sendControl(byte[] bArr) {
        controlChannel.send(bArr);
    }

    /**
     * Closes the sockets, then marks the gate closed, so data or onClosed callbacks that arrive
     * after this are not passed on.
     */
    public void close() {
        stopChannels();
        CallbackGate callbackGate = gate;
        if (callbackGate != null) {
            callbackGate.close();
        }
    }

    public void resume() {

    }
}
