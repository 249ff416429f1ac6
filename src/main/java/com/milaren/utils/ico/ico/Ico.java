/*
 * Pairs a fixed header field set with a byte array for one icon, where the bytes can be replaced
 * after construction but the fields cannot.
 */
package com.milaren.utils.ico.ico;

public class Ico {

    private final IcoFields fields;
    private byte[] bytes;


    public Ico(final IcoFields fields, final byte[] bytes) {
        this.fields = fields;
        this.bytes = bytes;
    }

    public IcoFields getFields() {
        return fields;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(final byte[] bytes) {
        this.bytes = bytes;
    }

}
