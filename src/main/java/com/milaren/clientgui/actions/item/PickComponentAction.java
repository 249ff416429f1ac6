/*
 * Finds a component by id, by toa, or from the context or current component, optionally navigates
 * a role path from it, and stores the result in the action context. Unless select-only is set, it
 * then picks that result in its world. init reads the selection settings from the action value and
 * the supplementary dataset, applying fallbacks when a setting the chosen select type needs is
 * absent. execute calls selectComponent, which takes a start from getStartComponent and then
 * applies rolepath.
 */
package com.milaren.clientgui.actions.item;

import com.milaren.clientgui.GUIController;
import com.milaren.core.ComponentState;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Configuration;
import com.milaren.reader.ParserUtil;
import com.milaren.script.statement.SelectStatement;
import com.milaren.util.debug.DebugController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PickComponentAction extends ItemAction {
	private static final Logger logger = LoggerFactory.getLogger(
			"com.milaren.clientgui.actions.item.PickComponentAction");

	private static final String CONSTANT_TYPE = "type";
	private static final String CONSTANT_COMPONENTID = "componentid";
	private static final String CONSTANT_TOA = "toa";
	private static final String CONSTANT_NUMBER = "number";
	private static final String CONSTANT_ROLEPATH = "rolepath";
	private static final String CONSTANT_SELECTONLY = "selectonly";
	
	private static final int DEFAULT_SELECTTYPE = SelectStatement.SELECT_BY_TOA;

	private int selecttype = DEFAULT_SELECTTYPE;
	private String compid = null;
	private String toa = null;
	/**
	 * 1 means the first match and -1 the last; other values come from ParserUtil.parseInt and are
	 * passed on to getComponentFromToa.
	 */
	private int number = 1;
	private String rolepath = null;
	
	/**
	 * When true, execute only updates the context and does not pick anything.
	 */
	private boolean selectonly = false;

	@Override
	public void init() {
		if (getActionValue() != null) {    //Action value selects by toa
			selecttype = 2;
			toa = getActionValue();
		}

		if (hasSupData()) {
			if (getSupData().existConstant(CONSTANT_TYPE)) {
				// An unrecognised type name yields a value of zero or below, which reverts to the
				// default select type.
				selecttype = SelectStatement.selectType(getSupData().getConstantValue(CONSTANT_TYPE));
				if (selecttype <= 0) {
					selecttype = DEFAULT_SELECTTYPE;
				}
			}

			if (getSupData().existConstant(CONSTANT_COMPONENTID)) {
				compid = getSupData().getConstantValue(CONSTANT_COMPONENTID);
			} else {
				if (selecttype == SelectStatement.SELECT_BY_ID) {
					logger.error("selecttype is 'by id', but no componentid specified");
					compid = "world";    // Defaulting to world
				}
			}

			if (getSupData().existConstant(CONSTANT_TOA)) {
				toa = getSupData().getConstantValue(CONSTANT_TOA);
			} else {
				// Without a "toa" constant, the action value is used. Under by-toa it falls back
				// to the empty string only when no action value was set.
				toa = getActionValue();
				if (selecttype == SelectStatement.SELECT_BY_TOA && toa == null) {
					logger.error("selecttype is 'by toa', but no toa specified");
					toa = "";
				}
			}

			if (getSupData().existConstant(CONSTANT_NUMBER)) {
				String tmp = getSupData().getConstantValue(CONSTANT_NUMBER);
				// 'first' and 'last' are matched ignoring case; any other text is parsed as a
				// number.
				if (tmp.equalsIgnoreCase("first")) {
					number = 1;
				} else if (tmp.equalsIgnoreCase("last")) {
					number = -1;
				} else {
					number = ParserUtil.parseInt(tmp);
				}
			}

			if (getSupData().existConstant(CONSTANT_ROLEPATH)) {
				rolepath = getSupData().getConstantValue(CONSTANT_ROLEPATH);
			} else {
				if (selecttype == SelectStatement.SELECT_BY_ROLEPATH) {
					logger.error("selecttype is 'by rolepath', but no rolepath specified");
					rolepath = "";
				}
			}
			
			if(getSupData().existConstant(CONSTANT_SELECTONLY)) {
				// Any value other than 'false', ignoring case, turns select-only on.
				selectonly = !"false".equalsIgnoreCase(getSupData().getConstantValue(CONSTANT_SELECTONLY));
			}

		}    // extradata
	}


	@Override
	public void execute() {
		BaseComponent comp = selectComponent();

		if (comp == null) {
			logger.error("no components match the select criteria");
			return;
		}
		// The context is updated before the select-only check, so a select-only run still changes
		// the component that later actions see in the context.
		updateContext(comp);
		
		//user specified option to only select
		if(selectonly == true) {
			 return;
		}

		// A world result is passed as null, so the world records that no component is picked; any
		// other result is passed itself.
		if (comp.isWorld()) {
			comp.getWorld().componentPicked(null,true);
		} else {
			comp.getWorld().componentPicked(comp,true);
		}
	}

	/**
	 * SELECT_BY_ROLEPATH starts from the context component, so rolepath is applied relative to it;
	 * unknown select types are logged and give null.
	 */
	private BaseComponent getStartComponent() {
		Configuration configuration = GUIController.getInstance().getManager().getConfiguration();
		switch (selecttype) {
			case SelectStatement.SELECT_BY_ID:
				return configuration.getStateHolder(compid);
			case SelectStatement.SELECT_BY_TOA:
				return configuration.getComponentFromToa(toa, number);
			case SelectStatement.SELECT_BY_ROLEPATH:
				return getContext().getComponent();
			case SelectStatement.SELECT_CURRENT:
				logger.trace(DebugController.TEST, "SelectType 'current' is used only to modify the context of a compound action, and is not recommended for general use");
				return GUIController.getInstance().getCurrentComponent();
		}
		logger.error("unsupported selecttype : {}", SelectStatement.selectType(selecttype));
		return null;
	}

	/**
	 * A null start returns null, which execute reports; if rolepath is set but the start is not a
	 * component, the start itself is returned after logging.
	 */
	private BaseComponent selectComponent() {
		BaseComponent start = getStartComponent();
		if (start == null) {
			logger.trace(DebugController.TEST, "no starting component found for : {}", this);
			return null;
		} else {
			if (rolepath != null) {
				if (start.isComponent()) {
					return ((ComponentState) start).navigateRolePath(rolepath);
				} else {
					logger.error("Unsupported combination. 'rolepath' specified on a non-component.  : {}", start);
				}
			}
			return start;
		}
	}
}
