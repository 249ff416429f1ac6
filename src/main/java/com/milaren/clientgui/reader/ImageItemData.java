/*
 * Looks up the style named by this item's style reference and, only when it is an image style,
 * stores that style's path for getImagePath; otherwise it returns false and leaves the path as it
 * was.
 */
package com.milaren.clientgui.reader;

public class ImageItemData extends GUIItemData{
	
	private String imagePath;

	@Override
	public boolean resolveStyle(StyleData styleData){
		String styleRef = getStyleRef();
		StyleProto style = styleData.getStyle(styleRef);
		if(!(style instanceof StyleImageData)) return false;
		StyleImageData sid  =(StyleImageData) style;
		imagePath=sid.getPath();
		return true;
	}
	public String getImagePath(){
		return imagePath;
	}
}
