/*
 * Parameters for saving a configuration. At construction it decides, from the current session
 * state and the "asnew" and "astemplate" fields, whether the save creates a new configuration and
 * whether it is stored as a template. addPropertiesTo adds three state flags to the caller's
 * custom data and sends product model and language. It also sends the current configuration id and
 * stamp when one is loaded, the save-as-new and config type flags, and network despatch.
 * addElementPropertiesTo marks the saved element as a configuration with the session extension.
 */
package com.milaren.vbis.client.properties;

import com.milaren.vbis.client.handlers.SaveState;

import defacto.vbis.common.net.CustomDatum;
import defacto.vbis.common.net.IDataElement;
import defacto.vbis.common.net.IRequestObject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SaveProperties extends AbstractProperties implements VbisProperties {

   private static final String PROPERTY_ASNEW = "asnew";
   private static final String PROPERTY_ASTEMPLATE = "astemplate";
   private static final String DF_IS_INVALID = "df_is_invalid";
   private static final String DF_IS_ILLEGAL = "df_is_illegal";
   private static final String DF_IS_SYSTEM_ERROR = "df_is_system_error";
   private final boolean asTemplate;
   private final boolean asNew;
   private final boolean waitForReply;

   public SaveProperties(CommonProperties common, Map propertyFields) {
      super(common, propertyFields);

      String asTemplateValue = (String)propertyFields.get(PROPERTY_ASTEMPLATE);
      String asnewValue = (String)propertyFields.get(PROPERTY_ASNEW);
      // Boolean.valueOf gives false for null or for anything but a case-insensitive "true".
      boolean asTemplateProperty = Boolean.valueOf(asTemplateValue);
      boolean asNewProperty = Boolean.valueOf(asnewValue);

      boolean isTemplate = common.getState().isTemplate();
      // With no loaded configuration the session counts as new.
      boolean isNew = !common.getState().hasConfig();

      // With no new session, no template and no flags, the loaded configuration is overwritten as
      // it is. A loaded template saved with only astemplate set is overwritten as a template.
      // Every other case creates a new configuration, which is a template only if astemplate is
      // set. For example, a loaded template saved with no flags gives asNew true and asTemplate
      // false, and a new session with astemplate gives both true.
      if(isNew || isTemplate || asNewProperty || asTemplateProperty) {
         if(!isNew && isTemplate && !asNewProperty && asTemplateProperty) {
            asNew = false;
            asTemplate = true;
         } else {
            if(asTemplateProperty) {
               asNew = true;
               asTemplate = true;
            } else {
               asNew = true;
               asTemplate = false;
            }
         }
      } else {
         asNew = false;
         asTemplate = false;
      }
      // Fixed to true, so every save asks for network despatch.
      waitForReply = true;
   }

   public boolean asTemplate() {
      return asTemplate;
   }

   public void addPropertiesTo(IRequestObject request, Set customData, SaveState saveState) {
      // Adds to the caller's set, changing it in place, before it is turned into the custom-data
      // table.
      customData.addAll(getConfigurationStateFields(saveState));
      getCommonProperties().addCustomDataPropertyTo(request, customData);
      getCommonProperties().addProductModelPropertiesTo(request);
      getCommonProperties().addLanguagePropertyTo(request);

      // With no loaded configuration, no id or stamp is sent, matching asNew being true in that
      // case.
      if(getCommonProperties().getState().hasConfig()) {
         getCommonProperties().addVbisConfigPropertiesTo(request, getCommonProperties().getState().getConfig());
      }
      // "1" marks a template and "0" a plain configuration, the same codes setVbisState reads back
      // from "configtype".
      String configType = asTemplate ? "1" : "0";
      request.addRequestProperty("saveasnew", Boolean.toString(asNew));
      request.addRequestProperty("configtype", configType);

      getCommonProperties().addNetDespatchPropertyTo(request, waitForReply);
   }

   public void addElementPropertiesTo(IDataElement saveElement) {
      getCommonProperties().addExtensionPropertyTo(saveElement);
      getCommonProperties().addTypePropertyTo(saveElement, "configuration");
   }

   private Set getConfigurationStateFields(SaveState saveState) {
      // The initial capacity of 3 is only a size hint; each flag is stored as the string form
      // taken from the save state.
      Set result = new HashSet(3);

      result.add(new CustomDatum(DF_IS_ILLEGAL, saveState.isIllegalAsString()));
      result.add(new CustomDatum(DF_IS_INVALID, saveState.isInvalidAsString()));
      result.add(new CustomDatum(DF_IS_SYSTEM_ERROR, saveState.isSystemErrorAsString()));

      return result;
   }

   public boolean waitForReply() {
      return waitForReply;
   }
}
