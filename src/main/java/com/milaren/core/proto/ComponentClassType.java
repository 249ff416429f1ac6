package com.milaren.core.proto;

/**
 * The class of a component type: a standard component, a part of its master (picking it picks
 * the master), or the owner of a link of components.
 */
public enum ComponentClassType {
	STANDARD, PARTOF, LINKOWNER;

	/**
	 * @return the class of the given name, STANDARD for null or an unknown name
	 */
	public static ComponentClassType parse(String name) {
		if (name != null) {
			for (ComponentClassType t : values()) {
				if (t.name().equalsIgnoreCase(name.trim())) {
					return t;
				}
			}
		}
		return STANDARD;
	}
}
