/*
 * Declares one accessor that returns an implementer's underlying java.net Socket.
 */
package defacto.vbis.common.util.net;

import java.net.Socket;

public interface DecoratingSocket {

  public Socket getBaseSocket();

}
