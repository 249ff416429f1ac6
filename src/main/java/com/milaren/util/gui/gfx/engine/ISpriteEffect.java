/*
 * String keys naming sprite effects. BRIGHTNESS_1 and BRIGHTNESS_2 hold values without the
 * underscore, so matching must use the constants or those exact strings.
 */
package com.milaren.util.gui.gfx.engine;

public interface ISpriteEffect {
	public static final String BUTTONNICE_MOUSEOVER = "BUTTONNICE_MOUSEOVER";
	public static final String BUTTONNICE_CLICKED = "BUTTONNICE_CLICKED";
	public static final String BUTTONNICE_DISABLED = "BUTTONNICE_DISABLED";

	public static final String CONTRAST = "CONTRAST";
	public static final String BRIGHTNESS_1 = "BRIGHTNESS1";
	public static final String BRIGHTNESS_2 = "BRIGHTNESS2";
	public static final String GREY_OUT = "GREY_OUT";
	public static final String TONE_RGB = "TONE_RGB";
}
