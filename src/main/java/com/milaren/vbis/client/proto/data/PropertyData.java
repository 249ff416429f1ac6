package com.milaren.vbis.client.proto.data;

/**
 * This class stores all data for a property tag.<br>
 * 
 * */
public class PropertyData extends ServerData {
	
	private static final String PROPERTYTYPE_DATA = "data";
	/**
	 * This is the only type kept as given; everything else becomes "data".
	 */
	public static final String PROPERTYTYPE_REQUEST = "request";
	
	private final String guiType;
	private final boolean mandatory;
	private final boolean editable;
	private final String type;
	private final String value;
	private final boolean session;
	private final int order;
	
	/**
	 * Creates an instances with the given parameters.<br>
	 * 
	 * @param id
	 *            the id of the proprty (mandatory).
	 * @param name
	 *            Name is the name (used for tagging dataitems).
	 * @param guitype
	 *            The gui type of the property.
	 * @param mandatory
	 *            Is the customfield mandatory to fill?
	 * @param editable
	 *            Is the customfield editable?
	 * @param session
	 *            Is the customfield a session parameter?
	 * @param type
	 *            The type is either "request" or "data"; any value other than
	 *            "request" is stored as "data".
	 * @param value
	 *            A value for the property, eg contents of a textfield
	 * @param order
	 *            value to indicate where in the GUI the property gets placed.
	 */
	public PropertyData(String id, String name, String guitype, boolean mandatory, boolean editable,
	        boolean session, String type, String value, int order) {
		
		super(id, name, PROPERTY);
		
		this.guiType = guitype;
		this.mandatory = mandatory;
		this.editable = editable;
		this.session = session;
		// A null or unknown type, such as "Request" in another case, is stored as "data".
		this.type = (PROPERTYTYPE_REQUEST.equals(type)) ? type : PROPERTYTYPE_DATA;
		this.value = value;
		this.order = order;
	}
	
	public String getPropertyType() {
		return type;
	}
	
	public String getGuitype() {
		return guiType;
	}
	
	public boolean isMandatory() {
		return mandatory;
	}
	
	public boolean isEditable() {
		return editable;
	}
	
	public String getFieldValue() {
		return value;
	}
	
	public boolean isSession() {
		return session;
	}
	
	public int getOrder() {
		return order;
	}
	
}
