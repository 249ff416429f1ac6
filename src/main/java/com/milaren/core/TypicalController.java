package com.milaren.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the typicals of a configuration (components a group of members is made from) and which
 * typical each member belongs to.
 */
public class TypicalController {

	private final Map<String, ComponentState> typicals = new LinkedHashMap<>();
	private final Map<ComponentState, ComponentState> memberOf = new HashMap<>();

	public void registerTypical(ComponentState typical) {
		typicals.put(typical.getID(), typical);
	}

	/**
	 * Forgets the typical; its members no longer belong to it.
	 */
	public void removeTypical(ComponentState typical) {
		typicals.remove(typical.getID());
		memberOf.values().removeIf(master -> master == typical);
	}

	/**
	 * Makes the component a member of the typical.
	 */
	public void registerMember(ComponentState typical, ComponentState member) {
		memberOf.put(member, typical);
		typical.registerTypicalMember(member);
	}

	/**
	 * Takes the component out of the typical it is a member of, if any.
	 */
	public void removeMember(ComponentState member) {
		ComponentState typical = memberOf.remove(member);
		if (typical != null)
			typical.unregisterTypicalMember(member);
	}

	/**
	 * @return the typical of that id, or null
	 */
	public ComponentState getTypicalByID(String id) {
		return typicals.get(id);
	}

	/**
	 * @return the typicals by id
	 */
	public Map<String, ComponentState> getTypicals() {
		return Collections.unmodifiableMap(typicals);
	}
}
