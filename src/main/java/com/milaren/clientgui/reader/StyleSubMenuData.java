/*
 * Holds the style of a submenu: image names and placement strings kept in public fields, plus the
 * names of three font styles for items, header and description. resolveReferences turns each font
 * name into a Font and a Color through the inherited resolveFontReferences. The font and color
 * getters therefore return null until it has run, and also for any name that is unset or does not
 * resolve.
 */
package com.milaren.clientgui.reader;

import com.milaren.clientgui.conf.awt.DFFont;

import java.awt.Color;
import java.awt.Font;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Specifies the style of the submenu.
 */
public class StyleSubMenuData extends StyleWithFontProto
{
	private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.reader.StyleSubMenuData");
	// Submenu topIMG
	public String  topIMG;	
	// Submenu Item background
	
	protected static final String RIGHT_ITEMBACKGROUND_GIF = "rightitembackgroundgif";
	protected static final String LEFT_ITEMBACKGROUND_GIF = "leftitembackgroundgif";
	protected static final String MIDDEL_ITEMBACKGROUND_GIF = "middelitembackgroundgif";

	protected static final String OPEN_GIF = "opengif";
	protected static final String CLOSE_GIF = "closegif";
	protected static final String TOP_GIF = "topgif"; 
	protected static final String SEPERATOR_GIF = "seperatorgif"; 
	protected static final String FONT_DESCRIPTION = "descriptionfont_reference";
	protected static final String FONT_ITEM = "itemfont_reference";
	protected static final String FONT_HEADER = "headerfont_reference";
	protected static final String ID = "id";

	protected static final String ITEM_PLACEMENT = "itemplacement";
	protected static final String ITEMTEXT_PLACEMENT = "itemtextplacement";	
	protected static final String BUTTON_PLACEMENT = "buttonplacement";
	protected static final String HEADERTEXT_PLACEMENT = "headertextplacement";
	
	/**
	 * Each Font is paired with the Color from the same DFFont; both are set together by
	 * resolveReferences and are null otherwise.
	 */
	private Font itemsFont;
	private Color itemsFontColor;
	private Font headerFont;
	private Color headerFontColor;
	private Font descriptionFont;
	private Color descriptionFontColor;
	
	/**
	 * Font style names stored by the setFont setters and read only in resolveReferences.
	 */
	private String fontHeaderRef;
	public String rightItembgIMG;
	
	public String leftItembgIMG;
	public String middleItembgIMG;
	public String openIMG;
	public String closeIMG; 
	public String seperatorIMG;
	private String fontItemsRef;
	private String fontDescriptionRef;

	
	// Placement
	public String buttonPlacement;
	public String headerTextPlacement;
	public String itemPlacement;	
	public String itemTextPlacement;


	StyleSubMenuData(String id)
	{
		// Unlike item styles, a submenu style is built from its id alone, with no name or type
		// code.
		super(StyleData.StyleType.SUBMENU, id);
	}
	
	public Font getHeaderFont()
	{
		return headerFont;
	}

	public Color getHeaderFontColor()
	{
		return headerFontColor;
	}

	public Font getItemsFont()
	{
		return itemsFont;
	}

	//TODO Does this and the other color getters need to return defensive copies?
	public Color getItemsFontColor()
	{
		return itemsFontColor;
	}
	
	public Font getDescriptionFont()
	{
		return descriptionFont;
	}

	public Color getDescriptionFontColor()
	{
		return descriptionFontColor;
	}
	
	protected void setFontHeader(String fontRef) 
	{
		this.fontHeaderRef = fontRef;
	}

	protected void setFontItems(String fontRef) 
	{
		this.fontItemsRef= fontRef;
	}	

	protected void setFontDescription(String fontRef) 
	{
		this.fontDescriptionRef= fontRef;
	} 
	
	@ Override
	void resolveReferences(StyleData styleData) 
	{
		// All three fonts are handled the same way: a missing name is logged as a warning and
		// skipped, so the other two still resolve.
		if(fontItemsRef != null) 
		{
			// resolveFontReferences comes from the parent class. It returns null for an unknown
			// reference, which then leaves the font and its color null.
			DFFont dfFont = resolveFontReferences(styleData, fontItemsRef);
			// Font and color are copied from the same DFFont, so they always change as a pair;
			// when a lookup fails, values from an earlier call are left as they were.
			if(dfFont != null)
			{
				this.itemsFont = dfFont.getFont();
				this.itemsFontColor = dfFont.getColor ();
			}
		} 
		else 
		{
			// Only a warning: the items font and its color stay null for callers of getItemsFont
			// and getItemsFontColor.
			logger.warn("no itemfont specified : {}", getID());
		}

		// headerfont
		if(fontHeaderRef != null) 
		{
			DFFont dfFont = resolveFontReferences(styleData, fontHeaderRef);
			if(dfFont != null)
			{
				this.headerFont = dfFont.getFont();
				this.headerFontColor = dfFont.getColor ();
			}
		} 
		else 
		{
			logger.warn("no headerfont specified : {}", getID());
		}
		
		// description font
		if(fontDescriptionRef != null) 
		{
			// Same lookup as for the items and header fonts, filling descriptionFont and
			// descriptionFontColor.
			DFFont dfFont = resolveFontReferences(styleData, fontDescriptionRef);
			if(dfFont != null)
			{
				this.descriptionFont = dfFont.getFont();
				this.descriptionFontColor = dfFont.getColor ();
			}
		} 
		else 
		{
			logger.warn("no descriptionfont specified : {}", getID());
		}		
	}
}
