/*
 * Builds a binary message in a fixed-size buffer allocated by the constructor, where position
 * marks the next free byte. Each write appends at position and advances it. No write grows the
 * buffer, so callers must size it for everything they will write, or an
 * ArrayIndexOutOfBoundsException follows.
 */
package com.zaltavia.statistics.util;

/**
 * 消息构造器
 */
public class PacketWriter {

    /**
     * 消息指针
     */
    private int position = 0;

    private byte[] buffer;

    /**
     * 构造函数
     *
     * @param length 最大的消息体长度
     */
    public PacketWriter(int length) {
        buffer = new byte[length];
    }

    /**
     * 以字节作为长度标志写入字节数组
     *
     * @param bytes 需要写入的字节数组
     */
    public void writeBytesWithByteLength(byte[] bytes) {
        int length = bytes.length;
        // The length takes one byte, which holds only 0 to 255, and the cast keeps its low 8 bits.
        buffer[position] = (byte) length;
        position++;
        System.arraycopy(bytes, 0, buffer, position, length);
        position += length;
    }

    /**
     * 以2个字节作为长度标志写入字节数组
     *
     * @param bytes 需要写入的字节数组
     */
    public void writeBytesWithShortLength(byte[] bytes) {
        int length = bytes.length;
        // 首先写入2个字节长度
        System.arraycopy(ByteUtils.intToBytes(length, 2), 0, buffer, position, 2);
        position += 2;

        // 然后写入字节
        System.arraycopy(bytes, 0, buffer, position, length);
        position += length;
    }

    /**
     * 写入一个字节
     *
     * @param b 需要写入的字节
     */
    public void writeByte(byte b) {
        buffer[position] = b;
        position++;
    }

    /**
     * 输出成字节数组
     *
     * @return 字节数组
     */
    public byte[] toByteArray() {
        // Returns the internal array itself, always at the constructor's length whatever position
        // is, with any unwritten tail left as zeros.
        return buffer;
    }

}
