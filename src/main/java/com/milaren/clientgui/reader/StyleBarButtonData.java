/*
 * Holds the look of a selection-bar button read from a style definition: fonts for the normal,
 * selected and disabled states, an outline style, background colours, border size, image settings
 * and text alignment. The fonts and the outline arrive as reference ids through the protected
 * setters. They become objects only when resolveReferences runs against the StyleData holder, so
 * the font getters return null before that call or when a lookup fails. The PARAMETER constants
 * are the key names for each setting, and the alignment and image fields start with fixed defaults
 * until a setter replaces them.
 */
package com.milaren.clientgui.reader;

import com.milaren.clientgui.conf.awt.DFFont;
import com.milaren.clientgui.items.selectionbar.buttons.BarButton;

import java.awt.Color;
import java.awt.Dimension;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StyleBarButtonData extends StyleProto {
	private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.reader.StyleButtonData");
	public static final String DEFAULT_PROPERTY_NAME = "button_";
	
	public static final String PARAMETER_ID = "id";
	public static final String PARAMETER_FONT_REFERENCE = "font_reference";    // referring to an object of class StyleFontData
	public static final String PARAMETER_FONT_SELECTED_REFERENCE = "selectedFont_reference";    // referring to an object of class StyleFontData
	public static final String PARAMETER_FONT_DISABLED_REFERENCE = "disabledFont_reference";    // referring to an object of class StyleFontData
    public static final String PARAMETER_OUTLINE_REFERENCE = "outline_reference";    // referring to an object of class StyleOutlineData
	@Deprecated
	public static final String PARAMETER_TEXT_PLACEMENT = "textplacement";
	
	public static final String PARAMETER_BORDERSIZE = "bordersize";
	@Deprecated
	public static final String PARAMETER_INTENSITY = "intensity"; 
	public static final String PARAMETER_USELAF = "useLAF";
	public static final String PARAMETER_BGCOLOR = "bgColor";
	public static final String PARAMETER_BGCOLOR_SELECTED = "selectedBgColor";

    public static final String PARAMETER_HALIGN = "texthalign";
    public static final String PARAMETER_VALIGN = "textvalign";
    public static final String PARAMETER_TEXT_IMAGE_POS = "textImagePos";
    @Deprecated
    public static final String PARAMETER_TEXTWRAP = "textwrap";
    public static final String PARAMETER_IMAGESPACE = "imagespace";
    public static final String PARAMETER_IMAGEPOSITION = "imageposition";

	private String fontRef;
    private String fontSelectedRef;
    private String fontDisabledRef;
    private String outlineRef;
	private DFFont font;
    private DFFont fontSelected;
    private DFFont fontDisabled;

    /** Outline style */
    private StyleOutlineData sod;

	private String imagePath;
	private int borderSize;
	private boolean useLookAndFeel;
	private Color bgColor;
	private Color bgColorSelected;

    private BarButton.HAlign ha = BarButton.HAlign.CENTER; //default horizontal intendation of the text inside the button
    private BarButton.VAlign va = BarButton.VAlign.MIDDLE; //default vertical intendation of the text inside the button
    /**
     * Starts from whatever TextPosition.getDefault returns; textWrap starts true and imagePos
     * starts as FIT until their setters change them.
     */
    private BarButton.TextPosition textImagePos = BarButton.TextPosition.getDefault();
    private boolean textWrap = true;
    /**
     * Stays null unless setImageSpace is called, because no default size is given.
     */
    private Dimension imageSpace;
    private BarButton.ImagePosition imagePos = BarButton.ImagePosition.FIT;

	/**
	 * Both constructors create a fresh outline style, so getOutlineStyle returns an object even
	 * when no outline reference is given; the no-argument form passes a null id.
	 */
	public StyleBarButtonData(String id) {
		super(StyleData.StyleType.BUTTON, id);
        sod = new StyleOutlineData();
	}
	
	public StyleBarButtonData() {
		super(StyleData.StyleType.BUTTON, null);
        sod = new StyleOutlineData();
	}
	
	public DFFont getFont() {
		return font;
	}

    public DFFont getFontSelected() {
        return fontSelected;
    }

    public DFFont getFontDisabled() {
        return fontDisabled;
    }

    /**
     * Only stores the id; the font itself is looked up later in resolveReferences.
     */
    protected void setFontRef(String ref) {
		fontRef = ref;
	}
	
	protected void setFontDisabledRef(String ref) {
		fontDisabledRef = ref;
	}

    protected void setFontSelectedRef(String ref) {
        fontSelectedRef = ref;
    }

    /**
     * Returns the default outline created in the constructor until resolveReferences replaces it
     * with the referenced one.
     */
    public StyleOutlineData getOutlineStyle() {
        return sod;
    }

    protected void setOutlineRef(String ref) {
        outlineRef = ref;
    }

	/**
	 * Stores the path as given; nothing here checks that the file exists.
	 */
	protected void setImage(String image) {
		this.imagePath = image;
	}
	
	public String getImagePath() {
		return this.imagePath;
	}

	/**
	 * Accepts any int, and no range check is done here.
	 */
	public void setBorderSize(int size) {
		borderSize = size;
	}
	
	public int getBorderSize() {
		return borderSize;
	}

	public Color getBgColor() {
    	return bgColor;
    }

    public void setBgColor(Color bgColor) {
    	this.bgColor = bgColor;
    }

    public Color getBgColorSelected() {
    	return bgColorSelected;
    }

    public void setBgColorSelected(Color color) {
    	this.bgColorSelected = color;
    }

	/**
	 * Resolves each non-null reference on its own, so one failed lookup is logged and does not
	 * stop the others. For a font, getStyle returns null for an unknown id, so calling getFont
	 * throws and the catch logs it, leaving that font field unchanged. A reference to a style of
	 * another type fails the cast and is handled the same way.
	 */
	@Override
	void resolveReferences(final StyleData styledata) {
		if (fontRef != null)
			try {
				final StyleFontData fontStyle = (StyleFontData) styledata
						.getStyle(fontRef);
				font = fontStyle.getFont();
			} catch (final Exception e) {
				logger.error("Not able to locate the style reference {} for the style {}",
						fontRef, getID());
			}

        if (fontSelectedRef != null)
            try
            {
                final StyleFontData fontStyle = (StyleFontData) styledata
                        .getStyle(fontSelectedRef);
                fontSelected = fontStyle.getFont();
            } catch (final Exception e) {
                logger.error("Not able to locate the style reference {} for the style {}",
                        fontSelectedRef, getID());
            }

        if (fontDisabledRef != null)
            try
            {
                final StyleFontData fontStyle = (StyleFontData) styledata
                        .getStyle(fontDisabledRef);
                fontDisabled = fontStyle.getFont();
            } catch (final Exception e) {
                logger.error("Not able to locate the style reference {} for the style {}",
                        fontDisabledRef, getID());
            }

        // Unlike the font cases, an unknown id returns null and the cast accepts it, so sod
        // becomes null; only a style of another type throws and keeps the current outline.
        if (outlineRef != null) {
            try {
                sod = (StyleOutlineData) styledata.getStyle(outlineRef);
            } catch (final Exception e) {
                logger.error("Not able to locate the style reference {} for the style {}",
                        outlineRef, getID());
            }
        }
	}
	
	public boolean useLookAndFeel() {
		return this.useLookAndFeel;
	}
	
	public void setUseLookAndFeel(boolean useLAF) {
		this.useLookAndFeel = useLAF;
	}

    public void setTextHAlign(BarButton.HAlign ha)
    {
        this.ha = ha;
    }

    public BarButton.HAlign getTextHAlign()
    {
        return this.ha;
    }

    public void setTextVAlign(BarButton.VAlign va)
    {
        this.va = va;
    }

    public BarButton.VAlign getTextVAlign()
    {
        return this.va;
    }

    public void setTextImagePos(BarButton.TextPosition textImagePos)
    {
        this.textImagePos = textImagePos;
    }

    public BarButton.TextPosition getTextImagePos()
    {
        return textImagePos;
    }

    public void setTextWrap(boolean wrap)
    {
        this.textWrap = wrap;
    }

    public boolean isTextWrap()
    {
        return textWrap;
    }

    public void setImageSpace(Dimension imageSpace)
    {
        this.imageSpace = imageSpace;
    }

    public Dimension getImageSpace()
    {
        return imageSpace;
    }

    public void setImagePos(BarButton.ImagePosition imagePos)
    {
        this.imagePos = imagePos;
    }

    public BarButton.ImagePosition getImagePos()
    {
        return imagePos;
    }
}
