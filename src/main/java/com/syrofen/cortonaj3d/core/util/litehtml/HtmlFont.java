package com.syrofen.cortonaj3d.core.util.litehtml;

import java.awt.Color;
import java.awt.Font;

/**
 * The class describes the font properties.
 * 
 */
public final class HtmlFont {

    /**
     * Returns the resize coefficient depending on the HTML font size
     * 
     * @param htmlSize html font size in range [1..7]
     * @return resize coefficient
     */
    public static float getHtmlSizeCoefficient(int htmlSize) {
        // Size 3 is the base coefficient 1; 1..7 map to 10, 12.8, 16, 18, 24, 32 and 48 over 16.
        switch (htmlSize) {
        case 1:
            return (float) 10 / 16;

        case 2:
            return 0.8F;

        case 3:
            return (float) 16 / 16;

        case 4:
            return (float) 18 / 16;

        case 5:
            return (float) 24 / 16;

        case 6:
            return (float) 32 / 16;

        case 7:
            return (float) 48 / 16;
        }

        // Above 7 grows linearly from 3 at size 7, e.g. 14 gives 6. Zero and negative sizes fall
        // back to 1.
        if (htmlSize > 7) {
            return htmlSize / 7.0F * 3.0F;
        }

        return (float) 16 / 16;
    }

    private String m_name;
    private float m_size;
    private boolean m_bold;
    private boolean m_italic;
    private boolean m_underline;
    private Color m_color;
    private int m_htmlSize;

    /**
     * Constructs new font object with default attributes
     */
    public HtmlFont() {
        // Defaults match HTML size 3, whose coefficient is 1, so the point size 12 is the base for
        // rescaling.
        m_name = "Times New Roman";
        m_size = 12;
        m_bold = false;
        m_underline = false;
        m_color = Color.BLACK;
        m_htmlSize = 3;
    }

    Font createFont() {
        int style = ((m_bold ? Font.BOLD : 0) | (m_italic ? Font.ITALIC : 0));
        // The point size is rounded to the nearest whole number, e.g. 12.5 gives 13.
        return new Font(m_name, style, (int) (m_size + 0.5F));
    }

    /**
     * Every field is copied so a style change on the copy never alters the font pushed onto the
     * parser's stack.
     */
    HtmlFont copy() {
        HtmlFont font = new HtmlFont();

        font.m_name = m_name;
        font.m_size = m_size;
        font.m_bold = m_bold;
        font.m_italic = m_italic;
        font.m_underline = m_underline;
        font.m_color = m_color;
        font.m_htmlSize = m_htmlSize;

        return font;
    }

    /**
     * Returns the name of the face
     * 
     * @return the name of the face
     */
    public String getName() {
        return m_name;
    }

    void setName(String value) {
        m_name = value;
    }

    /**
     * Returns the point size of the font
     * 
     * @return the point size of the font
     */
    public float getSize() {
        return m_size;
    }

    void setSize(float value) {
        m_size = value;
    }

    /**
     * Returns the value representing the bold font style
     * 
     * @return {@code true} if the font has been set to bold, otherwise
     *         {@code false}
     */
    public boolean isBold() {
        return m_bold;
    }

    void setBold(boolean value) {
        m_bold = value;
    }

    /**
     * Returns the value representing the italic font style
     * 
     * @return {@code true} if the font has been set to italic, otherwise
     *         {@code false}
     */
    public boolean isItalic() {
        return m_italic;
    }

    void setItalic(boolean value) {
        m_italic = value;
    }

    /**
     * Returns the value representing the underline font style
     * 
     * @return {@code true} if the font has been set to underline, otherwise
     *         {@code false}
     */
    public boolean isUnderline() {
        return m_underline;
    }

    void setUnderline(boolean value) {
        m_underline = value;
    }

    /**
     * Returns the color object for drawing text
     * 
     * @return the color object for drawing text
     */
    public Color getColor() {
        return m_color;
    }

    void setColor(Color value) {
        m_color = value;
    }

    /**
     * Returns the original HTML font size
     * 
     * @return the original HTML font size in range [1..7]
     */
    public int getHtmlSize() {
        return m_htmlSize;
    }

    void setHtmlSize(int value) {
        m_htmlSize = value;
    }
}
