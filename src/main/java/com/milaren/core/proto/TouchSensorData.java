package com.milaren.core.proto;

/**
 * A touch sensor of a component: a visual hung on a handle of the component, that picks the role
 * it names. The colours are ids of features.
 */
public class TouchSensorData extends Proto {

	public final String visualid;
	public final String roleId;
	public final String standardColor;
	public final String selectedColor;
	public final String errorColor;
	private final String handleID;

	public TouchSensorData(ProtoId protoId, String handleID, String visualid, String roleId, String standardColor,
			String selectedColor, String errorColor) {
		super(protoId, TYPE_TOUCHSENSOR);
		this.handleID = handleID;
		this.visualid = visualid;
		this.roleId = roleId;
		this.standardColor = standardColor;
		this.selectedColor = selectedColor;
		this.errorColor = errorColor;
	}

	public String getHandleID() {
		return handleID;
	}
}
