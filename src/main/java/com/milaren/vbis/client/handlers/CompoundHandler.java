/*
 * Builds a compound request from a composite action and its subactions, sends it to the server and
 * acts on the reply. createAndSend validates the action, collects custom data and builds one leaf
 * request per subaction, then wraps the leaves as the payload of a composite request. A subaction
 * with the scenario id "save" is built by a SaveHandler and sets hasSaveRequest. That flag later
 * decides whether the send waits for a reply and whether save start and stop events are fired. On
 * success the reply can update the VBIS state, launch a command with a value from the response's
 * custom data, or unpack a zipped payload into the temp directory and open it with a Windows start
 * command.
 */
package com.milaren.vbis.client.handlers;

import com.milaren.core.api.Manager;
import com.milaren.core.system.io.ActionContext;
import com.milaren.remote.event.vbis.VBISEventGenerator;
import com.milaren.vbis.client.exceptions.GatewayException;
import com.milaren.vbis.client.exceptions.InvalidRequestException;
import com.milaren.vbis.client.exceptions.InvalidResponseException;
import com.milaren.vbis.client.properties.CompoundProperties;
import com.milaren.vbis.client.properties.SaveProperties;
import com.milaren.vbis.client.proto.data.ActionData;
import com.milaren.vbis.client.utils.CustomDataGenerator;
import com.milaren.vbis.client.utils.ExporterDataGenerator;

import defacto.vbis.common.net.CustomDatum;
import defacto.vbis.common.net.IDataElement;
import defacto.vbis.common.net.IRequestObject;
import defacto.vbis.common.net.IResponseObject;
import defacto.vbis.common.net.RequestObject;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompoundHandler extends AbstractHandler
{
  private static final Logger logger = LoggerFactory.getLogger("com.milaren.vbis.client.handlers.CompoundHandler");

  private final CompoundProperties properties;
  /**
   * Set while leaves are built and read afterwards by createCompoundRequest, sendRequest and
   * processSuccesResponse; nothing in this class sets it back to false.
   */
  private boolean hasSaveRequest;

  private final ExporterDataGenerator exporterDataGenerator;
  private final ActionContext context;

  public CompoundHandler(Manager manager, CompoundProperties properties, ActionContext context)
  {
    super( manager, properties.getConnectionData());
    this.properties = properties;
    this.context = context;
    this.exporterDataGenerator = new ExporterDataGenerator( getExporterController(), properties.getCommonProperties(), context);
  }

  private void flagSaveAsFinished(boolean status, String msg)
  {
    VBISEventGenerator.fireSaveStop( msg, status);
  }

  private void flagSaveAsStarted(String msg)
  {
    VBISEventGenerator.fireSaveStart( msg);
  }

  /**
   * Leaf requests must be built before the compound request, because building them sets
   * hasSaveRequest, which the compound properties and the send step both read. The caller's
   * customDatums set is changed in place by the field-exporter datums added to it. Any validation
   * failure ends the run with a failed stop and nothing is sent.
   */
  @SuppressWarnings("unchecked")
  public void createAndSend(ActionData compositeAction, Set customDatums)
  {
    publishStart("Creating request.");
    try
    {
      validateMotherAction(compositeAction);

      customDatums.addAll( exporterDataGenerator.runFieldExportersFor(compositeAction));

      List leafRequests = createLeafRequests(compositeAction, customDatums);

      IRequestObject composite = createCompoundRequest(compositeAction, customDatums, leafRequests);

      sendRequest(composite);

    } catch (InvalidRequestException e)
    {
      publishStop(e.getMessage(), false);
    }
  }

  private List createLeafRequests(ActionData compositeAction, Set customDatums) throws InvalidRequestException
  {
    List result = new ArrayList();

    for (Object element : compositeAction.getSubactions())
    {
      ActionData subaction = (ActionData) element;

      IRequestObject leafRequest = createLeafRequest(subaction, customDatums);

      result.add(leafRequest);
    }
    return result;
  }

  /**
   * Each leaf starts from a copy of the top-level datums, so datums added for one subaction reach
   * neither the shared set nor the other leaves.
   */
  private IRequestObject createLeafRequest(ActionData subaction, Set topLevelcustomData)
  throws InvalidRequestException
  {
    CustomDataGenerator customDataGenerator = new CustomDataGenerator( getCustomDataHandler());
    List<IDataElement> exporterElements = exporterDataGenerator.makeExporterElements( subaction.getFileExporters());

    Set customData = new HashSet(topLevelcustomData);
    customData.addAll( customDataGenerator.getCustomDatumsFrom( subaction));
    customData.addAll( exporterDataGenerator.runFieldExportersFor( subaction));

    String scenarioType = subaction.getServerScenarioid();
    // Scenario ids are compared ignoring case, so "Save" or "SAVE" also take the save path.
    if (scenarioType.equalsIgnoreCase("save"))
    {
      hasSaveRequest = true;
      Map propertyFields = customDataGenerator.getPropertyFieldsFrom( subaction);
      // The compound properties' values are put last, so they replace a subaction's property field
      // that has the same key.
      propertyFields.putAll( properties.getPropertyFieldValues() );
      SaveProperties saveProperties = new SaveProperties( properties.getCommonProperties(), propertyFields);
      SaveHandler saver = new SaveHandler( getManager(), saveProperties, context);
      return saver.createSaveRequest(exporterElements, customData);
    }

    // Non-save leaves carry the file-exporter elements as their payload and the merged custom data
    // as leaf properties.
    IDataElement[] exporterDataObject = exporterElements.toArray( new IDataElement[0]);
    IRequestObject request = new RequestObject(scenarioType, exporterDataObject);
    properties.addLeafPropertiesTo(request, customData);
    return request;
  }

  private IRequestObject createCompoundRequest(ActionData compositeAction, Set customData, List leafRequests)
  {
    // The leaf requests become the composite's payload in subaction order.
    IRequestObject[] leafRequestObjects = (IRequestObject[]) leafRequests.toArray( new IRequestObject[0]);

    IRequestObject composite = new RequestObject(
            compositeAction.getServerScenarioid(), leafRequestObjects);

    properties.addPropertiesTo(composite, hasSaveRequest);
    properties.addCustomDataTo(composite, customData);
    return composite;
  }


  private void sendRequest(IRequestObject composite)
  {
    publishMessage("Sending request to server.");
    try
      {
        if (hasSaveRequest)
        {
          flagSaveAsStarted("This is a save request.");
        }
        // A reply is awaited only for saves or network despatch; otherwise the run is published as
        // stopped and successful right after sending.
        boolean waitForReply = hasSaveRequest || properties.isNetDespatch();
        sendVbisRequest(composite, this, waitForReply);

        if (!waitForReply)
        {
          String msg = "Request sent. Connection to the vbis server is closed.";
          publishStop(msg, true);
        }
        else
        {
          String msg = "Request sent. Awaiting reply.";
          publishMessage(msg);
        }

      } catch (GatewayException e)
      {
        String msg = "Connection to server is unavailable.";
        logger.error(msg, e);
        publishStop(msg, false);
        // A save start event was fired before the send, so a matching failed save stop is fired
        // here.
        if (hasSaveRequest)
        {
          flagSaveAsFinished(false, msg);
        }
        return;
      }
  }

   

  private void validateMotherAction(ActionData composite)
  throws InvalidRequestException
  {
    if (composite.getSubactions().isEmpty())
    {
      throw new InvalidRequestException("Request incorrectly specified in product model. Compositeaction: " + composite.getID() + " has no subactions");
    }
    if ( properties.requestedMailButNoAddress())
    {
      throw new InvalidRequestException("Email address must be specified.");
    }
    if (properties.requestedLaunchButNoValue())
    {
      throw new InvalidRequestException("Launch value must be specified.");
    }
    // Having neither despatch option is only reported; it is not treated as an error.
    if (properties.noDespatch())
    {
      publishMessage("Neither email nor network selected");
    }

  }

  protected void processNoResponse(String error)
  {
    publishStop( error, false);
  }

  protected void processFailedResponse(IResponseObject response)
  {
    publishStop( "FailedResponse received.", false);
  }

  /**
   * A failed state update marks only the save as failed. Launch and network despatch still run,
   * and the overall stop is still published as successful. The save stop event fires once, either
   * as failed in the catch or as successful near the end.
   */
  protected void processSuccesResponse(IResponseObject response)
  {
    boolean saveFailed = false;
    if (hasSaveRequest)
    {
      try
      {
        properties.getCommonProperties().setVbisState(response);
      }
      catch (InvalidResponseException e)
      {
        saveFailed = true;
        flagSaveAsFinished(false, "Sorry: " + e.getMessage());
      }
    }

    if (properties.isLaunch())
    {
      launch(response);
    }

    if (properties.isNetDespatch())
    {
      String commandpattern = properties.getPropertyFieldValues().get("openfile");
      // The zipped payload is written to the temp directory, and if that yields a file name, the
      // file is opened with the fixed command name through execute.
      String fileName = savePayloadLocally(response);
      if (fileName != null)
      {
        execute( "IEXPLORE", fileName);
      }
    }

    if (hasSaveRequest && !saveFailed)
    {
      flagSaveAsFinished(true, "Saved successfully.");

    }
    publishStop( "Done processing response.", true);
  }

  private void launch(IResponseObject response)
  {
    // The "customdata" response property is read as a table of datums keyed by id. A missing
    // table, a missing datum or an empty value only logs a warning and launches nothing.
    Hashtable<String,CustomDatum> customData = ((Hashtable<String,CustomDatum>) response.getResponseProperty("customdata"));
    if (customData == null || customData.isEmpty())
    {
      logger.warn("no customdata in response");
      return;
    }
    String launchValueId = properties.getLaunchValueId();
    CustomDatum datum = customData.get(launchValueId);
    if (datum == null)
    {
      logger.warn("no customdata value with id={} in response", launchValueId);
      return;
    }
    String value = datum.getValue();
    if (value == null || value.equals(""))
    {
      logger.warn("customdata value with id={} is undefined in response", launchValueId);
      return;
    }

    execute( properties.getLaunchCommand(), value);
  }

  protected static String savePayloadLocally(IResponseObject response) {
    Object payload = response.getPayload();
    if (payload == null) {
      logger.warn("payload is null");
      return null;
    }
    if (!(payload instanceof byte[])) {
      logger.warn("payload not instance of byte[]");
      return null;
    }
    byte[] bytes = (byte[]) payload;
   String fileName = openZipFile( bytes);
    return fileName;
  }

  /**
   * A zip with one entry is extracted under the entry's base name with directory parts dropped, so
   * "out/report.pdf" becomes report.pdf in the temp directory. A zip with several entries is
   * written unchanged as vbis_output.zip. An empty zip or an I/O error returns null, and an
   * existing file of the same name is overwritten.
   */
  private static String openZipFile(byte[] bytes)
  {
    File tmpfile = null;
    File tmpdir = new File(System.getProperty("java.io.tmpdir"));  //get system temp dir
    BufferedOutputStream bos = null;
    try {
      // The bytes are read twice, first only to count the entries, because the count decides
      // between extracting and copying.
      int entryCount = countZipEntries(bytes);
      if (entryCount == 0) {
        logger.warn("zip was empty");
        return null;
      }
      if (entryCount == 1) {
        ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(bytes));
        ZipEntry firstEntry = zis.getNextEntry();
        tmpfile = new File(tmpdir, new File(firstEntry.getName()).getName());
        bos = new BufferedOutputStream(new FileOutputStream(tmpfile));
        byte[] buffer = new byte[2048];
        int len = 0;
        while ((len = zis.read(buffer)) > 0) {
          bos.write(buffer, 0, len);
        }
      }
      else {
        tmpfile = new File(tmpdir, "vbis_output.zip");
        bos = new BufferedOutputStream(new FileOutputStream(tmpfile));
        bos.write(bytes, 0, bytes.length);
      }
      String fileName = tmpfile.toString();
      return fileName;
    } catch (FileNotFoundException fnf) {
      logger.error("Zip error", fnf);
    } catch (IOException ioe) {
      logger.error("Zip error", ioe);
    }
    finally {
      if (bos != null) {
        try {
          bos.close();
        }
        catch (IOException exc) {
          logger.warn("Could not close zip output file");
        }
      }
    }
    return null;
  }
  /**
   * The command runs through "cmd /c start" with the parameter wrapped in double quotes. A
   * parameter that fitsInQuotedArgument rejects is logged and nothing runs, and a failure to start
   * the process is only logged.
   */
  private static void execute(String command, String parameter)
  {
    if (!fitsInQuotedArgument(parameter))
    {
      logger.error("could not execute command: {} - parameter contains characters that cannot be passed inside quotes", command);
      return;
    }
    String compoundCommand= "cmd /c start " + command + " \"" + parameter + "\"";
    logger.debug("Trying to execute command: {}", compoundCommand);
    try
    {
      Runtime.getRuntime().exec(compoundCommand);
    }
    catch (IOException e)
    {
      logger.error("could not execute command: " + compoundCommand, e);
    }
  }


  private static boolean fitsInQuotedArgument(String parameter)
  {
    for (int i = 0; i < parameter.length(); i++)
    {
      char c = parameter.charAt(i);
      // Characters below a space are the control characters 0 to 31, such as tab and newline; they
      // are rejected along with a double quote, so "a\"b" and "line1\nline2" both return false.
      if (c == '"' || c < ' ')
      {
        return false;
      }
    }
    return true;
  }

  private static int countZipEntries(byte[] bytes) throws IOException
  {
    ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(bytes));
    int counter = 0;
    // Every entry is walked to the end of the stream, so directory entries count as well as files.
    ZipEntry ze = zis.getNextEntry();

    while(ze!=null){
      counter++;
      ze = zis.getNextEntry();
    }
    zis.close();
    return counter;
  }
}
