/*
 * Describes one vbisaction field: its id, field type, GUI component type, name, flags, order and
 * value. The three createActionField factories all build it through create, which replaces a blank
 * id with a default and strips illegal XML characters from the value. Once a GUI component is
 * attached, setSelected writes into that component and getValue reads from it, both according to
 * the component type string. Without a component, both use the stored value, and getValue falls
 * back to the first enumeration entry. Fields of type "custom" count as custom-data fields, and
 * every other type counts as a property field.
 */
package com.milaren.vbis.client.gui;

import com.milaren.util.XMLEscapeConverter;
import com.milaren.vbis.client.proto.data.CustomFieldData;
import com.milaren.vbis.client.proto.data.PropertyData;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.TextComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a vbisaction property field.
 * 
 * 
 */
public class ActionFieldObject {

  private static final Logger logger = LoggerFactory.getLogger(ActionFieldObject.class);
  
  /**
   * Field type given to every field built from custom data or from a key/value pair;
   * isCustomDataField compares against it ignoring case.
   */
  private static final String CUSTOM_TYPE = "custom";
  /**
   * Order given to fields whose source has no order of its own.
   */
  private static final int DEFAULT_ORDER = 1;
  
  /**
   * Component type strings that setSelected and getValue compare against, ignoring case. "none"
   * means the value is kept in the object rather than in a component.
   */
  public static interface ComponentTypes {
    public static final String COMBO = "combo";
    public static final String TEXT_AREA = "textarea";
    public static final String TEXT_FIELD = "textfield";
    public static final String CHECK_BOX = "checkbox";
    public static final String NONE = "none";
  }
  
  private final String id;
  private final String fieldType;
  private final String guiComponentType;
  private final String fieldName;
  private final ActionFieldObjectModifier modifiers;
  private final int order;
  
  /**
   * Preset value, or the value written by setSelected when no component is attached or the type is
   * "none".
   */
  private String value;
  /**
   * Optional list of choices; getValue returns the first one when no value is stored.
   */
  private String[] valueEnumeration;
  
  /**
   * Attached after construction. setSelected and getValue cast it according to guiComponentType,
   * so the component must match that type.
   */
  private Component guiComponent;

  private ActionFieldObject(String id,
                     String fieldType,
                     String guiComponentType, 
                     String fieldName, 
                     ActionFieldObjectModifier modifiers, 
                     String value, 
                     int order) {
      this.id = id;
      this.fieldType = fieldType;
      this.guiComponentType = guiComponentType;
      this.fieldName = fieldName;
      this.modifiers = modifiers;
      this.value = value;
      this.order = order;
  }
  
  /**
   * Shared by all the factories. A null or blank id such as "  " is logged as a model error and
   * replaced by "defaultactionfield". A null value stays null.
   */
  private static ActionFieldObject create(final String id,
                                                 String fieldType,
                                                 String guiComponentType, 
                                                 String fieldName, 
                                                 ActionFieldObjectModifier modifiers, 
                                                 String value, 
                                                 int order) {
      String localid = id;
      if (localid == null || localid.trim().equals("")) {
          logger.error("MODEL ERROR - Encountered a vbisaction-property without 'id'");
          localid = "defaultactionfield";
      }
      
      if (value != null) {
          //We don't want illegal characters in our strings
          value = XMLEscapeConverter.removeIllegalXMLCharacters(value);
      }
      
      return new ActionFieldObject(localid, fieldType, guiComponentType, fieldName, modifiers, value, order);
  }
  
  /**
   * Creates an instance from a propertyfield.
   * 
   * @param prop The property
   * @return A new instance of ActionFieldObject.
   */
  public static ActionFieldObject createActionField(PropertyData prop) {
      String id = prop.getID();
      String fieldType = prop.getPropertyType();
      String guiType = prop.getGuitype();
      String fieldName = prop.getName();
      String value = prop.getFieldValue();
      int order = prop.getOrder();
      // The property's flags are passed in the order mandatory, editable, session.
      ActionFieldObjectModifier fieldModifier = new ActionFieldObjectModifier(prop.isMandatory(), prop.isEditable(), prop.isSession());
      
      return create(id, fieldType, guiType, fieldName, fieldModifier, value, order);      
  }

  /**
   * Creates an instance from a customfield.
   * 
   * @param data The vbisaction-custom field.
   * @param value The value of the field.
   * @return A new instance of ActionFieldObject.
   */
  public static ActionFieldObject createActionField(CustomFieldData data, String value) {
      String id = data.getID();
      // Custom fields always get the custom type and the default order, whatever the source data
      // holds.
      String fieldType = CUSTOM_TYPE;
      String guiType = data.getGuitype();
      String fieldName = data.getName();
      ActionFieldObjectModifier fieldModifier = new ActionFieldObjectModifier(data.isMandatory(), data.isEditable(), data.isSession());
      
      return create(id, fieldType, guiType, fieldName, fieldModifier, value, DEFAULT_ORDER);      
  }
  
  /**
   * All flags are false; a single instance serves every key/value field because the modifier is
   * immutable.
   */
  private static ActionFieldObjectModifier DEFAULT_MOD = new ActionFieldObjectModifier(false, false, false);
  
  /**
   * Creates an instance from a simple string-string pair.
   * 
   * @param key The field name.
   * @param value The value of the field.
   * @return A new instance of ActionFieldObject.
   */
  public static ActionFieldObject createActionField(String key, String value) {
      // The key serves as both id and name, and the type "none" keeps the value in the object.
      String fieldType = CUSTOM_TYPE;
      String guiType = ComponentTypes.NONE;
      ActionFieldObjectModifier fieldModifier = DEFAULT_MOD;
      
      return create(key, fieldType, guiType, key, fieldModifier, value, DEFAULT_ORDER);
  }
  
  
  public boolean isMandatory() {
      return modifiers.isMandatory();
  }
  
  public boolean isEditable() {
      return modifiers.isEditable();
  }

  public boolean isSession() {
      return modifiers.isSession();
  }

  /**
   * Ignores case, so a type of "Custom" also counts as custom data.
   */
  public boolean isCustomDataField() {
      return getFieldType().equalsIgnoreCase(CUSTOM_TYPE);
  }
  
  public boolean isPropertyField() {
      return !isCustomDataField();
  }
  
  public String getFieldName() {
      return fieldName;
  }

  /**
   * Returns the gui component type. 
   * The valid values are defined in {@link ComponentTypes}.
   * 
   * @return The gui component type.
   */
  public String getGuiComponentType() {
      return guiComponentType;
  }
  
  public String getFieldId() {
      return id;
  }

  public String getFieldType() {
      return fieldType;
  }
  
  public int getOrder() {
      return order;
  }
  
  public String[] getValueEnumeration() {
    return valueEnumeration;
  }

  public void setValueEnumeration(String[] enumeration) {
    valueEnumeration = enumeration;
  }
  
  public Component getGuiComponent() {
    return guiComponent;
  }
  
  public void setGuiComponent(Component guiComponent) {
    this.guiComponent = guiComponent;
  }
  
  /**
   * Inserts a value in the configuration window field.
   *
   * @param s String to insert
   */
  public void setSelected(String s) {
      // A null input is ignored and the field stays unchanged.
      if (s == null) {
          return;
      }
      
      String selected = XMLEscapeConverter.removeIllegalXMLCharacters(s); 
      
      // Without a component, the cleaned string becomes the stored value. With a component of a
      // type not listed below, nothing changes.
      if (guiComponent == null) {
          value = selected;
      } else if (guiComponentType.equalsIgnoreCase(ComponentTypes.COMBO)) {
          ((Choice)guiComponent).select(selected);
      } else if (guiComponentType.equalsIgnoreCase(ComponentTypes.TEXT_AREA) ||
                 guiComponentType.equalsIgnoreCase(ComponentTypes.TEXT_FIELD)) {
          ((TextComponent) guiComponent).setText(selected);
      } else if (guiComponentType.equalsIgnoreCase(ComponentTypes.CHECK_BOX)) {
          // Only "true", in any case, checks the box; any other text, such as "yes", unchecks it.
          boolean b = Boolean.valueOf(selected).booleanValue();
          ((Checkbox)guiComponent).setState(b);
      } else if (guiComponentType.equalsIgnoreCase(ComponentTypes.NONE)) {
          value = selected;
      }
  }

  /**
   * Returns the String value of this configurationfield. 
   * If there is a GUI component, the user's input will take precedence
   * over any pre-configured value of the field.
   * 
   * @return The value.
   */
  public String getValue() {
      // The stored value, cleaned, wins for "none" fields and for fields with no component
      // attached.
      if (guiComponentType.equalsIgnoreCase(ComponentTypes.NONE) || guiComponent == null) {
          if (value != null) {
              return XMLEscapeConverter.removeIllegalXMLCharacters(value);
          }
          // With no stored value, the result is null if there is no enumeration, or otherwise the
          // first entry.
          if (getValueEnumeration() == null) {
              return null;
          } else if (getValueEnumeration()[0] != null) {
              return XMLEscapeConverter.removeIllegalXMLCharacters(getValueEnumeration()[0]);
          }
      } else {
          if (guiComponentType.equalsIgnoreCase(ComponentTypes.COMBO)) {
              // The combo's selected item is returned without the character cleaning that text
              // components get.
              return ((Choice) guiComponent).getSelectedItem();
          } else if (guiComponentType.equalsIgnoreCase(ComponentTypes.TEXT_AREA) ||
                     guiComponentType.equalsIgnoreCase(ComponentTypes.TEXT_FIELD)) {
              return XMLEscapeConverter.removeIllegalXMLCharacters(((TextComponent) guiComponent).getText());
          } else if (guiComponentType.equalsIgnoreCase(ComponentTypes.CHECK_BOX)) {
              // The checkbox state is returned as "true" or "false".
              return Boolean.valueOf(((Checkbox) guiComponent).getState()).toString();
          }
      }
      
      // Reached when the first enumeration entry is null, or when a component of a type not listed
      // above is attached.
      return XMLEscapeConverter.removeIllegalXMLCharacters(this.value);
  }
}
