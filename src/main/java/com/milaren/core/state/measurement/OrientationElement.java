package com.milaren.core.state.measurement;

/**
 * The direction in the measurement plane along which the distance is taken.
 */
public class OrientationElement extends MeasurementElement {

	public static final OrientationElement HORIZONTAL = new OrientationElement("horizontal");
	public static final OrientationElement VERTICAL = new OrientationElement("vertical");

	private OrientationElement(String id) {
		super(id);
	}

	/** @return the orientation of that id, or null */
	public static OrientationElement valueOf(String id) {
		if (HORIZONTAL.getId().equalsIgnoreCase(id))
			return HORIZONTAL;
		if (VERTICAL.getId().equalsIgnoreCase(id))
			return VERTICAL;
		return null;
	}
}
