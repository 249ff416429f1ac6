package com.milaren.util.gui;

import com.milaren.clientgui.reader.ComponentTranslatorData;
import com.milaren.core.ComponentBase;
import com.milaren.core.ComponentState;
import com.milaren.core.TOAMatcher;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.proto.Table;
import com.milaren.util.debug.DebugController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class contains the actual logic how to modify a component
 * to represent itself in the graphical model. That is, choose
 * based on the role another component if it has a role or a
 * sub component.
 */
public class ComponentTranslator {
	private static final Logger logger = LoggerFactory.getLogger(ComponentTranslator.class.getName());
	
	private final TOAMatcher toamatcher;
	private final String defaultMatch;
	
	/**
	 * Creates the translator from given Data structure
	 */
	public ComponentTranslator(ComponentTranslatorData ctData) {
		// The default match is resolved before the matcher is built; both read the same modify
		// table.
		defaultMatch = initDefaultMatch(ctData);
		toamatcher = initMatcher(ctData);
	}
	
	/**
	 * Setting both LEFT and RIGHT acts as RIGHT in the layout, because RIGHT is tested first;
	 * likewise BOTTOM beats TOP.
	 */
	private String initDefaultMatch(ComponentTranslatorData data) {
		// HORIZONTALCENTER and VERTICALCENTER are zero, so OR-ing them adds nothing; centering is
		// the absence of the edge flags.
		Table table = data.getModifyTable();
		
		// A "default" key in the table still wins over the configured default, but is logged as
		// deprecated.
		if (table != null && table.containsKey("default")) {
			logger.error(DebugController.MODEL, "Deprecated use of default value in table. Create a constant 'default' instead.");
			return table.lookup("default");
		}
		return data.getDefault();
	}

	private TOAMatcher initMatcher(ComponentTranslatorData data) {
		Table pickTranslator = data.getModifyTable();
		
		// No picking ==> Empty TOAMatcher
		if (pickTranslator == null) {
			return new TOAMatcher();
		}
		
		// Initialize the matcher with the table
		return new TOAMatcher(pickTranslator.getTable());
	}
	
	/**
	 * Do the actual modification
	 */
	public BaseComponent getModifiedComponent(BaseComponent component) {
		// Check for matching TOA
		String role = toamatcher.tryMatch(component);
		
		// If neither the matcher nor the data yields a role, defaultMatch is null and the equals
		// calls below throw.
		if (role == null) {
			role = defaultMatch;
		}
		
		// if not match any role then it is itself
		if (role.equals("me") || role.equals("self") || role.equals("match")) {
			return component;
		}
		// This is dirty. But should work for now
		else if (role.equals("root")) {
			// Assumes every component passed in is a ComponentBase; any other type fails with a
			// ClassCastException.
			return ((ComponentBase) component).getStructuralRoot();
		}
		
		// Try to navigate to the role
		BaseComponent nextcomp = ((ComponentState) component).navigateRolePath(role);
		
		// Found nothing. Maybe there's an error in the roleTypeOfActor-Map
		if (nextcomp == null) {
			String message = "Modifying the pick of '{}'. Not able to navigate to the role '{}'";
			logger.error(message, component, role);
			// On a failed navigation the unmodified component is returned rather than null.
			return component;
		}
		
		// Modify also the next component
		return getModifiedComponent(nextcomp);
	}
	

}
