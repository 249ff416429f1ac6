/*
 * Holds the settings shared by the command property classes: the default server connection,
 * language and config extension read at construction, the save/load manager for product model
 * data, and a replaceable VBIS state. The command classes call its add...To helpers to write these
 * keys into request objects and data elements. The state is replaced either directly or from a
 * server response whose configuration id, stamp and config type are parsed into a new VbisState.
 * Later requests read it back through getState, e.g. to send the loaded configuration id when
 * saving.
 */
package com.milaren.vbis.client.properties;

import com.milaren.core.proto.GlobalSystemData;
import com.milaren.core.saveload.SaveLoadManager;
import com.milaren.vbis.client.exceptions.InvalidResponseException;
import com.milaren.vbis.client.proto.data.ServerDataSet;
import com.milaren.vbis.client.state.ConnectionData;
import com.milaren.vbis.client.state.VbisConfig;
import com.milaren.vbis.client.state.VbisState;

import defacto.vbis.common.net.CustomDatum;
import defacto.vbis.common.net.IDataElement;
import defacto.vbis.common.net.IRequestObject;
import defacto.vbis.common.net.IResponseObject;

import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;

public class CommonProperties implements VbisProperties {
   private final ConnectionData connectionData;
   private final String language;
   private final String extension;
   private VbisState vbisState;
   /**
    * Starts as the immutable empty map from Collections.emptyMap, so putting into it throws
    * UnsupportedOperationException until setSessionStore supplies a real map.
    */
   private Map<String, String> sessionStore;

   private final SaveLoadManager slm;

   public CommonProperties(ServerDataSet serverData, GlobalSystemData globalData, SaveLoadManager slm) {
      // Delegates with a new default VbisState.
      this(serverData, globalData, slm, new VbisState());
   }

   public CommonProperties(ServerDataSet serverData, GlobalSystemData globalData, SaveLoadManager slm, VbisState vbisState) {
      connectionData = new ConnectionData(serverData.getHostIpString(), serverData.getPortNumber(), serverData.getCompressedSocket());
      language = globalData.getLanguage();
      extension = globalData.getConfigExtension();
      this.slm = slm;
      this.vbisState = vbisState;
      this.sessionStore = Collections.emptyMap();
   }

   public ConnectionData getConnectionData() {
      return connectionData;
   }

   public Map<String, String> getSessionStore() {
      return sessionStore;
   }

   public void setSessionStore(Map<String, String> sessionStore) {
      this.sessionStore = sessionStore;
   }

   public VbisState getState() {
      return vbisState;
   }

   public void setVbisState(VbisState state) {
      vbisState = state;
   }

   /** must be public cause vbis load uses it */
   public void setVbisState(IResponseObject response) throws InvalidResponseException {
      String id = (String)response.getResponseProperty("df_configurationid");
      if(id == null || id.equals("")) throw new InvalidResponseException("No configid");

      String time = (String)response.getResponseProperty("stamp");
      if(time == null || time.equals("")) throw new InvalidResponseException("No timestamp");

      String configType = (String)response.getResponseProperty("configtype");
      boolean isTemplate = configType.equals("1");

      VbisConfig vbisConfig = new VbisConfig(id, time);
      setVbisState(new VbisState(vbisConfig, isTemplate));
   }
   
   protected void addExtensionPropertyTo(IDataElement dataElement) {
      // Uses the extension read from the global system data at construction.
      addExtensionPropertyTo(dataElement, this.extension);
   }

   public void addExtensionPropertyTo(IDataElement dataElement, String ext) {
      dataElement.addElementProperty("extension", ext);
   }
   
   public void addTypePropertyTo(IDataElement dataElement, String type) {
      dataElement.addElementProperty("elementtype", type);
   }
   
   protected void addLanguagePropertyTo(IRequestObject request) {
      request.addRequestProperty("lang", this.language);      
   }
   
   protected void addNetDespatchPropertyTo(IRequestObject request, boolean netDespatch) {
      // Written as the string "true" or "false".
      request.addRequestProperty("network", Boolean.toString(netDespatch));               
   }

   protected void addProductModelPropertiesTo(IRequestObject requestObject) {
      // The product model id is sent under the key "product_model_name".
      String productModelLocationName = slm.getProductModelLocationName();
      String productModelId = slm.getProductModelId();
      String productModelVersionName = slm.getProductModelVersionName();

      requestObject.addRequestProperty("product_model_location_name", productModelLocationName);
      requestObject.addRequestProperty("product_model_name", productModelId);
      requestObject.addRequestProperty("product_model_version_name", productModelVersionName);
   }

   protected void addVbisConfigPropertiesTo(IRequestObject request, VbisConfig vbisConfig) {
      request.addRequestProperty("df_configurationid", vbisConfig.getId());
      // The id is always sent; the stamp only when the config has one.
      if(vbisConfig.getTime() != null) {
         request.addRequestProperty("stamp", vbisConfig.getTime());
      }
   }

   protected void addCustomDataPropertyTo(IRequestObject request, Collection<CustomDatum> customData) {
      Hashtable<String, CustomDatum> customfields = convertCollectionToHashtableUntilClientServerHasBeenUpdated(customData);
      // The request carries a Hashtable keyed by datum id rather than the collection itself.
      request.addRequestProperty("customdata", customfields);
   }

   /**
    * Each datum is keyed by its id, so data sharing an id collapse to the last one iterated. An
    * empty collection gives an empty table, and a null id throws NullPointerException because
    * Hashtable rejects null keys.
    */
   private Hashtable<String, CustomDatum> convertCollectionToHashtableUntilClientServerHasBeenUpdated(Collection<CustomDatum> data) {
      Hashtable<String, CustomDatum> result = new Hashtable<String, CustomDatum>();
      for(CustomDatum each : data) {
         result.put(each.getId(), each);
      }
      return result;
   }
}
