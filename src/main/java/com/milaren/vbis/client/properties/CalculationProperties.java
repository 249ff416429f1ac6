/*
 * Parameters for a calculation request: an optional base URL is read from the "baseurl" field, the
 * data element is tagged as extension "xml" of type "other", and the request gets language,
 * network despatch set to true and a "callback_identifier" flag.
 */
package com.milaren.vbis.client.properties;

import defacto.vbis.common.net.IDataElement;
import defacto.vbis.common.net.IRequestObject;

import java.util.Map;

/**
 * Command parameter for VBIS server request execution.
 */
public class CalculationProperties extends AbstractProperties implements VbisProperties {

   private static final String PROPERTY_BASEURL = "baseurl";

	private final String baseUrl;

	public CalculationProperties(CommonProperties common, Map propertyFields) {
      super(common, propertyFields);
		baseUrl = (String)propertyFields.get(PROPERTY_BASEURL);
	}

   public void addElementPropertiesTo(IDataElement dataElement) {
      getCommonProperties().addExtensionPropertyTo(dataElement, "xml");
      getCommonProperties().addTypePropertyTo(dataElement, "other");
   }

   public void addPropertiesTo(IRequestObject request) {
      getCommonProperties().addLanguagePropertyTo(request);
      getCommonProperties().addNetDespatchPropertyTo(request, true);
      request.addRequestProperty("callback_identifier", "true");
   }

   public boolean hasBaseUrl() {
      // Trims first, so a value of only spaces such as "  " counts as no base URL.
      return getBaseUrl() != null && !getBaseUrl().trim().equals("");
   }

	public String getBaseUrl() { 
		return baseUrl; 
	}
}
