package com.milaren.core.connection.plug;

import com.milaren.util.geometry.VBCoordSys;
import com.milaren.visual.VisualHandle;

/**
 * A point of a component where another component is connected: the plug of the master (female)
 * takes the plug of the slave (male).
 */
public class Plug {

	public enum Gender {
		male, female
	}

	private final String id;
	private final Gender gender;
	private final VBCoordSys coordinates;
	private final VisualHandle geoUnitHandle;

	public Plug(String id, Gender gender, VBCoordSys coordinates, VisualHandle geoUnitHandle) {
		this.id = id;
		this.gender = gender;
		this.coordinates = coordinates;
		this.geoUnitHandle = geoUnitHandle;
	}

	public String getID() {
		return id;
	}

	public Gender getGender() {
		return gender;
	}

	/**
	 * @return the place of the plug relative to its handle
	 */
	public VBCoordSys getCoordinates() {
		return coordinates;
	}

	/**
	 * @return the visual handle the plug sits on, or null
	 */
	public VisualHandle getGeoUnitHandle() {
		return geoUnitHandle;
	}

	@Override
	public String toString() {
		return "Plug(" + id + "," + gender + ")";
	}
}
