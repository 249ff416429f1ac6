/*
 * Shows a raster icon on a bar button by wrapping it in a transparent component that draws the
 * image stretched to that component's current size. The base button gets the natural size from the
 * icon's width and height. It resizes by setting the wrapped component's preferred size and then
 * revalidating the layout.
 */
package com.milaren.clientgui.items.selectionbar.buttons;

import com.milaren.core.api.StateValue;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Bar button showing a raster image (png, gif, jpg), drawn scaled to the size the button gives
 * it.
 */
public class RasterButton extends BarButton {

    public RasterButton(String text, ImageIcon icon, StateValue stateValue, Dimension d, boolean fit) {
        super(text, new ImageComponent(icon), stateValue, d, fit);
    }

    @Override
    protected Dimension getOriginalComponentSize() {
        // The cast holds because the constructor always wraps the icon in an ImageComponent.
        ImageIcon icon = ((ImageComponent) getComponent()).icon;
        return new Dimension(icon.getIconWidth(), icon.getIconHeight());
    }

    @Override
    protected void setComponentSize(Dimension d) {
        getComponent().setPreferredSize(d);
        revalidate();
    }

    private static class ImageComponent extends JComponent {

        private final ImageIcon icon;

        ImageComponent(ImageIcon icon) {
            this.icon = icon;
            setOpaque(false);
        }

        @Override
        protected void paintComponent(Graphics g) {
            // Paints on a copy of the graphics so the interpolation hint does not carry over to
            // other painting; the copy is disposed after drawing.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g2.drawImage(icon.getImage(), 0, 0, getWidth(), getHeight(), this);
            g2.dispose();
        }
    }
}
