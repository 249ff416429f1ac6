/*
 * Holds a single `BatikCanvas`, created with a transparent background, and hands it out both as
 * the controller object and as the Swing component to display.
 */
package com.milaren.visual.batik;

import com.milaren.visual.VisualProvider;

import java.awt.Color;

import javax.swing.JComponent;

public class BatikVisualProvider implements VisualProvider {
    static final String VIEWERTYPE = "batik";
    private BatikCanvas canvas = new BatikCanvas();

    public BatikVisualProvider() {

        // `Color(0, true)` reads 0 as ARGB, so alpha is 0 and the background is fully transparent.
        canvas.setBackground(new Color(0, true));
    }

    public BatikCanvas.PanInteractor getPanInteractor() {
        return canvas.getPanInteractor();
    }

    @Override
    public Object getController() {
        return canvas;
    }

    @Override
    public JComponent getVisualizer() {
        return canvas;
    }
}
