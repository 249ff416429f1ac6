/*
 * Base for request handlers: it sends a request on a new thread through a gateway runnable, then
 * routes each response passed to callback into one of three subclass hooks, for no response, a
 * failed status or a success. A system listener registered at construction clears the running flag
 * on shutdown, and after that responses are ignored. Subclasses reach the core manager's data,
 * exporter and save/load services through the protected getters.
 */
package com.milaren.vbis.client.handlers;

import com.milaren.core.Manager;
import com.milaren.core.event.SystemEvent;
import com.milaren.core.event.SystemListener;
import com.milaren.core.saveload.SaveLoadManager;
import com.milaren.core.system.CustomDataHandler;
import com.milaren.exporter.ExporterController;
import com.milaren.remote.event.vbis.VBISEventGenerator;
import com.milaren.vbis.client.gateway.ClientGatewayThread;
import com.milaren.vbis.client.gateway.ResponseReciever;
import com.milaren.vbis.client.state.ConnectionData;
import com.milaren.vbis.client.utils.RequestPrinter;

import defacto.vbis.common.net.IRequestObject;
import defacto.vbis.common.net.IResponseObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractHandler implements ResponseReciever
{
  private final static Logger logger = LoggerFactory
  .getLogger("com.milaren.vbis.client.handlers.AbstractHandler");

  private final ConnectionData connectionData;
  private final com.milaren.core.api.Manager manager;
  /**
   * Volatile because the listener writes it and callback reads it, possibly on different threads.
   */
  volatile boolean systemRunning = true;

  protected AbstractHandler(com.milaren.core.api.Manager manager, ConnectionData connectionData)
  {
    this.manager = manager;
    this.connectionData = connectionData;
    // The listener field's initialiser runs before this constructor body, so the listener is
    // already set when it is registered here.
    Manager.addSystemListener( listener);
  }

  protected final com.milaren.core.api.Manager getManager()
  {
    return manager;
  }

  protected final CustomDataHandler getCustomDataHandler()
  {
    return getManager()
    .getCustomDataHandler();
  }

  protected final ExporterController getExporterController()
  {
    return getManager()
    .getExporterController();
  }

  protected final SaveLoadManager getSaveLoadManager()
  {
    return getManager().getSaveLoadManager();
  }

  public final void publishMessage(String message)
  {
    VBISEventGenerator.fireMessage(message);
  }

  public final void publishStart(String message)
  {
    VBISEventGenerator.fireGeneralStart(message);
  }

  public final void publishStop(String message, boolean status)
  {
    VBISEventGenerator.fireGeneralStop(message, status);
  }

  /**
   * Each call starts its own thread, so several requests may be in flight at once. The receiver
   * passed in, not necessarily this handler, is the one handed to the gateway.
   */
  public final void sendVbisRequest(IRequestObject request, ResponseReciever receiver, boolean waitForReply) {
    if (logger.isTraceEnabled())
    {
      logger.info("sendVbisRequest : \n {}" , RequestPrinter.toString(request));
    }
    Runnable gateway = new ClientGatewayThread( connectionData, receiver, request, waitForReply);
    new Thread( gateway).start();
  }

  protected abstract void processNoResponse(String error);

  protected abstract void processFailedResponse(IResponseObject response);

  protected abstract void processSuccesResponse(IResponseObject response);

  /**
   * A null response is treated as a lost connection; otherwise the response's status flag picks
   * the success or failure hook. Anything the hooks throw is logged rather than passed back to the
   * caller.
   */
  public final void callback(IResponseObject response)
  {

    if (!systemRunning)
    {
      System.err.println("Configurator is shutting down - ignoring response.");
      return;
    }

    try
    {
      if (response == null)
      {
        String error = "Connection to server is unavailable";
        processNoResponse( "Connection to server is unavailable");
        return;
      }
      boolean status = response.getStatus();
      if (status)
      {
        processSuccesResponse(response);
      } else
      {
        processFailedResponse(response);
      }
    } catch (Throwable t)
    {
      logger.error("callback - callback to core failed with unhandled exception : ", t);
    }
  }

  private final SystemListener listener = new SystemListener()
  {
    public final void eventFired(SystemEvent e)
    {
      // event types 1 and 4 mark the system as running, 8 as shut down
      switch (e.getType())
      {
        case 1:
        case 4:
          AbstractHandler.this.systemRunning = true;
          break;
        case 8:
          AbstractHandler.this.systemRunning = false;
          // On shutdown the listener unregisters itself, so later events no longer reach it and
          // the flag stays false.
          Manager.removeSystemListener( this);
          break;
      }
    }
  };

}
