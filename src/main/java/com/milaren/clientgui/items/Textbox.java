/*
 * Shows the name of a variable's current value as read-only, word-wrapped text, optionally over a
 * background image that then sets the item's size. update reads the state control, checks for an
 * illegal value and passes the name to setTextWrapper, which converts escaped newlines and sets
 * the text through the GUI executor. clearOut blanks the text the same way.
 */
package com.milaren.clientgui.items;

import com.milaren.clientgui.reader.GUIItemData;
import com.milaren.core.api.StateControl;
import com.milaren.util.Selectable;
import com.milaren.util.gui.DFXYConstraints;
import com.milaren.util.gui.DFXYLayout;
import com.milaren.util.gui.GuiExecutor;
import com.milaren.util.gui.ImageCanvas;

import javax.swing.JTextArea;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Textbox extends DFPanelVarItem {

    private static final Logger logger = LoggerFactory.getLogger(Textbox.class);

    private final JTextArea textarea = new JTextArea("", 0, 0);

    public Textbox(GUIItemData data) {
        super(data);
        initGui(data);
    }

    private void initGui(GUIItemData data) {
        setLayout(new DFXYLayout());
        if (data.getBGTransparent()) {
            setOpaque(false);
        }
        final ImageCanvas bgImage = getImage(data);
        // With an image, the width comes from its current size and the height from its preferred
        // size; without one, both come from the item data.
        int w = bgImage == null ? data.getLength() : bgImage.getSize().width;
        int h = bgImage == null ? data.getHeight() : bgImage.getPreferredSize().height;
        setSize(w, h);
        // The text area is added before the image, so in Swing's z-order it is drawn above it, and
        // being non-opaque it lets the image show through.
        add(textarea, new DFXYConstraints(0, 0, w, h));
        if (bgImage != null) {
            add(bgImage, new DFXYConstraints(0, 0, w, h));
        }
        textarea.setToolTipText(data.getTooltip());
        textarea.setForeground(data.getFont().getColor());
        textarea.setFont(data.getFont().getFont());
        textarea.setFocusable(false);
        textarea.setEditable(false);
        textarea.setLineWrap(true);
        textarea.setWrapStyleWord(true);
        textarea.setOpaque(false);
    }

    private ImageCanvas getImage(GUIItemData data) {
        String imagePath = data.getImage("image");
        if (imagePath == null) {
            return null;
        }
        // If the image cannot be loaded, the error is logged and null is returned, so the item
        // falls back to the data's dimensions.
        try {
            return new ImageCanvas(imagePath);
        } catch (Exception e) {
            logger.error("The imagepath or url used for the image is not legal: {}", imagePath, e);
        }
        return null;
    }

    /**
     * Shows the given text on the GUI thread, turning literal "\n" sequences into line breaks
     */
    private void setTextWrapper(final String value) {
        final String newValue = removeDoubleBackslashFromNewline(value);

        Runnable doit = new Runnable() {
            @Override
            public void run() {
                textarea.setText(newValue);
            }
        };
        GuiExecutor.getInstance().execute(doit);
    }

    protected String removeDoubleBackslashFromNewline(String value) {
        // Replaces each two-character sequence of a backslash followed by n with a real newline,
        // so text typed as Line1, backslash, n, Line2 shows on two lines.
        return value.replace("\\n", "\n");
    }

    private void updateVarValue() {
        StateControl sc = getStateControl();
        if (sc == null) { // unit not connected
            reset();
            return;
        }
        checkIllegal(sc);
        Selectable s = sc.getValue();
        // A null value leaves the previous text in place instead of clearing it.
        if (s != null) {
            setTextWrapper(s.getName());
        }
    }

    @Override
    public void update() {
        updateVarValue();
        updateStatus();
    }

    @Override
    protected void clearOut() {
        // An empty string rather than null keeps removeDoubleBackslashFromNewline from calling
        // replace on null.
        setTextWrapper("");
        setStateCleared();
    }

    @Override
    protected void showIllegal(boolean illegal) {
    }

    @Override
    public void doSetEnabledOnItem(boolean enable) {
    }
}
