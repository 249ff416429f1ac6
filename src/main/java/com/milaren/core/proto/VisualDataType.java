package com.milaren.core.proto;

/**
 * How a visual is given: DIRECT holds its scene code in the model, ASSEMBLY is put together from
 * handles that create their nodes.
 */
public enum VisualDataType {
	DIRECT, ASSEMBLY;

	/**
	 * @return the type of the given name, DIRECT for null or an unknown name
	 */
	public static VisualDataType parse(String name) {
		if (name != null && name.trim().equalsIgnoreCase("assembly")) {
			return ASSEMBLY;
		}
		return DIRECT;
	}
}
