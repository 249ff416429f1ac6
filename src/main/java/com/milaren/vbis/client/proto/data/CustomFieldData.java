package com.milaren.vbis.client.proto.data;

/**
 * This class stores all data for a customfield tag.<br>
 * 
 * */
public final class CustomFieldData extends ServerData {
	
	private final String guitype;
	private final boolean mandatory;
	private final boolean editable;
	private final boolean session;
	
	/**
	 * Creates an instances with the given parameters.<br>
	 * 
	 * @param id
	 *            the id of the customfields (mandatory).
	 * @param name
	 *            Name is the name (used for tagging dataitems).
	 * @param guitype
	 *            The gui type of the customfield.
	 * @param mandatory
	 *            Is the customfield mandatory to fill?
	 * @param editable
	 *            Is the customfield editable?
	 * @param session
	 *            Is the customfield a session parameter?
	 */
	public CustomFieldData(String id, String name, String guitype, boolean mandatory, boolean editable,
	        boolean session) {
		
		// The ID is mandatory here only by convention; the parser already drops elements without
		// one.
		super(id, name, CUSTOMFIELD);
		
		// All values are fixed at construction; the class has no setters.
		this.guitype = guitype;
		this.mandatory = mandatory;
		this.editable = editable;
		this.session = session;
	}
	
	public String getGuitype() {
		return guitype;
	}
	
	public boolean isMandatory() {
		return mandatory;
	}
	
	public boolean isEditable() {
		return editable;
	}
	
	public boolean isSession() {
		return session;
	}
	
}
