/*
 * Parameters for a browse request: the tree path is read from the "tree" field, and the request
 * gets the caller's custom data under "search_custom_data" plus network despatch set to true,
 * language and product model properties from the common settings.
 */
package com.milaren.vbis.client.properties;

import defacto.vbis.common.net.IRequestObject;

import java.util.Hashtable;
import java.util.Map;

/**
 * Command parameter for VBIS server request execution.
 */
public class BrowseProperties extends AbstractProperties implements VbisProperties {
	
	private static final String PROPERTY_TREE = "tree";

	private final String treePath;
	
	public BrowseProperties(CommonProperties common, Map propertyFieldValues) {
      super(common, propertyFieldValues);
		treePath = (String)propertyFieldValues.get(PROPERTY_TREE);
	}
	
	public boolean noTreePath() {
		// True for both a missing and an empty value; a value of only spaces counts as a path.
		return treePath == null || treePath.equals("");
	}
	
	public String getTreePath() { 
		return treePath; 
	}

   public void addPropertiesTo(IRequestObject request, Hashtable customData) {
      request.addRequestProperty("search_custom_data", customData);
      getCommonProperties().addNetDespatchPropertyTo(request, true);
      getCommonProperties().addLanguagePropertyTo(request);
      getCommonProperties().addProductModelPropertiesTo(request);;
   }
}
