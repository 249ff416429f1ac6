package com.milaren.clientgui.reader;

/**
 * Class holding the StyleData for this parsing run
 */

public abstract class StyleHolder {
	private static StyleData styleData = null;
	
	public static void setStyleData(StyleData data) {
		styleData = data;
	}
	
	public static StyleData getStyleData() {
		return styleData;
	}

	public static void cleanupStatic() {
		StyleHolder.styleData = null;
	}
}
