/*
 * Adapts CortonaViewer to the VisualProvider interface: the constructor builds the viewer panel,
 * getVisualizer returns that panel as the component, and getController returns the viewer object
 * inside it.
 */
package com.milaren.visual.cortonaj3d;

import com.milaren.visual.VisualProvider;

import java.awt.Component;

public class CortonaVisualProvider implements VisualProvider {

    // // cortona specific objects
    private CortonaViewer cortonaViewer = null;

    // // constructor
    public CortonaVisualProvider() throws UnsupportedOperationException {

        cortonaViewer = new CortonaViewer();
    }

    // // VisualProvider interface methods
    @Override
    public Object getController() {

        return cortonaViewer.getCortona();
    }

    @Override
    public Component getVisualizer() {

        return cortonaViewer;
    }
}
