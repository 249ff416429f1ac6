package com.milaren.clientgui.reader;

import com.milaren.clientgui.conf.awt.DFFont;

import java.awt.Color;
import java.awt.Font;

/**
 * <pre>
 *           &lt;tab id=/ name=/&gt;
 *           @param [selectedImage]: the name of the image to display 
 *           when a tab is selected. Typical this is the image you want to 
 *           show when the tab is active
 *           @param [nonSelectedImage]: the name of the image to display
 *            when a tab is not selected. Typical this is a image you want to 
 *            show when the user can activate the tab
 *           @param [startImage]:the name of the image to display at the left of 
 *           the other tab images. Typical this is used to show there is selectable tabs before the tabs displayed 
 *           in the list. This image can be set to null, if you think no left border is needed      
 *           @param [endImage]: the name of the image to display at the right of 
 *           the other tab images. Typical this is used to show there is selectable tabs behind the tabs displayed 
 *           in the list. This image can be set to null, if you think no right border is needed      
 *           @param [fillerImage]: the name of the image to display behind the 
 *                 each tab image.  Typical this is used between startImage and endImage     
 *           @param [selectedFont_reference]: name of the font to use when a tab is selected
 *           @param [nonSelectedFont_reference]: name of the font to use when a tab is not selected
 *           @param [disabledFont_reference]: name of the font to use when a tab is disabled
 *                                   (falls back to selectedFont_reference when not set)
 *           @param [disabledImage]: name of the image to display when a tab is disabled
 *           @param [textplacement]: text alignment inside the tabs: horizontal and vertical. Parameters can be either top,center or
 *                                   bottom for vertical alignment and left, center, and right for horizontal alignment. The first is used
 *                                   for vertical alignment, the second for horizontal. Default is center, center   
 *         &lt;/tab&gt;
 *  </pre>
 */
public class StyleTabData extends StyleWithFontProto {

    /**
     * Parameter names read from the tab style element; each maps to one setter below.
     */
    protected static final String PARAMETER_SELECTEDIMAGE = "selectedImage";
    protected static final String PARAMETER_NONSELECTEDIMAGE = "nonSelectedImage";
    protected static final String PARAMETER_STARTIMAGE = "startImage";
    protected static final String PARAMETER_ENDIMAGE = "endImage";
    protected static final String PARAMETER_FILLER = "fillerImage";
    protected static final String PARAMETER_TXT_PLACEMENT = "textplacement";
    protected static final String PARAMETER_DISABLEDIMAGE = "disabledImage";
    protected static final String PARAMETER_SELECTED_FONT = "selectedFont_reference";
    protected static final String PARAMETER_NONSELECTED_FONT = "nonSelectedFont_reference";
    protected static final String PARAMETER_DISABLED_FONT = "disabledFont_reference";

    private String selectedImage = null;
    private String nonSelectedImage = null;
    private String startImage = null;
    private String endImage = null;
    private String filler = null;
    private String textplacement = null;
    private String disabledImage = null;
    private String selectedfontRef = null;
    private String nonselectedfontRef = null;
    private String disabledfontRef = null;

    /**
     * Filled only by resolveReferences, so they stay null until references are resolved against
     * the style data.
     */
    private Font selectedFont = null;
    private Font nonselectedFont = null;
    private Font disabledFont = null;
    private Color selectedFontColor;
    private Color nonselectedFontColor = null;
    private Color disabledFontColor = null;

    protected StyleTabData(final String id) {
        super(StyleData.StyleType.TAB, id);
    }

    protected void setDisabledImage(final String img) {
        this.disabledImage = img;
    }

    protected void setSelectedImage(final String img) {
        this.selectedImage = img;
    }

    protected void setNonSelectedImage(final String img) {
        this.nonSelectedImage = img;
    }

    protected void setStartImage(final String startImage) {
        this.startImage = startImage;
    }

    protected void setEndImage(final String endImage) {
        this.endImage = endImage;
    }

    protected void setFiller(final String filler) {
        this.filler = filler;
    }

    protected void setSelectedFont(final String font) {
        this.selectedfontRef = font;
    }

    protected void setNonSelectedFont(final String font) {
        this.nonselectedfontRef = font;
    }

    protected void setDisabledFont(final String font) {
        this.disabledfontRef = font;
    }

    protected void setTextPlacement(final String placement) {
        this.textplacement = placement;
    }

    /**
     * Falls back to "center,center" when no placement was set, the first part for vertical and the
     * second for horizontal alignment.
     */
    public String getTextPlacement() {
        if (this.textplacement == null) {
            return "center,center";
        }
        return this.textplacement;
    }

    public String getdisabledImage() {
        return this.disabledImage;
    }

    public String getStartImage() {
        return this.startImage;
    }

    public String getEndImage() {
        return this.endImage;
    }

    public String getFiller() {
        return this.filler;
    }

    public String getSelectedImage() {
        return this.selectedImage;
    }

    public String getNonSelectedImage() {
        return this.nonSelectedImage;
    }

    public Font getSelectedFont() {
        return this.selectedFont;
    }

    public Font getNonSelectedFont() {
        return this.nonselectedFont;
    }

    public Font getDisabledFont() {
        return this.disabledFont;
    }

    public Color getSelectedFontColor() {
        return this.selectedFontColor;
    }

    public Color getNonSelectedFontColor() {
        return this.nonselectedFontColor;
    }

    public Color getDisabledFontColor() {
        return this.disabledFontColor;
    }

    /**
     * Must run after all font styles are registered in styleData, because each reference is looked
     * up there by id.
     */
    @Override
    void resolveReferences(StyleData styleData) {
        resolveSelectedFont(styleData);
        resolveNonSelectedFont(styleData);
        resolveDisabledFont(styleData);
    }

    /**
     * resolveFontReferences returns null when the reference has no matching font style, so an
     * unknown or missing selectedFont_reference leaves the selected font and color null.
     */
    private void resolveSelectedFont(StyleData styleData) {
        final DFFont dfFont = resolveFontReferences(styleData, this.selectedfontRef);
        if (dfFont == null) {
            return;
        }
        this.selectedFont = dfFont.getFont();
        this.selectedFontColor = dfFont.getColor();
    }

    /**
     * Same lookup as the selected font; an unresolved nonSelectedFont_reference leaves it null.
     */
    private void resolveNonSelectedFont(StyleData styleData) {
        final DFFont dfFont = resolveFontReferences(styleData, this.nonselectedfontRef);
        if (dfFont == null) {
            return;
        }
        this.nonselectedFont = dfFont.getFont();
        this.nonselectedFontColor = dfFont.getColor();
    }

    /**
     * With no disabled font reference, the disabled tab reuses the selected font and its color
     * rather than staying null.
     */
    private void resolveDisabledFont(StyleData styleData) {
        DFFont dfFont;
        // The fallback is the selected reference, not the non-selected one, so a disabled tab
        // renders with the selected font unless disabledFont_reference is given.
        if (this.disabledfontRef == null) {
            dfFont = resolveFontReferences(styleData, this.selectedfontRef);
        } else {
            dfFont = resolveFontReferences(styleData, this.disabledfontRef);
        }
        if (dfFont == null) {
            return;
        }
        this.disabledFont = dfFont.getFont();
        this.disabledFontColor = dfFont.getColor();
    }
}
