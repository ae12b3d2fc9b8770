/*
 * Inspects raw packets for logging. It counts touch down, up and move events on one device channel
 * and logs the running totals at most every ten seconds, and it dumps packets from another channel
 * as hex. The device id is the big-endian int in bytes 8 to 11, read with readInt. The counters
 * live in a lazily created singleton until reset clears them.
 */
package com.draletro.core.exception;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.utils.ByteOrderUtils;

public class GameDataMonitor {
    private static GameDataMonitor instance;
    private long lastLogTime;
    private long moveCount;
    private int downCount;
    private int upCount;


    private GameDataMonitor() {

    }

    public static int readInt(byte[] src, int startIdx, int length) {
        int result = 0;
        for (int i = 0; i < length; i++)
            result += (src[startIdx + i] & 0xff) << (length - 1 - i) * 8;

        return result;
    }

    public static GameDataMonitor getInstance() {
        if (instance == null) {
            synchronized (GameDataMonitor.class) {
                if (instance == null) {
                    instance = new GameDataMonitor();
                }
            }
        }
        return instance;
    }

    public void reset() {
        moveCount = 0;
        downCount = 0;
        upCount = 0;
        lastLogTime = 0;
    }

    public void onDataReceived(byte[] value) {
        if (value == null || value.length < 12) {
            return;
        }

        short temp = ByteOrderUtils.reverseShort((short) readInt(value, 0, 2));
        int device = readInt(value, 8, 4);
        if (temp == 0x0206 && device == 49) {
            VIULogger.water(8, "LightChecker",
                    "onDataReceived GameData=" + ByteOrderUtils.toHexString(value));

        }
    }

    public void checkPacket(byte[] packet) {
        // This is set before the length check, so the first call of any kind starts the ten-second
        // window.
        if (lastLogTime == 0) {
            lastLogTime = System.currentTimeMillis();
        }
        if (packet == null || packet.length < 12) {
            return;
        }

        int device = readInt(packet, 8, 4);
        if (device == 35) {
            // Reads bytes 13 and 14, so a packet shorter than 15 bytes is ignored.
            if (packet.length < 15) {
                return;
            }
            byte actionID = packet[13];
            // Only the low four bits of byte 14 select the action, so 0x18 and 0x08 both count as
            // down.
            int eventType = packet[14] & 0x0F;
            if (eventType == 8) {
                downCount++;
            } else if (eventType == 9) {
                upCount++;
            } else if (eventType == 10) {
                moveCount++;
            }
            // Totals are logged only on an up event, so without lifts nothing is logged, however
            // long the window has run.
            if (eventType == 9) {
                long now = System.currentTimeMillis();
                if (now - lastLogTime >= 10000) {
                    VIULogger.water(8, "LightChecker", "TouchEvent total：Down="
                            + downCount + ", Up=" + upCount
                            + ", MOVE=" + moveCount);
                    lastLogTime = now;
                }
            }
        } else if (device == 49) {
            VIULogger.water(8, "LightChecker",
                    "GameData=" + ByteOrderUtils.toHexString(packet));

        }
    }
}
