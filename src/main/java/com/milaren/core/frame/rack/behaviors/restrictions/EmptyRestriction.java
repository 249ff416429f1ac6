/*
 * A restriction whose filter leaves every candidate type in place and which ignores the rack
 * controller it is given.
 */
package com.milaren.core.frame.rack.behaviors.restrictions;

import com.milaren.core.frame.rack.RackController;
import com.milaren.core.proto.ComponentType;

import java.util.Collection;

/**
 * Implements null object pattern: restricts nothing.
 */
public class EmptyRestriction implements IRestriction {

	@Override
	public void setRackController(RackController rackController) {
		// NA
	}

	/**
	 * Never touches the collection, so even null passes without error.
	 */
	@Override
	public void filter(Collection<ComponentType> types) {
		// nothing is removed
	}

	@Override
	public String toString() {
		return "EmptyRestriction [no restriction. Null Object pattern]";
	}
}
