package com.milaren.clientgui.reader;

/**
 * Class derived from GUIProto, holding the image and label placement
 * of a component item.
 */
public class GUIComponentItemData extends GUIProto {
	/**
	 * Public fields without setters; the reader fills them directly.
	 */
	public String imgBackground;
	public boolean useItemImage;
	public String compGFXref;
	public int itemX;
	public int itemY;
	public boolean useLabel;
	public int labelX;
	public int labelY;
	
	public GUIComponentItemData(String id) {
		super(GuiProtoType.GUI_COMPONENTITEM, id, id);
	}
}
