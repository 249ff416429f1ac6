/*
 * Carries one line's text, font, colour and extra x offset; xpos, ypos and height are filled in by
 * ScrollTextArea.addText.
 */
package com.milaren.util.gui.gfx;

import java.awt.Color;
import java.awt.Font;

public class TextAreaData {
	public String text;
	public Font f;
	public Color c;
	public int xpos;
	public int ypos;
	public int height;
	public int modX;

	public TextAreaData(String _t, Font _f, Color _c, int _modX) {
		text = _t;
		f = _f;
		c = _c;
		modX = _modX;
	}
}
