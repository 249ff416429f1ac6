package com.milaren.utils.ico.io;

import java.io.IOException;

/**
 * Random-access reading shared by file and in-memory sources, mirroring RandomAccessFile's
 * methods.
 */
public interface RandomAccessData {

    /**
     * Equivalent to getFilePointer()
     */
    long getPointer() throws IOException;

    /**
     * Equivalent to seek()
     */
    void seek(final long pos) throws IOException;

    /**
     * Equivalent to length()
     */
    long size() throws IOException;

    /**
     * Equivalent to read()
     */
    int read() throws IOException;

    /**
     * Equivalent to read(byte[] b)
     */
    int read(final byte[] b) throws IOException;

}
