/*
 * Turns lines of text into flat polygon outlines. It picks an installed font family, lays out each
 * character glyph by glyph along a horizontal or vertical line, and converts each glyph outline
 * into vertices (x, y, 0) appended to coord. For each glyph outline it appends one -1-terminated
 * index face to ind. The two justify values, the direction flags, size, spacing and optional
 * per-line lengths decide where each glyph lands. The static font-name and scaling tables are
 * filled once when the class loads, and a final pass can shrink the extent along the line
 * direction to maxExtent.
 */
package com.syrofen.cortonaj3d.core;

import com.syrofen.cortonaj3d.core.util.ArrayT;
import com.syrofen.cortonaj3d.core.util.FloatArray;
import com.syrofen.cortonaj3d.core.util.IntArray;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 *Generates 3D text
 */
public final class TextBuilder {
    /**
     * Point size at which the font is created; glyph coordinates are divided by it through sizeK,
     * so outlines come out in units of size.
     */
    private static final int RESOLUTION = 100;
    /**
     * Samples per quadratic or cubic segment, taken at t = 0, 0.25, 0.5 and 0.75; the segment end
     * point is emitted by the following segment or by the close.
     */
    private static final int SPLINE_QUALITY = 4;
    /**
     * Factor used for families absent from characterScalingMap.
     */
    private static final float UNKNOWN_FONT_CHARACTER_SCALING = 0.9f;

    /**
     * Justify codes produced by parseJustify. FIRST differs from BEGIN only as the across-lines
     * value for horizontal text, where it puts the first baseline at 0 instead of shifting it by
     * the ascent.
     */
    private static final byte FIRST = 0;
    private static final byte BEGIN = 1;
    private static final byte MIDDLE = 2;
    private static final byte END = 3;
    
    /**
     * Lower-cased names of the font families in the local graphics environment; buildShape accepts
     * a requested family only if it is listed here.
     */
    private static final TreeSet<String> fontNames = new TreeSet<String>();
    /**
     * Per-family multiplier, keyed by lower-cased name, applied to size when deriving sizeK.
     */
    private static final TreeMap<String, Float> characterScalingMap = new TreeMap<String, Float>();
    /**
     * Shared defaults for the short buildShape overload, created on first use.
     */
    private static ArrayT<String> defaultFamily = null;
    private static ArrayT<String> defaultJustify = null;

    static {
        String[] arr = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        for (int i = 0; i < arr.length; ++i) fontNames.add(arr[i].toLowerCase());

        // Approximate for Arial
        characterScalingMap.put("sansserif", new Float(0.9f));
        characterScalingMap.put("arial", new Float(0.9f));
        // Approximate for Times New Roman
        characterScalingMap.put("serif", new Float(0.9f));
        characterScalingMap.put("times", new Float(0.9f));
        characterScalingMap.put("times new roman", new Float(0.9f));
        // Approximate for Courier New
        characterScalingMap.put("monospaced", new Float(0.927f));
        characterScalingMap.put("courier", new Float(0.927f));
        characterScalingMap.put("courier new", new Float(0.927f));
        // Other
        characterScalingMap.put("arial black", new Float(0.712f));
        characterScalingMap.put("arial narrow", new Float(0.885f));
        characterScalingMap.put("calibri", new Float(0.816f));
        characterScalingMap.put("bookman old style", new Float(0.88f));
        characterScalingMap.put("garamond", new Float(0.89f));
        characterScalingMap.put("impact", new Float(0.82f));
        characterScalingMap.put("lucida console", new Float(1f));
        characterScalingMap.put("microsoft sans serif", new Float(0.885f));
        characterScalingMap.put("tahoma", new Float(0.825f));
        characterScalingMap.put("verdana", new Float(0.825f));
    }

    private TextBuilder() {
    }

    /**
     * Builds text with the defaults: serif family, BEGIN justification, horizontal left-to-right
     * top-to-bottom layout, size and spacing 1, plain style and an empty language.
     */
    public static void buildShape(ArrayT<String> string, FloatArray length, float maxExtent, FloatArray coords, IntArray coordIndices)
    {
        if (defaultFamily == null) {
            defaultFamily = new ArrayT<String>(1);
            defaultFamily.add("SERIF");
        }
        if (defaultJustify == null) {
            defaultJustify = new ArrayT<String>(1);
            defaultJustify.add("BEGIN");
        }

        buildShape(string, length, maxExtent, defaultFamily, true, defaultJustify, "", true, 1.f, 1.f, "PLAIN", true, coords, coordIndices);
    }


    /**
     * length holds optional per-line target lengths, where 0 or a missing entry keeps the natural
     * length. A maxExtent above 0 limits the extent along the line direction.
     */
    public static void buildShape(ArrayT<String> string, FloatArray length, float maxExtent, ArrayT<String> family,
                                  boolean horizontal, ArrayT<String> justify, String language, boolean leftToRight,
                                  float size, float spacing, String style, boolean topToBottom,
                                  FloatArray coord, IntArray ind)
    {
        // Serif is the fallback when no listed family is installed. SERIF, SANS and TYPEWRITER map
        // to the Java logical families, and the first family found in fontNames wins.
        String fontName = "Serif";
        for (int i = 0; i < family.size(); ++i) {
            String name = family.getAt(i);
            if (name.equals("SERIF"))
                name = "Serif";
            else if (name.equals("SANS"))
                name = "SansSerif";
            else if (name.equals("TYPEWRITER"))
                name = "Monospaced";
            
            if (fontNames.contains(name.toLowerCase())) {
                fontName = name;
                break;
            }
        }

        // Unrecognised style strings, including PLAIN, keep the plain style 0.
        int st = 0;
        if (style.equals("BOLD"))
            st = Font.BOLD;
        else if (style.equals("ITALIC"))
            st = Font.ITALIC;
        else if (style.equals("BOLDITALIC"))
            st = Font.BOLD | Font.ITALIC;

        // Converts font units to output units. For size 2 and Arial's 0.9, sizeK = 2 * 0.9 / 100 =
        // 0.018, so a glyph 50 units wide at point size 100 ends up 0.9 wide.
        float sizeK;
        Float scaling = characterScalingMap.get(fontName.toLowerCase());
        if (scaling != null)
            sizeK = (size * scaling) / RESOLUTION;
        else
            sizeK = (size * UNKNOWN_FONT_CHARACTER_SCALING) / RESOLUTION;
            
        Font fnt = new Font(fontName, st, RESOLUTION);
        // Identity transform, no antialiasing and fractional metrics, so measured widths are not
        // rounded to whole pixels.
        FontRenderContext context = new FontRenderContext(null, false, true);

        // Ascent and descent come from the metrics of "M" and are scaled like the glyphs; they
        // place the first or last line for BEGIN, MIDDLE and END.
        LineMetrics metrics = fnt.getLineMetrics("M", context);
        float ascent = metrics.getAscent() * sizeK;
        float descent = metrics.getDescent() * sizeK;
        
        // just0 places text along each line and just1 places the block of lines across them;
        // missing entries default to BEGIN and FIRST.
        final byte just0 = parseJustify(justify, 0, BEGIN);
        final byte just1 = parseJustify(justify, 1, FIRST);

        int lineCount = string.size();
        float x0 = 0f;
        float y0 = 0f;

        // For horizontal text y0 is the first baseline. Top-to-bottom MIDDLE with 3 lines, size 1,
        // spacing 1, ascent 0.8 and descent 0.2 gives y0 = (2 + 0.2 - 0.8) / 2 = 0.7, so the
        // baselines fall at 0.7, -0.3 and -1.3.
        if (horizontal) {            
            if (topToBottom) {
                switch (just1) {
                case FIRST: y0 = 0; break;
                case BEGIN: y0 = -ascent; break;
                case MIDDLE: y0 = ((lineCount - 1) * size * spacing + descent - ascent) / 2.f; break;
                case END: y0 = (lineCount - 1) * size * spacing + descent;
                default: // noop
                }
            } else {
                switch (just1) {
                case FIRST: y0 = 0; break;
                case BEGIN: y0 = descent; break;
                case MIDDLE: y0 = (descent - ascent - (lineCount - 1) * size * spacing) / 2.f; break;
                case END: y0 = -(lineCount - 1) * size * spacing - ascent;
                default: // noop
                }
            }
        }
        else {
            // For vertical text x0 is the left edge of the first column; each column is size wide
            // and columns are spacing * size apart.
            if (leftToRight) {
                switch (just1) {
                case FIRST:
                case BEGIN: x0 = 0; break;
                case MIDDLE: x0 = -((lineCount - 1) * spacing + 1) * size / 2.f; break;
                case END: x0 = -((lineCount - 1) * spacing + 1) * size;
                default: // noop
                }
            } else {
                switch (just1) {
                case FIRST:
                case BEGIN: x0 = -size; break;
                case MIDDLE: x0 = ((lineCount - 1) * spacing - 1) * size / 2.f; break;
                case END: x0 = (lineCount - 1) * size * spacing;
                default: // noop
                }
            }
        }
        
        // Scratch buffers: arr receives segment coordinates from the path iterator, and vec holds
        // the current pen point of the outline.
        float[] arr = new float[6];
        float[] vec = new float[2];

        // n counts the vertices appended by this call, starting at 0. The indices in ind and the
        // extent scan at the end treat coord as holding only those vertices.
        int n = 0;
        final float[] len = length.data();
        final int lenCount = length.size();
        for (int y = 0; y < lineCount; ++y) {
            final String line = string.getAt(y);
            final int m = line.length();
            
            GlyphVector[] aglyphv = null;

            float kx = 1.f;
            float ky = 1.f;
            if (horizontal) {
                // Each horizontal line starts at x 0 unless centring moves it.
                x0 = 0.f;
                
                // Line width is needed only to centre or stretch, so glyph vectors are created
                // once here and reused in the drawing loop below.
                if (just0 == MIDDLE || (lenCount > y && len[y] != 0.f)) {
                    aglyphv = new GlyphVector[m];

                    float sum = 0.f;
                    for (int x = 0; x < m; ++x) {
                        aglyphv[x] = fnt.createGlyphVector(context, line.substring(x, x + 1));
                        Rectangle2D rect = aglyphv[x].getLogicalBounds();

                        sum += rect.getWidth();
                    }
                    sum *= sizeK;
                    
                    if (just0 == MIDDLE)
                        x0 = (leftToRight ? -1 : 1) * sum / 2.f;
                    
                    // Stretch factor: a natural width of 2.0 with length 3.0 gives kx = 1.5, which
                    // scales both the glyphs and the pen position.
                    if (lenCount > y && len[y] != 0.f)
                        kx = len[y] / sum;
                }
            }
            else {
                // For vertical text y0 positions the first glyph in the column, and each character
                // takes size along the column.
                if (topToBottom) {
                    switch (just0) {
                    case FIRST:
                    case BEGIN: y0 = -size; break;
                    case MIDDLE: y0 = (m / 2.f - 1) * size; break;
                    case END: y0 = (m - 1) * size;
                    default: // noop
                    }
                }
                else {
                    switch (just0) {
                    case FIRST:
                    case BEGIN: y0 = 0; break;
                    case MIDDLE: y0 = -m * size / 2.f; break;
                    case END: y0 = -m * size;
                    default: // noop
                    }
                }

                // Each character is given size along the column, so ky = length / (m * size); for
                // example, 4 characters at size 1 with length 2 give 0.5.
                if (lenCount > y && len[y] != 0.f)
                    ky = len[y] / m / size;
            }

            for (int x = 0; x < m; ++x) {
                // END on horizontal lines lays characters out from the last one backwards, so the
                // line's far end stays at x 0.
                final int z = (horizontal && just0 == END ? m - 1 - x : x);

                GlyphVector glyphv = (aglyphv == null ? fnt.createGlyphVector(context, line.substring(z, z + 1)) : aglyphv[z]);
                Rectangle2D rect = glyphv.getLogicalBounds();
                float w = (float) (rect.getWidth() * sizeK);

                // The pen moves left before drawing for left-to-right END and for right-to-left
                // lines without END. Otherwise it moves right after drawing.
                if (horizontal && leftToRight == (just0 == END))
                    x0 -= w;

                Shape sh = glyphv.getOutline();
                // Scales the outline to output units, flips y because Java 2D y grows downwards,
                // and translates to the pen. Right-to-left vertical text is right-aligned in its
                // size-wide column, and the pen offset is multiplied by kx and ky so stretched
                // lines stay contiguous.
                final PathIterator iter = sh.getPathIterator(new AffineTransform(
                    sizeK * kx,
                    0,
                    0,
                    -sizeK * ky,
                    ((!horizontal && !leftToRight) ? x0 + size - w : x0) * kx,
                    y0 * ky));
                if (horizontal) {
                    if (leftToRight != (just0 == END))
                        x0 += w;
                }
                else {
                    y0 += (topToBottom ? -size : size);
                }

                // Start vertex indices of this glyph's closed contours, in order.
                IntArray connections = new IntArray();

                int start = -1;
                float xstart = -1;
                float ystart = -1;
                while (!iter.isDone()) {
                    final int type = iter.currentSegment(arr);
                    switch (type) {
                    // A move only sets the pen and remembers the contour start; the start vertex
                    // is emitted by the first drawing segment.
                    case PathIterator.SEG_MOVETO:
                        vec[0] = arr[0]; vec[1] = arr[1];

                        start = n;
                        xstart = arr[0]; ystart = arr[1];
                        break;
                    case PathIterator.SEG_LINETO:
                        // Each segment emits its own start point, not its end point.
                        coord.add(vec[0]); coord.add(vec[1]); coord.add(0);
                        ind.add(n++);

                        vec[0] = arr[0]; vec[1] = arr[1];
                        break;
                    case PathIterator.SEG_QUADTO:
                        // Quadratic Bezier sampled with Bernstein weights; at t = 0.5 the point is
                        // 0.25 * P0 + 0.5 * P1 + 0.25 * P2.
                        for (int i = 0; i < SPLINE_QUALITY; ++i) {
                            final float t = i / (float) SPLINE_QUALITY;

                            final float b20 = (1 - t) * (1 - t);
                            final float b21 = 2 * t * (1 - t);
                            final float b22 = t * t;

                            coord.add(b20 * vec[0] + b21 * arr[0] + b22 * arr[2]);
                            coord.add(b20 * vec[1] + b21 * arr[1] + b22 * arr[3]);
                            coord.add(0);

                            ind.add(n++);
                        }

                        vec[0] = arr[2]; vec[1] = arr[3];
                        break;
                    case PathIterator.SEG_CUBICTO:
                        // Cubic Bezier sampled the same way; at t = 0.5 the weights are 0.125,
                        // 0.375, 0.375 and 0.125.
                        for (int i = 0; i < SPLINE_QUALITY; ++i) {
                            final float t = i / (float) SPLINE_QUALITY;

                            final float b30 = (1 - t) * (1 - t) * (1 - t);
                            final float b31 = 3 * t * (1 - t) * (1 - t);
                            final float b32 = 3 * t * t * (1 - t);
                            final float b33 = t * t * t;

                            coord.add(b30 * vec[0] + b31 * arr[0] + b32 * arr[2] + b33 * arr[4]);
                            coord.add(b30 * vec[1] + b31 * arr[1] + b32 * arr[3] + b33 * arr[5]);
                            coord.add(0);

                            ind.add(n++);
                        }

                        vec[0] = arr[4]; vec[1] = arr[5];
                        break;
                    case PathIterator.SEG_CLOSE:
                        // Emits the final pen point unless it coincides with the contour start,
                        // then repeats the start index to close the contour.
                        if (vec[0] != xstart || vec[1] != ystart) {
                            coord.add(vec[0]); coord.add(vec[1]); coord.add(0);
                            ind.add(n++);
                        }
                        connections.add(start);
                        ind.add(start);
                        break;
                    }
                    iter.next();
                }

                // Путь дорисован!
                for (int i = connections.size() - 2; i >= 0; --i) ind.add(connections.getAt(i));
                // Together with the loop above, this joins the glyph's contours into one face by
                // walking back through the earlier contour starts and replacing the last index
                // with -1. With starts s1, s2, s3 the tail becomes ..., s3, s2, -1, and the face
                // closes back to s1.
                if (!ind.isEmpty()) ind.setAt(ind.size() - 1, -1);
            }

            // After each line the baseline moves down, or up for bottom-to-top, by size * spacing;
            // vertical text moves to the next column instead.
            if (horizontal)
                y0 += (topToBottom ? -1 : 1) * size * spacing;
            else
                x0 += (leftToRight ? 1 : -1) * size * spacing;
        }

        //
        // scale to maxExtent
        //

        if (maxExtent > 0) {
            // min and max start at 0, so the origin always counts toward the measured extent.
            float min = 0f, max = 0f;

            // n * 3 - m lands on the x (m = 3) or y (m = 2) of the last vertex, the axis along the
            // lines, and the scan steps back one triple at a time.
            final int m = (horizontal ? 3 : 2);
            for (int i = n * 3 - m; i >= 0; i -= 3) {
                final float a = coord.getAt(i);

                if (min > a) min = a;
                else if (max < a) max = a;
            }

            final float d = max - min;
            // Only that one axis is scaled: an extent from -1 to 3 with maxExtent 2 gives k = 0.5.
            if (d > maxExtent) {
                final float k = maxExtent / d;

                for (int i = n * 3 - m; i >= 0; i -= 3) {
                    coord.setAt(i, coord.getAt(i) * k);
                }
            }
        }
    }

    /**
     * Returns the code for entry index, or defValue when the list is shorter or the entry is
     * unrecognised; matching is case-sensitive.
     */
    private static byte parseJustify(ArrayT<String> arr, int index, byte defValue) {
        if (arr.size() > index) {
            String str = arr.getAt(index);
            if (str.equals("FIRST")) return FIRST;
            else if (str.equals("BEGIN")) return BEGIN;
            else if (str.equals("MIDDLE")) return MIDDLE;
            else if (str.equals("END")) return END;
        }
        return defValue;
    }
}
