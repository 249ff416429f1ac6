/*
 * Base class for style prototypes that need fonts: resolveFontReferences looks up a style by name,
 * casts it to StyleFontData and returns its DFFont.
 */
package com.milaren.clientgui.reader;

import com.milaren.clientgui.conf.awt.DFFont;

public abstract class StyleWithFontProto extends StyleProto {

    public StyleWithFontProto(final StyleData.StyleType type, final String id) {
        super(type, id);
    }

    public StyleWithFontProto(final StyleData.StyleType type, final String id, final String name) {
        super(type, id, name);
    }

    protected final DFFont resolveFontReference(final StyleFontData styleFontData) {
        // When the lookup gives no style, null is returned instead of a font, so callers must
        // check.
        if (styleFontData == null) {
            return null;
        }
        return styleFontData.getFont();
    }

    protected final DFFont resolveFontReferences(final StyleData styleData, final String reference) {
        final StyleFontData styleFontData = (StyleFontData) styleData.getStyle(reference);
        return resolveFontReference(styleFontData);
    }
}
