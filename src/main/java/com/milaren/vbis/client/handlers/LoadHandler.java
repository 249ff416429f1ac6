/*
 * Sends a "load" request for a chosen configuration to the server and, on a successful reply,
 * loads the returned scene through the save/load manager. createAndSend fires a load-start event,
 * rejects a blank configuration id, builds the request from LoadProperties and sends it, always
 * waiting for the reply and passing itself as the handler. The process hooks turn the reply into a
 * load-stop event. On failure that event carries the logged message. On success it follows once
 * the payload has been checked as a configuration element, turned into a scene string and loaded.
 */
package com.milaren.vbis.client.handlers;

import com.milaren.core.api.Manager;
import com.milaren.core.messagesystem.MessageReport;
import com.milaren.remote.event.vbis.VBISEventGenerator;
import com.milaren.vbis.client.exceptions.GatewayException;
import com.milaren.vbis.client.exceptions.InvalidResponseException;
import com.milaren.vbis.client.properties.LoadProperties;
import com.milaren.vbis.client.state.VbisConfig;
import com.milaren.vbis.client.utils.DataElementConverter;

import defacto.vbis.common.net.DataElement;
import defacto.vbis.common.net.IRequestObject;
import defacto.vbis.common.net.IResponseObject;
import defacto.vbis.common.net.RequestObject;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class. Uhm... loads.
 */
public class LoadHandler extends AbstractHandler {
    private static final Logger logger = LoggerFactory.getLogger(LoadHandler.class.getCanonicalName());

    /**
     * Supplies the connection data, the request properties and the load-as-copy flag, and stores
     * server state taken from successful replies.
     */
    private final LoadProperties properties;

    public LoadHandler(Manager manager, LoadProperties properties) {
        super(manager, properties.getConnectionData());
        this.properties = properties;
    }

    private void publishLoadFailed(String msg) {
        logger.error(msg);
        VBISEventGenerator.fireLoadStop(msg, false);
    }

    /**
     * Appends the exception message right after msg, so callers end msg with a separator such as
     * ". " or ": ".
     */
    private void publishLoadFailed(String msg, Exception e) {
        logger.error(msg, e);
        VBISEventGenerator.fireLoadStop(msg + e.getMessage(), false);
    }

    private void publishLoadSucceeded(String msg) {
        VBISEventGenerator.fireLoadStop(msg, true);
    }

    private void publishLoadStart(String msg) {
        VBISEventGenerator.fireLoadStart(msg);
    }

    /**
     * Assembles and sends a load request to the server.
     * @param vbisConfig must be the configuration to load into the world and send to the server.
     */
    public void createAndSend(VbisConfig vbisConfig) {
        publishLoadStart("Starting load");

        // A whitespace-only id such as "  " fails here, before any request is built; the start
        // event has already fired, so this failure event closes it.
        if (vbisConfig.getId().trim().equals("")) {
            String error = "You must specify a configuration in order to load";
            publishLoadFailed(error);
            return;
        }

        IRequestObject loadreq = createRequest(vbisConfig);
        try {
            boolean waitForReply = true;
            sendVbisRequest(loadreq, this, waitForReply);
        } catch (GatewayException e) {
            String error = "Connection to server is unavailable. ";
            publishLoadFailed(error, e);
        }
    }

    private IRequestObject createRequest(VbisConfig vbisConfig) {
        // The payload is an empty DataElement; everything identifying the configuration is added
        // as request properties from vbisConfig.
        IRequestObject loadreq = new RequestObject("load", new DataElement());        
        properties.addPropertiesTo(loadreq, vbisConfig);
        return loadreq;
    }
    
    protected void processNoResponse(String error) {
        publishLoadFailed(error);
    }

    /**
     * Publishes a generic status message, then uses the server's messages, joined by newlines, as
     * the failure text; a reply with no messages fails with an empty text.
     */
    protected void processFailedResponse(IResponseObject response) {
        String error = "Response status false.";
        publishMessage(error);
        String msg = convertToString(response.getMessages());
        publishLoadFailed(msg);
    }

    protected void processSuccesResponse(IResponseObject response) {
        
        String scene = null;
        try {
            // Server state is stored before the payload is checked, so it is kept even when the
            // payload is then rejected below.
            properties.setVbisState(response);
            scene = getLoadedScene(response.getPayload());
            // A null scene returns without publishing either a success or a failure event.
            if (scene == null)
                return;
        } catch (InvalidResponseException e) {
            publishLoadFailed("Response invalid: ", e);
            return;
        }

		loadSceneDirectly(scene);
    }
	
	private void loadSceneDirectly(String scene) {
		
        MessageReport report = getSaveLoadManager().load(scene, properties.loadAsCopy());
        // Clears this load mode flag after every load, whatever the report contains.
        getSaveLoadManager().setLoadModeFlag(4096, false);

        // An empty report counts as success; otherwise the report text follows a header line in
        // the failure message.
        if (!report.hasMessages()) {
        	publishLoadSucceeded("load direct");
        } else {
            String s = "Error in load - The loaded configuration is not correct:\n";
            s += report.getReport();
            publishLoadFailed(s);
        }
	}
	

    /**
     * Accepts only a DataElement with non-null data whose "elementtype" property equals
     * "configuration" ignoring case, so "Configuration" passes while "template" or a missing
     * property throws.
     */
    private String getLoadedScene(Object payload) throws InvalidResponseException {
        if (payload == null || !(payload instanceof DataElement)) {
            throw new InvalidResponseException("Payload is invalid");
        }

        DataElement meta = (DataElement) payload;
        String elementProperty = (String) meta.getElementProperty("elementtype");
        if (elementProperty == null || meta.getData() == null || !elementProperty.equalsIgnoreCase("configuration")) {
            throw new InvalidResponseException("Payload is invalid - Not a savefile");
        }
        return DataElementConverter.generateStringFrom(meta);
    }

    /**
     * Each message is followed by "\n", so ["a", "b"] gives "a\nb\n"; a null or empty list gives
     * "".
     */
    private String convertToString(List messages) {
        if (messages == null || messages.size() == 0) {
            return "";
        }
        StringBuffer buf = new StringBuffer();
        for (Iterator e = messages.iterator(); e.hasNext();) {
            String message = (String) e.next();
            buf.append(message);
            buf.append("\n");
        }
        return buf.toString();
    }
}
