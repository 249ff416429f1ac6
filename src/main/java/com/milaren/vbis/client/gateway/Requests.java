package com.milaren.vbis.client.gateway;

import com.milaren.util.XMLEscapeConverter;

import defacto.vbis.common.net.IDataElement;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility to convert browse configuration into a tree
 *
 */
public final class Requests {

  private static final Logger logger = LoggerFactory.getLogger(Requests.class);

  /**
   * @param treepath A set of vbismetafields, separated by '/', that define the browse structure.
   * @param elementList An array of IDataElement objects (one for each vbisbrowse configuration)
   * @return A Map of tree structure. Each level is keyed by the custom data value of the
   * corresponding treepath field. Below the last level, configurations are grouped by their
   * config id, and each group maps time stamps (newest first) to the IDataElements.
   */
  public static Map<String, Object> convertToTreeOfMaps(String treepath, Object[] elementList) {
    Map<String, Object> result;

    if (treepath == null || elementList == null) {
      logger.warn("Malformed browse results - either treepath or payload is null");
      return Collections.emptyMap();
    }

    result = new HashMap<String, Object>();
    String[] paths = parseString(treepath, "/");
    for (int i = 0; i < elementList.length; i++) {
      IDataElement element = (IDataElement) elementList[i];
      Map customValues = (Map) element.getElementProperty("meta_custom_data");
      Map<String, Object> currentParent = result;
      for (int j=0; j < paths.length; j++) {
          String path = paths[j];
          String value = (String) customValues.get(path);
          if (value == null) {
              logger.warn(" value is null for key: {}", path);
              value = "<empty>";
          }
          if (j != (paths.length-1)) { //if this is not the last leaf in the tree
              Map<String, Object> nextParent = (Map<String, Object>) currentParent.get(value);
              if (nextParent == null) {
                  nextParent = new HashMap<String, Object>();
                  currentParent.put(value, nextParent);
              }
              currentParent = nextParent;
          }
          else { //this is the last element in the tree - we now have the custom data in *value*
              Map<String, Object> configurations = (Map<String, Object>) currentParent.get(value);
              if (configurations == null) {
                  configurations = new HashMap<String, Object>();
                  currentParent.put(value, configurations);
              }
              //Use the meta_configid to group all revisions of a configuration
              String id = ((String) element.getElementProperty("meta_configid"));

              //within a bucket with a specific configid, we use a treemap where the key is the time-stamp
              //and the value is the IDataElement - a compound identifier
              String time = ((String) element.getElementProperty("meta_stamp"));

              Map<String, IDataElement> configuration = (Map<String, IDataElement>) configurations.get(id);
              if (configuration == null) {
                  configuration = new TreeMap<String, IDataElement>(Collections.reverseOrder());
                  configurations.put(id, configuration);
              }
              configuration.put(time, element);
              currentParent = result;
          }
      }
    }
    return result;
  }

  public static String[] parseString(String data, String sep) {
    StringTokenizer st = new StringTokenizer(data, sep);
    String[] result = new String[st.countTokens()];
    for (int i=0; i < result.length; i++) {
        result[i] = XMLEscapeConverter.removeIllegalXMLCharacters(st.nextToken());
    }
    return result;
  }
}
