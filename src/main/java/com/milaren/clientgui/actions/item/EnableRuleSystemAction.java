/*
 * Enables or disables rule systems on the picked component: either the one named by the action
 * value or, when that value is missing or "all", every rule-system handle on the component's state
 * vector. The target state comes from an "enable" constant in the extra data and defaults to true.
 */
package com.milaren.clientgui.actions.item;

import com.milaren.core.api.BaseComponent;
import com.milaren.core.state.RuleSystemHandle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnableRuleSystemAction extends ItemAction {
	
	private static final Logger logger = LoggerFactory.getLogger(EnableRuleSystemAction.class);		
	private String ruleid;
	private boolean setToState = true;	

	private static final String CONSTANT_SET_TO_STATE = "enable";

	private boolean enableall = false;	
	
	@Override
	public void init() {
		// initData runs first so the debug message below reports the configured state.
		initData();
		ruleid = getActionValue();
		if(ruleid == null || ruleid.equals("all")) {
			logger.debug("init - action will setEnable all rulesystem with parameter '{}'",setToState);
			enableall=true;
		}
	}
	
	private void initData() {
		if(getData().getExtraData()==null) {
			return;
		}
		if(getData().getExtraData().existConstant(CONSTANT_SET_TO_STATE)){
			String tmp = getData().getExtraData().getConstantValue(CONSTANT_SET_TO_STATE);
			// Only "true", in any case, enables; any other value disables.
			setToState = tmp.equalsIgnoreCase("true");
		}
		
	}

	@Override
	public void execute() {
		BaseComponent currentComponent = getContext().getComponent();
		if (currentComponent == null) {
			logger.error("No component picked. Can only performe calculation for a picked component");
			return;
		}
		if (enableall) {
			enableAll();
		}
		else {
			enableOne(ruleid);
		}
	}

	private void enableAll() {
		BaseComponent currentComponent = getContext().getComponent();
		// Handles without an attached rule system are logged and skipped so the remaining ones are
		// still switched.
		for(RuleSystemHandle rules : currentComponent.getStateVector().getRuleSystemHandles()) {
			if(rules.getRuleSystem() == null) {	
				logger.error("The rulesystem-handle '{}' on {} has no RuleSystem attached",ruleid,currentComponent);
				continue;
			}
			rules.getRuleSystem().setEnabled(setToState);
		}
	}

	private void enableOne(String ruleid) {
		BaseComponent currentComponent = getContext().getComponent();
		RuleSystemHandle rules = currentComponent.getStateVector().getRuleHandle(ruleid);
		if(rules == null) {
			logger.error("No rulesystem '{}' found on {}",ruleid,currentComponent);
			return;
		}
		if(rules.getRuleSystem() == null) {
			logger.error("The rulesystem-handle '{}' on {} has no RuleSystem attached",ruleid,currentComponent);
			return;
		}
		rules.getRuleSystem().setEnabled(setToState);		
	}
	

}
