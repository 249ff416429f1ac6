package com.milaren.clientgui.reader;

import java.awt.Color;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Specifies the style of the panel.
 * As Layout is based on the general panel now there are 2 types of panel style.
 */

// TODO Consider giving this class subclasses instead of switches on the fields
public class StylePanelData extends StyleProto
{
	private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.reader.StylePanelData");

///////FIELDS

	private final int panelType;
	private final String bgImage;
	private final String bgColor;
	private final StyleFlowPanelData styleFlowPanelData;

///////Types

	protected static final String PARAMETER_ID = "id";
	protected static final String PARAMETER_NAME = "name";
	protected static final String PARAMETER_BGCOLOR  = "bgColor";
	protected static final String PARAMETER_BGIMAGE = "bgImage";
	
	protected static final int TYPE_XYPANEL = 1;
	protected static final int TYPE_FLOWPANEL = 2;
	
	private static final String[] PANEL_NAMES = {
		"not_set",
		"xypanel_style",
		"flowpanel_style"};

	
	/**
	 * Type codes are indexes into PANEL_NAMES, so 0 gives "not_set" and anything past 2 is logged
	 * as out of range.
	 */
	public final static String panelName(int tp)
	{
		if((tp >=0 ) && (tp < PANEL_NAMES.length))
		{
			return PANEL_NAMES[tp];
		}
		else
		{
			logger.error("type of bounds : {}", tp);
		}
		return "Wrong panel Type";
	}
	
	
	@SuppressWarnings("boxing")
	public StylePanelData(String id, int panelType, String bgcolor, String bgImage , StyleFlowPanelData styleFlowPanelData) 
	{
		super(StyleData.StyleType.PANEL ,id);
		this.panelType = panelType;
		this.bgColor = bgcolor;
		this.bgImage = bgImage;
		this.styleFlowPanelData=styleFlowPanelData;
	}
		
	public int getPanelType()
	{
		return panelType;
	}	
	
	/**
	 * Parses the background color given in the format r,g,b.
	 * @return Color the color of panel
	 */	
	
	public Color getBgColor()
	{				
		int r = 255;
		int g = 255;
		int b = 255;
		
		if(bgColor!=null)
		{				
			 // Tokens after the third are counted but ignored. A value outside 0..255 makes the
			 // Color constructor throw IllegalArgumentException, which is not caught here.
			 StringTokenizer st = new StringTokenizer(bgColor, ",");
			 int tokenindex = 0;				 

			 while ( st.hasMoreTokens() )
				
			 {
				 try
				 {
					 String strColor = st.nextToken();

					 if(tokenindex == 0)
					 {
						 r = Integer.parseInt(strColor);
					 }
					 if(tokenindex == 1)
					 {
						 g = Integer.parseInt(strColor);
					 }
					 if(tokenindex == 2)
					 {
						 b =Integer.parseInt(strColor);
					 }
					 tokenindex++;						 
				 }
				 catch(NumberFormatException e)
				 {
					 logger.error("Not able to read the color code on the style "+this.getID()+" must have the format r,g,b. Default Color will be used",e);
				 }
			 }

		}		
		return new Color(r, g, b);
	} 
	
	/**
	 * 
	 * @return String image that will be loaded as background for panel 
	 */
	public String getBgImage() 
	{
		return bgImage;
	}

	public StyleFlowPanelData getStyleFlowPanelData() {
		return this.styleFlowPanelData;
	}

}
