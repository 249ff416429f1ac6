/*
 * Deprecated wrapper whose height, width and text form come from a GUILayout. That GUILayout is
 * built from a layout tag's first child or taken from the default.
 */
package com.milaren.clientgui.reader;

import com.milaren.reader.Tag;

/**                             
 * {@link Layout} is just a wrapper around {@link GUILayout}, therefore
 * it can be replaced by {@link GUILayout}.
 */
@Deprecated
public class Layout extends GUIProto {

    /**
     * Wraps GUILayout.DEFAULT_GUILAYOUT, which is also the builder's fallback.
     */
    public static final Layout DEFAULT_LAYOUT = new Layout(GUILayout.DEFAULT_GUILAYOUT);

    private final GUILayout guiLayout;
    
    private Layout(Builder b) {
        this(b.guiLayout);
    }
    
    private Layout(GUILayout defaultGuilayout) {
        super(GuiProtoType.GUI_STYLE);
        guiLayout = defaultGuilayout;
    }
    
    public int getHeight() {
        return guiLayout.getHeight();
    }

    public int getWidth() {
        return guiLayout.getWidth();
    }
    
    @Override
    public String toString() {
        return guiLayout.toString();
    }

    public static class Builder implements com.milaren.util.Builder<Layout> {
        private final String    ref;
        private GUILayout guiLayout = GUILayout.DEFAULT_GUILAYOUT;

        public Builder(Tag tag) {
            ref = tag.getParameter("ref");

            // When a ref parameter is present, the inline content is not read and the default
            // layout is kept.
            if (ref == null) {
                Tag layoutTag = tag.getFirstChild(); // first child contains layout content
                // A tag with no ref and no content also yields the default layout.
                if (layoutTag == null) { return; }

                this.guiLayout = new GUILayout.Builder(layoutTag).build();
            }
        }

        @Override
        public Layout build() {
            return new Layout(this);
        }

    }
}
