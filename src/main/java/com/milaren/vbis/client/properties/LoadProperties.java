/*
 * Parameters for loading a stored configuration: the request gets the configuration id and stamp,
 * language and network despatch set to true. After the response, the common state either takes the
 * loaded configuration or, for a load as a copy, is replaced with a new default VbisState.
 */
package com.milaren.vbis.client.properties;

import com.milaren.vbis.client.exceptions.InvalidResponseException;
import com.milaren.vbis.client.state.ConnectionData;
import com.milaren.vbis.client.state.VbisConfig;
import com.milaren.vbis.client.state.VbisState;

import defacto.vbis.common.net.IRequestObject;
import defacto.vbis.common.net.IResponseObject;

import java.util.Map;

/**
 * Command parameter for VBIS server request execution.
 */
public class LoadProperties extends AbstractProperties implements VbisProperties {
   private final boolean loadAsCopy;

   public LoadProperties(CommonProperties common, Map propertyFields) {
      super(common, propertyFields);
      // Loads built from property fields never load as a copy.
      loadAsCopy = false;
   }

   public LoadProperties(CommonProperties common, boolean loadAsCopy) {
      // No field overrides are applied, so only the common connection is used.
      super(common);
      this.loadAsCopy = loadAsCopy;
   }

   public void addPropertiesTo(IRequestObject request, VbisConfig vbisConfig) {
      getCommonProperties().addVbisConfigPropertiesTo(request, vbisConfig);
      getCommonProperties().addLanguagePropertyTo(request);
      getCommonProperties().addNetDespatchPropertyTo(request, true);
   }

   /** Loading always uses the common connection, ignoring any property field override. */
   @Override
   public ConnectionData getConnectionData() {
      return getCommonProperties().getConnectionData();
   }

   /**
    * For a load as a copy the response is not read at all. Otherwise the state is parsed from the
    * response, which throws InvalidResponseException when the id or stamp is missing.
    */
   public void setVbisState(IResponseObject response) throws InvalidResponseException {
      if(loadAsCopy) {
         getCommonProperties().setVbisState(new VbisState());
      } else {
         getCommonProperties().setVbisState(response);
      }
   }

   public boolean loadAsCopy() {
      return loadAsCopy;
   }
}
