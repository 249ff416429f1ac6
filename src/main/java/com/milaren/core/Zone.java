package com.milaren.core;

import com.milaren.core.proto.ZoneData;

/**
 * A named zone of a component, as the model defines it.
 */
public class Zone {

	private final ZoneData data;
	private boolean shown = false;

	public Zone(ZoneData data) {
		this.data = data;
	}

	public String getID() {
		return data.getID();
	}

	public ZoneData getData() {
		return data;
	}

	public boolean isShown() {
		return shown;
	}

	public void setShown(boolean shown) {
		this.shown = shown;
	}
}
