package com.milaren.clientgui.reader;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Specifies the attributes of a style with regards to the border surrounding components.
 */
public class StyleOutlineData extends StyleProto
{
	private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.reader.StyleOutlineData");

	public enum BorderType
	{
		LINE			("line"         ),
	    BEVELED_RAISED	("beveledRaised"),
	    BEVELED_LOWERED	("beveledLowered");

	    private String syntax;

	    BorderType(String syntax)
	    {
	        this.syntax = syntax;
	    }
	    public String getSyntax()
		{
			return syntax;
		}
		/**
		 * Matching ignores case, so "LINE" and "line" give the same type; unknown text and null
		 * both return null.
		 */
		public static BorderType parse(String t)
		{
			for(BorderType b : BorderType.values())
			{
				if(b.syntax.equalsIgnoreCase(t))
				{
					return b;
				}
			}
			return null;
		}
	}

	public static final String PARAMETER_ID = "id";
	public static final String PARAMETER_THICKNESS = "thickness";
	public static final String PARAMETER_COLOR = "color";
	public static final String PARAMETER_SELECTED_COLOR = "selectedcolor";
	public static final String PARAMETER_TYPE = "type";

	private Color color;
	private Color selectedColor;
	private int thickness;
	private BorderType borderType;
	private Border border;
	private Border selectedBorder;

	/**
	 * Instantiates a new style style data.
	 *
	 * @param id the id
	 */
	public StyleOutlineData(String id)
	{
		super(StyleData.StyleType.OUTLINE, id);
	}

	/**
	 * 
	 * Instantiates a new default style.
	 *
	 */
	public StyleOutlineData()
	{
		super(StyleData.StyleType.OUTLINE, null);
		this.color = Color.GRAY;
		this.selectedColor = Color.GRAY;
		this.thickness = 0;
		this.borderType = BorderType.LINE;
	}
	
	/**
	 * Outline property: Selected color
	 * Use this setter to define the property 'selected color'
	 * default=Color.GRAY
	 */
	public void setSelectedColor(Color selectedColor)
	{
		this.selectedColor = selectedColor;
	}
	
	/**
	 * Outline property: color
	 * Use this setter to define the property 'color'
	 * default=Color.GRAY
	 */
	public void setColor(Color color)
	{
		this.color = color;
	}

	/**
	 * Outline property: Border type
	 * Use this setter to define the property 'border type'
	 * default=line
	 * The border type is Line, beveled raised or beveled lowered.
	 */
	public void setBorderType(BorderType borderType)
	{
		this.borderType = borderType;
	}

	public BorderType getBorderType()
	{
		return this.borderType;
	}
	/**
	 * Outline property: thickness
	 * Use this setter to define the property 'thickness'
	 * default=0, the value is pixel 
	 */
	public void setThickness(int thickness)
	{
		this.thickness = thickness;
	}

	/**
	 * Get the color from the style class which is outline property
	 * @return Color the color of border
	 */
	public Color getColor()
	{
		return this.color;
	}

	/**
	 * Get the selected color from the style class which is outline property
	 * @return Color the selected color of border
	 */
	public Color getSelectedColor()
	{
		return this.selectedColor;
	}

	/**
	 * Get border thickness from the style class which is outline property
	 * @return int the thickness of border
	 */
	public int getThickness()
	{
		return this.thickness;
	}

	/**
	 * The bevel branches ignore both the color and the thickness. Only LINE, and an unset or
	 * unknown type, draw a line border.
	 */
	private Border getBorderForColor(Color color)
	{
		Border b;
		
		if(BorderType.BEVELED_RAISED == borderType)
		{
			b = BorderFactory.createBevelBorder(BevelBorder.RAISED);
		}
		else if(BorderType.BEVELED_LOWERED == borderType)
		{
			b = BorderFactory.createBevelBorder(BevelBorder.LOWERED);
		}
		else if(BorderType.LINE == borderType)
		{	
			b =  BorderFactory.createLineBorder(color , this.getThickness());
			
		}
		else
		{
			// With no color given, a fully transparent color is used, so the border still takes up
			// its thickness in pixels but shows nothing.
			if(color == null)
			{
				b =  BorderFactory.createLineBorder(new Color(0, true) , this.getThickness());				
			}
			else
			{
				b =  BorderFactory.createLineBorder(color , this.getThickness());
			}			
				// A null borderType falls into this branch silently; only a non-null type that is
				// not recognised gets logged.
				if(borderType != null) {// TODO should not have to check for null
					logger.error("Did not recognize \'" + borderType+"\' as a valid outline type on style \'" + this.getID()+"\'.");					
				}					
			}
			return b;
		}

		/**
		 * The getBorder method gets the line as drawing property before it is rendered on a page.
		 * @return Border the Border of a component if any
		 */
		public Border getBorder()	
		{
			if(this.border==null)
			{
				this.border=getBorderForColor(this.getColor());
			}
			return this.border;
		}

		/**
		 * The getSelectedBorder method gets the line as drawing property before it is rendered on a page.
		 * @return Border the Border of a component if any
		 */
		public Border getSelectedBorder()	
		{
			if(this.selectedBorder==null)
			{
				this.selectedBorder=getBorderForColor(this.getSelectedColor());
			}
			return this.selectedBorder;
		}

	}
