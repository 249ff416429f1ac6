/*
 * Pastes the clipboard content into the context component, or into one of its role controls when a
 * target role applies. init reads the "targetrole" and "touchsensor" constants. When sensors are
 * on, it registers this action as a sensor listener, so each picked control replaces the target
 * role. isReady allows the action only outside multi-selection mode, with a clipboard copy, and
 * when the clip fits the component's legal insert map.
 */
package com.milaren.clientgui.actions.system;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.eventsystem.SensorListener;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Role;
import com.milaren.core.api.StateControl;
import com.milaren.core.saveload.clipboard.ComponentClipboard;
import com.milaren.core.state.StateConstants;
import com.milaren.core.state.legal.LegalFinderProvider;
import com.milaren.core.state.legal.LegalMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PasteAction extends SystemAction implements SensorListener {
	
	private final static Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.actions.system.PasteAction");
	
	private final ComponentClipboard clipboard;
	
	/**
	 * Name of a state control; null means paste into the component itself.
	 */
	private String targetrole;
	
	private boolean useSensors;
	
	public PasteAction(ComponentClipboard clipboard) {
		targetrole = null;
		useSensors = false;
		this.clipboard = clipboard;
	}
	
	@Override
	public void init() {
		super.init();
		if (hasSupData() && getSupData().existConstant("targetrole"))
			targetrole = getSupData().getConstantValue("targetrole");
		
		// The "#sensor" marker turns on sensor picking, but an explicit "touchsensor" constant
		// below overrides it, and any value other than "false" enables it.
		if ( "#sensor".equals(targetrole))
			useSensors = true;
		
		if ( hasSupData() && getSupData().existConstant("touchsensor")) {
			useSensors = !(getSupData().getConstantValue("touchsensor").equals("false"));
		}
		
		if ( useSensors )
			GUIController.getInstance().addSensorListener(this);
	}
	
	@Override
	public boolean isReady() {
		if (GUIController.getInstance().isInMultiSelectionMode()) {
			return false;
		}
		if (!clipboard.hasCopy()) {
			return false;
		}
		if (!super.isReady()) {
			return false;
		}
		// Uses the role's insert map only when that role is available on this component, which is
		// the same test execute uses to choose where to paste.
		BaseComponent component = getContext().getComponent();
		LegalMap legalSet = null;
		if (hasTargetRole(component))
			legalSet = (new LegalFinderProvider()).getInsertMap(component,targetrole);
		else 
			legalSet = (new LegalFinderProvider()).getInsertMap(component);
		return clipboard.clipMatches(legalSet);
	}
	
	@Override
	public void execute() {
		BaseComponent component = getContext().getComponent();
		
		if (hasTargetRole(component))
			pasteInTargetRole(component);
		else 
			clipboard.paste(component);
	}

	private void pasteInTargetRole(BaseComponent component) {
		StateControl ctr = component.getStateVector().getControl(targetrole);
		
		// Only a component-valued control that is a Role can receive the paste; anything else is
		// logged and nothing is pasted.
		if ( ctr.getValueType()==StateConstants.ValueType.VAL_COMPONENT && ctr instanceof Role )
			clipboard.paste((Role)ctr);
		else logger.error("targetrole: {} not a role value", targetrole);
	}

	private boolean hasTargetRole(BaseComponent component) {
		return targetrole != null && component.getStateVector().isAvailable(targetrole);
	}

	@Override
	public void sensorPicked(String control) {
		// Overwrites the configured target role for all later readiness checks and pastes.
		targetrole = control;
	}
}
