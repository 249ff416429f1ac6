package com.syrofen.cortonaj3d.core.util.litehtml;

/**
 * The atom is a rectangular space that holds a text fragment with the same
 * properties (font, hyperlink reference, etc.).
 */
public final class HtmlAtom {

    private String m_text;
    private HtmlFont m_font;
    private int[] m_position;
    private int m_ascent;
    private short m_alignment;
    private int m_line;
    private String m_url;
    /**
     * Alignment values checked by HtmlDocument.applyAlignments, where any value other than left or
     * center is laid out as right.
     */
    public static final short kAlignment_Left = 0;
    public static final short kAlignment_Center = 1;
    public static final short kAlignment_Right = 2;

    HtmlAtom(String text, HtmlFont font, short alignment, String url) {
        m_text = text;
        m_font = font;
        m_alignment = alignment;
        m_url = url;
    }

    /**
     * Used for filler atoms with no font, which draw skips.
     */
    HtmlAtom(String text, int[] rect) {
        m_text = text;
        m_position = rect;
    }

    /**
     * The copy carries text, font, alignment and URL only; position, ascent and line stay unset
     * until layout assigns them.
     */
    HtmlAtom copy() {
        return new HtmlAtom(m_text, m_font, m_alignment, m_url);
    }

    /**
     * Returns atom’s text
     *
     * @return atom’s text
     */
    public String getText() {
        return m_text;
    }

    void setText(String value) {
        m_text = value;
    }

    /**
     * Returns atom’s font
     *
     * @return The font object
     */
    public HtmlFont getHtmlFont() {
        return m_font;
    }

    void setHtmlFont(HtmlFont value) {
        m_font = value;
    }

    /**
     * Returns the position of atom’s rectangle
     *
     * @return the position array contains two coordinates of rectangle points
     *         and has format {left, top, right, bottom}
     */
    public int[] getPosition() {
        return m_position;
    }

    void setPosition(int[] value) {
        m_position = value;
    }

    /**
     * Moves both corners so width and height are kept; needs a position set first.
     */
    void offsetPosition(int dx, int dy) {
        m_position[0] += dx;
        m_position[2] += dx;
        m_position[1] += dy;
        m_position[3] += dy;
    }

    /**
     * Returns the ascent
     *
     * @return The distance from the top of an atom down to the baseline
     */
    public int getAscent() {
        return m_ascent;
    }

    void setAscent(int value) {
        m_ascent = value;
    }

    /**
     * Returns the text horizontal alignment in the containing rectangle
     *
     * @return the text horizontal alignment in the containing rectangle
     */
    public short getAlignment() {
        return m_alignment;
    }

    void setAlignment(short value) {
        m_alignment = value;
    }

    /**
     * Returns the zero based line number in the document
     *
     * @return zero based number of the line which the atom belongs to
     */
    public int getLine() {
        return m_line;
    }

    void setLine(int value) {
        m_line = value;
    }

    /**
     * Returns the atom’s hyperlink reference
     *
     * @return the atom’s hyperlink reference or null
     */
    public String getUrl() {
        return m_url;
    }

    void setUrl(String value) {
        m_url = value;
    }
}
