/*
 * Fills a byte array of fixed size in order through one cursor that each append writes at and then
 * advances. Writing past the size given to the constructor throws an index exception. getFinalData
 * returns the whole array, including any unwritten trailing zeros.
 */
package com.obtatec.zaltavia.statistics.ota.util;

public class ByteArrayWriter {
    private byte[] mByteArray;
    private int mCurrentPosition = 0;

    public ByteArrayWriter(int arrayLength) {
        this.mByteArray = new byte[arrayLength];
    }

    public void appendOneByteLengthArray(byte[] input) {
        int length = input.length;
        // The length is cast to a single byte, so only lengths up to 255 survive. A 300-byte input
        // would be prefixed with 44.
        this.mByteArray[this.mCurrentPosition] = (byte) length;
        this.mCurrentPosition++;
        System.arraycopy(input, 0, this.mByteArray, this.mCurrentPosition, length);
        this.mCurrentPosition += length;
    }

    public void appendTwoByteLengthArray(byte[] input) {
        int length = input.length;
        // Two-byte big-endian prefix, so a length of 300 is written as 0x01 0x2C.
        System.arraycopy(ByteUtil.intToByte(length, 2), 0, this.mByteArray, this.mCurrentPosition, 2);
        this.mCurrentPosition += 2;
        System.arraycopy(input, 0, this.mByteArray, this.mCurrentPosition, length);
        this.mCurrentPosition += length;
    }

    public void appendByteArray(byte[] input, int length) {
        int inputLength = input.length;
        // Makes a field of fixed width. Shorter input leaves the remaining bytes as they were,
        // longer input is cut off, and the cursor always moves by length.
        if (inputLength < length) {
            System.arraycopy(input, 0, this.mByteArray, this.mCurrentPosition, inputLength);
        } else {
            System.arraycopy(input, 0, this.mByteArray, this.mCurrentPosition, length);
        }
        this.mCurrentPosition += length;
    }

    public void appendOneByte(byte data) {
        this.mByteArray[this.mCurrentPosition] = data;
        this.mCurrentPosition++;
    }

    public int getCurrentPostion() {
        return this.mCurrentPosition;
    }

    public byte[] getFinalData() {
        return this.mByteArray;
    }
}
