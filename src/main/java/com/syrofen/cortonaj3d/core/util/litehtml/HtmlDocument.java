/*
 * Turns a small HTML subset into positioned text atoms and draws them. parse walks the markup,
 * tracking a stack of enclosing fonts, the current alignment and the current link, and appends one
 * unpositioned atom per text run or line break. init clears old content, parses, then moves those
 * atoms into a local list and has breakIntoLines word-wrap them into the rectangle. Layout refills
 * m_atoms with positioned pieces that carry an ascent and a line number, and puts the linked ones
 * into m_anchors. init must run before draw, hitTest, offsetContent or applyAlignments, which all
 * read those positions.
 */
package com.syrofen.cortonaj3d.core.util.litehtml;

import com.syrofen.cortonaj3d.core.util.ArrayT;
import com.syrofen.cortonaj3d.core.util.Rect;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;

/**
 * The HTML wrapper class. Use the {@link #init init} method to initialize the
 * instance of this class, call the {@link #draw draw} method to draw the
 * document or call the {@link #hitTest hitTest} to check if the point is inside
 * the document and to get the atom’s URL reference.
 */
public final class HtmlDocument {

    /**
     * The class for iteration over attributes in the tag
     */
    private static final class AttributeIterator {

        /**
         * Holds the attribute text not yet consumed; next() cuts off each attribute it reads, so
         * iteration only moves forward and init must be called again to restart.
         */
        private String m_syntax;
        private String m_name;
        private String m_value;

        AttributeIterator() {
        }

        /**
         * Sets the text syntax to iterate through attributes
         *
         * @param syntax the string like name1="value1" name2="value2"
         */
        void init(String syntax) {
            // Only the text is reset; m_name and m_value keep the previous attribute until next()
            // succeeds.
            m_syntax = syntax;
        }

        /**
         * Returns the name of the current attribute
         *
         * @return the name of the current attribute
         */
        String name() {
            return m_name;
        }

        /**
         * Returns the value of the current attribute
         *
         * @return the value of the current attribute
         */
        String value() {
            return m_value;
        }

        /**
         * Moves to the next attribute in the text syntax
         *
         * @return true if there is next attribute, otherwise false
         */
        boolean next() {
            // Reads one name=value pair from the front of m_syntax. The name runs from the first
            // non-whitespace character to '=' or whitespace, only whitespace may sit before '=',
            // and the value is either quoted or runs to the next whitespace. Example: `
            // align="center" x=1` gives name "align", value "center", and leaves ` x=1` for the
            // next call.
            int value;
            int name;
            int l;
            int ch = 0;
            // Empty or all-whitespace remaining text ends the iteration.
            if ((name = skipWhitespaces(m_syntax, 0)) < 0) {
                return false;
            }
            value = name;
            l = m_syntax.length();
            // skip attribute name
            while (++value < l && ((ch = m_syntax.charAt(value)) != '=') && ch != 0x20 && ch != '\t' && ch != '\r' && ch != '\n')
            {
            }

            // A name that runs to the end of the text without '=', such as a trailing `nowrap`,
            // ends the iteration.
            if (value >= l) {
                return false;
            }

            m_name = m_syntax.substring(name, value);
            // ch holds the character that stopped the name scan; when it was whitespace, only more
            // whitespace may come before '='. A valueless attribute like `nowrap align=x` fails
            // here on the 'a', so no attribute after it is read.
            if (ch != '=') {
                while (++value < l && ((ch = m_syntax.charAt(value)) != '=')) {
                    if (ch != 0x20 && ch != '\t' && ch != '\r' && ch != '\n') {
                        return false;
                    }
                }

                if (value >= l) {
                    return false;
                }
            }

            // Skips whitespace after '='; an '=' with nothing after it ends the iteration.
            value = skipWhitespaces(m_syntax, value + 1);
            if (value < 0) {
                return false;
            }

            int valueEnd;
            // A value opened by a quote ends at the next quote of the same kind, and ++value drops
            // the opening quote; an unquoted value ends at the next whitespace.
            if ((ch = m_syntax.charAt(value)) == '"' || ch == '\'') {
                valueEnd = m_syntax.indexOf(ch, ++value);
            } else {
                valueEnd = skipUntilWhitespace(m_syntax, value);
            }

            // With no closing quote or terminating whitespace the value runs to the end of the
            // text, e.g. `x=1` gives "1", and emptying m_syntax makes the next call return false.
            if (valueEnd < 0) {
                m_value = m_syntax.substring(value, m_syntax.length());
                m_syntax = "";
            } else {
                m_value = m_syntax.substring(value, valueEnd);
                // valueEnd + 1 drops the closing quote or the whitespace that ended the value.
                m_syntax = m_syntax.substring(valueEnd + 1);
            }

            return true;
        }
    }

    /**
     * Returns the index of the first character at or after i that is not a space, tab, CR or LF,
     * or -1 when i is outside the string or only whitespace remains.
     */
    static int skipWhitespaces(String s, int i) {
        int l, ch;
        l = s.length();
        if (i >= l || i < 0) {
            return -1;
        }

        do {
            if ((ch = s.charAt(i)) != 0x20 && ch != '\t' && ch != '\r' && ch != '\n') {
                return i;
            }
        } while (++i < l);

        return -1;
    }

    /**
     * The character at i itself is never tested, since it is taken to be part of the word; returns
     * the first whitespace index below to, or -1. Example: "ab cd" from 0 gives 2.
     */
    static int skipUntilWhitespace(String s, int i, int to) {
        int ch;
        // starting from next character
        while (++i < to) {
            if ((ch = s.charAt(i)) == 0x20 || ch == '\t' || ch == '\r' || ch == '\n') {
                return i;
            }
        }
        return -1;
    }

    static int skipUntilWhitespace(String s, int i) {
        return skipUntilWhitespace(s, i, s.length());
    }

    /**
     * Laid-out atoms in layout order; m_anchors holds the same atom objects for pieces that carry
     * a URL, so shifting an atom moves its anchor too.
     */
    private final ArrayT<HtmlAtom> m_atoms;
    private final ArrayT<HtmlAtom> m_anchors;

    public HtmlDocument() {
        m_atoms = new ArrayT<>();
        m_anchors = new ArrayT<>();
    }

    /**
     * Returns the hyperlink reference at the specified point or null
     *
     * @param x The x-coordinate of the point to test
     * @param y The y-coordinate of the point to test
     * @return the atom’s hyperlink reference or null
     */
    public String hitTest(int x, int y) {
        // Anchors are tested in layout order and the first whose rectangle contains the point
        // wins.
        for (int i = 0; i != m_anchors.size(); i++) {
            HtmlAtom atom = m_anchors.getAt(i);
            if (Rect.containsPoint(atom.getPosition(), x, y)) {
                return atom.getUrl();
            }
        }

        return null;
    }

    /**
     * Initializes the object instance.
     *
     * @param syntax The source string
     * @param font The font object
     * @param rect The rectangle to bound the content, contains the actual bound
     *            rectangle after call on exit
     * @param alignment the text horizontal alignment
     * @return true if there is at least one atom in the document or false
     */
    public boolean init(String syntax, HtmlFont font, int[] rect, short alignment) {
        // Clearing first makes init replace any earlier content rather than append to it.
        m_atoms.clear();
        m_anchors.clear();

        // An empty or inverted rectangle gives no content and is left unchanged.
        if (rect[0] >= rect[2] || rect[1] >= rect[3]) {
            return false;
        }

        // parse appends atoms with text, font, alignment and URL but no position yet.
        parse(syntax, font, alignment);

        // With nothing parsed, rect collapses to a zero-size box at its top-left corner.
        if (m_atoms.isEmpty()) {
            rect[2] = rect[0];
            rect[3] = rect[1];
            return false;
        }

        // After the swap the parsed atoms are in the local list, and breakIntoLines fills m_atoms
        // with the positioned pieces it cuts from them.
        ArrayT<HtmlAtom> atoms = new ArrayT<>();
        atoms.swap(m_atoms);

        breakIntoLines(atoms, rect);

        int[] bounds;
        // Layout can place nothing, for example when the only text is whitespace, and then rect
        // becomes all zeros.
        if (!m_atoms.isEmpty()) {
            // Cloned so that growing the bounds does not move the first atom.
            bounds = m_atoms.getAt(0).getPosition().clone();

            // The bounds are the union of all atom rectangles, including the " " placeholders that
            // give empty lines their height.
            for (int i = 0; i != m_atoms.size(); i++) {
                int[] pos = m_atoms.getAt(i).getPosition();
                if (bounds[0] > pos[0]) {
                    bounds[0] = pos[0];
                }
                if (bounds[1] > pos[1]) {
                    bounds[1] = pos[1];
                }
                if (bounds[2] < pos[2]) {
                    bounds[2] = pos[2];
                }
                if (bounds[3] < pos[3]) {
                    bounds[3] = pos[3];
                }
            }

        } else {
            bounds = new int[]{0, 0, 0, 0};
        }

        // Writes the content bounds into the caller's array, so rect ends up describing the space
        // actually used, which can be smaller than the requested box.
        Rect.copy(bounds, rect);

        return true;
    }

    /**
     * Draws the content of the document in the 2D canvas
     *
     * @param graphics The canvas to render all atoms in the document
     */
    public void draw(Graphics2D graphics) {
        // These metrics only place the underline; atom positions and ascents come from layout.
        FontRenderContext fontContext = new FontRenderContext(null, true, false);
        for (int i = 0; i != m_atoms.size(); i++) {
            HtmlAtom atom = m_atoms.getAt(i);

            // Placeholder atoms made for empty lines have no font and only reserve vertical space,
            // so nothing is drawn for them.
            if (atom.getHtmlFont() == null) {
                continue;
            }

            Font font = atom.getHtmlFont().createFont();
            String s = atom.getText();
            int[] pos = atom.getPosition();

            LineMetrics metrics = font.getLineMetrics(s, fontContext);

            graphics.setFont(font);
            graphics.setColor(atom.getHtmlFont().getColor());

            // Positions hold the top of the box; adding the stored ascent gives the baseline.
            // After adjustBaseline, atoms with ascents 10 and 14 on one line share the baseline y
            // + 14.
            graphics.drawString(s, pos[0], pos[1] + atom.getAscent());

            if (!atom.getHtmlFont().isUnderline()) {
                continue;
            }

            // The underline sits at the font's ascent plus its underline offset below the box top
            // and spans the full width of the atom.
            int y = pos[1] + (int) (metrics.getAscent() + metrics.getUnderlineOffset());

            graphics.drawLine(pos[0], y, pos[2], y);
        }
    }

    /**
     * Increments all atom positions by the specified values
     *
     * @param offsetx The offset in the x-direction
     * @param offsety The offset in the y-direction
     */
    public void offsetContent(int offsetx, int offsety) {
        // Moves every laid-out atom, placeholders included; anchors share these objects, so
        // hitTest follows the move.
        for (int i = 0; i < m_atoms.size(); i++) {
            m_atoms.getAt(i).offsetPosition(offsetx, offsety);
        }
    }

    /**
     * Parses the given syntax string and appends the resulting atoms to the
     * list of atoms
     *
     * @param syntax The input string to parse
     * @param font The default font object
     * @param alignment The default horizontal text alignment
     */
    public void parse(String syntax, HtmlFont font, short alignment) {
        // Does not clear m_atoms. Each formatting tag pushes the current font and works on a copy,
        // so its closing tag restores the exact earlier font. The alignment parameter serves as
        // the current alignment, while defaultAlignment keeps the starting value for </p> and
        // </center>.
        AttributeIterator attribute = new AttributeIterator();
        ArrayT<HtmlFont> fontStack = new ArrayT<>();
        HtmlFont currentFont = font;
        String html = syntax;
        short defaultAlignment = alignment;
        // Starts true so that a block tag at the very start emits no leading empty line.
        boolean isLastAtomNewLine = true;
        String url = null;

        int tagStart;

        while ((tagStart = html.indexOf('<')) >= 0) {
            // Text before the tag takes the state as it was before the tag; only non-empty text
            // counts as content.
            if (addText(html.substring(0, tagStart), currentFont, alignment, url)) {
                isLastAtomNewLine = false;
            }

            int tagAttributes, tagEnd;
            int tagName;
            String tag;
            boolean isNewLine = false;

            // tagStart now points just past '<'.
            tagEnd = html.indexOf('>', ++tagStart); // skip '<'
            // A '<' with no later '>' keeps everything from '<' on as literal text for the final
            // addText; "a<b" gives "a" and then "<b".
            if (tagEnd < 0) {
                html = html.substring(tagStart - 1);
                break;
            }

            if ((tagName = skipWhitespaces(html, tagStart)) < 0) {
                html = html.substring(tagEnd + 1);
                continue;
            }

            // The tag name ends at the first whitespace before '>', and tagAttributes then points
            // past it, so tagAttributes > 0 means attribute text exists. Example: "<p
            // align=center>" gives tag "p" and attributes "align=center".
            if ((tagAttributes = skipUntilWhitespace(html, tagName, tagEnd)) >= 0) {
                tag = html.substring(tagName, tagAttributes);
                ++tagAttributes; // skip whitespace
            } else {
                tag = html.substring(tagName, tagEnd);
            }

            // Names compare case-insensitively; an empty name, as in "<>", and unknown tags do
            // nothing, though their markup is still removed from the text.
            if (tag.length() > 0 && tag.charAt(0) != '/') {
                if (tag.equalsIgnoreCase("b") || tag.equalsIgnoreCase("strong")) {
                    // The copy is changed rather than the pushed font, so the pushed font stays
                    // intact for the restore.
                    fontStack.add(currentFont);
                    currentFont = currentFont.copy();
                    currentFont.setBold(true);

                } else if (tag.equalsIgnoreCase("i") || tag.equalsIgnoreCase("em")) {
                    fontStack.add(currentFont);
                    currentFont = currentFont.copy();
                    currentFont.setItalic(true);

                } else if (tag.equalsIgnoreCase("u")) {
                    fontStack.add(currentFont);
                    currentFont = currentFont.copy();
                    currentFont.setUnderline(true);

                } else if (tag.equalsIgnoreCase("br")) {
                    // Every <br> breaks, so repeated ones give empty lines.
                    isNewLine = true;

                } else if (tag.equalsIgnoreCase("p")) {
                    // <p> starts a new line only if content was added since the last break, which
                    // avoids doubled empty lines.
                    if (!isLastAtomNewLine) {
                        isNewLine = true;
                    }

                    // align changes the current alignment until </p>; an unrecognized value leaves
                    // it unchanged.
                    if (tagAttributes > 0) {
                        attribute.init(html.substring(tagAttributes, tagEnd));
                        while (attribute.next()) {
                            if (attribute.name().equalsIgnoreCase("align")) {
                                if (attribute.value().equalsIgnoreCase("left")) {
                                    alignment = HtmlAtom.kAlignment_Left;
                                } else if (attribute.value().equalsIgnoreCase("center")) {
                                    alignment = HtmlAtom.kAlignment_Center;
                                } else if (attribute.value().equalsIgnoreCase("right")) {
                                    alignment = HtmlAtom.kAlignment_Right;
                                }
                            }
                        }
                    }

                } else if (tag.equalsIgnoreCase("center")) {
                    if (!isLastAtomNewLine) {
                        isNewLine = true;
                    }

                    alignment = HtmlAtom.kAlignment_Center;

                } else if (tag.equalsIgnoreCase("a")) {
                    // A link pushes the font and uses a blue underlined copy; href sets the URL
                    // for all following text until </a>.
                    fontStack.add(currentFont);
                    currentFont = currentFont.copy();
                    currentFont.setColor(Color.BLUE);
                    currentFont.setUnderline(true);
                    if (tagAttributes > 0) {
                        attribute.init(html.substring(tagAttributes, tagEnd));
                        while (attribute.next()) {
                            if (attribute.name().equalsIgnoreCase("href")) {
                                url = attribute.value();
                            }
                        }
                    }

                } else if (tag.equalsIgnoreCase("font")) {
                    fontStack.add(currentFont);
                    currentFont = currentFont.copy();
                    if (tagAttributes > 0) {
                        attribute.init(html.substring(tagAttributes, tagEnd));
                        while (attribute.next()) {
                            String name = attribute.name();
                            String value = attribute.value();
                            if (name.equalsIgnoreCase("face")) {
                                currentFont.setName(value);
                            } else if (name.equalsIgnoreCase("size")) {
                                int size;
                                int currentSize = currentFont.getHtmlSize();
                                // "+n" raises and "-n" lowers the current HTML size, anything else
                                // sets it; with current size 3, "+2" gives 5 and "-1" gives 2. A
                                // non-numeric value makes Integer.parseInt throw
                                // NumberFormatException.
                                if (value.charAt(0) == '+') {
                                    size = currentSize + Integer.parseInt(value.substring(1));

                                } else if (value.charAt(0) == '-') {
                                    size = currentSize + Integer.parseInt(value);

                                } else {
                                    size = Integer.parseInt(value);
                                }

                                currentFont.setHtmlSize(size);
                                // The point size is rescaled by dividing out the coefficient of
                                // the old HTML size and multiplying in the coefficient of the new
                                // one.
                                currentFont.setSize(currentFont.getSize() / HtmlFont.getHtmlSizeCoefficient(currentSize)
                                        * HtmlFont.getHtmlSizeCoefficient(size));

                            } else if (name.equalsIgnoreCase("color")) {
                                // Only "#rrggbb" is read, its three bytes being the red, green and
                                // blue channels; "#ff8000" gives (255, 128, 0). Named colors are
                                // ignored.
                                if (value.charAt(0) == '#') {
                                    int c = Integer.parseInt(value.substring(1), 16);
                                    Color color = new Color(0xff & (c >> 16), 0xff & (c >> 8), 0xff & c);
                                    currentFont.setColor(color);
                                }
                            }
                        }
                    }
                }

            } else {
                // Any of these closing tags pops the most recent font whatever opened it; closing
                // tags with an empty stack are ignored.
                if (tag.equalsIgnoreCase("/b") || tag.equalsIgnoreCase("/strong") || tag.equalsIgnoreCase("/i")
                        || tag.equalsIgnoreCase("/em") || tag.equalsIgnoreCase("/u") || tag.equalsIgnoreCase("/font")) {
                    if (!fontStack.isEmpty()) {
                        currentFont = fontStack.popBack();
                    }

                } else if (tag.equalsIgnoreCase("/p")) {
                    if (!isLastAtomNewLine) {
                        isNewLine = true;
                    }

                    // Restores the alignment given to parse, not the one in effect before the
                    // opening tag.
                    alignment = defaultAlignment;

                } else if (tag.equalsIgnoreCase("/center")) {
                    if (!isLastAtomNewLine) {
                        isNewLine = true;
                    }

                    alignment = defaultAlignment;

                } else if (tag.equalsIgnoreCase("/a")) {
                    // Clears the link first so following text is plain, then restores the font
                    // pushed by <a>.
                    url = null;
                    if (!fontStack.isEmpty()) {
                        currentFont = fontStack.popBack();
                    }
                }
            }

            // The break is stored as a "\r\n" atom, which breakIntoLines turns into a line end.
            if (isNewLine) {
                addText("\r\n", currentFont, alignment, url);
                isLastAtomNewLine = true;
            }

            // Drops everything up to and including '>'.
            html = html.substring(tagEnd + 1);
        }

        // Emits text after the last tag, or the whole input when there are no tags.
        if (html.length() > 0) {
            addText(html, currentFont, alignment, url);
        }
    }

    /**
     * Decodes entities and appends one unpositioned atom; returns false only for empty text, so
     * the caller knows whether content was added, whitespace included.
     */
    private boolean addText(String text, HtmlFont currentFont, short alignment, String url) {
        if (text.length() == 0) {
            return false;
        }

        int entityStart;
        int entityEnd;
        int from = 0;
        String end;
        String entity;
        String str = text;
        // Known entities are decoded; unknown ones are dropped whole. Scanning resumes after the
        // decoded character, so "&amp;lt;" yields "&lt;" not "<".
        while ((entityStart = str.indexOf('&', from)) != -1) {
            entityEnd = str.indexOf(';', entityStart + 1);
            // An '&' with no later ';' stops decoding, and the rest is kept literally.
            if (entityEnd < 0) {
                break;
            }

            end = str.substring(entityEnd + 1);
            entity = str.substring(entityStart + 1, entityEnd);
            // Keeps the text before '&'; the entity is dropped, and one decoded character is
            // appended when the entity is known.
            str = str.substring(0, entityStart);
            if (entity.equalsIgnoreCase("quot")) {
                str += '"';

            } else if (entity.equalsIgnoreCase("lt")) {
                str += '<';

            } else if (entity.equalsIgnoreCase("gt")) {
                str += '>';

            } else if (entity.equalsIgnoreCase("amp")) {
                str += '&';
            }
            from = str.length();
            str += end;
        }

        // The atom has no position until breakIntoLines copies it into positioned pieces.
        m_atoms.add(new HtmlAtom(str, currentFont, alignment, url));

        return true;
    }

    /**
     * Word-wraps the parsed atoms into rect, appending one positioned copy per piece to m_atoms. x
     * and y are the pen, startLineAtom is the index of the first piece of the current line,
     * lowestAscent is the largest ascent on it, and isCreateNewLine marks a fresh line whose
     * leading whitespace is skipped. Layout stops once y reaches rect[3], and later atoms are
     * dropped.
     */
    void breakIntoLines(ArrayT<HtmlAtom> atoms, int[] rect) {
        int y = rect[1];
        int x = rect[0];
        int word;
        int startLineAtom = 0;
        int lowestAscent = 0;
        int line = 0;
        boolean isCreateNewLine = true;

        FontRenderContext fontContext = new FontRenderContext(null, true, true);

        for (int i = 0; y < rect[3] && i < atoms.size(); i++) {
            HtmlAtom atom = atoms.getAt(i);
            boolean isLineBreak = false;
            // Text after a "\r\n" becomes a new atom right after this one, handled in the next
            // iteration; this atom keeps the text before the break and ends its line once placed.
            int j = atom.getText().indexOf("\r\n");

            if (j != -1) {
                String textBefore = atom.getText().substring(0, j);
                String textAfter = atom.getText().substring(j + 2);
                if (textAfter.length() > 0) {
                    HtmlAtom newAtom = atom.copy();
                    newAtom.setText(textAfter);
                    atoms.insertAt(i + 1, newAtom);
                }

                atom.setText(textBefore);
                isLineBreak = true;
            }

            Font font = atom.getHtmlFont().createFont();
            String ucs2 = atom.getText();
            LineMetrics metrics = font.getLineMetrics(ucs2, fontContext);

            word = 0;
            if (isCreateNewLine) {
                // Leading whitespace is skipped only at the start of a line; mid-line it is kept
                // so the gap between adjacent atoms survives.
                word = skipWhitespaces(ucs2, 0);
            }

            // All-whitespace text on a fresh line places nothing.
            if (word < 0) {
                word = ucs2.length();
            }

            // tryText is the start of the run being placed on this line; prevWordStop is the end
            // of the last word known to fit.
            int prevWordStop;
            int tryText = word;
            prevWordStop = tryText;

            while (word >= 0 && word < ucs2.length() && y < rect[3]) {
                isCreateNewLine = false;

                // Grows the run word by word, measuring tryText through the end of the next word,
                // until it would reach the right edge.
                do {
                    int wordStop = skipUntilWhitespace(ucs2, word);
                    if (wordStop < 0) {
                        wordStop = ucs2.length();
                    }

                    Rectangle2D size = font.getStringBounds(ucs2, tryText, wordStop, fontContext);
                    if (x + size.getWidth() >= rect[2]) {
                        isCreateNewLine = true;
                        // If no word fits and the line holds no pieces yet, the word is wider than
                        // the whole line, so it is split: the first prefix length k that overflows
                        // is found and k - 1 characters are kept, but at least one so layout
                        // always advances. With width 50 and characters 12 wide, k = 5 overflows
                        // and 4 are kept.
                        if (prevWordStop == tryText && startLineAtom == m_atoms.size()) {
                            for (int k = 1; k <= wordStop - tryText; k++) {
                                size = font.getStringBounds(ucs2, tryText, tryText + k, fontContext);
                                if (x + size.getWidth() >= rect[2]) {
                                    if (k > 1) {
                                        k--;
                                    }
                                    prevWordStop = tryText + k;
                                    word = prevWordStop;
                                    // The split consumed the rest of the text.
                                    if (word >= ucs2.length()) {
                                        word = -1;
                                    }
                                    break;
                                }
                            }
                        }
                        break;
                    }

                    prevWordStop = wordStop;
                    word = skipWhitespaces(ucs2, wordStop);
                } while (word >= 0);

                // The text ran out before the edge, so the run extends to its end.
                if (word < 0) {
                    prevWordStop = ucs2.length();
                }

                // When nothing fits, no piece is made and the run is retried on the next line.
                if (tryText != prevWordStop) {
                    // The width is measured through the trailing whitespace, so x moves past the
                    // space, while the piece's text stops at the last word.
                    int lword = skipWhitespaces(ucs2, prevWordStop);
                    if (lword < 0) {
                        lword = ucs2.length();
                    }

                    Rectangle2D size = font.getStringBounds(ucs2, tryText, lword, fontContext);
                    int[] atomRect = new int[]{x, y, x + (int) size.getWidth(), y + (int) size.getHeight()};
                    // Pieces are clipped to the layout rectangle.
                    Rect.intersect(rect, atomRect, atomRect);
                    HtmlAtom displayAtom = atom.copy();
                    displayAtom.setText(ucs2.substring(tryText, prevWordStop));
                    displayAtom.setPosition(atomRect);
                    displayAtom.setAscent((int) metrics.getAscent());
                    displayAtom.setLine(line);
                    m_atoms.add(displayAtom);

                    if (displayAtom.getUrl() != null) {
                        m_anchors.add(displayAtom);
                    }

                    // The next piece starts at this piece's right edge, beginning at the next
                    // word.
                    x = atomRect[2];
                    tryText = word;
                    prevWordStop = tryText;
                    // The largest ascent is the lowest baseline, which the whole line is aligned
                    // to.
                    if (lowestAscent < displayAtom.getAscent()) {
                        lowestAscent = displayAtom.getAscent();
                    }
                }

                // Ends the line. Baselines are aligned before measuring bottoms so the shift
                // counts; a line that got no piece gets a " " placeholder to give it height; the
                // next line starts one pixel below the lowest bottom.
                if (isCreateNewLine) {
                    adjustBaseline(lowestAscent, startLineAtom);

                    lowestAscent = 0;
                    x = rect[0];
                    if (startLineAtom == m_atoms.size()) {
                        Rectangle2D size = font.getStringBounds(" ", fontContext);
                        int[] pos = new int[]{x, y, x + (int) size.getWidth(), y + (int) size.getHeight()};
                        m_atoms.add(new HtmlAtom(" ", pos));
                        y = pos[3] + 1;

                    } else {
                        y = getMaxBottom(y, startLineAtom) + 1;
                    }

                    startLineAtom = m_atoms.size();
                    line++;
                }
            }

            // An explicit break ends the line the same way even when it is empty, so "<br><br>"
            // leaves an empty line of placeholder height.
            if (isLineBreak) {
                adjustBaseline(lowestAscent, startLineAtom);

                lowestAscent = 0;
                x = rect[0];
                if (startLineAtom == m_atoms.size()) {
                    Rectangle2D size = font.getStringBounds(" ", fontContext);
                    int[] pos = new int[]{x, y, x + (int) size.getWidth(), y + (int) size.getHeight()};
                    m_atoms.add(new HtmlAtom(" ", pos));
                    y = pos[3] + 1;

                } else {
                    y = getMaxBottom(y, startLineAtom) + 1;
                }

                startLineAtom = m_atoms.size();
                line++;
            }
        }

        // The last line is never ended in the loop, so its baselines are aligned here.
        adjustBaseline(lowestAscent, startLineAtom);
    }

    /**
     * Moves each atom of the line down by the largest ascent minus its own; with ascents 10 and
     * 14, the first atom moves down 4.
     */
    private void adjustBaseline(int lowestAscent, int fromAtom) {
        for (int i = fromAtom; i < m_atoms.size(); i++) {
            HtmlAtom atom = m_atoms.getAt(i);
            if (atom.getAscent() != lowestAscent) {
                atom.offsetPosition(0, lowestAscent - atom.getAscent());
            }
        }
    }

    /**
     * Returns the largest of y and the bottoms of atoms from fromAtom on, which is where the next
     * line starts.
     */
    private int getMaxBottom(int y, int fromAtom) {
        for (int i = fromAtom; i < m_atoms.size(); i++) {
            int atomBottom = m_atoms.getAt(i).getPosition()[3];
            if (y < atomBottom) {
                y = atomBottom;
            }
        }

        return y;
    }

    /**
     * Aligns document’s atoms according to the atoms horizontal alignment. The
     * alignment property is applied on all atoms belonging to the same line.
     *
     * @param verticalOffset The offset in the y-direction applied to all atoms
     * @param maxContentRight The maximum right coordinate of alignments
     */
    public void applyAlignments(int verticalOffset, int maxContentRight) {
        // Treats each run of consecutive atoms with the same line number as one line; the first
        // atom's alignment moves the whole run. With maxContentRight 200 and a line ending at 120,
        // center moves it by 40 and right by 79; left moves nothing. Every atom also moves by
        // verticalOffset.
        int line = -1;
        int maxRight;
        int offsetX = 0;
        int j;
        for (int i = 0; i < m_atoms.size(); i++) {
            HtmlAtom atom = m_atoms.getAt(i);

            if (line != atom.getLine()) {
                line = atom.getLine();

                if (atom.getAlignment() != HtmlAtom.kAlignment_Left) {
                    maxRight = atom.getPosition()[2];
                    // Pieces are laid out left to right, so the last atom of the run gives the
                    // line's right edge.
                    for (j = i + 1; j < m_atoms.size(); j++) {
                        HtmlAtom nextAtom = m_atoms.getAt(j);
                        if (line != nextAtom.getLine()) {
                            break;
                        }
                        maxRight = nextAtom.getPosition()[2];
                    }
                    if (atom.getAlignment() == HtmlAtom.kAlignment_Center) {
                        offsetX = (maxContentRight - maxRight) / 2;
                    } else {
                        offsetX = (maxContentRight - maxRight - 1);
                    }

                } else {
                    offsetX = 0;
                }
            }
            atom.offsetPosition(offsetX, verticalOffset);
        }
    }
}
