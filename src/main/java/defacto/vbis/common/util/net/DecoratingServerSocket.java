/*
 * Declares one accessor that returns an implementer's underlying java.net ServerSocket.
 */
package defacto.vbis.common.util.net;

import java.net.ServerSocket;

public interface DecoratingServerSocket {

  public ServerSocket getBaseSocket();

}
