/*
 * Wraps another input stream and forwards every call to it except close, which does nothing. A
 * consumer that closes its input, such as the XML parser in RuntimeFactory, can read one zip entry
 * this way without closing the underlying archive stream. Later entries can then still be read.
 */
package com.array.runtimefactory;

import java.io.IOException;
import java.io.InputStream;

public class CantCloseInputStream extends InputStream{

    InputStream m_Is;

    public CantCloseInputStream(InputStream o){
        m_Is = o;
    }
    @Override
    public int available() throws IOException {
        return m_Is.available();
    }

    /**
     * Empty so the wrapped stream stays open; whoever created that stream still has to close it.
     */
    @Override
    public void close() throws IOException {
      // ignored, Stream can not be closed actually.
    }

    @Override
    public boolean equals(Object obj) {
      return m_Is.equals(obj);
    }

    @Override
    public int hashCode() {
      return m_Is.hashCode();
    }

    @Override
    public synchronized void mark(int readlimit) {
      m_Is.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
      return m_Is.markSupported();
    }

    @Override
    public int read() throws IOException {
      return m_Is.read();
    }

    @Override
    public int read(byte[] b) throws IOException {
      return m_Is.read(b);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
      return m_Is.read(b, off, len);
    }

    @Override
    public synchronized void reset() throws IOException {
      m_Is.reset();
    }

    @Override
    public long skip(long n) throws IOException {
      return m_Is.skip(n);
    }

    @Override
    public String toString() {
      return m_Is.toString();
    }


}
