/*
 * Adapts a RandomAccessFile to RandomAccessData by passing each call straight to the file.
 * Pointer, seek and size therefore reflect the file's own position and length.
 */
package com.milaren.utils.ico.io;

import java.io.IOException;
import java.io.RandomAccessFile;

public class FileBuffer implements RandomAccessData {

    /**
     * The field is public, so code that moves the file position directly also moves this buffer's
     * pointer.
     */
    public RandomAccessFile file;


    public FileBuffer(final RandomAccessFile file) {
        this.file = file;
    }


    @Override
    public int read() throws IOException {
        return file.read();
    }

    @Override
    public int read(final byte[] b) throws IOException {
        return file.read(b);
    }

    @Override
    public long getPointer() throws IOException {
        return file.getFilePointer();
    }

    @Override
    public void seek(final long pos) throws IOException {
        file.seek(pos);
    }

    @Override
    public long size() throws IOException {
        return file.length();
    }

}
