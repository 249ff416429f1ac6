package com.milaren.visual.debug;

import com.milaren.core.connection.plug.Plug;

/**
 * Makes the debug visuals of plugs for one viewer.
 */
public interface VisualPlugFactory {

	VisualPlug create(Plug plug);
}
