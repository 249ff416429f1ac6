package com.milaren.visual;

import java.awt.Component;

/**
 * Gives out the viewer's own object and the component that shows it.
 */
public interface VisualProvider {

	/**
	 * @return the viewer's own object, driven by the visual controller
	 */
	Object getController();

	/**
	 * @return the component to put in the window
	 */
	Component getVisualizer();
}
