/*
 * Supplies GeometryVisualizer with the debug visual of a movable component's master plug, made
 * through the viewer's factory; the base class caches the list and switches its visuals on or off.
 */
package com.milaren.visual.debug;

import com.milaren.core.ComponentMove;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Configuration;
import com.milaren.core.connection.plug.Plug;
import com.milaren.core.connection.plug.Plugger;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the master plug of the components.
 */
public class PlugVisualizer extends GeometryVisualizer<VisualPlug> {

	private final VisualPlugFactory factory;

	public PlugVisualizer(VisualPlugFactory factory, Configuration configuration) {
		super(configuration);
		this.factory = factory;
	}

	@Override
	protected List<VisualPlug> create(BaseComponent component) {
		List<VisualPlug> result = new ArrayList<VisualPlug>();
		if (factory == null || !(component instanceof ComponentMove)) {
			return result;
		}
		Plug plug = ((ComponentMove) component).getPlugger().getPlug(Plugger.MASTER_PLUG);
		// A component without a master plug gets an empty list, so each component has at most one
		// visual.
		if (plug != null) {
			result.add(factory.create(plug));
		}
		return result;
	}

	@Override
	protected void show(VisualPlug visual, boolean flag) {
		visual.show(flag);
	}
}
