/*
 * Bridges one socket stream connection to the local decoders: video packets go to the frame
 * decoder, with any parameter sets split out and decoded ahead of the picture; audio packets are
 * posted to a handler thread, whose decoded output is fed to the audio renderer; control packets
 * go to the shared control streamer. start() must run before any packet arrives, because the video
 * and audio callbacks call the stats tracker it creates without a null check. setRenders() should
 * come before startConnection(), which configures the audio renderer. stop() releases the renderer
 * and tears down the decode thread, the native audio decoder and the stats tracker, while
 * stopConnection() closes the socket.
 */
package com.draletro.adapter.websocket.impl;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.controlstreamer.ControlDataListener;
import com.draletro.core.controlstreamer.ControlStreamer;
import com.draletro.core.controlstreamer.PacketCreator;
import com.draletro.core.datacenter.CoreDataStore;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.adapter.websocket.impl.StreamStats.StatsCallback;
import com.draletro.play.binding.video.FrameDispatcher;
import com.draletro.play.binding.video.NalParser;
import com.limelight.lightstream.jni.ViuAudioDecoderJNI;
import com.telderex.micro.audio.AudioDecodeHandler;
import com.telderex.micro.audio.AudioDecoder;
import com.telderex.micro.audio.AudioSink;
import com.telderex.micro.callback2.PatchCallback;
import com.telderex.micro.codec.FrameDecoder;

public class ConnectionPresenter {

    private FrameDecoder videoRender;
    private AudioDecoder audioRender;
    private AvcConnection connection;
    /**
     * Running count passed to every decode call; it is bumped once per received frame, and the
     * parameter-set decodes of that frame reuse the same count.
     */
    private int frameCount;
    private ControlDataListener controlStreamer;
    private PatchCallback audioListener;
    /**
     * Time of the last key frame request in epoch milliseconds; starting at 0 lets the first
     * decode failure always send a request.
     */
    private long lastReportTime;
    /**
     * A control packet is dropped only when it is exactly four bytes long and all four are zero.
     */
    private static final byte[] zeroBytes = new byte[4];
    private AudioDecodeHandler audioDecoder;
    private StreamStats statsTracker;
    private StreamCallback connectionListener = new StreamCallback() {

        @Override
        public void onVideoData(byte[] frameData) {
            statsTracker.recordFrame(frameData.length);
            if (videoRender == null) {
                return;
            }

            byte[] decodeBytes;

            // Whether the frame carries an SPS decides both whether it counts as a config frame
            // and which parameter-set branch below runs.
            boolean hasSps = NalParser.hasSps(frameData);

            int result = 0;
            // Frames without parameter sets are decoded whole with type 0.
            if (!NalParser.hasConfig(frameData, hasSps)) {
                result = videoRender.decode(frameData, frameData.length, 0, ++frameCount, 0, 0, 0, 0);
            } else {
                // The split result is indexed as SPS, PPS, VPS and the remaining picture data, and
                // each part is decoded with its own type code: 3, 1, 2 and 0.
                byte[][] spsPpsVpsSplit = NalParser.split(frameData, hasSps);
                byte[] sps = spsPpsVpsSplit[0];
                byte[] pps = spsPpsVpsSplit[1];
                byte[] vps = spsPpsVpsSplit[2];
                byte[] ip = spsPpsVpsSplit[3];

                if (hasSps && sps != null) {
                    // The stream's frame size comes with its parameter set (the xrtc adapter's
                    // stats carry it).
                    int[] frameSize = FrameDispatcher.frameSize(sps, sps.length);
                    // The size read from the SPS is published as the frame width and height before
                    // any part of the frame is decoded.
                    DataCenter.getInstance().getOrientationState().frameWidth = frameSize[0];
                    DataCenter.getInstance().getOrientationState().frameHeight = frameSize[1];
                    // Each decode return is added to pos, so result holds the sum of the four
                    // calls rather than any single status.
                    int pos = videoRender.decode(sps, sps.length, 3, ++frameCount, 0, 0, 0, 0);
                    pos += videoRender.decode(pps, pps.length, 1, frameCount, 0, 0, 0, 0);
                    pos += videoRender.decode(vps, vps.length, 2, frameCount, 0, 0, 0, 0);
                    decodeBytes = ip;
                    pos += videoRender.decode(decodeBytes, decodeBytes.length, 0, frameCount, 0, 0, 0, 0);

                    result = pos;
                } else {

                    // A config frame with a PPS but no SPS skips the size update and decodes only
                    // the PPS, the VPS and the picture.
                    if (!hasSps && pps != null) {
                        int pos = videoRender.decode(pps, pps.length, 1, ++frameCount, 0, 0, 0, 0);
                        pos += videoRender.decode(vps, vps.length, 2, frameCount, 0, 0, 0, 0);
                        decodeBytes = ip;
                        pos += videoRender.decode(decodeBytes, decodeBytes.length, 0, frameCount, 0, 0, 0, 0);
                        result = pos;

                    } else {
                        // Otherwise the whole frame is passed through with type 0, as if it had no
                        // config.
                        result = videoRender.decode(frameData, frameData.length, 0, ++frameCount, 0, 0, 0, 0);
                    }
                }
            }

            // Decoding failed: send a request packet, at most once every two seconds
            if (result == -1) {
                // Example: failures at 10000 and 11500 ms give one request; a failure at 12100 ms
                // sends another, since only a gap of more than 2000 ms counts.
                long now = System.currentTimeMillis();
                if (now - lastReportTime > 2000) {
                    sendAudioData(PacketCreator.createKeyFrameRequest());
                    lastReportTime = now;
                }
            }
        }

        @Override
        public void onAudioData(byte[] opusData) {
            statsTracker.recordBytes(opusData.length);
            // Reading the decoder and its handler into locals means the null check and the send
            // use the same handler, even if stop() clears the field in between.
            AudioDecodeHandler decoder = audioDecoder;
            Handler handler = decoder != null ? decoder.handler : null;
            if (handler != null) {
                // Hand the packet over to the decode thread
                Message message = Message.obtain();
                // what=1 is also the code stop removes, so queued packets are dropped on
                // shutdown.
                message.what = 1;
                message.obj = opusData;
                handler.sendMessage(message);
            }
        }

        @Override
        public void onControlData(byte[] controlData) {
            try {
                // Exceptions from the streamer, including a null streamer before start(), are
                // printed and swallowed, so they never reach the connection's callback path.
                if (!matchesBytes(controlData, zeroBytes)) {
                    controlStreamer.onData(controlData, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onChannelOpen() {
            if (audioListener != null) {
                audioListener.reset();
            }
        }

        @Override
        public void onConnected(int volume) {
            // The volume is handed to the listener before the audio renderer starts playing.
            if (audioListener != null) {
                audioListener.setVolume(volume);
            }

            if (audioRender != null) {
                audioRender.start();
            }

        }

        @Override
        public void onClosed(int timestamp) {

            if (audioListener != null) {
                audioListener.setTimestamp(timestamp);
            }
            if (audioRender != null) {
                audioRender.stop();
            }
        }
    };
    /**
     * Receives decoded audio from the decode handler and forwards it to the audio renderer; output
     * is discarded while no renderer is set.
     */
    private AudioSink decoderListener = new AudioSink() {
        @Override
        public void submit(byte[] decodedData) {
            if (audioRender != null) {
                audioRender.feed(decodedData);
            }
        }
    };
    private StatsCallback statsListener = new StatsCallback() {
        @Override
        public void onStats(int frameRate, int bitrateKbps, int rtt) {
            // The stream's receive speed, as the debug data reads it.
            DataCenter.getInstance().getStreamStats().speed = bitrateKbps;
            if (audioListener != null) {
                // Each stat is reported under a fixed code, with the same value in both of the
                // last two arguments.
                audioListener.setRect(2,0,bitrateKbps,bitrateKbps);
                audioListener.setRect(4,0,rtt,rtt);
                audioListener.setRect(5,0,frameRate,frameRate);
            }
        }
    };

    /**
     * Compares lengths first, then every byte without stopping early. Two empty arrays match, and
     * any length difference returns false at once. Example: {0,0,0,0} against zeroBytes is true,
     * while {0,0,0} is false.
     */
    private static boolean matchesBytes(byte[] byteArray, byte[] targetBytes) {
        if (byteArray.length == targetBytes.length) {
            boolean isIdentical = true;
            for (int i = 0; i < targetBytes.length; i++) {
                if (byteArray[i] != targetBytes[i]) {
                    isIdentical = false;
                }
            }
            return isIdentical;
        }
        return false;
    }

    public void setAudioListener(PatchCallback listener) {
        this.audioListener = listener;
    }

    /**
     * A null frame decoder makes onVideoData return right after recording stats. The audio decoder
     * given here is the one that startConnection configures and that the connection callbacks
     * start and stop.
     */
    public void setRenders(FrameDecoder frameDecoder, AudioDecoder audioDecoder) {
        VIULogger.water( 3, "TCPConnPresenter", "setRenders videoRender = " + frameDecoder);
        this.videoRender = frameDecoder;
        this.audioRender = audioDecoder;
    }

    public void sendAudioData(byte[] jsonPayload) {
        if (connection != null) {
            connection.sendControl(jsonPayload);
        }
    }

    public void start(String aesKeyHex) {
        // decoderListener, passed here, is the sink that forwards decoded audio to the renderer.
        audioDecoder = new AudioDecodeHandler(decoderListener);
        if (audioDecoder.handler == null) {
            HandlerThread thread = new HandlerThread("decode-thread");
            thread.start();
            // When the handler has none, a dedicated looper thread is started and the handler
            // object itself serves as the message callback, so queued packets are processed off
            // the caller's thread.
            audioDecoder.handler = new Handler(thread.getLooper(), audioDecoder);
        }
        // The native decoder is initialised before its event sink is registered; stop()
        // unregisters the sink before destroying the decoder.
        ViuAudioDecoderJNI.init();
        ViuAudioDecoderJNI.setAudioDecoderEvent(audioDecoder.sink);

        statsTracker = new StreamStats();
        statsTracker.start(statsListener);

        // The control streamer is fetched here, so control packets that arrive before start() end
        // in the catch in onControlData.
        controlStreamer = ControlStreamer.getInstance().getHandler();
    }

    public void stop() {
        if (connection != null) {
            connection.resume();
        }

        if (this.audioRender != null) {
            this.audioRender.release();
        }

        if (audioDecoder != null) {
            ViuAudioDecoderJNI.setAudioDecoderEvent(null);
            ViuAudioDecoderJNI.destroy();

            Handler handler = audioDecoder.handler;
            if (handler != null) {
                // Pending packets are removed before the looper quits, and clearing the handler
                // makes onAudioData drop any later packets.
                handler.removeMessages(1);
                audioDecoder.handler.getLooper().quit();
                audioDecoder.handler = null;
            }
        }

        if (statsTracker != null) {
            statsTracker.stop();
        }
    }

    public void startConnection() {
        VIULogger.water( 3, "TCPConnPresenter", "startConnection");
        CoreDataStore coreData = DataCenter.getInstance().getCoreData();
        // The host IP and the tertiary port come from the shared core data; each call creates a
        // new connection and replaces the field.
        connection = new AvcConnection(coreData.getLsHostIp(), coreData.getTertiaryPort(), connectionListener);
        connection.connect();

        if (audioRender != null) {
            // The media config must already be stored in the orientation state, since its audio
            // params are read without a null check.
            audioRender.configure(DataCenter.getInstance().getOrientationState().mediaConfig.getAudioParams());
        }
    }

    /**
     * Only closes the socket; the decode thread and the stats tracker stay up until stop().
     */
    public void stopConnection() {
        if (connection != null) {
            connection.close();
        }
    }

}
