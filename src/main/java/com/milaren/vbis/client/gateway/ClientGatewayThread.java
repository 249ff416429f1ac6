/*
 * Runs one request/response exchange with the server, meant to run on its own thread. `run` calls
 * `makeConnection`, which opens a socket (wrapped for compression if the connection data asks for
 * it), sends a hello handshake and requires a "hello" reply. It then writes the request and, if a
 * reply is wanted, keeps reading: "message" and "identifier" objects go to the `ResponseReciever`
 * and reading goes on, while any other object is answered with bye, handed over, and ends the
 * loop. Failures reach the receiver as null or as a failed response holding the exception text,
 * and the `finally` block closes the streams and socket.
 */
package com.milaren.vbis.client.gateway;

import com.milaren.util.debug.DebugController;
import com.milaren.vbis.client.exceptions.GatewayException;
import com.milaren.vbis.client.state.ConnectionData;

import defacto.vbis.common.net.IRequestObject;
import defacto.vbis.common.net.IResponseObject;
import defacto.vbis.common.net.RequestObject;
import defacto.vbis.common.net.ResponseObject;
import defacto.vbis.common.util.net.compressed.CompressedSocketWrapper;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ClientGatewayThread implements Runnable {
    
    private static final Logger logger = LoggerFactory.getLogger(ClientGatewayThread.class);
    
    /**
     * Handshake sent first on every connection; `makeConnection` fails unless the server answers
     * with scenario type "hello".
     */
    private static final IRequestObject COM_HELLO = new RequestObject("hello", null); 
    /**
     * Sent once the final, non-message reply has arrived.
     */
    private static final IRequestObject COM_BYE = new RequestObject("bye", null);
    /** How long a read waits for the server's handshake or next reply, in milliseconds. */
    static int readTimeout = 60000;
    private final ConnectionData connectionData;
    private final ResponseReciever client;
    private final IRequestObject request;
    /**
     * When false, `run` returns right after writing the request, so on success the receiver is
     * never called back.
     */
    private final boolean waitForReply;
    
    /**
     * These three are set by `makeConnection` and released by `closeIO`; any of them may still be
     * null if the connection failed early.
     */
    private ObjectOutputStream streamToServer;
    private ObjectInputStream streamFromServer;
    private Socket socket;

    public ClientGatewayThread(ConnectionData connectionData, 
                        ResponseReciever client, 
                        IRequestObject request, 
                        boolean waitForReply) {
        this.connectionData = connectionData;
        this.client = client;
        this.request = request;
        this.waitForReply = waitForReply;
    }

  
  /**
   * Joins the server's messages, each followed by a newline, so ["a", "b"] gives "a\nb\n" and null
   * gives "". Every element is cast to `String`.
   */
  private String convertToString(List messages) {
    if (messages == null) {
      return "";
    }
    
    StringBuffer buf = new StringBuffer();
    for (final Iterator e = messages.iterator(); e.hasNext(); ) {
      String message = (String) e.next();
      buf.append(message).append('\n');
    }
    return buf.toString();
  }

  private void makeConnection(final IRequestObject helloObj) throws GatewayException {
    try {
      InetAddress ipAddress = connectionData.getIpAddress();
      logger.trace(DebugController.MARK, "ipAddress="+ipAddress+ ", " +connectionData);
      Socket rawSocket = new Socket(ipAddress, connectionData.getPort());
      // The timeout covers every later read, both the handshake and the reply loop; when it runs
      // out, the read throws `SocketTimeoutException`.
      rawSocket.setSoTimeout(readTimeout);
      if (connectionData.isCompressed()) {
          socket = new CompressedSocketWrapper(rawSocket);
      }
      else {
          socket = rawSocket;
      }
      logger.trace(DebugController.MARK, "setting up streams.");
      // `ObjectOutputStream` writes its stream header when constructed and `ObjectInputStream`
      // blocks until it reads the peer's header, so the output side is created and flushed before
      // the input side to keep both ends from waiting on each other.
      streamToServer = new ObjectOutputStream(socket.getOutputStream());
      streamToServer.flush();

      logger.trace(DebugController.MARK, "Connection established. Sending handshake to server.");
      streamToServer.writeObject(helloObj);
      streamToServer.flush();

      logger.trace(DebugController.MARK, "Trying to get handshake from server");
      streamFromServer = new ObjectInputStream(socket.getInputStream());
      ResponseObject response = (ResponseObject)streamFromServer.readObject();
      // An "error" reply carries the server's reasons in its messages; any other non-hello type is
      // treated as a protocol mismatch.
      if (!response.getScenarioType().equals("hello")) {
          if(response.getScenarioType().equals("error")) {
              String msg = convertToString(response.getMessages());
              throw new GatewayException("The server is unavailable: " + msg);
          }
          throw new GatewayException("The server and client communication protocol is incompatible");
      }
      logger.trace(DebugController.MARK, "Got {} from server", response.getScenarioType());
    } catch (ClassNotFoundException e) {
      throw new GatewayException("Security exception, NETIO", e);
    } catch (UnknownHostException e) {
        throw new GatewayException("Host unknown: " + connectionData, e);
    } catch (SocketTimeoutException e) {
        throw new GatewayException("Did not receive answer from server.", e);
    } catch (EOFException e) {
        throw new GatewayException("Answer received, but not understood", e);
    } catch (ConnectException e) {
        throw new GatewayException("No server answering on: " + connectionData, e);
    } catch (SocketException e) {
        throw new GatewayException("Problem reading from or writing to server.", e);
    } catch (IOException e) {
        throw new GatewayException("Couldn't get I/O for the connection to: " + connectionData, e);
    }
  }

  public void run() {
    try {
      logger.trace(DebugController.MARK, "trying to make a connection");
      makeConnection(COM_HELLO);

      // flush and reset the outgoing stream before sending the request
      streamToServer.flush();
      // `reset` clears the stream's table of already written objects, so the request is written
      // out in full rather than as back-references.
      streamToServer.reset();

      logger.trace(DebugController.MARK, "Sending request");
      streamToServer.writeObject(request);
      streamToServer.flush();
      
      // No reply wanted: the `finally` block still closes the connection.
      if (!waitForReply) {
          return;
      }
      
      logger.trace(DebugController.MARK, "Awaiting response");
      while (true) {
          logger.trace(DebugController.MARK, "iteration");
          try {
              // A reply that is not an `IResponseObject` fails the cast and is handled by the
              // catch below.
              IResponseObject objFromServer = (IResponseObject) streamFromServer.readObject();
              // A null read is not a message, so it takes the else branch and ends the exchange.
              if (isThisAMessage(objFromServer)) {
                  logger.trace(DebugController.MARK, "got a message obj from the server");
                  client.callback(objFromServer);
                  logger.trace(DebugController.MARK, "handler finished");
              }
              else {
                  //we have the data, say bye to the server
                  try {
                      // A failure here is only logged, so the receiver still gets the final reply.
                      streamToServer.writeObject(COM_BYE);
                      streamToServer.flush();
                      logger.trace(DebugController.MARK, "Saying BYE to server");
                  }
                  catch (Exception e) {
                      logger.warn("Caught Exception saying BYE to server - ignored. ({})", e.getMessage());
                  }
                  
                  client.callback(objFromServer);
                  break;
              }
          } catch (Exception e) {
              //We could get an exception if the stream has been closed while
              //we were waiting to read
              logger.error("Error in ClientGatewayThread: ", e);
              // Null tells the receiver the reply could not be read. An exception thrown by the
              // receiver's own callback inside this loop also lands here, so the receiver is then
              // called again with null.
              client.callback(null);
              break;
          }
      }
    } catch (Exception e) {
        String msg = "Caught Exception in ClientGateway";
        logger.error(msg, e);
        // Errors before or during sending arrive here, including a `GatewayException` from
        // `makeConnection`. The failed response reuses the request's scenario type, giving a
        // message such as "Caught Exception in ClientGateway: No server answering on: ...".
        IResponseObject response = new ResponseObject(request.getScenarioType(), false);
        response.addMessage(msg + ": " + e.getMessage());
        
        client.callback(response);
    } finally {
        closeIO();
        logger.trace(DebugController.MARK, "exiting gateway");
    } 
  }

  /**
   * Each close has its own try, so a failure on one does not stop the others from being closed.
   */
  private void closeIO() {
      try {
          if (streamToServer != null) {      
              streamToServer.close();
          }
      } catch (IOException e) {
          logger.error("cannot close write stream.", e);
      }
      try {
          if (streamFromServer != null) {
              streamFromServer.close();
          }
      } catch (IOException e) {
          logger.error("cannot close read stream.", e);
      }
      try {
          if (socket != null) {
              socket.close();
          }
      } catch (IOException e) {
          logger.error("cannot close socket.", e);
      }
  }

  /**
   * True only for scenario types "message" or "identifier", in any letter case; null yields false.
   */
  private boolean isThisAMessage(IResponseObject objFromServer) {
    if (objFromServer == null) { 
        logger.trace(DebugController.MARK, "objFromServer is null");
        return false;
    }
    
    String scenarioType = objFromServer.getScenarioType();
    logger.trace(DebugController.MARK, "objFromServer.getScenarioType() = {}", scenarioType);
    
    if (!scenarioType.equalsIgnoreCase("message") &&
        !scenarioType.equalsIgnoreCase("identifier"))
        return false;
    else
        return true;
  }
}
