package com.array.runtime;

public interface IProperties
{
	/**
	 * Reserved property keys all start with '_' to keep them apart from user names. These UI_ keys
	 * hold display hints.
	 */
	public static String UI_X = "_x";
	public static String UI_Y = "_y";
	public static String UI_TEXT = "_text";
	public static String UI_DISPTYPE =  "_disptype";
	public static String UI_DOCURL = "_docurl";
	public static String UI_ICON = "_icon";
	public static Object UI_POPTXT =  "_popuptext";
	/**
	 * Default value of a variable, with DEFAULT_PRI giving its priority.
	 */
	public static String DEFAULT = "_default";
	public static String DEFAULT_PRI = "_default_pri";
	public static String SUB_SOURCE = "_source";
	public static String SUB_SEQINST = "_sub_seqinst";
	
	/**
	 * REF_ keys describe a reference to another model, its scope and its target.
	 */
	public static String REF_MODEL = "_ref_model";
	public static String REF_SCOPE = "_ref_scope";
	public static String REF_TARGET = "_ref_target";
	
	public static String REF_CONDITION = "_ref_condition";
	public static String REF_CONSTRAINT = "_ref_constraint";

	/**
	 * RES_ keys describe a resource. RES_PROPPREFIX is prepended to a property name.
	 */
	public static String RES_MODEL = "_res_model";
	public static String RES_SCOPE = "_res_scope";
	public static String RES_PROPERTY = "_res_property";
	public static String RES_CONDITION = "_res_condition";
	public static String RES_PROPPREFIX = "_resprop_";

	/**
	 * Settings for automatic index assignment and its iteration limit.
	 */
	public static String INDEX_AUTO_ASSIGN = "_index_autoAssign";
	public static String INDEX_MAX_ITERATIONS = "_index_maxIterations";

	/**
	 * Gets a property of the component.
	 *
	 *
	 * @param sPropName is the property name to load
	 *
	 * @return The value of the property. Null if invalid property name provided.
	 */
	public abstract String getProperty(String sPropName);

	/**
	 * Gets a property that is linked to a particular variable.
	 *
	 *
	 * @param iVarNo is the variable number to load the property from.
	 * @param sPropName is the property name to load
	 *
	 * @return The value of the property. Null if invalid property name provided.
	 */
	public String getVarProperty(int iVarNo, String sPropName);

	/**
	 * Gets a property that is linked to a particular element within a given variable number.
	 *
	 *
	 * @param iVarNo is the variable number to load the property from.
	 * @param iElemNo is the element number of the variable from which to load the property
	 * @param sPropName is the property name to load
	 *
	 * @return The value of the property. Null if invalid property name provided.
	 */
	public String getElemProperty(int iVarNo, int iElemNo, String sPropName);

	/**
	 * Sets properties of the component or its descendants.
	 *
	 *
	 *
	 * @param sPropName The property name of the property
	 * @param sPropValue The new value of the property. Null if property to be removed
	 */
	public abstract void setProperty(String sPropName, String sPropValue);

	/**
	 * Sets a property of variable _iVarNo; a null value removes it, as with setProperty.
	 */
	public void setVarProperty(int _iVarNo, String sPropName, String sPropValue);

	/**
	 * Sets a property of element _iElem of variable _iVarNo; a null value removes it.
	 */
	public void setElemProperty(int _iVarNo, int _iElem, String sPropName, String sPropValue);

	/**
	 * getKey accepts indices from 0 to getKeyCount()-1.
	 */
	public abstract int getKeyCount();

	public abstract String getKey(int _n);

	/** Returns array of property names in use for this component.
	 * The order the properties appear is arbitrary. */
	public abstract String[] getPropertyNames();
}
