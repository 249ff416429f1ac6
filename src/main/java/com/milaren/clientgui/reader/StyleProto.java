/*
 * Abstract base for styles that records a StyleData.StyleType on top of the GUIProto id and name,
 * with an empty resolveReferences hook that subclasses override.
 */
package com.milaren.clientgui.reader;

public abstract class StyleProto extends  GUIProto
{	
	private final StyleData.StyleType type;
	
	public StyleProto(StyleData.StyleType type, String id, String name) {
		super(GuiProtoType.GUI_STYLE, id, name);
		this.type=type;
	}
			
	/**
	 * The name defaults to the id.
	 */
	public StyleProto(StyleData.StyleType type, String id) {	
		this(type, id, id);
	}
	
	public String getStyleNameContainer() {
		return this.type.toString();
	}
	
	void resolveReferences(StyleData styleData) {
		//default implementation: Only needed in certain cases, therefore empty
	}
	

	
}
