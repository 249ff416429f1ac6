/*
 * Holds an image style that pairs an id and a name with the path to the image.
 */
package com.milaren.clientgui.reader;

public class StyleImageData extends StyleProto {
	private final String path;

	protected final static String PARAMETER_ID = "id";
	protected final static String PARAMETER_NAME = "name";
	protected final static String PARAMETER_PATH = "path";
	
	protected StyleImageData(final String id, final String name, final String path) {
		super(StyleData.StyleType.IMAGE, id, name);
		this.path = path;
	}
	
	public String getPath() {
		return path;
	}
}
