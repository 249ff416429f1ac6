/*
 * Implements RandomAccessData over a byte array with an int cursor that every read advances. Both
 * reads return -1 once the cursor reaches the array end.
 */
package com.milaren.utils.ico.io;

public class MemoryBuffer implements RandomAccessData {

    private final byte[] bytes;
    private int pointer;


    public MemoryBuffer(final byte[] bytes) {
        this.bytes = bytes;
        this.pointer = 0;
    }

    @Override
    public long getPointer() {
        return pointer;
    }

    @Override
    public void seek(final long pos) {
        // Positions past the array end are accepted, and reads from there return -1. The upper
        // bound keeps the int cast exact.
        if (pos < 0 || pos > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Illegal seek position: " + pos);
        }

        pointer = (int) pos;
    }

    @Override
    public long size() {
        return bytes.length;
    }

    @Override
    public int read() {
        if (pointer < bytes.length) {
            // Masking maps the byte to 0 to 255, so a 0xFF byte returns 255 rather than the end
            // marker -1.
            return bytes[pointer++] & 0xFF;
        }
        return -1;
    }


    @Override
    public int read(final byte[] b) {

        if (pointer >= bytes.length) {
            // Has reached EOF, there is nothing left to read
            return -1;
        }

        if (b != null) {

            int bytesRead = 0;

            // Copies until b is full or the data runs out. For example, 10 bytes left and a
            // 16-byte b return 10. An empty b returns 0 unless the cursor is already at the end.
            for (int i = 0; i < b.length && pointer < bytes.length; i++) {
                b[i] = bytes[pointer++];
                bytesRead++;
            }

            return bytesRead;
        }

        throw new IllegalArgumentException("b: null");
    }

}
