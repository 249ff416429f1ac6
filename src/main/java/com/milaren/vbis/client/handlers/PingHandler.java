/*
 * Checks whether the server is reachable by sending a request whose action id is the caller's,
 * with no payload and a "network" property set to "true". Only failures raise an event, through
 * firePingFailed, from a null id, a gateway error or a missing reply. Replies with either status
 * are ignored by the empty callbacks, so a successful ping is visible only through the progress
 * messages.
 */
package com.milaren.vbis.client.handlers;

import com.milaren.core.api.Manager;
import com.milaren.remote.event.vbis.VBISEventGenerator;
import com.milaren.vbis.client.exceptions.GatewayException;
import com.milaren.vbis.client.state.ConnectionData;

import defacto.vbis.common.net.IRequestObject;
import defacto.vbis.common.net.IResponseObject;
import defacto.vbis.common.net.RequestObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class pings the IS.
 */
public class PingHandler extends AbstractHandler {
    private static final Logger logger = LoggerFactory.getLogger(PingHandler.class.getCanonicalName());

    @Deprecated
    public PingHandler(Manager manager, ConnectionData connectionData) {
        super(manager, connectionData);
    }

    /**
     * Asks the server if it is alive.
     * @param actionId must be the action id that you want to ping
     */
    public void ping(String actionId) {
        // A null id fails through the same firePingFailed path without contacting the server.
        if (actionId == null) {
            processNoResponse("actionId is null - unable to call the server");
            return;
        }
        try {
            IRequestObject pingRequest = new RequestObject(actionId, null);
            addPingRequestPropertiesTo(pingRequest);
            publishMessage("sending request to server.");
            boolean waitForReply = true;
            // The reply is routed to this handler's process methods.
            sendVbisRequest(pingRequest, this, waitForReply);
            String msg = "Request sent. Awaiting reply.";
            publishMessage(msg);
        } catch (GatewayException e) {
            String msg = "Connection to server is unavailable.";
            logger.error(msg, e);
            // The error is published as a progress message and also as a ping failure event.
            publishMessage(msg);
            processNoResponse(msg);
        }
    }

    protected void processNoResponse(String msg) {
        VBISEventGenerator.firePingFailed(msg);
    }

    /**
     * Both reply callbacks are empty, so a reply that arrives raises no event.
     */
    protected void processFailedResponse(IResponseObject response) {}

    protected void processSuccesResponse(IResponseObject response) {}

    private void addPingRequestPropertiesTo(IRequestObject request) {
        request.addRequestProperty("network", "true");
    }
}
