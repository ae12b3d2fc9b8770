/*
 * Wraps a video state int into a control packet with PacketCreator.createIntPacket; nothing else
 * is built here.
 */
package com.draletro.core.controlstreamer;

/**
 * Control messages built from player state for the player's controller.
 */
public class ControlMessages {
    /** The video state as a control int packet. */
    public static byte[] create(int videoState) {
        return PacketCreator.createIntPacket(videoState);
    }
}
