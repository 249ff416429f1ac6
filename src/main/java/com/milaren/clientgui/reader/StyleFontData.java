/*
 * Describes a font by name, size, bold, italic and colour, and builds a DFFont from these on first
 * request. getFont creates the font once and caches it, so setter calls made after that first call
 * no longer change what getFont returns. When the name or size is missing, or the Font constructor
 * throws, the font falls back to defaults read from GUIProperty.
 */
package com.milaren.clientgui.reader;

import com.milaren.clientgui.conf.awt.DFFont;

import java.awt.Color;
import java.awt.Font;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StyleFontData extends StyleProto {
	private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.reader.StyleFontData");
	protected final static String PARAMETER_FONTNAME = "fontname";
	protected final static String PARAMETER_SIZE = "size";
	protected final static String PARAMETER_BOLD = "bold";
	protected final static String PARAMETER_ITALIC = "italic";
	protected final static String PARAMETER_COLOR = "color";

	/**
	 * -1 marks a size that was never set; createFont treats it as missing.
	 */
	private int size = -1;
	private boolean bold = false, italic = false;
	private Color color = null;
	private DFFont cachedFont;
	private String fontName;

	protected StyleFontData(String id) {
		super(StyleData.StyleType.FONT, id);
	}
	
	protected void setFontName(String name)
	{
		this.fontName = name;
	}
	
	/**
	 * The size arrives as text; a value that does not parse is logged, and the previous size is
	 * kept, which is -1 if none was set.
	 */
	protected void setSize(String size)
	{
		try
		{
			this.size = Integer.parseInt(size);
		}
		catch(Exception e)
		{
			logger.error("The size of the font in the font_style " + getID() + " has the wrong format", e);
		}
	}
	
	protected void setBold(boolean bold)
	{
		this.bold = bold;
	}
	
	protected void setItalic(boolean italic)
	{
		this.italic = italic;
	}
	
	protected void setColor(Color color)
	{
		this.color = color;
	}
	
	public DFFont getFont()
	{
		if(cachedFont == null)
			createFont();
		
		return cachedFont;
	}
	
	private void createFont()
	{
		Font font = null;
		
		// Either condition alone is enough to fall back, and the colour set on this style is still
		// applied to the default font.
		if(fontName == null | size == -1)
		{			
			logger.error("Unable to create the font {}. Default font will be created", getID());			
			cachedFont = new DFFont(getDefaultFont(), color);
			return;
		}
		
		// The style flags combine by bitwise or: bold and italic together give Font.BOLD |
		// Font.ITALIC, which is 1 | 2 = 3.
		int style = Font.PLAIN;
		if(italic)
			style |= Font.ITALIC;			
		if(bold)
			style |= Font.BOLD;
						
		try
		{
			font = new Font(fontName, style, size);
		}
		catch(Exception e)
		{
			logger.error("Unable to create the font " + getID()
					+ ". Trying to create the default font", e);
			font = getDefaultFont();			
		}			
	
		cachedFont = new DFFont(font, color);
	}
	
	public Color getColor()
	{
		return this.color;
	}
	
	/**
	 * Reads the name, size and both style flags from the GUIProperty defaults; if the Font
	 * constructor throws, the error is logged and null is returned.
	 */
	private Font getDefaultFont()
	{
		Font font = null;
		String fontName = GUIProperty.getDefaultProperty("style_font_name");
		int fontSize = Integer.parseInt(GUIProperty.getDefaultProperty("style_font_size"));
		int style = Font.PLAIN;
		if(GUIProperty.getDefaultProperty("style_font_bold").equalsIgnoreCase("true"))
			style |= Font.BOLD;
		if(GUIProperty.getDefaultProperty("style_font_italic").equalsIgnoreCase("true"))
			style |= Font.ITALIC;
		
		try 
		{
			font = new Font(fontName, style,fontSize);		
		} 
		catch (Exception e)
		{
			logger.error("Unable to create default font", e);
		}
		
		return font;
	}
}
