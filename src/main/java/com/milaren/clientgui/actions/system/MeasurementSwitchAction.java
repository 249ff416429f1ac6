package com.milaren.clientgui.actions.system;

import com.milaren.core.IVisualMeasurementController;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MeasurementSwitchAction extends SystemAction {
	private static final Logger LOGGER = LoggerFactory.getLogger(MeasurementSwitchAction.class);
	private IVisualMeasurementController measurementController;

	private enum Behaviour {
		SHOW("show"), HIDE("hide"), SHOW_EXCLUSIVE("showexclusive");

		private String actionvalue;

		private Behaviour(String actionvalue) {
			this.actionvalue = actionvalue;
		}

		/**
		 * Matching ignores case. Null or an unknown string gives null, and isValid relies on that.
		 */
		public static Behaviour fromString(String s) {
			for (Behaviour b : values()) {
				if (b.actionvalue.equalsIgnoreCase(s))
					return b;
			}
			return null;
		}

		static boolean isValid(String s) {
			return fromString(s) != null;
		}
	};

	public MeasurementSwitchAction() {
		// The controller is fetched once, at construction, and reused on every execute.
		measurementController = getGUIController().getMeasurementController();
	}

	@Override
	public void init() {
		super.init(); 
	}
	
 	/* 
	 * Expects a dataset with a list like so: <list name="groups" type="string">group1;group2;group3...</list>
	 * The action value should be:		hide | show | showexclusive
	 * Example #1: action value = showexclusive, groups = {A, B ,C}
	 * 					-> only A, B, C will be shown - the rest hidden 
	 * Example #2: action value = show, groups = {A, B, C}
	 * 					-> A, B, C will shown if not already visible 
	 * Example #3: action value = hide, groups = {A, B, C}
	 * 					-> A, B, C will hidden if not already hidden
	 */
	@Override
	public void execute() { 
		final String actionValue = getActionValue();
	
		// A missing "groups" list or an unrecognised action value falls back to showing all
		// groups.
		if (getSupData().existList("groups") && Behaviour.isValid(actionValue)) {
			Collection<String> groups = getSupData().getListAsStrings("groups");
			Behaviour behaviour = Behaviour.fromString(actionValue);
			
			LOGGER.debug("Using behavior=" + behaviour + " on groups=" + groups);
			
			switch(behaviour) { 
			case HIDE: 
					// A group named "all" in the list overrides every other listed name.
					if (groups.contains("all"))
							measurementController.hideAllGroups();
					else
						measurementController.hideGroups(groups);
					
					break;
			case SHOW: 
					if (groups.contains("all"))
						measurementController.showAllGroups();
					else
						measurementController.showGroups(groups);
					
					break;
			case SHOW_EXCLUSIVE: 
					if (groups.contains("all"))
						measurementController.showAllGroups(); 					
					else {
						// Hiding everything before showing the listed groups is what makes the
						// result exclusive. Reversing the two calls would hide everything.
						measurementController.hideAllGroups(); 
						measurementController.showGroups(groups);
					}
					
					break;
			}
		} else {
			LOGGER.warn("Invalid setup of action '" + getID() + "'. Showing all measurements.");
			measurementController.showAllGroups();
		}
	}
}
