package defacto.vbis.common.util.net.compressed;

import defacto.vbis.common.util.net.DecoratingSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * A socket whose streams deflate what is written and inflate what is read. Both ends of the
 * connection must be wrapped. A flush of the output stream sends everything written so far
 * (sync flush), so request and reply objects can go back and forth on one connection.
 */
public class CompressedSocketWrapper extends Socket implements DecoratingSocket {

  private final Socket base;
  private InputStream in;
  private OutputStream out;

  public CompressedSocketWrapper(Socket base) {
    this.base = base;
  }

  @Override
  public Socket getBaseSocket() {
    return base;
  }

  @Override
  public synchronized InputStream getInputStream() throws IOException {
    if (in == null) {
      in = new InflaterInputStream(base.getInputStream());
    }
    return in;
  }

  @Override
  public synchronized OutputStream getOutputStream() throws IOException {
    if (out == null) {
      out = new DeflaterOutputStream(base.getOutputStream(), true);
    }
    return out;
  }

  @Override
  public synchronized void close() throws IOException {
    try {
      if (out != null) {
        out.close();
      }
    } finally {
      try {
        if (in != null) {
          in.close();
        }
      } finally {
        base.close();
      }
    }
  }

  @Override
  public String toString() {
    return "Compressed[" + base + "]";
  }
}
