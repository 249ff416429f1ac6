package com.milaren.core.api;

import com.milaren.core.ExternalCalculationAPI;

import java.util.Collection;

/**
 * Access to a configuration by ids: components are named by their id ("world" for the world),
 * variables by their id on the component.
 */
public interface ConfigAPI {

	public Manager getManager();

	/**
	 * Inserts a new free component of the type of actor.
	 * 
	 * @return the id of the new component, or null if it cannot be made
	 */
	public String insertComponent(String toa);

	/**
	 * Deletes the component with everything that depends on it, if its rules allow it.
	 * 
	 * @return false if it does not exist or may not be deleted
	 */
	public boolean deleteComponent(String componentId);

	/**
	 * Moves a free component to the position x, y, z of the world.
	 * 
	 * @return false if it does not exist or cannot be moved
	 */
	public boolean moveComponent(String componentId, float[] position);

	public boolean isTypeOfActor(String componentId, String toa);

	/**
	 * @return the type of actor of the component, or null if it does not exist
	 */
	public String getTypeOfActor(String componentId);

	/**
	 * @return the id of the parent of the component, or null
	 */
	public String getParent(String componentId);

	/**
	 * @return the id of the component held in the role, or null
	 */
	public String getComponentFromRole(String componentId, String role);

	/**
	 * @return the name of the value of the variable, or null if there is no such variable
	 */
	public String getValueAsString(String componentId, String varId);

	/**
	 * @return the id of the value of the variable, or null if there is no such variable
	 */
	public String getValueID(String componentId, String varId);

	/**
	 * @return the value of a variable or control, public or not, or null
	 */
	public StateValue getValueNonPublic(String componentId, String varId);

	/**
	 * @return the ids of the legal values of the variable, or null if there is no such variable
	 */
	public Collection<String> getLegalValues(String componentId, String varId);

	/**
	 * Sets the variable to the value (its id); a refused value is told to the state listeners of
	 * the configuration.
	 * 
	 * @return false if the value was not set
	 */
	public boolean setValue(String componentId, String varId, String value);

	public String getCustomField(String id);

	public void setCustomField(String id, String value);

	/**
	 * @return the version of the product model (the model file)
	 */
	public String getPMVersion();

	/**
	 * @return the output of the exporter
	 */
	public String runExporter(String exporterId);

	public ExternalCalculationAPI getExternalCalculationAPI();
}
