/*
 * Keeps a second, control-only transport connection through the MoonBridge native bridge, with
 * each connect and disconnect run on one worker thread. Requests go into a single static pendingOp
 * slot, and the worker takes the latest op under stateLock until the slot is empty. The state,
 * slot and thread are static, so every instance shares one connection, and static accessors expose
 * them to other code. Only flush and setTimestamp do anything among the callbacks, by starting an
 * ACK timeout or a disconnect.
 */
package com.draletro.player.network;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.timeout.TimeoutListener;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.datareport.appreport.ReportEventQueue;
import com.draletro.player.network.LsNetwork.MoonlightOp;
import com.draletro.player.network.LsNetwork.MoonlightState;
import com.limelight.lightstream.jni.MoonBridge;
import com.telderex.micro.callback2.PatchCallback;

import java.nio.ByteBuffer;

import static com.draletro.core.datareport.appreport.ReportCode.*;

public class ScanCodeControlNetwork implements PatchCallback {
    /**
     * Written by the worker without holding stateLock: CONNECTED after startConnection returns 0,
     * DISCONNECTED after a teardown.
     */
    private static MoonlightState moonlightState = MoonlightState.IDLE;
    /**
     * Holds only the latest request; a newer request overwrites one the worker has not taken yet.
     */
    private static MoonlightOp pendingOp = MoonlightOp.NONE;
    /**
     * Non-null while a worker exists; the worker clears it itself when it finds the slot empty or
     * hits an exception.
     */
    private static Thread opThread;
    private static Object stateLock = new Object();

    @Override
    public void reset() {
    }

    @Override
    public void setState(int state) {
    }

    @Override
    public void setRect(int x, int y, int w, int h) {
    }

    /**
     * The termination callback queues a DISCONNECT for the worker.
     */
    @Override
    public void setTimestamp(long tsMiliSec) {
        VIULogger.water(9, "ScanCodeControlNetwork", "connectionTerminated:");
        disconnect();
    }

    /**
     * Stores the op and starts a worker only if none is alive. Example: CONNECT then DISCONNECT
     * both arriving before the worker reads the slot leaves only DISCONNECT to run; if the worker
     * already took CONNECT, it runs that and then loops to DISCONNECT.
     */
    public void startOperation(MoonlightOp op) {
        synchronized (stateLock) {
            VIULogger.water(4, "ScanCodeControlNetwork", "startMoonlightOp:" + op + ",cur state:" + moonlightState);

            pendingOp = op;
            if (opThread != null && opThread.isAlive()) {
                return;
            }
            opThread = new Thread("moonlight op " + System.currentTimeMillis()) {
                @Override
                public void run() {
                    while (true) {
                        try {
                            MoonlightOp tempOp;
                            // Taking and clearing the slot, and clearing opThread when it is
                            // empty, happen under one lock, so a request arriving at the same
                            // moment either gets read here or starts a new worker.
                            synchronized (stateLock) {
                                tempOp = pendingOp;
                                pendingOp = MoonlightOp.NONE;
                                if (tempOp == MoonlightOp.NONE) {
                                    opThread = null;
                                    VIULogger.water(5, "ScanCodeControlNetwork", "do connect over, cur state:" + moonlightState);

                                    return;
                                }
                            }

                            VIULogger.water(9, "ScanCodeControlNetwork", "start do moonlight op:" + tempOp + ",cur state:" + moonlightState);
                            // 停止当前的已连接
                            if (moonlightState == MoonlightState.CONNECTED) {
                                // A live connection is always torn down first, so a CONNECT while
                                // CONNECTED reconnects from scratch.
                                VIULogger.water(9, "ScanCodeControlNetwork", "do disconnect");
                                MoonBridge.interruptConnection();
                                MoonBridge.stopConnection();
                                MoonBridge.cleanupBridge();
                                moonlightState = MoonlightState.DISCONNECTED;
                            }

                            if (tempOp == MoonlightOp.CONNECT) {
                                VIULogger.water(9, "ScanCodeControlNetwork", "do connect");

                                // The 16-byte argument block carries the random seed in its first
                                // 4 bytes and zeros in the rest.
                                ByteBuffer argsBuffer = ByteBuffer.allocate(16);
                                argsBuffer.putInt(DataCenter.getInstance().getOrientationState().randomSeed);

                                // The bridge is bound to this instance before connecting, so the
                                // bridge's callbacks reach this object.
                                MoonBridge.setupBridge(ScanCodeControlNetwork.this);
                                // Uses the control host and port and fixed media values; the h265
                                // argument is 256 when h265 is enabled and 1 otherwise.
                                int ret = MoonBridge.startConnection(
                                        DataCenter.getInstance().getCoreData().getControlHost(),
                                        DataCenter.getInstance().getCoreData().getControlPort(),
                                        DataCenter.getInstance().getOrientationState().sdkVersion,
                                        DataCenter.getInstance().getOrientationState().engineVersion,
                                        DataCenter.getInstance().getOrientationState().resolutionHeight,
                                        DataCenter.getInstance().getOrientationState().resolutionWidth,
                                        DataCenter.getInstance().getOrientationState().fpsSetting,
                                        DataCenter.getInstance().getOrientationState().bitRateLevel,
                                        1024,
                                        1,
                                        1,
                                        DataCenter.getInstance().getCoreData().h265Enabled,
                                        false,
                                        75,
                                        1,
                                        DataCenter.getInstance().getOrientationState().aesKey.getEncoded(),
                                        argsBuffer.array(),
                                        DataCenter.getInstance().getOrientationState().accessPort,
                                        1,
                                        DataCenter.getInstance().getOrientationState().getDecoderFlags(),
                                        DataCenter.getInstance().getUserState().clientType,
                                        DataCenter.getInstance().getCoreData().h265Enabled ? (1 << 8) : (1 << 0),
                                        0,
                                        DataCenter.getInstance().getCoreData().getConnectOptions(),
                                        DataCenter.getInstance().getCoreData().getConnectExtras(),
                                        DataCenter.getInstance().getCoreData().getConnectMode(),
                                        0
                                );

                                // A non-zero result leaves the state as it was, so the next op
                                // does no teardown after a failed connect.
                                if (ret == 0) {
                                    moonlightState = MoonlightState.CONNECTED;
                                }

                                if (ret != 0) {
                                    // 连接失败
                                    ReportCode reportCode = CODE_FREE_DISABLE_CONTROL_REMOTE_FAILED;
                                    ReportEventQueue.getInstance().postSimpleReport(reportCode);
                                } else {
                                    ReportCode reportCode = CODE_FREE_DISABLE_CONTROL_REMOTE_SUCCESS;
                                    ReportEventQueue.getInstance().postSimpleReport(reportCode);
                                }
                            }

                            VIULogger.water(9, "ScanCodeControlNetwork", "end do moonlight op:" + tempOp + ",cur state:" + moonlightState);
                        } catch (Exception e) {
                            // An exception ends the worker and clears opThread; a request left in
                            // the slot waits until the next startOperation starts a new worker.
                            VIULogger.water(5, "ScanCodeControlNetwork", "connect thread exception:" + e.toString());
                            opThread = null;
                            return;
                        }
                    }
                }
            };
            opThread.start();
        }
    }

    @Override
    public void setName(String name) {
    }

    @Override
    public void setNameAndLength(String name, long len) {
    }

    @Override
    public void setColor(short r, short g, short b) {
    }

    /**
     * Each flush arms a 20-second ACK timeout whose expiry queues a fresh CONNECT, which also
     * tears down the current connection first.
     */
    @Override
    public void flush() {
        // start ack timeout
        startAckTimeout();
    }

    @Override
    public void writeBytes(byte[] buf, int sz) {
    }

    @Override
    public void setMode(int mode) {
    }

    @Override
    public void setPath(String filepath) {
    }

    @Override
    public void close() {
    }

    @Override
    public void setVolume(int volume) {
    }

    public void connect() {
        startOperation(MoonlightOp.CONNECT);
    }

    public void disconnect() {
        startOperation(MoonlightOp.DISCONNECT);
    }


    public void startAckTimeout() {
        TimeoutManager.getInstance().register("ACK", 20000L, new TimeoutListener() {
            @Override
            public void onTimeout(String key, long time) {
                VIULogger.water(9, "ScanCodeControlNetwork", "ack timeout");
                connect();
            }
        });
    }

    /**
     * Static accessors for code outside this class; each setter returns the value it stored.
     */
    public static Object getStateLock() {
        return stateLock;
    }

    public static MoonlightOp getPendingOp() {
        return pendingOp;
    }

    public static Thread setOpThread(Thread thread) {
        opThread = thread;
        return thread;
    }

    public static MoonlightOp setPendingOp(MoonlightOp moonlightOp) {
        pendingOp = moonlightOp;
        return moonlightOp;
    }

    public static MoonlightState setMoonlightState(MoonlightState moonlightState) {
        ScanCodeControlNetwork.moonlightState = moonlightState;
        return moonlightState;
    }

    public static MoonlightState getMoonlightState() {
        return moonlightState;
    }
}
