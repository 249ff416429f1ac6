/*
 * Runs a server-side calculation. The world's input XML is wrapped in a data element and sent as a
 * request named after the action's server scenario id, and the reply becomes a result. Start and
 * stop are published both through the base class and as calculation events. Each outcome published
 * here also goes to the ResultReporter: null on failure, the result text or uid on success. An
 * "identifier" reply carries a uid that may open a browser URL built with the custom data; other
 * replies carry a string or data elements.
 */
package com.milaren.vbis.client.handlers;

import com.milaren.core.api.Manager;
import com.milaren.core.system.ResultReporter;
import com.milaren.remote.event.vbis.VBISEventGenerator;
import com.milaren.util.debug.DebugController;
import com.milaren.utils.browse.BrowserLauncher;
import com.milaren.vbis.client.exceptions.GatewayException;
import com.milaren.vbis.client.exceptions.InvalidRequestException;
import com.milaren.vbis.client.exceptions.InvalidResponseException;
import com.milaren.vbis.client.properties.CalculationProperties;
import com.milaren.vbis.client.proto.data.ActionData;
import com.milaren.vbis.client.utils.DataElementConverter;

import defacto.vbis.common.net.CustomDatum;
import defacto.vbis.common.net.IDataElement;
import defacto.vbis.common.net.IRequestObject;
import defacto.vbis.common.net.IResponseObject;
import defacto.vbis.common.net.RequestObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class makes the necessary calls and handling for the trip to IS.
 */
public class ServerCalculationHandler extends AbstractHandler {
    private static final Logger logger = LoggerFactory.getLogger(ServerCalculationHandler.class.getCanonicalName());

    private final CalculationProperties properties;
    /**
     * Read only when building the query string for an identifier reply, in the set's iteration
     * order.
     */
    private final Set<CustomDatum> customData;
    private final ResultReporter reporter;
    private final BrowserLauncher browser;

    public ServerCalculationHandler(Manager manager, CalculationProperties properties, Set<CustomDatum> customData, ResultReporter reporter, BrowserLauncher browser) {
        super(manager, properties.getConnectionData());
        this.properties = properties;
        this.customData = customData;
        this.reporter = reporter;
        this.browser = browser;
    }

    /**
     * Only this variant logs; both failure paths report a null result and then fire the
     * calculation-stop event.
     */
    private void publishCalcFailed(String msg, Exception e) {
        logger.error(msg, e);
        publishStop(msg + e.getMessage(), false);
        reporter.reportResult(null);
        VBISEventGenerator.fireCalculationStop();
    }
    
    private void publishCalcFailed(String msg) {
        publishStop(msg, false);
        reporter.reportResult(null);
        VBISEventGenerator.fireCalculationStop();
    }
    
    /**
     * The same text serves as the stop message and as the reported result.
     */
    private void publishCalcSucceeded(String msg) {
        publishStop(msg, true);
        reporter.reportResult(msg);
        VBISEventGenerator.fireCalculationStop();
    }

    private void publishCalcStart(String msg) {
        publishStart(msg);
        VBISEventGenerator.fireCalculationStart();
    }

    /**
     * Assembles request data and actions and sends them to the IS.
     * @param actionData must be the ActionData for the action to run
     * @param inputXML must be the String of XML data from the world that is to be worked upon
     */
    public void calculate(ActionData actionData, String inputXML) {
        publishCalcStart("Starting calculation");
        try {
            // A conversion failure raises InvalidRequestException, which is reported below as a
            // malformed request.
            final IDataElement xmlDataElement = DataElementConverter.generateDataElementFrom(inputXML);
            properties.addElementPropertiesTo(xmlDataElement);

            // The request name is the action's server scenario id, not a fixed name like "load" or
            // "save".
            IRequestObject request = new RequestObject(actionData.getServerScenarioid(), xmlDataElement);
            properties.addPropertiesTo(request);
            boolean waitForReply = true;
            sendVbisRequest(request, this, waitForReply);
        } catch (InvalidRequestException e) {
            publishCalcFailed("Request is malformed: ", e);
        } catch (GatewayException e) {
            publishCalcFailed("Connection to server is unavailable: ", e);
        }
    }

    protected void processNoResponse(String error) {
        publishCalcFailed(error);
    }

    protected void processFailedResponse(IResponseObject response) {
        publishCalcFailed("Got bad result back from the MilaRen Integration Server - Calculation failed");
    }

    protected void processSuccesResponse(IResponseObject response) {
        String type = response.getScenarioType();

        // A missing scenario type is handled like no response, failing with "No scenariotype
        // received".
        if (type == null) {
            processNoResponse("No scenariotype received");
            return;
        }
        try {
            // The type check ignores case, and for identifier replies the payload is cast to a
            // String uid.
            if (type.equalsIgnoreCase("identifier")) {
                handleIdentifierResponse((String) response.getPayload());    
            } else {
                handleNonIdentifierResponse(response.getPayload());
            }
        } catch (InvalidResponseException e) {
            publishCalcFailed("Could not handle response: ", e);
        }
    }

    private void handleNonIdentifierResponse(Object payload) throws InvalidResponseException {
        String result = null;
        if (payload instanceof String) {
            result = (String) payload;
        } else if (payload instanceof IDataElement[]) {
            // Only the first data element is converted; any further elements are ignored.
            final IDataElement dataElement = ((IDataElement[]) payload)[0];
            result = DataElementConverter.generateStringFrom(dataElement);
        } else {
            // Any other payload type is rejected with its class name in the message.
            throw new InvalidResponseException("Unknown payload. Class=" + payload.getClass().getName());
        }

        publishCalcSucceeded(result);
    }

    /**
     * Both paths report the uid as the result and publish the stop event, so the calculation ends
     * after an identifier reply.
     */
    private void handleIdentifierResponse(String uid) throws InvalidResponseException {
        if (!properties.hasBaseUrl()) {
            logger.debug(DebugController.INFOOLD, "This calculation setup does not use client side launch of calculation GUI");
            publishCalcSucceeded(uid);
            return;    
        }
        // For base URL B, uid 42 and one custom datum with id "a" and value "x y", the result is
        // B?uid=42&a=x+y; the uid is appended unencoded.
        String uri = properties.getBaseUrl();
        uri += "?uid=" + uid;
        uri += getCustomFieldsUrlString();
        // The browser is opened before success is published, so a calculation GUI can start while
        // the stop event is still pending.
        browser.browse(uri);
        publishCalcSucceeded(uid);
    }

    /**
     * Concatenates one "&id=value" pair per datum; an empty set gives "", leaving just the uid
     * parameter.
     */
    private String getCustomFieldsUrlString() throws InvalidResponseException {
        final StringBuffer buf = new StringBuffer();
        for (CustomDatum each:customData) {
            buf.append(convertCustomDatumToUrlString(each));
        }
        return buf.toString();
    }

    /**
     * Both id and value are URL-encoded as UTF-8. An encoding failure becomes
     * InvalidResponseException, which processSuccesResponse reports as a calculation failure.
     */
    private String convertCustomDatumToUrlString(CustomDatum custom) throws InvalidResponseException {
        final String id = custom.getId();
        final String value = custom.getValue();
        try {
            return "&" + URLEncoder.encode(id, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new InvalidResponseException("Could not URLencode id=" + id + ", value=" + value);
        }
    }
}
