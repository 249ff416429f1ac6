/*
 * Holds a named, fixed-width, little-endian value as a byte array and converts it to and from
 * numbers. The width is fixed at construction, and every replacement array must match it.
 */
package com.milaren.utils.ico.field;

/**
 * Wrapper for a simple field containing no subfield
 */
public class Field implements IField {

    protected final String name;
    private final int size;
    private byte[] rawData;

    public Field(String name, int size) {
        this.name = name;
        this.size = size;
        rawData = new byte[size];
    }

    /**
     * The width comes from the array, which is kept rather than copied, so later writes to it show
     * through getBytes.
     */
    public Field(String name, byte[] bytes) {
        this.name = name;
        this.size = bytes.length;
        rawData = bytes;
    }

    public byte[] getBytes() {
        return rawData;
    }

    public void setBytes(byte[] bytes) {
        // Keeps the width fixed, so setInt and setLong can never resize the field.
        if (bytes.length != size) {
            throw new IllegalArgumentException("rawData.length must be equal to size");
        }
        rawData = bytes;
    }

    public long getLong() {
        return asLong(rawData, size);
    }

    public int getInt() {
        // The cast keeps only the low 32 bits of getLong.
        return (int) getLong();
    }

    public void setInt(int value) {
        setBytes(asBytes(value, size));
    }

    public void setLong(long value) {
        setBytes(asBytes(value, size));
    }

    @Override
    public int size() {
        return size;
    }

    public static long asLong(byte[] bytes, int length) {
        long result = 0;
        for (int i = 0; i < length; ++i) {
            // Little-endian, with bytes[0] least significant: {0x10, 0x02} with length 2 gives
            // 0x0210, i.e. 528. The array must hold at least length bytes.
            result |= ((bytes[i] & 0xFF) << (8*i));
        }
        return result;
    }

    public static byte[] asBytes(long value, int length) {
        byte[] result = new byte[length];
        for (int i = 0; i < length; ++i) {
            // Writes the low length bytes, least significant first, and drops higher ones: 528
            // with length 2 gives {0x10, 0x02}, while 0x1234 with length 1 gives {0x34}.
            result[i] = (byte) ((value >>> (8*i)) & 0xFF);
        }
        return result;
    }

}
