/*
 * Maps bridged value-state enums to Java constants by case-insensitive name and back, so parsing
 * "userassigned" yields UserAssigned and getNEnum turns UserAssigned into a bridged enum of the
 * same name.
 */
package com.milaren.configit.runtime;

import com.velvetia.nbridge.NEnum;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum VTValueState {
	Assignable,
	Forceable,
	Blocked,
	SystemAssigned,
	UserAssigned;

	
	private static Logger logger = LoggerFactory.getLogger(VTValueState.class);
	private static final String dotnetName = "Configit.Runtime.ValueState";
	
	public static VTValueState parse(NEnum state) {
		return parse(state.getValue());
	}
	
	public static VTValueState parse(String stateName) {
		for (VTValueState valueState : values()) {
			if (valueState.name().equalsIgnoreCase(stateName))
				return valueState;
		}
		// An unrecognized name gives null rather than an exception.
		logger.error("ValueState '{}' unrecognized", stateName);
		return null;
	}
	
	public NEnum getNEnum() {
		return new NEnum(dotnetName, name());
	}
}
