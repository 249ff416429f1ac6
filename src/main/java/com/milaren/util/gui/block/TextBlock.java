/*
 * Block that draws a string in a given font, black normally and blue while the mouse is over it,
 * with its bounding box taken from a JLabel holding the same text and font.
 */
package com.milaren.util.gui.block;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JLabel;

public class TextBlock extends Block {
    private final String text;
    private final Font font;
    private final Color color = Color.BLACK;
    private final Color hovercolor = Color.BLUE;
    /**
     * The label is never added to a container here; getBounds returns its component bounds, which
     * only change through a layout or setBounds.
     */
    private final JLabel label;

    public TextBlock(String text, Font font) {
        this.text = text;
        this.font = font;
        label = new JLabel(text);
        label.setFont(font);
    }

    public TextBlock(String text) {
        this(text, new Font("SansSerif", Font.PLAIN, 10));
    }

    @Override
    void paintComponent(Graphics2D g) {
        g.setColor(isMouseOver() ? hovercolor : color );
        g.setFont(font);
        //TODO: draw centered
        int fontsize = font.getSize();
        if(isMouseOver()){
            fontsize++;
        }
        g.drawString(text, 0, fontsize);
    }

    @Override
    public String toString() {
        return "TextBlock: " + text + ", " + super.toString();
    }

    @Override
    public Rectangle getBoundingBox() {
        Rectangle bounds = label.getBounds();
        // Component.getBounds returns a new Rectangle, so moving it to the block position leaves
        // the label untouched.
        bounds.setLocation(this.getXPos(), this.getYPos());
        return bounds;
    }
}
