/*
 * Holds everything parsed from one vbis_action or vbis_composite_action element: the action class
 * and server scenario id, custom fields, properties keyed by ID, GUI properties keyed by type, and
 * exporters sorted into three lists. The reader creates it from the action ID and fills it through
 * the add and set methods. For composite actions it also appends the parsed subactions. Getters
 * return the live collections, so changes made by callers reach this object.
 */
package com.milaren.vbis.client.proto.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class stores all data for an action tag.<br>
 * 
 * */
public class ActionData extends ServerData {
	
	/**
	 * The logger.
	 */
	private static final Logger logger = LoggerFactory.getLogger(ActionData.class.getCanonicalName());
	
	/**
	 * Both start as "default"; their setters ignore null, so a null argument keeps the current
	 * value.
	 */
	private String clazzString = "default";
	private String serverScenarioId = "default";
	private boolean isComposite = false;
	
	/**
	 * Filled by addAction in parse order, and read by getCustomFieldsRecursive only when
	 * isComposite is true.
	 */
	private final List<ActionData> subactions = new ArrayList<ActionData>();
	
	// /////////////////////////////////////////////
	// Custom field data
	// /////////////////////////////////////////////
	private final Collection<CustomFieldData> customFields = new ArrayList<CustomFieldData>();
	
	// /////////////////////////////////////////////
	// Gui-properties
	// /////////////////////////////////////////////
	private final Map<GuiProperty.Type, GuiProperty> guiProperties = new HashMap<GuiProperty.Type, GuiProperty>();
	
	// /////////////////////////////////////////////
	// Simple property
	// /////////////////////////////////////////////
	private final Map<String, PropertyData> properties = new HashMap<String, PropertyData>();
	
	// /////////////////////////////////////////////
	// Exporter data
	// /////////////////////////////////////////////	
	private final List<RunexporterData> fileExporters = new ArrayList<RunexporterData>();
	private final List<RunexporterData> fieldExporters = new ArrayList<RunexporterData>();
	private final List<RunexporterData> multiFieldExporters = new ArrayList<RunexporterData>();
	
	// /////////////////////////////////////////////
	// core custom fields
	// /////////////////////////////////////////////
	public boolean wantsAllCoreCustomFields = false;
	
	// ////////////////////////////////////////////////////////////
	// Constructor
	// ////////////////////////////////////////////////////////////
	
	public ActionData(String name) {
		// The name serves as both ID and name, and the type passed up is ACTION.
		super(name, name, ACTION);
	}
	
	public boolean isComposite() {
		return isComposite;
	}
	
	public void setComposite(boolean isComposite) {
		this.isComposite = isComposite;
	}
	
	public List<ActionData> getSubactions() {
		return subactions;
	}
	
	public void setActionClass(String clazzString) {
		if (clazzString != null) {
			this.clazzString = clazzString;
		}
	}
	
	public String getActionClassString() {
		return this.clazzString;
	}
	
	// ////////////////////////////////////////////////////////////
	// GUI PROPERTY -getter/-setter
	// ////////////////////////////////////////////////////////////
	
	public void addGuiProperty(GuiProperty guiProperty) {
		// A second property of the same type replaces the first.
		guiProperties.put(guiProperty.getKey(), guiProperty);
	}
	
	/**
	 * Never returns null for a non-null type. When none was added, it builds a default from the
	 * type's text and image, stores it and returns it, so later calls get that same instance.
	 */
	public GuiProperty getGuiProperty(GuiProperty.Type propertyKey) {
		if (!guiProperties.containsKey(propertyKey)) {
			GuiProperty newProperty = new GuiProperty(propertyKey);
			guiProperties.put(propertyKey, newProperty);
		}
		return guiProperties.get(propertyKey);
	}
	
	// ////////////////////////////////////////////////////////////
	// CUSTOM FIELD -getter/-setter
	// ////////////////////////////////////////////////////////////
	
	public void addCustomField(CustomFieldData customField) {
		customFields.add(customField);
	}
	
	public Collection<CustomFieldData> getCustomFields() {
		return customFields;
	}
	
	/**
	 * Returns one collection per level: this action's own fields first, then, only for a composite
	 * action, one entry per direct subaction in order. Subactions of subactions are not visited.
	 * For example, a composite with two subactions gives a list of three collections.
	 */
	public List<Collection<CustomFieldData>> getCustomFieldsRecursive() {
		List<Collection<CustomFieldData>> result = new ArrayList<Collection<CustomFieldData>>();
		
		result.add(this.getCustomFields());
		
		if (this.isComposite()) {
			for (ActionData subAction : subactions) {
				result.add(subAction.getCustomFields());
			}
		}
		
		return result;
	}
	
	// ////////////////////////////////////////////////////////////
	// ADD / GET RUNEXPORTERS
	// ////////////////////////////////////////////////////////////
	
	public List<RunexporterData> getFileExporters() {
		return fileExporters;
	}
	
	public List<RunexporterData> getFieldExporters() {
		return fieldExporters;
	}
	
	public List<RunexporterData> getMultiFieldExporters() {
		return multiFieldExporters;
	}
	
	/**
	 * Routing follows the type string: customfield goes to fieldExporters and multifield to
	 * multiFieldExporters. Every other value, file included, goes to fileExporters.
	 */
	public void addRunExport(RunexporterData data) {
		if (data.isCustomFieldExporter()) {
			addFieldExport(data);
		} else if (data.isMultiFieldExporter()) {
            addMultiFieldExport(data);
        } else {
			addFileExport(data);
		}
	}
	
	private void addFileExport(RunexporterData data) {
		fileExporters.add(data);
	}
	
	private void addFieldExport(RunexporterData data) {
		fieldExporters.add(data);
	}

    private void addMultiFieldExport(RunexporterData data) {
        multiFieldExporters.add(data);
    }
	
	// ////////////////////////////////////////////////////////////
	// PROPERTY finder
	// ////////////////////////////////////////////////////////////
	
	/**
	 * All available properties.
	 */
	public Map<String, PropertyData> getProperties() {
		return this.properties;
	}
	
	/**
	 * Get a property by key
	 */
	public PropertyData getProperty(String key) {
		if (key == null) {
			return null;
		}
		return properties.get(key);
	}
	
	/**
	 * Adds the given property to the properties.
	 */
	public void addProperty(PropertyData value) {
		// Keyed by ID, so a later property with the same ID replaces the earlier one; a property
		// with a null ID is dropped.
		String key = value.getID();
		if (key != null) {
			properties.put(key, value);
		}
	}
	
	public void setServerScenarioId(String serverScenarioId) {
		if (serverScenarioId != null) {
			this.serverScenarioId = serverScenarioId;
		}
	}
	
	public String getServerScenarioid() {
		return serverScenarioId;
	}
	
	/**
	 * Appends without checking isComposite or duplicates.
	 */
	public void addAction(ActionData action) {
		subactions.add(action);
	}
	
}
