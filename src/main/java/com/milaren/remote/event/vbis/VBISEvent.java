package com.milaren.remote.event.vbis;

/**
 * What a VBIS event reports: a message for the user and whether the step it ends succeeded.
 */
public class VBISEvent {

	private final String message;
	private final boolean flag;

	public VBISEvent(String message, boolean flag) {
		this.message = message;
		this.flag = flag;
	}

	public String getMessage() {
		return message;
	}

	public boolean getFlag() {
		return flag;
	}

	@Override
	public String toString() {
		return "VBISEvent(" + flag + ", " + message + ")";
	}
}
