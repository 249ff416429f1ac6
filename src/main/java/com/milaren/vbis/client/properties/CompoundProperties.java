/*
 * Parameters for a compound request whose result can be sent by mail, sent over the network, or
 * launched. Every flag and value is read once from the property-field map at construction, and the
 * map itself is kept and exposed. The check methods let a caller reject mail without an address, a
 * launch without a value, or no despatch at all. The request is then filled by addPropertiesTo,
 * addCustomDataTo or addLeafPropertiesTo.
 */
package com.milaren.vbis.client.properties;

import defacto.vbis.common.net.CustomDatum;
import defacto.vbis.common.net.IRequestObject;

import java.util.Collection;
import java.util.Map;

/**
 * Command parameter for VBIS server request execution.
 */
public class CompoundProperties extends AbstractProperties implements VbisProperties {

   private static final String PROPERTY_MAILADDRESS = "mailaddress";
   private static final String PROPERTY_MAILDESPATCH = "mail";
   private static final String PROPERTY_NETDESPATCH = "network";
   private static final String LAUNCH = "launch";
   private static final String LAUNCH_VALUE = "launchvalue";
   private static final String LAUNCH_COMMAND = "launchcommand";

   private final String mailAddress;
   private final String mailDespatch;
   private final String netDespatch;
   private final boolean isMailDespatch;
   private final boolean isNetDespatch;
   private final Map<String, String> propertyFieldValues;
   private final boolean isLaunch;
   private final String launchValueId;
   private final String launchCommand;

   public CompoundProperties(CommonProperties common, Map<String, String> propertyFieldValues) {
      super(common, propertyFieldValues);
      this.propertyFieldValues = propertyFieldValues;

      mailAddress = propertyFieldValues.get(PROPERTY_MAILADDRESS);
      mailDespatch = propertyFieldValues.get(PROPERTY_MAILDESPATCH);
      netDespatch = propertyFieldValues.get(PROPERTY_NETDESPATCH);
      // The raw strings are kept for sending, while the parsed flags drive the checks. Only a
      // case-insensitive "true" sets a flag, so "yes" or a missing key gives false.
      isMailDespatch = Boolean.parseBoolean(mailDespatch);
      isNetDespatch = Boolean.parseBoolean(netDespatch);
      isLaunch = Boolean.parseBoolean(propertyFieldValues.get(LAUNCH));
      launchValueId = propertyFieldValues.get(LAUNCH_VALUE);
      launchCommand = propertyFieldValues.get(LAUNCH_COMMAND);
   }

   public final boolean isNetDespatch() {
      return isNetDespatch;
   }

   public boolean requestedMailButNoAddress() {
      // Only applies when mail was requested; an address of only spaces passes.
      return isMailDespatch && (mailAddress == null || mailAddress.equals(""));
   }

   public boolean requestedLaunchButNoValue() {
      // Only applies when a launch was requested; a value of only spaces passes.
      return isLaunch && (launchValueId == null || launchValueId.equals(""));
   }

   public boolean noDespatch() {
      // Launching does not count as despatch here.
      return !isMailDespatch && !isNetDespatch;
   }

   /**
    * The mail values are sent as their raw field strings, which may be null. Network despatch is
    * sent as true when either the network flag or hasSave is true; e.g. network "false" with
    * hasSave true sends "true".
    */
   public void addPropertiesTo(IRequestObject request, boolean hasSave) {
      getCommonProperties().addLanguagePropertyTo(request);
      request.addRequestProperty(PROPERTY_MAILDESPATCH, mailDespatch);
      request.addRequestProperty(PROPERTY_MAILADDRESS, mailAddress);
      getCommonProperties().addNetDespatchPropertyTo(request, this.isNetDespatch || hasSave);
   }

   public void addCustomDataTo(IRequestObject request, Collection<CustomDatum> customData) {
      getCommonProperties().addCustomDataPropertyTo(request, customData);
   }

   /**
    * Unlike addCustomDataTo, this also adds the language.
    */
   public void addLeafPropertiesTo(IRequestObject request, Collection<CustomDatum> customData) {
      getCommonProperties().addCustomDataPropertyTo(request, customData);
      getCommonProperties().addLanguagePropertyTo(request);
   }

   public Map<String, String> getPropertyFieldValues() {
      return propertyFieldValues;
   }

   public boolean isLaunch() {
      return isLaunch;
   }

   public String getLaunchValueId() {
      return launchValueId;
   }

   public String getLaunchCommand() {
      // Falls back to "IEXPLORE" when no command is given or it is empty.
      return (launchCommand == null || launchCommand.equals("")) ? "IEXPLORE" : launchCommand;
   }
}
