/*
 * InsertAction variant that puts the source element's own component type into the free slot on the
 * given border. The inherited execute still finds the slot.
 */
package com.milaren.core.frame.rack.behaviors.actions;

import com.milaren.core.frame.rack.Rack;
import com.milaren.core.frame.rack.RackElement;
import com.milaren.core.frame.rack.behaviors.Border;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Duplicate action
 */
public class DuplicateAction extends InsertAction {
	private static final Logger logger = LoggerFactory.getLogger(DuplicateAction.class);

	/**
	 * Make sure to mark {@link #setRackAction(boolean)} appropriately.
	 */
	public DuplicateAction(Border border) {
		super(border, null);
	}

	/**
	 * Inserts the same component as the source component (if possible).
	 */
	@Override
	protected String getInsertionComponent(RackElement source, Rack.Slot insertionSlot) {
		String sourceComp = source.getComponent().getTypeID();
		// Yields null when the slot's role does not accept that type, so the inherited execute
		// logs a warning and inserts nothing.
		String comp = insertionSlot.getRole().isLegalValue(sourceComp) ? sourceComp : null;
		logger.trace("Insertion component is: " + sourceComp);
		return comp;
	}

	@Override
	public String toString() {
		return "DuplicateAction [" + super.toString() + "]";
	}
}
