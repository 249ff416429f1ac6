/*
 * Runs a browse request against the server and keeps the result as a tree of maps. createAndSend
 * checks the tree path and the custom data, builds a "browse" request and sends it, waiting for a
 * reply. Progress is reported through the start, message and stop publishers inherited from
 * AbstractHandler. The response handlers then either store the converted tree in mapTree, which
 * getResult returns, or reset it to an empty map and publish a failed stop.
 */
package com.milaren.vbis.client.handlers;

import com.milaren.core.api.Manager;
import com.milaren.remote.event.vbis.VBISEventGenerator;
import com.milaren.vbis.client.exceptions.GatewayException;
import com.milaren.vbis.client.gateway.Requests;
import com.milaren.vbis.client.properties.BrowseProperties;
import com.milaren.vbis.client.proto.data.ActionData;

import defacto.vbis.common.RequestPropertyConstants;
import defacto.vbis.common.net.CustomDatum;
import defacto.vbis.common.net.IRequestObject;
import defacto.vbis.common.net.IResponseObject;
import defacto.vbis.common.net.RequestObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BrowseHandler extends AbstractHandler implements RequestPropertyConstants
{
  private final static Logger logger = LoggerFactory
  .getLogger("com.milaren.vbis.client.handlers.BrowseHandler");

  /**
   * Starts empty and is reset to empty on every failure, so a failed browse never leaves an
   * earlier result visible.
   */
  private Map<String, Object> mapTree = Collections.<String, Object>emptyMap();


  private final BrowseProperties properties;

  public BrowseHandler(Manager manager, BrowseProperties properties)
  {
    super( manager, properties.getConnectionData());
    this.properties = properties;
  }

  public Map<String, Object> getResult()
  {
    return mapTree;
  }

  private void publishBrowseFailed(String msg)
  {
    mapTree = Collections.<String, Object>emptyMap();
    logger.error( msg);
    publishStop(msg, false);
  }

  private void publishBrowseFailed(String msg, Exception e)
  {
    mapTree = Collections.<String, Object>emptyMap();
    logger.error( msg, e);
    // The exception message is appended right after msg with no separator, for example "Connection
    // to server is unavailable." followed directly by the gateway error text.
    publishStop(msg + e.getMessage(), false);
  }

  private void publishBrowseSucceeded(String msg)
  {
    publishStop(msg, true);
  }

  private void publishBrowseStart(String msg)
  {
    publishStart(msg);
  }


  public void createAndSend(ActionData actionData, Set<CustomDatum> customData)
  {
    publishBrowseStart("Validating input.");
    if (properties.noTreePath())
    {
      publishBrowseFailed("You must specify a tree path");
      return;
    }

    // Blank values are dropped here, so input made only of whitespace entries counts as empty and
    // fails the check below.
    Map<String,String> browseParameters = convertCustomDataToSimpleMap(customData);
    if (browseParameters.isEmpty())
    {
      publishBrowseFailed("You must enter browsable input data");
      return;
    }

    publishMessage("Generating request.");
    IRequestObject browseReq = createRequest(browseParameters);

    publishMessage("Sending request to server.");
    try
    {
      boolean waitForReply = true;
      sendVbisRequest( browseReq, this, waitForReply);
    } catch (GatewayException e)
    {
      publishBrowseFailed("Connection to server is unavailable.", e);
      return;
    }
  }

  private Map<String, String> convertCustomDataToSimpleMap(Set<CustomDatum> customData)
  {
    Map<String, String> result = new HashMap<String, String>( customData.size());
    for (CustomDatum each : customData)
    {
      String id = each.getId();
      String value = each.getValue();
      // Values made only of spaces are skipped, and when two datums share an id the one iterated
      // later overwrites the other; {a="x", b="  "} becomes {a="x"}.
      if (value.trim().equals( ""))
      {
        continue;
      }
      result.put( id, value);
    }
    return result;
  }

  private IRequestObject createRequest(Map<String, String> customValues)
  {
    // The values are copied into a Hashtable because addBrowseRequestPropertiesTo takes that type,
    // and the request is created with scenario "browse" and no payload.
    Hashtable<String, String> customData = new Hashtable<String, String>( customValues);
    IRequestObject browseReq = new RequestObject( "browse", null);
    addBrowseRequestPropertiesTo(browseReq, customData);
    return browseReq;
  }



  protected void processNoResponse(String error)
  {
    publishBrowseFailed( error);
  }

  protected void processFailedResponse(IResponseObject response)
  {
    publishBrowseFailed("FailedResponse received.");
  }

  public void processSuccesResponse(IResponseObject response)
  {
    Object payload = response.getPayload();
    // Only an Object[] payload can be converted into the tree, so anything else is reported as an
    // invalid response.
    if (payload == null || !(payload instanceof Object[]))
    {
      publishBrowseFailed("Response invalid.");
      return;
    }
    if (((Object[])payload).length == 0)
    {
      publishBrowseFailed("No browse results - Please change your browse criteria.");
    return;
    }
    // The configured tree path and the result array go to Requests.convertToTreeOfMaps, and
    // mapTree is replaced before success is published.
    mapTree = Requests.convertToTreeOfMaps(properties.getTreePath(), (Object[])payload);
    publishBrowseSucceeded("Done processing response.");
  }

  private void addBrowseRequestPropertiesTo(IRequestObject browseReq, Hashtable<String, String> customData)
  {
    properties.addPropertiesTo( browseReq, customData);
  }

}
