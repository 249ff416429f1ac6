/*
 * Saves the current world configuration to the server, together with exporter output and custom
 * data. createAndSend fires a save-start event, builds the request and sends it; SaveProperties
 * decides whether to wait for the reply. A failure while building or sending ends in a failed
 * save-stop event. The payload holds the serialized scene first, then the exporter data elements.
 * Request properties carry the custom data and a SaveState built from the world's state flag. A
 * successful reply stores server state in the common properties before the success event fires.
 */
package com.milaren.vbis.client.handlers;

import com.milaren.core.api.Manager;
import com.milaren.core.system.io.ActionContext;
import com.milaren.remote.event.vbis.VBISEventGenerator;
import com.milaren.vbis.client.exceptions.GatewayException;
import com.milaren.vbis.client.exceptions.InvalidRequestException;
import com.milaren.vbis.client.exceptions.InvalidResponseException;
import com.milaren.vbis.client.properties.SaveProperties;
import com.milaren.vbis.client.proto.data.ActionData;
import com.milaren.vbis.client.utils.DataElementConverter;
import com.milaren.vbis.client.utils.ExporterDataGenerator;

import defacto.vbis.common.net.IDataElement;
import defacto.vbis.common.net.IRequestObject;
import defacto.vbis.common.net.IResponseObject;
import defacto.vbis.common.net.RequestObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class saves stuff.
 */
public class SaveHandler extends AbstractHandler {
    private static final Logger logger = LoggerFactory.getLogger(SaveHandler.class.getCanonicalName());

    private final SaveProperties properties;
    /**
     * Passed to the ExporterDataGenerator built for each request.
     */
    private final ActionContext context;

    public SaveHandler(Manager manager, SaveProperties properties, ActionContext context) {
        super(manager, properties.getConnectionData());
        this.properties = properties;
        this.context = context;
    }

    /**
     * The exception message is appended directly after error, so callers end error with ": ".
     */
    private void publishSaveFailed(String error, Exception e) {
        logger.error(error, e);
        VBISEventGenerator.fireSaveStop(error + e.getMessage(), false);
    }

    private void publishSaveFailed(String error) {
        logger.error(error);
        VBISEventGenerator.fireSaveStop(error, false);
    }

    private void publishSaveSucceeded(String msg) {
        VBISEventGenerator.fireSaveStop(msg, true);
    }

    private void publishSaveStart(String msg) {
        VBISEventGenerator.fireSaveStart(msg);
    }

    /**
     * Assembles the file and data to save and sends it to the server
     * @param actionData must be the ActionData for the iid to save
     * @param customData must be the Set of custom data to be sent along
     */
    public void createAndSend(ActionData actionData, Set customData) {
        publishSaveStart("Starting save.");

        try {
            IRequestObject saveRequest = createRequest(actionData, customData);
            publishMessage("sending request");
            // Unlike load and calculation, whether to block for the reply comes from the
            // properties.
            sendVbisRequest(saveRequest, this, properties.waitForReply());
        } catch (InvalidRequestException e) {
            publishSaveFailed("Could not create request: ", e);
        } catch (GatewayException e) {
            publishSaveFailed("Connection to server is unavailable: ", e);
        }
    }

    private IRequestObject createRequest(ActionData actionData, Set customData) throws InvalidRequestException {
        // A new generator is built for every request from the exporter controller, the common
        // properties and the action context.
        ExporterDataGenerator exporterDataGenerator = new ExporterDataGenerator(getExporterController(), properties.getCommonProperties(), context);
        final List exporterElements = exporterDataGenerator.makeExporterElements(actionData.getFileExporters());
        // Adds the field exporter results to the caller's set in place, so the caller's set
        // changes and must accept additions.
        customData.addAll(exporterDataGenerator.runFieldExportersFor(actionData));
        return createSaveRequest(exporterElements, customData);
    }

    /**
     * The scene and world state are read at call time, so a request reflects the world as it is
     * when built.
     */
    public IRequestObject createSaveRequest(List exporterElements, Set customData) throws InvalidRequestException {
        final SaveData saveData = getSaveData();
        final IDataElement saveElement = createSaveElement(saveData.getScene());
        IDataElement[] payLoad = packDataElements(saveElement, exporterElements);
        IRequestObject saveRequest = new RequestObject("save", payLoad);
        properties.addPropertiesTo(saveRequest, customData, saveData.getState());
        return saveRequest;
    }

    private IDataElement createSaveElement(String scene) throws InvalidRequestException {
        IDataElement saveElement = DataElementConverter.generateDataElementFrom(scene);
        properties.addElementPropertiesTo(saveElement);
        return saveElement;
    }

    // Wraps the world's state flag in a SaveState along with the scene to save.
    private SaveData getSaveData() {
        int magicStateFlag = getManager().getConfiguration().getWorldComponent().checkState();
        // The asTemplate setting decides what kind of save data the save/load manager produces.
        String scene = getSaveLoadManager().getSaveData(properties.asTemplate());
        return new SaveData(scene, new SaveState(magicStateFlag));
    }
    
    protected void processNoResponse(String error) {
        publishSaveFailed(error);
    }

    /**
     * Unlike the load handler, the server's messages are not included in the failure text.
     */
    protected void processFailedResponse(IResponseObject response) {
        publishSaveFailed("Response status is false - request failed");
    }

    protected void processSuccesResponse(IResponseObject response) {
        try {
            // A reply whose state cannot be stored is reported as a failed save, and no success
            // event fires.
            properties.getCommonProperties().setVbisState(response);
        } catch (InvalidResponseException e) {
            publishSaveFailed("Sorry: ", e);
            return;
        }
        publishSaveSucceeded("Saved configuration.");
    }

    /**
     * Puts the scene element at index 0, then the exporter elements in collection order; with two
     * exporter elements the array has three entries, and an empty collection gives a one-element
     * array.
     */
    private IDataElement[] packDataElements(IDataElement saveElement, Collection exporterDataElements) {
	    List input = new ArrayList(1 + exporterDataElements.size());
        input.add(saveElement);
        input.addAll(exporterDataElements);
        return (IDataElement[]) input.toArray(new IDataElement[0]);
    }
}
