package com.milaren.core.connection.plug;

import com.milaren.core.ComponentBase;
import com.milaren.util.geometry.VBCoordSys;
import com.milaren.visual.VisualHandle;

import java.util.HashMap;
import java.util.Map;

/**
 * The plugs of a component. A plug is made on first use from the visual handle of the same id;
 * without such a handle it sits at the origin of the component, on its root handle.
 */
public class Plugger {

	/** the plug a slave is connected by */
	public static final String MASTER_PLUG = "master";

	private final ComponentBase owner;
	private final Map<String, Plug> plugs = new HashMap<>();

	public Plugger(ComponentBase owner) {
		this.owner = owner;
	}

	public synchronized Plug getPlug(String id) {
		Plug plug = plugs.get(id);
		if (plug == null) {
			VisualHandle handle = null;
			if (owner != null && owner.hasVisual()) {
				handle = owner.getVisualComponent().getHandle(id, false);
				if (handle == null)
					handle = owner.getVisualComponent().getRootHandle();
			}
			Plug.Gender gender = MASTER_PLUG.equals(id) ? Plug.Gender.male : Plug.Gender.female;
			plug = new Plug(id, gender, new VBCoordSys(), handle);
			plugs.put(id, plug);
		}
		return plug;
	}
}
