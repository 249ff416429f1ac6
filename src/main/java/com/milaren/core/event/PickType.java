package com.milaren.core.event;

/**
 * What a pick event reports.
 */
public enum PickType {
	/** a component was picked */
	COMPONENT,
	/** the pick went to no component, the current component is cleared */
	NOCOMPONENT,
	/** a plug was picked */
	PLUG,
	/** a touch sensor was picked */
	SENSOR,
	MOUSEOVER_IN,
	MOUSEOVER_OUT,
	DRAG_BEGIN,
	DRAG_END,
	/** a measurement point of a component was picked; the sensor id names the point */
	MEASUREMENT_POINT_SELECTED
}
