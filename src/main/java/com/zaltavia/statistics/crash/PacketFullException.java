package com.zaltavia.statistics.crash;

/**
 * buildPacketSync catches this and returns an empty array instead of the partly written packet.
 */
public class PacketFullException extends Exception {
    public PacketFullException(String message) {
        super(message);
    }
}
