/*
 * Declares a bar button that shows only text: it hands no icon (null) to BarButton, reports a zero
 * component size, ignores size changes and pads its text by one pixel on each side.
 */
package com.milaren.clientgui.items.selectionbar.buttons;

import com.milaren.core.api.StateValue;

import java.awt.Dimension;
import java.awt.Insets;

public class TextButton extends BarButton {
    public TextButton(final String text, final StateValue stateValue) {
        super(text, null, stateValue);
    }

    @Override
    protected Dimension getOriginalComponentSize() {
        return new Dimension(0, 0);
    }

    @Override
    protected void setComponentSize(final Dimension d) {
    }

    @Override
    protected Insets getTextInsets() {
        return new Insets(1, 1, 1, 1);
    }
}
