/*
 * Base for per-command request parameters: it holds the shared CommonProperties and works out the
 * server connection a command uses. Given a property-field map, the host, port and compression
 * flag each start from the common connection and are replaced by a field value when that key is
 * present. Without a map the common connection is reused as is. The result is fixed at
 * construction and returned by getConnectionData.
 */
package com.milaren.vbis.client.properties;

import com.milaren.vbis.client.state.ConnectionData;

import java.util.Map;

/**
 * Command parameter for VBIS server request execution.
 */
public abstract class AbstractProperties {
	
	private static final String VBIS_HOST = "vbishost";
	private static final String VBIS_PORT = "vbisport";
   private static final String VBIS_IS_COMPRESSED = "vbisiscompressed";
	
	private final CommonProperties commonProperties;
	private final ConnectionData defaultConnectionData;


   /**
    * Constructor for sub-classes whose property fields may override the
    * default server connection.
    */
   public AbstractProperties(CommonProperties commonProperties, Map<String, String> propertyFields) {
      this.commonProperties = commonProperties;
      // Must come after the assignment above, because setupConnectionData reads commonProperties.
      defaultConnectionData = setupConnectionData(propertyFields);
   }


   /**
    * Constructor called by sub-classes that don't want any
    * default server connection override.
    */
   public AbstractProperties(CommonProperties commonProperties) {
      this.commonProperties = commonProperties;
      // No field overrides are applied, so this is the very connection object held by the common
      // properties.
      defaultConnectionData = commonProperties.getConnectionData();
   }


   /**
    * Each value is overridden only when its key is present; e.g. {"vbisport":"9000"} keeps the
    * common host and compression flag but uses port 9000. A non-numeric port throws
    * NumberFormatException, and a compression value other than a case-insensitive "true" gives
    * false.
    */
   private ConnectionData setupConnectionData(Map<String, String> propertyFields) {
      String host = commonProperties.getConnectionData().getHost();
      int port = commonProperties.getConnectionData().getPort();
      boolean isCompressed = commonProperties.getConnectionData().isCompressed();

      if(propertyFields.containsKey(VBIS_HOST)) {
         host = propertyFields.get(VBIS_HOST);
      }
      if(propertyFields.containsKey(VBIS_PORT)) {
         port = Integer.parseInt(propertyFields.get(VBIS_PORT));
      }
      if(propertyFields.containsKey(VBIS_IS_COMPRESSED)) {
         isCompressed = Boolean.parseBoolean(propertyFields.get(VBIS_IS_COMPRESSED));
      }
      return new ConnectionData(host, port, isCompressed);
   }

   public ConnectionData getConnectionData() {
      return defaultConnectionData;
   }

   public CommonProperties getCommonProperties() {
      return commonProperties;
   }
}
